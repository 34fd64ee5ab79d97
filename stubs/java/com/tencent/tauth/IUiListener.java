// Stand-in for the QQ open SDK: the listener a share reports to.
package com.tencent.tauth;

public interface IUiListener {

    /** response is a JSONObject whose "ret" is 0 on success. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}

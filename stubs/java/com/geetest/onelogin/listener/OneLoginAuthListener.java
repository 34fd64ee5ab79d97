// Stand-in for the one-tap login SDK: asked before the login goes on, so the app can get the
// user's consent and answer through the callback.
package com.geetest.onelogin.listener;

import android.content.Context;

public interface OneLoginAuthListener {

    void onOLAuthListener(Context context, OneLoginAuthCallback callback);
}

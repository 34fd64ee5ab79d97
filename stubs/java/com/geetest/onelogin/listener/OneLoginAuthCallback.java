// Stand-in for the one-tap login SDK: the app's answer whether the login may go on.
package com.geetest.onelogin.listener;

public interface OneLoginAuthCallback {

    void onOLAuthCallback(boolean agreed);
}

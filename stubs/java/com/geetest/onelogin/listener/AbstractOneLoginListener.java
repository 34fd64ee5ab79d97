// Stand-in for the one-tap login SDK: the listener of a token request. onResult gets the result
// JSON ("status" 200 on success, otherwise "errorCode"); the auth-page events have empty defaults.
package com.geetest.onelogin.listener;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {

    public abstract void onResult(JSONObject result);

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onAuthActivityViewInit(TextView header, TextView title, TextView slogan, TextView privacyTip,
                                       TextView switchBtn, TextView loginBtn, CheckBox checkBox,
                                       RelativeLayout headerParent, RelativeLayout titleParent,
                                       RelativeLayout btnParent, RelativeLayout sloganParent,
                                       LinearLayout authBtnParent, RelativeLayout contentParent,
                                       RelativeLayout privacyParent, ImageView headerIcon,
                                       ImageView authButtonIcon, LoadingImageView authLoading,
                                       GTGifView gifView, GTContainerWithLifecycle container,
                                       GTVideoView videoView, ImageView widgetLayout, FrameLayout bodyLayout) {
    }

    public void onLoginButtonClick() {
    }

    public void onPrivacyClick(String name, String url) {
    }
}

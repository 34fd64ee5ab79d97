package com.fc.zhuanke.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagLoginInfor;

import sdk.common.core.image.ImageCache;

/**
 * Fills the welcome view: the first cached picture of a welcomePicConfig entry whose time window
 * (begintime..endtime, seconds) holds now, else welcome_bg. Pictures of the current entries that
 * are not cached yet are fetched for a later start.
 */
public class WelcomeHelper {

    public static void showWelcome(LottieAnimationView view) {
        Bitmap picture = null;
        tagLoginInfor info = LoginState.getLoginInfo();
        if (info != null && info.welcomePicConfig != null) {
            long now = TimeUtil.nowMillis() / 1000;
            for (tagLoginInfor.WelcomeConfig config : info.welcomePicConfig) {
                if (config.pic == null || now < config.begintime || now > config.endtime) {
                    continue;
                }
                for (String url : config.pic) {
                    if (picture == null) {
                        picture = ImageCache.load(url);
                    }
                    ImageCache.download(url);
                }
            }
        }
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (picture != null) {
            view.setImageBitmap(picture);
        } else {
            view.setImageResource(R.drawable.welcome_bg);
        }
    }
}

/*
 * Covers the screen with a welcome view inflated from view_welcome, holding a Lottie view and a
 * frame-by-frame loading image. show makes it visible and hands the Lottie view to
 * WelcomeHelper.showWelcome. hide makes it GONE and stops the loading frames. applyBackground puts
 * a static, center-cropped image in the Lottie view when FeatureFlags.isAnalyticsEnabled returns
 * false. Touches on the view itself are always consumed.
 */
package com.fc.zhuanke.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fc.zhuanke.config.FeatureFlags;
import com.fc.zhuanke.utils.WelcomeHelper;

/**
 * 首页loading View
 */
public class ViewWelcome extends RelativeLayout {

    private LottieAnimationView lottieView;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    public ViewWelcome(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View.inflate(context, R.layout.view_welcome, this);
        initViews();
    }

    public ViewWelcome(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        View.inflate(context, R.layout.view_welcome, this);
        initViews();
    }

    private void initViews() {
        loadingImage = findViewById(R.id.welcomeLoading);
        lottieView = findViewById(R.id.welcomeLottie);
        // The image's drawable must be an AnimationDrawable or the cast throws during
        // construction; a null drawable stays null and the checks below skip it.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        // Swallow all touches so the views underneath don't receive them
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
        // The frames are stopped as well, so a hidden view does not keep animating.
        stopLoading();
    }

    public void applyBackground() {
        if (!FeatureFlags.isAnalyticsEnabled()) {
            lottieView.setImageResource(R.drawable.welcome_bg);
            lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        WelcomeHelper.showWelcome(lottieView);
    }

    public void startLoading() {
        // The null checks let start and stop run safely even when a view or the drawable was not
        // found.
        if (loadingImage != null) {
            loadingImage.setVisibility(VISIBLE);
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }
    }

    public void stopLoading() {
        if (loadingImage != null) {
            loadingImage.setVisibility(GONE);
            if (loadingAnimation != null) {
                loadingAnimation.stop();
            }
        }
    }
}

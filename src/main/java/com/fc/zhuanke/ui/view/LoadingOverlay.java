/*
 * Shows a full-screen loading overlay whose progress image slides back and forth across the
 * screen, added to a ZKBaseActivity's content the first time it is needed. startLoading records a
 * tag and a step, inflates the overlay on first use, and starts two 3-second translations whose
 * end listeners start each other until stopped is set. The step decides which of three layers
 * consumes touches. stopLoading and stopLoadingFor reset the step to 0 and hide the image, but the
 * overlay itself stays in the activity's view tree.
 */
package com.fc.zhuanke.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.config.LoginState;

public class LoadingOverlay {
    private RelativeLayout firstLayer;
    private RelativeLayout secondLayer;
    private RelativeLayout thirdLayer;
    private ImageView progressImage;
    private ZKBaseActivity activity;
    /**
     * Set once the overlay is added and never cleared, so stopping hides the image but never
     * removes the overlay.
     */
    private boolean loaded;
    private String requestTag;
    /**
     * 0 after a stop. A value of 1, 2 or 3 makes the matching layer consume touches, and any other
     * value lets touches through all three layers.
     */
    private int step;
    /**
     * Read by both animation end listeners; true ends the left/right chain at the next end
     * callback.
     */
    private boolean stopped;
    /**
     * Both animations are rebuilt on every startLoading, and the end listeners read these fields
     * rather than their own instance.
     */
    private TranslateAnimation leftAnimation;
    private TranslateAnimation rightAnimation;

    /**
     * The activity is only stored here; the overlay is added to it by the first startLoading.
     */
    public LoadingOverlay(ZKBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflated only once, because loaded stops later startLoading calls from adding a second copy.
     * The MATCH_PARENT params make it cover the whole content area.
     */
    private void createLoadingView() {
        // Inflated with a null root, so the layout root's own params are dropped and the
        // MATCH_PARENT params below are used instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_zk_loading, null);
        progressImage = view.findViewById(R.id.imgProgress);
        firstLayer = view.findViewById(R.id.firstInterrupt);
        secondLayer = view.findViewById(R.id.secondInterrupt);
        thirdLayer = view.findViewById(R.id.thirdInterrupt);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(view, layoutParams);
        loaded = true;
        // Each layer blocks touches only while the overlay is at its step
        firstLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View layer, MotionEvent motionEvent) {
                // Returning true consumes the event so the views beneath never see it; false
                // passes it on.
                return step == 1;
            }
        });
        secondLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View layer, MotionEvent motionEvent) {
                return step == 2;
            }
        });
        thirdLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View layer, MotionEvent motionEvent) {
                return step == 3;
            }
        });
    }

    /**
     * The id is kept so that stopLoadingFor stops only the loading that this id started. The value
     * of mode becomes the touch-blocking step.
     */
    public void startLoading(String tag, int mode) {
        requestTag = tag;
        step = mode;
        if (!loaded) {
            createLoadingView();
        }
        // An earlier stop leaves the image INVISIBLE, so it is shown again on each start.
        progressImage.setVisibility(View.VISIBLE);
        // LoginState.screenWidth sets the travel in pixels. With 100, the image moves from -100 to
        // 0 in 3 s, then from 0 to 100, and repeats.
        leftAnimation = new TranslateAnimation(-LoginState.screenWidth, 0.0f, 0.0f, 0.0f);
        leftAnimation.setDuration(3000L);
        leftAnimation.setInterpolator(new LinearInterpolator());
        // The left leg starts first; the right animation and both listeners are set up next, well
        // before the 3 s leg ends.
        progressImage.startAnimation(leftAnimation);
        rightAnimation = new TranslateAnimation(0.0f, LoginState.screenWidth, 0.0f, 0.0f);
        rightAnimation.setDuration(3000L);
        rightAnimation.setInterpolator(new LinearInterpolator());
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // stopLoading sets stopped before clearAnimation, so an end callback during or
                // after a stop does not start the other leg.
                if (LoadingOverlay.this.stopped) {
                    return;
                }
                LoadingOverlay.this.progressImage.startAnimation(LoadingOverlay.this.rightAnimation);
            }
        });
        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (LoadingOverlay.this.stopped) {
                    return;
                }
                LoadingOverlay.this.progressImage.startAnimation(LoadingOverlay.this.leftAnimation);
            }
        });
        // Cleared after the new chain is set up, so its end listeners keep alternating until the
        // next stop.
        stopped = false;
    }

    public void stopLoading() {
        // The step is cleared even if the overlay was never created, so touch blocking always ends
        // here.
        step = 0;
        // progressImage stays null until the first startLoading, so a stop before any start only
        // clears the step.
        if (progressImage != null) {
            stopped = true;
            progressImage.clearAnimation();
            // INVISIBLE rather than GONE keeps the image's place in the layout.
            progressImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as stopLoading, but only when tag matches the id given to startLoading;
     * TextUtils.equals treats two nulls as equal.
     */
    public void stopLoadingFor(String tag) {
        if (TextUtils.equals(requestTag, tag)) {
            step = 0;
            if (progressImage != null) {
                stopped = true;
                progressImage.clearAnimation();
                progressImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}

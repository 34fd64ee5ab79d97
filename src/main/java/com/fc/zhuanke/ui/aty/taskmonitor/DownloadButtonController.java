/*
 * Drives a task's action button and its tip text while the user is sent to the task. start makes
 * the button red and clickable and sets a red tip text chosen by taskType. It also starts a
 * pulsing scale animation on the button and a translate animation on the tip, and opens the task's
 * detail screen one second later. The pulse alternates two scale animations through their
 * listeners and pauses 1100 ms after every two pulses, for as long as active is true. stop ends it
 * and turns the tip gray, but only for the package given to setTargetPackage.
 */
package com.fc.zhuanke.ui.aty.taskmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.base.BaseApplication;
import com.fc.zhuanke.ui.aty.pic.PicTaskInforActivity;
import com.fc.zhuanke.ui.aty.task.HighTaskInforActivity;
import com.fc.zhuanke.ui.aty.task.PlayTaskDetailActivity;
import com.fc.zhuanke.ui.aty.task.SignTaskInforActivity;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadButtonController {

    /**
     * Picks both the tip strings (1 play, 2 sign, 3 and 4 pic) and the detail screen that start
     * opens. Any other value sets no tip text and builds an Intent with no class.
     */
    private final int taskType;
    private final Context context;
    /**
     * Runs only the delayed restart of the pulse after each 1100 ms pause.
     */
    private final Handler handler;
    private final TextView actionView;
    private final TextView tipView;
    private ScaleAnimation bigAnimation;
    private ScaleAnimation smallAnimation;
    private TranslateAnimation arrowAnimation;

    private String targetPackage;

    /**
     * Counts big animations ended since the last pause; it goes back to 0 when it reaches 2.
     */
    private int pulseCount;
    /**
     * Set by start and cleared by stop; every listener step checks it, so clearing it ends the
     * chain without a restart.
     */
    private boolean active;

    public DownloadButtonController(int taskType, Context context, Handler handler, TextView actionView, TextView tipView) {
        this.taskType = taskType;
        this.context = context;
        this.handler = handler;
        this.actionView = actionView;
        this.tipView = tipView;
        initAnimations();
    }

    private void initAnimations() {
        bigAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this.context, R.anim.scalebig);
        smallAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this.context, R.anim.scalesmall);
        bigAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Trace: big ends (count 1), then small; small ends with count 1, then big; big
                // ends (count 2), then small; small ends with count 2, so count becomes 0 and big
                // starts again after 1100 ms.
                if (active) {
                    pulseCount++;
                    actionView.startAnimation(smallAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        smallAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (active) {
                    if (pulseCount == 2) {
                        pulseCount = 0;
                        handler.postDelayed(() -> restartBigAnimation(), 1100);
                    } else {
                    actionView.startAnimation(bigAnimation);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Checks active again, because stop may have run during the 1100 ms delay.
            private void restartBigAnimation() {
                if (active) {
                    actionView.startAnimation(bigAnimation);
                }
            }
        });
        arrowAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.translate);
    }

    /**
     * Changes views, so it belongs on the UI thread. Each call restarts both animations and
     * schedules one more launch of the detail screen.
     */
    public void start(Activity activity, String packageName) {
        actionView.setBackgroundResource(R.drawable.selector_shape_red);
        actionView.setClickable(true);
        active = true;
        tipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_arrow, 0, 0, 0);
        tipView.setTextColor(context.getResources().getColor(R.color.red));
        switch (taskType) {
            case 1:
                tipView.setText(R.string.play_tips1);
                break;
            case 2:
                tipView.setText(R.string.sign_tips1);
                break;
            case 3:
            case 4:
                tipView.setText(R.string.pic_tips1);
                break;
        }
        actionView.startAnimation(bigAnimation);
        tipView.startAnimation(arrowAnimation);
        // One second after start the task's detail screen is opened from a Timer thread. The
        // application context needs FLAG_ACTIVITY_NEW_TASK because it is not an Activity. Each
        // call creates a new Timer, which ends its thread after its one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (taskType == 1) {
                    intent.setClass(context, PlayTaskDetailActivity.class);
                } else if (taskType == 2) {
                    intent.setClass(context, SignTaskInforActivity.class);
                } else if (taskType == 3) {
                    intent.setClass(context, HighTaskInforActivity.class);
                } else if (taskType == 4) {
                    intent.setClass(context, PicTaskInforActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().getApplicationContext().startActivity(intent);
                timer.cancel();
            }
        }, 1000);
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    /**
     * Does nothing until setTargetPackage has set a non-empty id. pkgName must be non-null when
     * active, since equals is called on it.
     */
    public void stop(String pkgName) {
        if (TextUtils.isEmpty(targetPackage)) return;
        if (active && pkgName.equals(targetPackage)) {
            active = false;
            updateTips();
        }
    }

    /**
     * The tip gets the tips icon, gray color and the final strings. Clearing both animations stops
     * the pulse at once, and with active already false no listener restarts it.
     */
    private void updateTips() {
        tipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tips, 0, 0, 0);
        switch (taskType) {
            case 1:
                tipView.setText(R.string.play_tips);
                break;
            case 2:
                tipView.setText(R.string.sign_tips);
                break;
            case 3:
            case 4:
                tipView.setText(R.string.pic_tips);
                break;
        }
        tipView.setTextColor(context.getResources().getColor(R.color.gray_12));
        actionView.clearAnimation();
        tipView.clearAnimation();
    }
}

/*
 * Static helpers that start and finish screens for a caller activity, plus a status-bar tint step.
 * Every start goes through one private intent builder, so extras are attached the same way on each
 * path.
 */
package com.fc.zhuanke.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fc.tjlib.base.XStatusBar;
import com.fc.zhuanke.config.LoginState;

import cn.zhuanke.zhuankeAPP.vivo2.R;

/**
 * Opens and closes screens; the bundle, when given, becomes the new screen's extras.
 */
public class ActivityNavigator {

    /**
     * The bundle is copied into the intent only when non-null; a null bundle gives a bare explicit
     * intent for target.
     */
    private static Intent intent(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static void open(Activity activity, Class<?> target, Bundle extras) {
        activity.startActivity(intent(activity, target, extras));
    }

    public static void startWithAnimation(Activity activity, Class<?> target, int enterAnim, Bundle extras) {
        open(activity, target, extras);
        // The override is called right after the start so it applies to that transition; exit 0
        // leaves the current screen without an exit animation.
        activity.overridePendingTransition(enterAnim, 0);
    }

    public static void startForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        activity.startActivityForResult(intent(activity, target, extras), requestCode);
    }

    public static void finish(Activity activity) {
        activity.finish();
    }

    public static void finishWithAnimation(Activity activity, int exitAnim) {
        activity.finish();
        // Same order after finish; enter 0 shows the screen below with no animation.
        activity.overridePendingTransition(0, exitAnim);
    }

    /** The title colour the page set, else the app's title colour. */
    public static void initStatusBar(Activity activity) {
        int color = activity.getResources().getColor(R.color.title_bg);
        // A null or empty LoginState.statusBarColor keeps the resource colour; otherwise the
        // string is parsed, with "#464664" passed as the fallback.
        if (!TextUtils.isEmpty(LoginState.statusBarColor)) {
            color = AppHelper.parseColorWithFallback(LoginState.statusBarColor, "#464664");
        }
        XStatusBar.setColor(activity, color, 0);
    }
}

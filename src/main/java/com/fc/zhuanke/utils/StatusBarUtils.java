package com.fc.zhuanke.utils;

import android.content.res.Resources;

import com.fc.tjlib.base.AppContext;

/**
 * Status bar metrics read from the system resources through the application context.
 */
public class StatusBarUtils {

    /**
     * Height of the status bar in px, or 0 when the system does not define it.
     */
    public static int getStatusBarHeight() {
        Resources resources = AppContext.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}

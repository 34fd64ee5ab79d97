package com.fc.zhuanke.utils;

import android.content.res.Resources;

import com.fc.tjlib.base.AppContext;

public class StatusBarUtils {

    /** The status bar's height in px, 0 when the system does not say. */
    public static int getStatusBarHeight() {
        Resources res = AppContext.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

package com.fc.tjlib.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class XStatusBar {

    /**
     * Tints the status bar. alpha 0 keeps the colour opaque; a higher alpha (0-255) darkens it by
     * laying that much black over it.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (alpha != 0) {
            float brightness = 1 - alpha / 255f;
            color = Color.argb(Color.alpha(color), (int) (Color.red(color) * brightness), (int) (Color.green(color) * brightness), (int) (Color.blue(color) * brightness));
        }
        activity.getWindow().setStatusBarColor(color);
    }
}

package com.fc.tjlib.base;

import android.content.Context;

/**
 * Holds the application context for the static helpers; BaseApplication sets it before anything
 * else runs.
 */
public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}

package app.permission;

import android.content.Context;

/** Permission settings taken once at start. */
public class PermissionConfig {
    static Context context;
    static boolean showRationale;

    public static void init(Context ctx, boolean rationale) {
        context = ctx.getApplicationContext();
        showRationale = rationale;
    }
}

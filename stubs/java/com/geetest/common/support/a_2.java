// Stand-in for the one-tap login SDK: the permission check its internals (com.geetest.onelogin.a4) call.
package com.geetest.common.support;

import android.content.Context;
import android.content.pm.PackageManager;

public class a_2 {

    private a_2() {
    }

    /** True when this app holds the permission. */
    public static boolean a(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

// Stand-in for the one-tap login SDK: the container of the auth page's animated parts (a type the auth page's view callback names).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.FrameLayout;

public class GTContainerWithLifecycle extends FrameLayout {

    public GTContainerWithLifecycle(Context context) {
        super(context);
    }
}

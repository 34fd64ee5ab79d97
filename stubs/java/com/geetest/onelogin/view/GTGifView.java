// Stand-in for the one-tap login SDK: the animated-image view of the auth page (a type the auth page's view callback names).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

public class GTGifView extends ImageView {

    public GTGifView(Context context) {
        super(context);
    }
}

// Stand-in for the one-tap login SDK: the loading indicator of the auth page's login button (a type the auth page's view callback names).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

public class LoadingImageView extends ImageView {

    public LoadingImageView(Context context) {
        super(context);
    }
}

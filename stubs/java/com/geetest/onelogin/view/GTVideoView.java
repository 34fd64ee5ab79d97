// Stand-in for the one-tap login SDK: the video view of the auth page (a type the auth page's view callback names).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.VideoView;

public class GTVideoView extends VideoView {

    public GTVideoView(Context context) {
        super(context);
    }
}

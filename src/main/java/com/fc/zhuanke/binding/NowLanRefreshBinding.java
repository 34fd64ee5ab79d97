/*
 * Holds typed references to an image and a refresh button of a layout; a subclass resolves both
 * and passes them in.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class NowLanRefreshBinding extends ViewDataBinding {
    @NonNull
    public final ImageView nowlanImage;
    @NonNull
    public final Button refresh;

    /**
     * Takes the two views in field order: image first, then button.
     */
    protected NowLanRefreshBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView nowlanImage, Button refresh) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nowlanImage = nowlanImage;
        this.refresh = refresh;
    }
}

/*
 * Gives the no-network screen's image and refresh button as public final fields, filled once by a
 * subclass's constructor call.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class NoNetworkBaseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView nowlanImage;
    @NonNull
    public final Button refresh;
    /**
     * The image comes before the button in this parameter list; the local field count goes to
     * ViewDataBinding.
     */
    protected NoNetworkBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView nowlanImage, Button refresh
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nowlanImage = nowlanImage;
        this.refresh = refresh;
    }
}

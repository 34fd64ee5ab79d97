/*
 * Holds the compact picture dialog's button, text and image as public final fields that callers
 * reach directly; a subclass locates the views and passes them to the constructor.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DialogPicCompactBaseBinding extends ViewDataBinding {
    @NonNull
    public final Button btn;
    @NonNull
    public final TextView content;
    @NonNull
    public final ImageView pic;
    /**
     * The subclass supplies the views in button, text, image order, and the local field count goes
     * unchanged to ViewDataBinding.
     */
    protected DialogPicCompactBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btn, TextView content, ImageView pic
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btn = btn;
        this.content = content;
        this.pic = pic;
    }
}

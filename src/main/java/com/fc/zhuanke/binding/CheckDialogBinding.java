/*
 * Holds typed references to five views of a check dialog layout so callers can reach them without
 * findViewById. A subclass resolves the views from the inflated tree and passes them in through
 * the protected constructor.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CheckDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView checkbox;
    @NonNull
    public final Button dialogBtn;
    @NonNull
    public final TextView contentText;
    @NonNull
    public final View spaceView;
    @NonNull
    public final TextView titleText;

    /**
     * The view arguments follow this field order, not the subclass's slot order. For example, the
     * subclass passes slot 4 first, and it lands in checkbox.
     */
    protected CheckDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView checkbox, Button dialogBtn, TextView contentText, View spaceView, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkbox = checkbox;
        this.dialogBtn = dialogBtn;
        this.contentText = contentText;
        this.spaceView = spaceView;
        this.titleText = titleText;
    }
}

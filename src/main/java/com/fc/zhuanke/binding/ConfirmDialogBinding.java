/*
 * Holds typed references to seven views of a confirm dialog: a title, a spacer, content text, a
 * LinearLayout button row, and three TextView buttons. A subclass resolves them and passes them in
 * already cast.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ConfirmDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView dialogBtn;
    @NonNull
    public final LinearLayout dialogBtnLL;
    @NonNull
    public final TextView dialogBtnLeft;
    @NonNull
    public final TextView rightButtonText;
    @NonNull
    public final TextView contentText;
    @NonNull
    public final View spaceView;
    @NonNull
    public final TextView titleText;

    /**
     * Arguments follow the field order. dialogBtn comes first even though its view sits in the
     * subclass's last slot, 7.
     */
    protected ConfirmDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView dialogBtn, LinearLayout dialogBtnLL, TextView dialogBtnLeft, TextView rightButtonText, TextView contentText, View spaceView, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogBtn = dialogBtn;
        this.dialogBtnLL = dialogBtnLL;
        this.dialogBtnLeft = dialogBtnLeft;
        this.rightButtonText = rightButtonText;
        this.contentText = contentText;
        this.spaceView = spaceView;
        this.titleText = titleText;
    }
}

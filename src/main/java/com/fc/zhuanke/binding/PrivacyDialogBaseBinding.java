/*
 * Exposes ten views of the privacy dialog as public final fields: agree and disagree texts, title,
 * protocol text, image, mask, a custom scroll view with its inner layout, a tip row and the dialog
 * container. A subclass passes them in once through the constructor.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fc.zhuanke.ui.view.MyScrollView;

public abstract class PrivacyDialogBaseBinding extends ViewDataBinding {
    @NonNull
    public final TextView agreeTV;
    @NonNull
    public final ImageView dialogImage;
    @NonNull
    public final RelativeLayout dialogLL;
    @NonNull
    public final ImageView mask;
    @NonNull
    public final TextView notAgreeTV;
    @NonNull
    public final TextView protocol;
    @NonNull
    public final MyScrollView scrollView;
    @NonNull
    public final LinearLayout svRoot;
    @NonNull
    public final LinearLayout tipLL;
    @NonNull
    public final TextView title;
    /**
     * Order matters: agreeTV and notAgreeTV, protocol and title are all TextView, and svRoot and
     * tipLL are both LinearLayout, so swapping two arguments of the same type compiles and binds
     * the wrong view.
     */
    protected PrivacyDialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView agreeTV, ImageView dialogImage, RelativeLayout dialogLL, ImageView mask, TextView notAgreeTV, TextView protocol, MyScrollView scrollView, LinearLayout svRoot, LinearLayout tipLL, TextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.agreeTV = agreeTV;
        this.dialogImage = dialogImage;
        this.dialogLL = dialogLL;
        this.mask = mask;
        this.notAgreeTV = notAgreeTV;
        this.protocol = protocol;
        this.scrollView = scrollView;
        this.svRoot = svRoot;
        this.tipLL = tipLL;
        this.title = title;
    }
}

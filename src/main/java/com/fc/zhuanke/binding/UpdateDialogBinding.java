/*
 * Holds typed references to twelve views of an update dialog. These include a header with image
 * and version text, a close area, a MyScrollView around content text, a mask image, a download
 * ProgressBar and a button. A subclass resolves them and passes them in.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fc.zhuanke.ui.view.MyScrollView;

public abstract class UpdateDialogBinding extends ViewDataBinding {
    @NonNull
    public final ImageView closeImage;
    @NonNull
    public final RelativeLayout closeRL;
    @NonNull
    public final TextView dialogButton;
    @NonNull
    public final TextView contentText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ProgressBar downloadProgress;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ImageView maskView;
    /**
     * Typed as MyScrollView, so the layout's scrollView id must be that class for the subclass's
     * cast to work.
     */
    @NonNull
    public final MyScrollView scrollView;
    /**
     * The LinearLayout inside the scroll view, taken from the svRoot slot.
     */
    @NonNull
    public final LinearLayout scrollRoot;
    @NonNull
    public final RelativeLayout topLayout;
    @NonNull
    public final TextView versionText;

    /**
     * Parameters follow field order, not slot order. For example, closeImage comes first but is
     * read from slot 6.
     */
    protected UpdateDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView closeImage, RelativeLayout closeRL, TextView dialogButton, TextView contentText, TextView titleText, ProgressBar downloadProgress, ImageView imageView, ImageView maskView, MyScrollView scrollView, LinearLayout scrollRoot, RelativeLayout topLayout, TextView versionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeImage = closeImage;
        this.closeRL = closeRL;
        this.dialogButton = dialogButton;
        this.contentText = contentText;
        this.titleText = titleText;
        this.downloadProgress = downloadProgress;
        this.imageView = imageView;
        this.maskView = maskView;
        this.scrollView = scrollView;
        this.scrollRoot = scrollRoot;
        this.topLayout = topLayout;
        this.versionText = versionText;
    }
}

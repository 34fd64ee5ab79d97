/*
 * Holds typed references to four views of a titled screen: root, a right-side area with its
 * button, and a ViewTitle bar. A subclass resolves them and passes them in.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fc.zhuanke.ui.view.ViewTitle;

public abstract class TitleBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView rtBtn;
    @NonNull
    public final RelativeLayout rtRL;
    @NonNull
    public final ViewTitle titleBar;

    /**
     * rootLayout is passed in like any other view, so the subclass must resolve the root before
     * this runs.
     */
    protected TitleBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, TextView rtBtn, RelativeLayout rtRL, ViewTitle titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.rtBtn = rtBtn;
        this.rtRL = rtRL;
        this.titleBar = titleBar;
    }
}

/*
 * Holds typed references to a welcome screen's root, a test RelativeLayout with its TextView, and
 * a ViewWelcome; a subclass resolves them and passes them in.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fc.zhuanke.ui.view.ViewWelcome;

public abstract class WelcomeBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final RelativeLayout testRL;
    @NonNull
    public final TextView testText;
    @NonNull
    public final ViewWelcome welcomeView;

    /**
     * rootLayout comes first and is read from slot 0 of the subclass's array.
     */
    protected WelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, RelativeLayout testRL, TextView testText, ViewWelcome welcomeView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.testRL = testRL;
        this.testText = testText;
        this.welcomeView = welcomeView;
    }
}

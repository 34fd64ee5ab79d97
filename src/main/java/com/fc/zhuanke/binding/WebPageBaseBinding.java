/*
 * Exposes the web page's error view, progress image, Lottie loading animation, DWebView and root
 * layout as public final fields. A subclass finds these views and passes them once to the
 * constructor.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fc.zhuanke.webview.WebLoadErrorView;
import com.fc.zhuanke.webview.dsbridge.DWebView;

public abstract class WebPageBaseBinding extends ViewDataBinding {
    @NonNull
    public final WebLoadErrorView errorView;
    @NonNull
    public final ImageView imgProgress;
    @NonNull
    public final LottieAnimationView loadingLottie;
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final DWebView webView;
    /**
     * Unlike the dialog bindings, the root is also a public field here, so callers can reach the
     * container directly.
     */
    protected WebPageBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , WebLoadErrorView errorView, ImageView imgProgress, LottieAnimationView loadingLottie, RelativeLayout root, DWebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.errorView = errorView;
        this.imgProgress = imgProgress;
        this.loadingLottie = loadingLottie;
        this.root = root;
        this.webView = webView;
    }
}

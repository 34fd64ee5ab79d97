/*
 * Binds the web page layout. mapBindings collects four id'd views and the root into five slots,
 * and the private constructor casts them into the base fields. Slot 0 fills the inherited public
 * root, so this class keeps no root field of its own. The dirty-flag methods run the rebind cycle,
 * which only clears a flag.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fc.zhuanke.webview.WebLoadErrorView;
import com.fc.zhuanke.webview.dsbridge.DWebView;

public class WebPageBinding extends WebPageBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 4 follow these ids and slot 0 holds the root, matching the size 5 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.imgProgress, 1);
        sViewsWithIds.put(R.id.webView, 2);
        sViewsWithIds.put(R.id.errorView, 3);
        sViewsWithIds.put(R.id.loadingLottie, 4);
    }

    public WebPageBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private WebPageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // Slot 0 is cast to RelativeLayout and becomes the inherited public root field; slot 2
        // must be a DWebView and slot 3 a WebLoadErrorView, or the cast throws ClassCastException.
        super(bindingComponent, root, 0
            , (WebLoadErrorView) bindings[3]
            , (ImageView) bindings[1]
            , (LottieAnimationView) bindings[4]
            , (RelativeLayout) bindings[0]
            , (DWebView) bindings[2]
            );
        // this.root is the inherited field, while setRootTag receives the constructor's root
        // parameter, which shadows it.
        this.root.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Pending from construction, because of the all-ones start value and then markDirty, until
     * executeBindings resets the flag.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Sets the flag under the lock, then lets requestRebind schedule the next pass.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

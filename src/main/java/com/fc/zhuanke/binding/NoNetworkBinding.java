/*
 * Binds the no-network layout. mapBindings walks the root view into a three-slot array, and the
 * private constructor casts the image and button slots into the base fields. The dirty-flag
 * methods follow the library's rebind cycle, but with nothing to bind a pass just clears the flag.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class NoNetworkBinding extends NoNetworkBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The image takes slot 1 and the refresh button slot 2, with slot 0 for the root, giving
        // the size 3 passed to mapBindings.
        sViewsWithIds.put(R.id.nowlan_image, 1);
        sViewsWithIds.put(R.id.refresh, 2);
    }
    // views
    @NonNull
    private final RelativeLayout root;

    public NoNetworkBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private NoNetworkBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // Slot 1 must be an ImageView and slot 2 a Button, or the cast throws ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (Button) bindings[2]
            );
        this.root = (RelativeLayout) bindings[0];
        // Drops the root's layout tag and replaces it with this binding through setRootTag.
        this.root.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Set to all ones at start and to 1 by markDirty, so pending work is reported until
     * executeBindings writes 0.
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
     * Only sets the flag and schedules; the actual pass happens later through requestRebind.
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

/*
 * Resolves a list layout's RecyclerView and cancel view by id and passes them to RecyclerBinding,
 * keeping the root LinearLayout privately. mapBindings fills a 3-slot array. The private
 * constructor casts the slots, clears and resets the root tag, and schedules a rebind. The rebind
 * only zeroes dirtyFlags.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class RecyclerBindingImpl extends com.fc.zhuanke.binding.RecyclerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    @NonNull
    private final LinearLayout rootLayout;

    static {
        // recyclerView takes slot 1 and cancel takes slot 2, and the constructor below swaps them
        // into the base order.
        viewIdIndex.put(R.id.recyclerView, 1);
        viewIdIndex.put(R.id.cancel, 2);
    }


    public RecyclerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array is built before the private constructor runs because the super call, which
        // must come first, needs the views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewIdIndex));
    }
    private RecyclerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[2], (RecyclerView) bindings[1]);
        // -1 marks every bit pending until markDirtyAndRebind sets it to 1 and the rebind sets it
        // to 0.
        this.dirtyFlags = -1;
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirtyAndRebind();

    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Takes the lock so a concurrent executeBindings cannot interleave with setting the flag.
     */
    public void markDirtyAndRebind() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
}

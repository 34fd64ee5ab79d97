/*
 * Resolves the title bar's eleven views by id and passes them, including the root, to MenuBinding.
 * One call to mapBindings fills the array. The private constructor casts each slot into the base
 * fields, tags the root with this binding and schedules a rebind. The rebind only zeroes
 * dirtyFlags, since no variables exist.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class MenuBindingImpl extends MenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    static {
        // Ten id slots plus root slot 0 give mapBindings an array of 11.
        viewIdIndex.put(R.id.titleRL, 1);
        viewIdIndex.put(R.id.clickBack, 2);
        viewIdIndex.put(R.id.clickClose, 3);
        viewIdIndex.put(R.id.clickMenu, 4);
        viewIdIndex.put(R.id.menuImage, 5);
        viewIdIndex.put(R.id.title, 6);
        viewIdIndex.put(R.id.titleRL2, 7);
        viewIdIndex.put(R.id.clickMenu2, 8);
        viewIdIndex.put(R.id.menuImage2, 9);
        viewIdIndex.put(R.id.clickClose2, 10);
    }


    public MenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 11 is one more than the highest slot, 10, so clickClose2 has a place in the
        // array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIdIndex));
    }
    private MenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, becomes the base field rootLayout, so this class keeps no root field
        // of its own.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[2], (RelativeLayout) bindings[3], (RelativeLayout) bindings[10], (RelativeLayout) bindings[4], (RelativeLayout) bindings[8], (ImageView) bindings[5], (ImageView) bindings[9], (RelativeLayout) bindings[0], (TextView) bindings[6], (RelativeLayout) bindings[1], (RelativeLayout) bindings[7]);
        this.dirtyFlags = -1;
        // This line uses the field the super constructor has just set, so it must follow the super
        // call. A null slot 0 would throw NullPointerException here.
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
     * Sets the flag under the lock and then schedules executeBindings, which sets it back to 0.
     */
    public void markDirtyAndRebind() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

}

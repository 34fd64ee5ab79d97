/*
 * Resolves the confirm dialog's views by id in one walk of the inflated tree and passes them up to
 * ConfirmDialogBinding. mapBindings fills an 8-slot array with the root in slot 0. The private
 * constructor casts each slot into the base fields and schedules a rebind. The rebind only resets
 * dirtyFlags, because no variable is bound.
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

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class ConfirmDialogBindingImpl extends ConfirmDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    @NonNull
    private final LinearLayout rootLayout;

    static {
        // Slots 1 to 7 follow the ids in this block. mapBindings is given 8 so slot 0 can hold the
        // root.
        viewIdIndex.put(R.id.dialog_title, 1);
        viewIdIndex.put(R.id.dialog_space, 2);
        viewIdIndex.put(R.id.dialog_content, 3);
        viewIdIndex.put(R.id.dialog_btn_LL, 4);
        viewIdIndex.put(R.id.dialog_btn_left, 5);
        viewIdIndex.put(R.id.dialog_btn_right, 6);
        viewIdIndex.put(R.id.dialog_btn, 7);
    }


    public ConfirmDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewIdIndex));
    }
    private ConfirmDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type in the layout. dialog_btn_right in slot 6 becomes
        // rightButtonText, and a view of another type there would throw ClassCastException.
        super(bindingComponent, root, 0, (TextView) bindings[7], (LinearLayout) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[3], (View) bindings[2], (TextView) bindings[1]);
        this.dirtyFlags = -1;
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag attaches this binding to the root.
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
     * The flag is set to 1 inside the lock and then requestRebind schedules executeBindings.
     * hasPendingBindings reports true in between.
     */
    public void markDirtyAndRebind() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

}

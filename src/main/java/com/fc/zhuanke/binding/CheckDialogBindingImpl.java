/*
 * Resolves the check dialog's views by id in one pass over the inflated tree and hands them to
 * CheckDialogBinding. The public constructor builds the slot array with mapBindings. The private
 * constructor casts each slot to its field, then marks the binding dirty. requestRebind later runs
 * executeBindings, which only clears dirtyFlags, so hasPendingBindings turns false once that
 * rebind has run.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class CheckDialogBindingImpl extends CheckDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    @NonNull
    private final LinearLayout rootLayout;

    static {
        // Each id maps to its slot in the array that mapBindings fills. Slot 0 is left for the
        // root view.
        viewIdIndex.put(R.id.dialog_title, 1);
        viewIdIndex.put(R.id.dialog_space, 2);
        viewIdIndex.put(R.id.dialog_content, 3);
        // Five id slots plus the root give mapBindings an array of 6.
        viewIdIndex.put(R.id.checkbox, 4);
        viewIdIndex.put(R.id.dialog_btn, 5);
    }


    public CheckDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array is built here and handed to a second constructor because Java needs the super
        // call first, and that call already needs the resolved views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIdIndex));
    }
    private CheckDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[4], (Button) bindings[5], (TextView) bindings[3], (View) bindings[2], (TextView) bindings[1]);
        // Starting at -1 sets every bit. Either way the flag stays nonzero until executeBindings
        // zeroes it.
        this.dirtyFlags = -1;
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view's tag so the library can find it from the view
        // later.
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

    public void markDirtyAndRebind() {
        // Setting the flag under the lock before requestRebind keeps hasPendingBindings true until
        // the scheduled executeBindings clears it.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

}

/*
 * Resolves the update dialog's twelve views by id and passes them to UpdateDialogBinding, keeping
 * the root LinearLayout privately. mapBindings fills a 13-slot array in one tree walk. The private
 * constructor casts each slot, replaces the root tag with this binding and schedules a rebind. The
 * rebind only zeroes dirtyFlags, so no view content is set here.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.ui.view.MyScrollView;

public class UpdateDialogBindingImpl extends UpdateDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    @NonNull
    private final LinearLayout rootLayout;

    static {
        // Twelve id slots plus root slot 0 give mapBindings an array of 13.
        viewIdIndex.put(R.id.topRL, 1);
        viewIdIndex.put(R.id.image, 2);
        viewIdIndex.put(R.id.dialog_title, 3);
        viewIdIndex.put(R.id.versionTV, 4);
        viewIdIndex.put(R.id.closeRL, 5);
        viewIdIndex.put(R.id.closeImage, 6);
        viewIdIndex.put(R.id.scrollView, 7);
        viewIdIndex.put(R.id.svRoot, 8);
        viewIdIndex.put(R.id.dialog_content, 9);
        viewIdIndex.put(R.id.mask, 10);
        viewIdIndex.put(R.id.downProgress, 11);
        viewIdIndex.put(R.id.dialog_btn, 12);
    }


    public UpdateDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 13 must stay one above the highest slot, 12, used by dialog_btn.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewIdIndex));
    }
    private UpdateDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts must match the layout. For example, slot 11 from downProgress must be a
        // ProgressBar, and slot 7 a MyScrollView.
        super(bindingComponent, root, 0, (ImageView) bindings[6], (RelativeLayout) bindings[5], (TextView) bindings[12], (TextView) bindings[9], (TextView) bindings[3], (ProgressBar) bindings[11], (ImageView) bindings[2], (ImageView) bindings[10], (MyScrollView) bindings[7], (LinearLayout) bindings[8], (RelativeLayout) bindings[1], (TextView) bindings[4]);
        this.dirtyFlags = -1;
        // The root is kept in this class because the base class has no root field.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view so the library can find it from the view.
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
     * Sets the flag to 1 under the lock, so hasPendingBindings stays true until the requested
     * executeBindings runs.
     */
    public void markDirtyAndRebind() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
}

/*
 * Resolves the welcome screen's views by id and passes them, including the root, to
 * WelcomeBinding. A single mapBindings call fills a 4-slot array. The constructor casts each slot,
 * tags the root with this binding and schedules a rebind. executeBindings does nothing but clear
 * dirtyFlags.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.ui.view.ViewWelcome;

public class WelcomeBindingImpl extends WelcomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    static {
        viewIdIndex.put(R.id.testRL, 1);
        viewIdIndex.put(R.id.testTV, 2);
        // viewWelcome takes slot 3 and must be a ViewWelcome for the constructor's cast to
        // succeed.
        viewIdIndex.put(R.id.viewWelcome, 3);
    }


    public WelcomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIdIndex));
    }
    private WelcomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (RelativeLayout) bindings[1], (TextView) bindings[2], (ViewWelcome) bindings[3]);
        this.dirtyFlags = -1;
        // This uses the base field the super call has just assigned, so it cannot move above that
        // call.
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
     * Marks the binding pending under the lock and asks the library to run executeBindings later.
     */
    public void markDirtyAndRebind() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

}

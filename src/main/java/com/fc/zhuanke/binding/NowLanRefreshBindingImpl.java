/*
 * Resolves the layout's image and refresh button by id and hands them to NowLanRefreshBinding. It
 * keeps the root RelativeLayout in a private field. Construction runs mapBindings, casts the
 * slots, tags the root and schedules a rebind. executeBindings only clears dirtyFlags, so
 * hasPendingBindings is true only between markDirtyAndRebind and that rebind.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class NowLanRefreshBindingImpl extends NowLanRefreshBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    @NonNull
    private final RelativeLayout rootLayout;

    static {
        viewIdIndex.put(R.id.nowlan_image, 1);
        viewIdIndex.put(R.id.refresh, 2);
    }


    public NowLanRefreshBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 3 covers root slot 0 plus slots 1 and 2 from the static map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewIdIndex));
    }
    private NowLanRefreshBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1], (Button) bindings[2]);
        this.dirtyFlags = -1;
        // The root is kept here because the base class has no root field. Its tag is then replaced
        // by this binding through setRootTag.
        this.rootLayout = (RelativeLayout) bindings[0];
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
     * Marks the binding dirty under the lock, then asks the library to run executeBindings.
     */
    public void markDirtyAndRebind() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

}

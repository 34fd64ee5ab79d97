/*
 * Resolves a titled screen's views by id and passes them, including the root, to TitleBinding.
 * mapBindings fills a 4-slot array. The private constructor casts slot 1 to ViewTitle, then tags
 * the root with this binding and schedules a rebind. executeBindings only clears dirtyFlags.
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

import com.fc.zhuanke.ui.view.ViewTitle;

public class TitleBindingImpl extends TitleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewIdIndex = new SparseIntArray();
    private long dirtyFlags;

    static {
        // Three slots plus the root give mapBindings an array of 4.
        viewIdIndex.put(R.id.title, 1);
        viewIdIndex.put(R.id.rtRL, 2);
        viewIdIndex.put(R.id.rtBtn, 3);
    }


    public TitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIdIndex));
    }
    private TitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1, from R.id.title, must be a ViewTitle in this layout, or the cast throws
        // ClassCastException.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (TextView) bindings[3], (RelativeLayout) bindings[2], (ViewTitle) bindings[1]);
        this.dirtyFlags = -1;
        // rootLayout belongs to the base class, so it is only set after the super call and can
        // only be used after it.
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
     * The flag becomes 1 under the lock. requestRebind then leads to executeBindings, which resets
     * it to 0.
     */
    public void markDirtyAndRebind() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

}

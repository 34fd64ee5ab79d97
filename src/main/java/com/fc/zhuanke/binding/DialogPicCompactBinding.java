/*
 * Binds the compact picture dialog layout. mapBindings fills one array from the root view, and the
 * private constructor casts its slots into the base fields. markDirty, hasPendingBindings and
 * executeBindings share one flag word under the object's lock. Without bound expressions, a pass
 * only resets that word.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class DialogPicCompactBinding extends DialogPicCompactBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 1, 2 and 3 while slot 0 holds the root, which is why mapBindings is
        // asked for 4 entries.
        sViewsWithIds.put(R.id.dialog_pic, 1);
        sViewsWithIds.put(R.id.dialog_content, 2);
        sViewsWithIds.put(R.id.dialog_btn, 3);
    }
    // views
    @NonNull
    private final LinearLayout root;

    public DialogPicCompactBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogPicCompactBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // The slot numbers must match the map above, for example slot 3 from dialog_btn is cast to
        // Button; a mismatch with the layout fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (TextView) bindings[2]
            , (ImageView) bindings[1]
            );
        this.root = (LinearLayout) bindings[0];
        // Removes the tag mapBindings relied on, then setRootTag links this binding to the root
        // view.
        this.root.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Reports pending work while any flag bit is set; this stays true from construction until the
     * first executeBindings.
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
     * Marks the binding dirty and lets requestRebind schedule the pass rather than running it now.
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

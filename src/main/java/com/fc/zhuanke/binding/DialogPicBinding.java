/*
 * Binds the picture dialog layout. The public constructor walks the root view once with
 * mapBindings, and the private one casts the resulting array slots into the base class's view
 * fields. The dirty-flag methods then drive the binding library's rebind cycle. The layout has no
 * bound expressions, so a rebind only clears the flag.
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

public class DialogPicBinding extends DialogPicBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The image, text and button get slots 1 to 3 and slot 0 is left for the root, so the
        // array passed to mapBindings needs 4 entries.
        sViewsWithIds.put(R.id.dialog_pic, 1);
        sViewsWithIds.put(R.id.dialog_content, 2);
        sViewsWithIds.put(R.id.dialog_btn, 3);
    }
    // views
    @NonNull
    private final LinearLayout root;

    public DialogPicBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogPicBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // Each cast assumes the view with that id has that type; if the layout changes a view's
        // type, this throws ClassCastException.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (TextView) bindings[2]
            , (ImageView) bindings[1]
            );
        this.root = (LinearLayout) bindings[0];
        // Clears the root's layout tag, then setRootTag stores this binding on the root so it can
        // later be fetched from the view.
        this.root.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * The field starts with every bit set, so this is true before any binding pass; the
     * constructor's markDirty sets it to 1, and only executeBindings brings it to 0.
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
     * Sets the single dirty bit under the lock, then asks the library to schedule a pass that ends
     * in executeBindings.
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

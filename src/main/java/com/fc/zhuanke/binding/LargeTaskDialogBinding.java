/*
 * Binds the large-task dialog layout. The public constructor collects eleven id'd views plus the
 * root into one array via mapBindings. The private constructor casts each slot into the matching
 * base field and registers the binding on the root. The layout carries no expressions, so the
 * dirty-flag methods only track and clear a single pending flag.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class LargeTaskDialogBinding extends LargeTaskDialogBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 11 follow this id order and slot 0 stays for the root, which is why the array
        // size below is 12.
        sViewsWithIds.put(R.id.dialog_title, 1);
        sViewsWithIds.put(R.id.dialog_content, 2);
        sViewsWithIds.put(R.id.gold, 3);
        sViewsWithIds.put(R.id.dialog_rmb, 4);
        sViewsWithIds.put(R.id.dialog_score, 5);
        sViewsWithIds.put(R.id.dialog_largeTask, 6);
        sViewsWithIds.put(R.id.image1, 7);
        sViewsWithIds.put(R.id.image2, 8);
        sViewsWithIds.put(R.id.dialog_largeTask_name, 9);
        sViewsWithIds.put(R.id.dialog_btn_container, 10);
        sViewsWithIds.put(R.id.dialog_btn, 11);
    }
    // views
    @NonNull
    private final LinearLayout root;

    public LargeTaskDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LargeTaskDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // Arguments follow the base constructor's order, so slots are picked out of sequence: slot
        // 11 (dialog_btn) comes first as the Button, slot 4 (dialog_rmb) becomes rmb and slot 5
        // (dialog_score) becomes score; a type that differs from the layout fails with
        // ClassCastException.
        super(bindingComponent, root, 0
            , (Button) bindings[11]
            , (LinearLayout) bindings[10]
            , (TextView) bindings[2]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[9]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[1]
            , (LinearLayout) bindings[3]
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]
            );
        this.root = (LinearLayout) bindings[0];
        // The root's tag is cleared first; setRootTag then stores this binding there so it can be
        // found from the view.
        this.root.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * True while any flag bit is set, which covers the all-ones start value and the 1 written by
     * markDirty.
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
     * Writes the flag under the same lock that hasPendingBindings and executeBindings use, then
     * requests a rebind pass.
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

/*
 * Binds the privacy dialog layout. mapBindings gathers ten id'd views and the root into an
 * eleven-slot array. The private constructor casts each slot into the base fields, including the
 * app's own scroll view type. A single dirty flag is set at construction, and executeBindings
 * simply clears it because the layout binds no expressions.
 */
package com.fc.zhuanke.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.ui.view.MyScrollView;

public class PrivacyDialogBinding extends PrivacyDialogBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 10 follow this order and slot 0 holds the root, so mapBindings is given 11.
        sViewsWithIds.put(R.id.dialog_LL, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.scrollView, 3);
        sViewsWithIds.put(R.id.svRoot, 4);
        sViewsWithIds.put(R.id.protocol, 5);
        sViewsWithIds.put(R.id.mask, 6);
        sViewsWithIds.put(R.id.tipLL, 7);
        sViewsWithIds.put(R.id.agreeTV, 8);
        sViewsWithIds.put(R.id.notagreeTV, 9);
        sViewsWithIds.put(R.id.dialog_image, 10);
    }
    // views
    @NonNull
    private final RelativeLayout root;

    public PrivacyDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PrivacyDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // Arguments follow the base constructor, so agreeTV comes from slot 8, notAgreeTV from
        // slot 9 and the scroll view from slot 3, cast to MyScrollView; a layout using a plain
        // ScrollView there would throw ClassCastException.
        super(bindingComponent, root, 0
            , (TextView) bindings[8]
            , (ImageView) bindings[10]
            , (RelativeLayout) bindings[1]
            , (ImageView) bindings[6]
            , (TextView) bindings[9]
            , (TextView) bindings[5]
            , (MyScrollView) bindings[3]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[7]
            , (TextView) bindings[2]
            );
        this.root = (RelativeLayout) bindings[0];
        // Clears the tag on the root, then setRootTag attaches this binding so it can be looked up
        // from the root view.
        this.root.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Reports work from construction until executeBindings has run and reset the flag to 0.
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
     * Writes the flag under the lock, then requestRebind schedules a pass instead of binding right
     * away.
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

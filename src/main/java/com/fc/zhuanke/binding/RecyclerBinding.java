/*
 * Holds typed references to a cancel TextView and a RecyclerView of a list layout; a subclass
 * resolves both and passes them in.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerBinding extends ViewDataBinding {
    @NonNull
    public final TextView cancel;
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Expects cancel first and the list second, which is the reverse of their slot numbers in the
     * subclass.
     */
    protected RecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView cancel, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancel = cancel;
        this.recyclerView = recyclerView;
    }
}

/*
 * Binds a list of items to a RecyclerView. Every row is inflated from the one layout given to the
 * constructor, and the subclass's convert fills it. Holders are always created as plain
 * BaseViewHolder instances and cast to VH. A click listener set on each row reads the row's
 * current adapter position and passes it to the registered OnItemClickListener.
 */
package app.common.lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list, every item inflated from one layout; subclasses fill an item
 * in convert. A tap on an item goes to the OnItemClickListener with the item's position.
 */
public abstract class BaseMenuAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    private final int layoutResId;
    /**
     * When a list is passed to the constructor, it is used as is and not copied. setNewData clears
     * and refills this same list, so it also empties and refills the caller's list.
     */
    private final List<T> data;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseMenuAdapter adapter, View view, int position);
    }

    public BaseMenuAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseMenuAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes a fresh empty list. getItemCount then answers 0, and setNewData has
        // a list to fill.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(VH helper, T item, int position);

    /** Shows newData in place of the current items. */
    public void setNewData(List<T> newData) {
        // newData must not be null, or addAll throws. It must not be this adapter's own list
        // either, because the clear would empty it before the copy.
        data.clear();
        data.addAll(newData);
        // Refreshes every row at once, with no per-item change animations.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Generics are erased, so this cast checks nothing at run time. Code in convert therefore
        // only ever sees a plain BaseViewHolder.
        final VH holder = (VH) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at creation, because a recycled holder is
                // rebound to other positions. NO_POSITION (while the item is being removed or a
                // layout is pending) drops the tap.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseMenuAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // RecyclerView only asks for positions 0 to getItemCount()-1, so the get stays in range.
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

/*
 * A RecyclerView adapter that hands each row to one of several ItemViewDelegates. getItemViewType
 * scans the delegates in order and returns the index of the first that accepts the item.
 * onCreateViewHolder uses that index to inflate the delegate's layout and attach click handlers,
 * and onBindViewHolder looks the delegate up again from the holder's view type to bind the item.
 * Delegates must therefore be added before the first layout and kept in the same order.
 */
package com.calbera.pocketfitness.widget.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are drawn by delegates; each item goes to the first delegate (in the order
 * added) whose isForViewType accepts it, and the delegate's index is the view type.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    protected Context context;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    private List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MultiItemTypeAdapter(Context context) {
        this.context = context;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    /** Keeps the list itself (not a copy), so later changes to it show after notifyDataSetChanged. */
    public void setData(List<T> data) {
        // A null list becomes an empty list, so getItemCount and the lookups never see null.
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        T item = data.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // Every item must be accepted by some delegate; otherwise the RecyclerView fails while
        // laying out that row.
        throw new IllegalArgumentException("No ItemViewDelegate matches position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = delegates.get(viewType);
        View itemView = LayoutInflater.from(context).inflate(delegate.getLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(context, itemView);
        delegate.onViewHolderCreated(holder);
        // Click handlers are attached only to holders created while a listener is set, so a
        // listener set after rows exist does not reach those rows.
        if (onItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time because the holder is reused for
                    // different rows; NO_POSITION, which occurs while a row is being removed or
                    // changed, is ignored.
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, holder, position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The long click counts as consumed only if the listener exists, the position
                    // is valid and the listener returns true.
                    return onItemClickListener != null && position != RecyclerView.NO_POSITION
                            && onItemClickListener.onItemLongClick(v, holder, position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder's view type is the delegate index that getItemViewType returned, so the same
        // delegate that inflated the row binds it.
        delegates.get(holder.getItemViewType()).convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

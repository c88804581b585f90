/*
 * Base RecyclerView adapter that owns the item list and the item click listener, so subclasses
 * only fill in row content. On each bind it first attaches a click handler for the item at that
 * position, then calls onBindItem with the holder cast to VH. The row count is read straight from
 * the current list.
 */
package app.util;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<ITEM, VH> extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    private List<ITEM> mItems = new ArrayList<>();
    private ItemClickListener<ITEM> mClickListener;

    public interface ItemClickListener<ITEM> {
        void onItemClick(ITEM item, View itemView);
    }

    protected abstract void onBindItem(@NonNull VH viewHolder, int position);

    public List<ITEM> getItems() {
        return this.mItems;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int i) {
        // The listener is captured at bind time, so a listener set later reaches only rows bound
        // after that.
        viewHolder.bindClickListener(this.mClickListener, this.mItems.get(i));
        // The cast is unchecked; VH has to be the holder type the subclass actually creates.
        onBindItem((VH) viewHolder, i);
    }

    public void setItems(List<ITEM> items) {
        // Stores the caller's list itself and notifies no observers, so a refresh has to be
        // triggered separately.
        this.mItems = items;
    }

    public void setOnItemClickListener(ItemClickListener<ITEM> listener) {
        this.mClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    public static class ItemViewHolder<VH> extends RecyclerView.ViewHolder {
        View view;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
        }

        /**
         * With a null listener, clicks do nothing, though the row still becomes clickable.
         */
        void bindClickListener(final ItemClickListener<VH> listener, final VH item) {
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item, ItemViewHolder.this.view);
                    }
                }
            });
        }

        public Context getContext() {
            return this.view.getContext();
        }
    }
}

/*
 * Handles the shared rows of the detail lists. getView inflates a row or reuses one, keeps its
 * views in a ViewHolder stored as the row's tag, and passes the holder and the item to the
 * subclass's bind. Only after that does it colour the category view, and only when the adapter was
 * built without a category id. Subclasses fill only the title, subtitle and photo.
 */
package com.valreren.app.adapter.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.utils.Tools;

/**
 * Base for lists whose rows are part_detail_list_item_type_1: it inflates or recycles the row, lets the subclass
 * fill it, and applies the category colour when the list is not limited to one category.
 */
public abstract class DetailListItemAdapter extends BaseListAdapter {

    protected static class ViewHolder {
        public ImageView photo;
        public TextView title;
        public TextView subtitle;
        public View color;
    }

    private String categoryId;

    public DetailListItemAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    /**
     * Runs on every getView, also for reused rows, so it should set every view it changes on each
     * call, subtitle visibility included.
     */
    protected abstract void bind(ViewHolder holder, Object item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.photo = (ImageView) convertView.findViewById(R.id.image);
            holder.color = convertView.findViewById(R.id.color);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object item = getItem(position);
        bind(holder, item);

        // A null category id means the list mixes categories. Every item must then be
        // Categorizable, or this cast throws ClassCastException.
        if (categoryId == null) {
            Tools.applyColorCategory(holder.color, (Categorizable) item);
        }

        return convertView;
    }
}

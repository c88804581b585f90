package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Page;
import com.valreren.app.utils.Tools;

/**
 * Page list: the title beside a link icon for pages that open a url, or a page icon for pages
 * with their own html; the category colour when the list is not limited to one category.
 */
public class PageListAdapter extends BaseListAdapter {

    static class ViewHolder {
        ImageView photo;
        TextView title;
        TextView subtitle;
        public View color;
    }

    private String categoryId;

    public PageListAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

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

        Page page = (Page) getItem(position);

        holder.title.setText(page.title);
        if (page.url != null && page.url.length() > 0) {
            holder.photo.setImageResource(R.drawable.page_url);
        } else {
            holder.photo.setImageResource(R.drawable.page_html);
        }
        Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
        holder.subtitle.setVisibility(View.GONE);

        if (categoryId == null) {
            Tools.applyColorCategory(holder.color, page);
        }

        return convertView;
    }
}

package com.valreren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.valreren.app.R;
import com.valreren.app.adapter.base.DetailListItemAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Page;
import com.valreren.app.utils.Tools;

/**
 * Page list: the title beside a link icon for pages that open a url, or a page icon for pages
 * with their own html; the category colour when the list is not limited to one category.
 */
public class PageListAdapter extends DetailListItemAdapter {

    public PageListAdapter(Context context, String categoryId) {
        super(context, categoryId);
    }

    @Override
    protected void bind(ViewHolder holder, Object item) {
        Page page = (Page) item;

        holder.title.setText(page.title);
        if (page.url != null && page.url.length() > 0) {
            holder.photo.setImageResource(R.drawable.page_url);
        } else {
            holder.photo.setImageResource(R.drawable.page_html);
        }
        Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
        holder.subtitle.setVisibility(View.GONE);
    }
}

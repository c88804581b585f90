package com.valreren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.DetailListItemAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Document;
import com.valreren.app.utils.Tools;

/**
 * Document list: the name beside the document icon tinted with the theme colour, and the
 * category colour when the list is not limited to one category.
 */
public class DocumentListAdapter extends DetailListItemAdapter {

    /** The row holder AttendeeDocumentListAdapter builds for the same row layout. */
    static class ViewHolder {
        ImageView photo;
        TextView title;
        TextView subTitle;
        public View color;
    }

    public DocumentListAdapter(Context context, String categoryId) {
        super(context, categoryId);
    }

    @Override
    protected void bind(DetailListItemAdapter.ViewHolder holder, Object item) {
        Document document = (Document) item;

        holder.title.setText(document.name);
        holder.photo.setImageResource(R.drawable.page_html);
        Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
        holder.subtitle.setVisibility(View.GONE);
    }
}

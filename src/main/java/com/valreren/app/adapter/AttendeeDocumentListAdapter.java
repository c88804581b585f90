/*
 * Lists attendee documents using the shared list-item layout and DocumentListAdapter's ViewHolder.
 * Every row shows the document name next to the page_html icon tinted with the theme UI color. The
 * subtitle is always hidden.
 */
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
import com.valreren.app.model.AttendeeDocument;
import com.valreren.app.utils.Tools;

public class AttendeeDocumentListAdapter extends BaseListAdapter{

    public AttendeeDocumentListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DocumentListAdapter.ViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity, because the inflater is reached through a cast.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, null);
            holder = new DocumentListAdapter.ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle= (TextView) convertView.findViewById(R.id.subtitle);
            holder.photo = (ImageView) convertView.findViewById(R.id.image);
            holder.color = convertView.findViewById(R.id.color);
            convertView.setTag(holder);
        } else {
            // Recycled views always carry a DocumentListAdapter.ViewHolder, because this adapter
            // only ever creates that kind.
            holder = (DocumentListAdapter.ViewHolder) convertView.getTag();
        }

        AttendeeDocument document = (AttendeeDocument) getItem(position);

        holder.title.setText(document.name);
        holder.photo.setImageResource(R.drawable.page_html);
        // The tint is reapplied on every bind, so recycled rows keep the current theme color.
        final int color = Color.parseColor(ColorFaker.get_theme_ui_color());
        Tools.applyColor(holder.photo, color);

        // The subtitle is hidden on every bind, including for recycled views.
        holder.subTitle.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        ImageView photo;
        TextView title;
        TextView subTitle;
        public View color;
    }
}

/*
 * Shows social media entries as rows with a name and a tinted icon, reusing the generic
 * detail-list row layout. getView inflates or recycles a row through a ViewHolder, sets the title,
 * and hides the subtitle. It then picks the icon for the entry's type from
 * SocialMedia.iconResources and tints it with the theme UI colour.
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
import com.valreren.app.model.SocialMedia;
import com.valreren.app.utils.Tools;

import java.util.HashMap;

public class SocialMediaListAdapter extends BaseListAdapter {
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView photo;
    }

    public SocialMediaListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so it must be an Activity. The
            // layout is inflated without a parent.
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.part_detail_list_item_type_1, null);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.subtitle);

            holder.photo = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every item in the adapter must be a SocialMedia, or this cast throws.
        SocialMedia socialMedia = (SocialMedia) getItem(position);

        holder.title.setText(socialMedia.name);
        // The subtitle is hidden on every bind.
        holder.subtitle.setVisibility(View.GONE);

        HashMap<String, Integer> ms = SocialMedia.iconResources;
        // Types with no entry in iconResources show the generic icon.
        if (ms.containsKey(socialMedia.type)) {
            holder.photo.setImageResource(ms.get(socialMedia.type));
        } else {
            holder.photo.setImageResource(R.drawable.social_media_other);
        }

        // The theme tint is applied to both the mapped icon and the generic fallback icon.
        Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));


        return convertView;
    }

}

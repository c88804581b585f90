package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Map;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

/**
 * Map list: the map's list image, its name and, when it has one, its address; the category colour
 * when the list is not limited to one category.
 */
public class MapListAdapter extends BaseListAdapter {

    static class ViewHolder {
        ImageView photo;
        TextView title;
        TextView subtitle;
        public View color;
    }

    private String categoryId;

    public MapListAdapter(Context context, String categoryId) {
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

        Map map = (Map) getItem(position);

        holder.title.setText(map.name);
        if (map.address == null || map.address.length() == 0) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(map.address);
        }

        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.download(map.getImageObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());

        if (categoryId == null) {
            Tools.applyColorCategory(holder.color, map);
        }

        return convertView;
    }
}

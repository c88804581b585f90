package com.valreren.app.adapter;

import android.content.Context;
import android.view.View;

import com.valreren.app.R;
import com.valreren.app.adapter.base.DetailListItemAdapter;
import com.valreren.app.model.Map;
import com.valreren.app.utils.ImageDownloader;

/**
 * Map list: the map's list image, its name and, when it has one, its address; the category colour
 * when the list is not limited to one category.
 */
public class MapListAdapter extends DetailListItemAdapter {

    public MapListAdapter(Context context, String categoryId) {
        super(context, categoryId);
    }

    @Override
    protected void bind(ViewHolder holder, Object item) {
        Map map = (Map) item;

        holder.title.setText(map.name);
        if (map.address == null || map.address.length() == 0) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(map.address);
        }

        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.download(map.getImageObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());
    }
}

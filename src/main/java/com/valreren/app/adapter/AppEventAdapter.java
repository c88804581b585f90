/*
 * Backs a list of events grouped under Header rows. Each item's exact class, looked up in
 * classType, picks either a header row that shows a title or an event row that shows the name, a
 * date range and an optional photo. As in the other adapters, a layout is inflated only when no
 * view is recycled, and its child views are cached in a ViewHolder tag.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;

public class AppEventAdapter extends BaseListAdapter {

    private final static int TYPE_HEADER = 0;
    private final static int TYPE_EVENT = 1;
    LayoutInflater inflater;
    static class ViewHolder {
        public TextView title;
        public TextView name;
        public TextView dates;
        ImageView photo;
    }

    /**
     * Items must be exactly Header or AppEvent; any other class makes the lookup in
     * getItemViewType return null.
     */
    public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {{
        put(Header.class,    TYPE_HEADER);
        put(AppEvent.class,      TYPE_EVENT);
    }};

    public AppEventAdapter(Context context) {
        super(context);
        // The context must be an Activity, because the inflater is obtained through a cast.
        inflater = ((Activity)context).getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.list_item_day_header, null);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    break;
                case TYPE_EVENT:
                    convertView = inflater.inflate(R.layout.part_detail_list_item_type_1, null);

                    holder.name = (TextView) convertView.findViewById(R.id.title);
                    holder.dates = (TextView) convertView.findViewById(R.id.subtitle);
                    holder.photo = (ImageView) convertView.findViewById(R.id.image);

                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_HEADER:
                Header header = (Header)getItem(position);
                holder.title.setText(header.getTitle());
                break;
            case TYPE_EVENT:
                AppEvent event = (AppEvent)getItem(position);
                holder.name.setText(event.name);
                // Shows the range as "start - end", both dates formatted with the "dd/MM/yyyy"
                // pattern.
                holder.dates.setText(DateHelper.formatDate(context, event.dateFrom, "dd/MM/yyyy", true) + " - " + DateHelper.formatDate(context, event.dateTo, "dd/MM/yyyy", true));

                // The photo view can be absent from the inflated layout, in which case it is null
                // and no download is attempted.
                if(holder.photo != null) {
                    // The download config and event come from the current app event, not from the
                    // event bound to this row.
                    new ImageDownloader().download(event.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAppEventListConfig());
                }

                break;

        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        Integer type = classType.get(object.getClass());
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of mapped classes, which are 2 here, matching the ids 0 and 1.
        return classType.size();
    }
}

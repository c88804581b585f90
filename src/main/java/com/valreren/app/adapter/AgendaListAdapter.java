/*
 * Backs a list that mixes three row kinds: day headers, hour headers and agenda items. The row
 * kind is picked by looking up each item's runtime class in classType. getView inflates a layout
 * for that kind only when no recycled view is given, caches its child views in a ViewHolder stored
 * as the view's tag, and then binds the item's data. Agenda rows show the title, end time,
 * favourite icon, maps text, category color and, optionally, speaker names looked up from the
 * database through valrerenContext.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AgendaListAdapter extends BaseListAdapter {

    /**
     * View type ids must run from 0 to getViewTypeCount()-1, as ListView requires; here they are
     * 0, 1 and 2 with a count of 3.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_HEADER_2 = 1;
    private final static int TYPE_AGENDA_ITEM = 2;
    LayoutInflater inflater;
    /**
     * Lookups use the item's exact class, so subclasses are not matched. Every item must be
     * exactly one of these three classes, otherwise getItemViewType receives null.
     */
    public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {{
        put(AgendaDayHeader.class,    TYPE_HEADER);
        put(AgendaHourHeader.class,      TYPE_HEADER_2);
        put(AgendaItem.class,    TYPE_AGENDA_ITEM);
    }};

    /**
     * When non-null, agenda items that have no color of their own get a blank Categorizable
     * instead of their own category color.
     */
    private String categoryId;
    private boolean showSpeakers;

    @Override
    protected int executeCompare(Object arg0, Object arg1) {
        DatableComparator d2 = (DatableComparator) arg0;
        DatableComparator d1 = (DatableComparator) arg1;
        return d2.getDateToCompare().compareTo(d1.getDateToCompare());
    }

    /**
     * Which fields are set depends on the row kind: header rows fill only header, agenda rows fill
     * the rest.
     */
    static class ViewHolder {
        public TextView header;
        public TextView agenda_title;
        public TextView agenda_date;
        public TextView agenda_title2;
        public TextView agenda_maps;
        public ImageView agenda_title_image;
        public View color;
        View valrerenListItem;
    }

    public AgendaListAdapter(Context context, String categoryId, boolean showSpeakers) {
        super(context);
        // The context must be an Activity, because the inflater is taken from it by cast.
        inflater = ((Activity)context).getLayoutInflater();
        this.categoryId = categoryId;
        this.showSpeakers = showSpeakers;
    }
    @SuppressLint("StringFormatMatches")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView + " type = " + type);
        final ViewHolder holder;
        // Because getItemViewType is overridden, a recycled convertView always comes from a row of
        // the same kind, so its tag holds a ViewHolder whose fields for that kind are set.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.list_item_day_header, null);
                    holder.header = (TextView) convertView.findViewById(R.id.title);

                    break;
                case TYPE_HEADER_2:
                    convertView = inflater.inflate(R.layout.list_item_hour_header, null);
                    holder.header = (TextView) convertView.findViewById(R.id.title);

                    // The hour header background is applied once at inflation, so it carries over
                    // to recycled views without being set on each bind.
                    holder.header.setBackgroundColor(Color.parseColor(ColorFaker.get_list_header_hour_background()));
                    break;
                case TYPE_AGENDA_ITEM:
                    convertView = inflater.inflate(R.layout.part_detail_list_item_type_2, null);
                    holder.agenda_title = (TextView) convertView.findViewById(R.id.title);
                    holder.agenda_title2 = (TextView) convertView.findViewById(R.id.title2);
                    holder.agenda_date = (TextView) convertView.findViewById(R.id.subtitle);
                    holder.agenda_maps = (TextView) convertView.findViewById(R.id.subtitle2);
                    holder.agenda_title_image = (ImageView) convertView.findViewById(R.id.titleImage);
                    holder.valrerenListItem = convertView.findViewById(R.id.valrerenListItem);
                    holder.color = convertView.findViewById(R.id.color);
                    break;

            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_HEADER:
                Date dateHeader = ((AgendaDayHeader)getItem(position)).getDateToCompare();
                // FORMAT_SHOW_DATE makes the day header show only the date, with no time.
                String dateHeaderStr = DateUtils.formatDateTime(context, dateHeader.getTime(), DateUtils.FORMAT_SHOW_DATE);
                holder.header.setText(dateHeaderStr);
                break;
            case TYPE_HEADER_2:
                AgendaHourHeader hourHeader = (AgendaHourHeader)getItem(position);

                // The hour header shows the header's time formatted with the "kk:mm" pattern.
                holder.header.setText(DateHelper.formatDate(context, hourHeader.getDateToCompare(), "kk:mm", false));
                break;
            case TYPE_AGENDA_ITEM:
                AgendaItem agendaItem = (AgendaItem)getItem(position);
                holder.agenda_title.setText(agendaItem.title);
                // The to_hour_text format string receives the item's end time, dateTo, formatted
                // as "kk:mm".
                holder.agenda_date.setText(String.format(context.getText(R.string.to_hour_text).toString(), DateHelper.formatDate(context, agendaItem.dateTo, "kk:mm", true)));

                // Setting the selected agenda item
                if (valrerenContext.getAgendaItemManager().isFavourite(agendaItem)) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_my_agenda_button);
                    holder.agenda_title_image.setImageDrawable(drawable);
                    final int color = Color.parseColor(ColorFaker.default_icon_color());
                    Tools.applyColor(holder.agenda_title_image, color);
                    holder.agenda_title_image.setVisibility(View.VISIBLE);
                } else {
                    // Both branches set visibility because a recycled view may still show the icon
                    // from a previous favourite row.
                    holder.agenda_title_image.setVisibility(View.GONE);
                }

                //Adding maps text if not null
                String maps = agendaItem.getMapsToString();
                if(maps!=null){
                    // Visibility is set on each bind for the same recycling reason as the
                    // favourite icon.
                    holder.agenda_maps.setVisibility(View.VISIBLE);
                    holder.agenda_maps.setText(maps);
                }
                else
                    holder.agenda_maps.setVisibility(View.GONE);

                // When the list is filtered by category and the item has no color, a Categorizable
                // that returns null for both category and color is passed. In every other case the
                // item's own category and color are used.
                if (categoryId != null && agendaItem.getColor() == null) {
                    Tools.applyColorCategory(holder.color, new Categorizable() {
                        @Override
                        public String getCategory() {
                            return null;
                        }

                        @Override
                        public String getColor() {
                            return null;
                        }
                    });
                } else {
                    Tools.applyColorCategory(holder.color, agendaItem);
                }
                if(showSpeakers) {
                    ArrayList<String> speakersIds = agendaItem.getSpeakersIds();
                    // Speakers are queried on every bind, scoped to the current event's id. The
                    // cast assumes findByIds returns an ArrayList.
                    ArrayList<Speaker> speakers = (ArrayList<Speaker>) valrerenContext.getDatabaseManager().getSpeakerRepository().findByIds(valrerenContext.getCurrentAppEvent().id, speakersIds, null);
                    String speakersTitle = "";

                    int sizeArray = speakers.size();
                    int count = 0;
                    // Names are joined with a newline and no newline follows the last one: two
                    // speakers A and B give "A\nB", one speaker gives "A".
                    for (Speaker speaker : speakers) {
                        speakersTitle += speaker.name;
                        count++;
                        if (count < sizeArray) {
                            speakersTitle += "\n";
                        }
                    }

                    // An empty result hides the second title line instead of leaving it blank.
                    if(speakers.size() > 0) {
                        holder.agenda_title2.setVisibility(View.VISIBLE);
                        holder.agenda_title2.setText(speakersTitle);
                    }
                    else
                        holder.agenda_title2.setVisibility(View.GONE);
                }else
                    holder.agenda_title2.setVisibility(View.GONE);

                break;

        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        // Returns the mapped id for the item's exact class; an unmapped class yields null here.
        Integer type = classType.get(object.getClass());
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of mapped classes, so adding a row kind only needs a new classType
        // entry with the next id.
        return classType.size();
    }
}

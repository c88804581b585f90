/*
 * Renders a favourites list that mixes section headers with speakers, agenda items, exhibitors,
 * attendees and sponsors, each with its own row layout. The static classType map turns an item's
 * exact class into a view type. getItemViewType and getViewTypeCount pass that type to the list,
 * so recycled rows only come back for items of the same type. getView builds a ViewHolder holding
 * just that layout's fields, then binds the item and tints it when selected.
 * removeSelectedToFavourite uses getType to turn each selected item back into its favourite type
 * key before unmarking it.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class FavouriteListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {

    /**
     * View type ids must run from 0 to getViewTypeCount() - 1; the six constants 0 to 5 match the
     * six classType entries.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SPEAKER = 1;
    public static final int TYPE_AGENDA = 2;
    public static final int TYPE_EXHIBITOR = 3;
    public static final int TYPE_ATTENDEE = 4;
    public static final int TYPE_SPONSOR = 5;
    /**
     * Selected items keyed by getId, filled only through toggleSelectItemCab.
     */
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();

    public FavouriteListAdapter(Context context) {
        super(context);
        this.inflater = ((Activity)context).getLayoutInflater();
    }

    LayoutInflater inflater;

    @Override
    public int getItemViewType(int position) {
        // Looks up getClass() exactly, so a subclass of a listed model, or any unlisted class,
        // gets null from the map, and unboxing that null throws NullPointerException.
        return classType.get(getItem(position).getClass());
    }

    @Override
    public int getViewTypeCount() {
        // Six entries, so the list keeps six separate pools of recycled rows.
        return classType.size();
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is read first because it decides both which layout to inflate and which bind
        // branch runs.
        int type = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView + " type = " + type);
        View view = convertView;
        ViewHolder holder;
        if(view == null) {
            holder = new ViewHolder();
           // Only the holder fields of this type's layout are set and the rest stay null. The bind
           // switch below never reads the null fields, because a convertView is only reused for
           // the same view type.
           switch(type) {
                case TYPE_AGENDA: {
                    view = inflater.inflate(R.layout.part_detail_list_item_type_2, null);
                    holder.valrerenListItem = view.findViewById(R.id.valrerenListItem);
                    holder.agenda_title = (TextView)view.findViewById(R.id.title);
                    holder.agenda_date = (TextView)view.findViewById(R.id.subtitle);
                    holder.agenda_maps = (TextView)view.findViewById(R.id.subtitle2);
                    holder.alternate = (ViewGroup)view.findViewById(R.id.titleAlternateImage);
                    break;
                }
                 case TYPE_EXHIBITOR: {
                     view = inflater.inflate(R.layout.part_detail_list_item_type_3, null);
                     holder.valrerenListItem = view.findViewById(R.id.valrerenListItem);
                     holder.exhibitor_name = (TextView)view.findViewById(R.id.title);
                     holder.exhibitor_photo = (ImageView)view.findViewById(R.id.image);
                     holder.subtitle = (TextView)view.findViewById(R.id.subtitle);
                     break;
                 }
                // Sponsors share the exhibitor layout and holder fields, so the bind code for both
                // reads exhibitor_name and exhibitor_photo.
                case TYPE_SPONSOR: {
                    view = inflater.inflate(R.layout.part_detail_list_item_type_3, null);
                    holder.valrerenListItem = view.findViewById(R.id.valrerenListItem);
                    holder.exhibitor_name = (TextView)view.findViewById(R.id.title);
                    holder.exhibitor_photo = (ImageView)view.findViewById(R.id.image);
                    holder.subtitle = (TextView)view.findViewById(R.id.subtitle);
                    break;
                }
                case TYPE_HEADER: {
                    view = inflater.inflate(R.layout.list_item_notification_header, null);
                    holder.header = (TextView)view.findViewById(R.id.title);
                    // The header background is set once at inflation, not at bind, since every
                    // header row uses the same colour.
                    holder.header.setBackgroundColor(Color.parseColor(ColorFaker.list_header_notification_background()));
                    break;
                }
                // Attendees fall through to the speaker layout and reuse the speaker_ fields.
                case TYPE_ATTENDEE:
                case TYPE_SPEAKER:
                    view = inflater.inflate(R.layout.list_item_type_1, null);
                    holder.valrerenListItem = view.findViewById(R.id.valrerenListItem);
                    holder.speaker_name = (TextView)view.findViewById(R.id.name);
                    holder.speaker_title = (TextView)view.findViewById(R.id.title);
                    holder.speaker_photo = (ImageView)view.findViewById(R.id.photoList);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        switch(type) {
            case TYPE_HEADER: {
                // Header rows only set their title text and get no selection tint.
                Header header = (Header)getItem(position);
                holder.header.setText(header.getTitle());
                break;
            }
            case TYPE_SPEAKER:
                Speaker speaker = (Speaker)getItem(position);
                holder.speaker_name.setText(speaker.name);
                holder.speaker_title.setText(speaker.title);

                // A null or empty speaker title hides the title view; a recycled row that hid it
                // gets it made visible again here.
                if(speaker.title != null && speaker.title.length() > 0) {
                    holder.speaker_title.setVisibility(View.VISIBLE);
                    holder.speaker_title.setText(speaker.title);
                } else {
                    holder.speaker_title.setVisibility(View.GONE);
                }

                // Photo views are null-checked because findViewById returns null when the layout
                // has no view with that id.
                if(holder.speaker_photo != null) {
                    new ImageDownloader().download(speaker.getPhotoObject().list, holder.speaker_photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
                }

                // Unselected rows get final_color_1 rather than transparent. Every item branch
                // repaints this because recycled rows keep their last background.
                if (isSelected(speaker)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                }else{
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_ATTENDEE:
                Attendee attendee = (Attendee)getItem(position);
                holder.speaker_name.setText(attendee.name);
                // Attendee rows show the combined company and title text without the empty check
                // used for speakers.
                holder.speaker_title.setText(attendee.getCompanyAndTitle());

                if(holder.speaker_photo != null) {
                    new ImageDownloader().download(attendee.getPhotoObject().list, holder.speaker_photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
                }

                if (isSelected(attendee)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                }else{
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_AGENDA:
                AgendaItem item = (AgendaItem)getItem(position);
                holder.agenda_title.setText(item.title);
                // Shows only the end time in the device's 12- or 24-hour form, e.g. 09:30, inside
                // the to_hour_text string.
                holder.agenda_date.setText(String.format(context.getText(R.string.to_hour_text).toString(), DateHelper.formatDate(context, item.dateTo, "kk:mm", true)));

                // A null maps string hides the location line.
                String maps = item.getMapsToString();
                if(maps != null) {
                    holder.agenda_maps.setVisibility(View.VISIBLE);
                    holder.agenda_maps.setText(maps);
                } else {
                    holder.agenda_maps.setVisibility(View.GONE);
                }
                // The date badge is inflated fresh on every bind. removeAllViews runs first so the
                // container holds one badge; without it a recycled row would stack the old and new
                // dates.
                View alternateInfo = inflater.inflate(R.layout.part_detail_alternate_agenda_item_info, (ViewGroup) view, false);
                TextView day = ((TextView)alternateInfo.findViewById(R.id.day));
                TextView month = ((TextView)alternateInfo.findViewById(R.id.month));
                day.setText(DateHelper.formatDate2(item.dateFrom, "d", true));
                // Day and month come from dateFrom, while the subtitle above uses dateTo. The
                // month abbreviation from the LLL pattern is upper-cased, e.g. Mar becomes MAR.
                month.setText(DateHelper.formatDate2(item.dateFrom, "LLL", true).toUpperCase());
                holder.alternate.removeAllViews();
                holder.alternate.addView(alternateInfo);

                if (isSelected(item)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                }else{
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_EXHIBITOR:
                Exhibitor exhibitor = (Exhibitor)getItem(position);
                holder.exhibitor_name.setText(exhibitor.name);

                if(holder.exhibitor_photo != null) {
                    new ImageDownloader().download(exhibitor.getPhotoObject().listUncropped, holder.exhibitor_photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
                }

                // Exhibitor rows never show a subtitle here.
                holder.subtitle.setVisibility(View.GONE);

                if (isSelected(exhibitor)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                }else{
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_SPONSOR:
                Sponsor sponsor = (Sponsor)getItem(position);
                holder.exhibitor_name.setText(sponsor.name);

                if(holder.exhibitor_photo != null) {
                    // Sponsor photos use the uncropped list image and the exhibitor list config.
                    new ImageDownloader().download(sponsor.getPhotoObject().listUncropped, holder.exhibitor_photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
                }

                holder.subtitle.setVisibility(View.GONE);

                if (isSelected(sponsor)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                }else{
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
        }

        return view;
    }

    static class ViewHolder{

        TextView header;

        TextView speaker_name, speaker_title;
        ImageView speaker_photo;

        TextView agenda_title, agenda_date, agenda_maps;
        ViewGroup alternate;

        TextView exhibitor_name, subtitle;
        ImageView exhibitor_photo;

        public View valrerenListItem;
    }

    // Maps each list item class to its view type
    public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>(){{
        // Keys are exact classes, matched by getClass() in getItemViewType; the map is static, so
        // every adapter instance shares it.
        put(Header.class, TYPE_HEADER);
        put(Speaker.class, TYPE_SPEAKER);
        put(AgendaItem.class, TYPE_AGENDA);
        put(Exhibitor.class, TYPE_EXHIBITOR);
        put(Attendee.class, TYPE_ATTENDEE);
        put(Sponsor.class, TYPE_SPONSOR);
    }};

    @Override
    public void addSelectedToFavourite() {
        
    }

    @Override
    public void removeSelectedToFavourite() {
        // Each selected item is mapped to its favourite type key, and items with no key are
        // skipped. Only current favourites are toggled, so the call only removes.
        for(Map.Entry<String, Object> selectedItem : selectItemCabHashMap.entrySet()) {
            String type = getType(selectedItem.getValue());
            if(type != null) {
                if(valrerenContext.getFavouriteManager().isFavourite(type, ((IdInterface)selectedItem.getValue()).getId())) {
                    valrerenContext.getFavouriteManager().toggleFavourite(selectedItem.getKey(), type, valrerenContext.getCurrentAppEvent().id);
                }
            }
        }
    }

    @Override
    public void toggleSelectItemCab(IdInterface idItem) {
        // A second call with the same id deselects it. For example, toggling ids A, B, then A
        // leaves getCountSelected at 1.
        if(!selectItemCabHashMap.containsKey(idItem.getId())){
            selectItemCabHashMap.put(idItem.getId(), idItem);
        }else{
            selectItemCabHashMap.remove(idItem.getId());
        }
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public boolean isSelected(IdInterface idItem) {
        return selectItemCabHashMap.containsKey(idItem.getId());
    }

    @Override
    public void selectItemCabHasMapClear(){
        // Clearing drops every selection; rows show as unselected once the list next rebinds them.
        selectItemCabHashMap.clear();
    }
    
    // Favourite type key for an item, or null if it cannot be a favourite
    private String getType(Object o) {
        // Uses instanceof, so subclasses match too, unlike the exact-class lookup in classType.
        if(o instanceof Speaker) return "speaker";
        if(o instanceof AgendaItem) return "agenda_item";
        if(o instanceof Exhibitor) return "exhibitor";
        if(o instanceof Attendee) return "attendee";
        if(o instanceof Sponsor) return "sponsor";
        return null;
    }
}

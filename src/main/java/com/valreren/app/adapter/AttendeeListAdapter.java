/*
 * Binds attendee rows from a cursor to list items. Each row carries only an attendeeId, so the
 * full attendee is loaded from the repository to show name, company and title, photo, favourite
 * state and a logged marker. changeCursor swaps the data, records the filter type and reloads two
 * config flags; newView reads one of those flags, so the first changeCursor call must come before
 * views are created. A selection map keyed by id supports multi-select: selected rows are
 * highlighted, and the bulk favourite methods act on every entry. Under filter type 1, a
 * per-cursor company map gives each company's header to a single attendee.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class AttendeeListAdapter extends CursorAdapter implements SelectableListAdapterInterface {
    ValrerenContext             valrerenContext  = ValrerenContext.getInstance();
    /**
     * Selected items keyed by getId(), holding the object passed to toggleSelectItemCab; it is not
     * cleared by changeCursor, only by selectItemCabHasMapClear.
     */
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<>();
    Integer                    filterType;
    /**
     * Company name to the id of the first attendee bound with it since the last changeCursor;
     * canShowHeader uses it to decide which row owns the header.
     */
    HashMap<String, String>    attendeeCompany = new HashMap<>();
    /**
     * Both flags stay false until changeCursor copies them from the app config.
     */
    private boolean                    add_favorite_in_listings;

    private boolean                    show_logged_filter_in_attendee;

    public AttendeeListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void addSelectedToFavourite() {
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            // Only non-favourites are toggled, so the toggle acts as an add; the key and
            // getValue().getId() are the same id because toggleSelectItemCab stores both from
            // getId().
            if (!valrerenContext.getFavouriteManager().isFavourite("attendee", ((IdInterface) entry.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        final ViewHolder            holder = (ViewHolder) view.getTag();
        // Runs one repository lookup each time a row is bound.
        final Attendee              attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString(cursor, "attendeeId"));

        holder.textView.setText(attendee.name);
        holder.title.setText(attendee.getCompanyAndTitle());


        // Filter type 1 groups the list by company and shows a company header
        if (filterType != null && filterType == 1 && canShowHeader(attendee)) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(attendee.company);
        }
        else {
            holder.header.setVisibility(View.GONE);
        }

        if (add_favorite_in_listings) {
            if (valrerenContext.getFavouriteManager().isFavourite("attendee", attendee.id)) {
                holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
            } else {
                holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
            }

            // The listener is replaced on every bind because views are recycled;
            // notifyDataSetChanged rebinds the rows so the star icon shows the new state.
            holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    valrerenContext.getFavouriteManager().toggleFavourite(attendee.id, "attendee", valrerenContext.getCurrentAppEvent().id);
                    notifyDataSetChanged();
                }
            });
        } else {
            // Without in-list toggling, a favourite shows only as a passive icon.
            if (valrerenContext.getFavouriteManager().isFavourite("attendee", attendee.id)) {
                holder.favourite.setVisibility(View.VISIBLE);
            } else {
                holder.favourite.setVisibility(View.GONE);
            }
        }

        // photo is null when the inflated layout has no photoList view, and the download is then
        // skipped.
        if (holder.photo != null) {
            new ImageDownloader().download(attendee.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        }

        // Both branches set a background, so a recycled view does not keep a previous row's
        // highlight.
        if (isSelected(attendee)) {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
        } else {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        if (show_logged_filter_in_attendee && attendee.hasLogged) {
            holder.hasLogged.setVisibility(View.VISIBLE);
        } else {
            holder.hasLogged.setVisibility(View.GONE);
        }
    }


    public void changeCursor(Cursor cursor, Integer filterType) {
        super.changeCursor(cursor);

        this.filterType = filterType;

        // Config is re-read on each cursor change, so a changed setting shows from the next
        // changeCursor call.
        add_favorite_in_listings = valrerenContext.getAppPref().config.global.add_favorite_in_listings;
        show_logged_filter_in_attendee = valrerenContext.getAppPref().config.global.show_logged_filter_in_attendee;

        // Clearing lets header owners be chosen again for the new data; otherwise companies seen
        // in the old cursor would hide their headers.
        attendeeCompany.clear();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder  holder = new ViewHolder();
        // The cast needs context to be an Activity.
        View        view = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_type_1, null);

        holder.valrerenListItem = (View) view.findViewById(R.id.valrerenListItem);
        holder.header = (TextView) view.findViewById(R.id.header);
        holder.textView = (TextView) view.findViewById(R.id.name);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.photo = (ImageView) view.findViewById(R.id.photoList);
        holder.favourite = (ImageView) view.findViewById(R.id.favourite);
        holder.favourite2 = (CustomImageView) view.findViewById(R.id.favourite2);
        holder.bullet = (View) view.findViewById(R.id.bullet);
        holder.bullet2 = (View) view.findViewById(R.id.bullet2);
        holder.hasLogged = (ImageView) view.findViewById(R.id.has_logged);
        holder.favouriteButtonArea = (View) view.findViewById(R.id.favouriteButtonArea);

        // These visibilities are set once, when the view is created, using the flag value at that
        // moment.
        if (add_favorite_in_listings) {
            holder.bullet2.setVisibility(View.VISIBLE);
            holder.bullet.setVisibility(View.GONE);
        }
        else {
            holder.favourite.setVisibility(View.GONE);
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public void removeSelectedToFavourite() {
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {

            // The mirror of addSelectedToFavourite: only current favourites are toggled, so the
            // toggle acts as a remove.
            if (valrerenContext.getFavouriteManager().isFavourite("attendee", ((IdInterface) entry.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void toggleSelectItemCab(IdInterface attendee) {
        // Selection is keyed by id, so toggling the same id twice removes it again.
        if (!selectItemCabHashMap.containsKey(attendee.getId())) {
            selectItemCabHashMap.put(attendee.getId(), attendee);
        } else {
            selectItemCabHashMap.remove(attendee.getId());
        }
    }

    /**
     * Example: A (id 1) and B (id 2) both have company X; A binds first and stores X→1, so A shows
     * the header and B gets false. When A is bound again the stored id matches, so the header
     * stays on A. A null or blank company never gets a header.
     */
    private boolean canShowHeader(Attendee attendee) {
        if (attendee.company == null || attendee.company.trim().length() == 0) {
                return false;
        }

        if (!attendeeCompany.containsKey(attendee.company)) {
            attendeeCompany.put(attendee.company, attendee.id);
            return true;
        }
        else if (attendeeCompany.get(attendee.company).equals(attendee.id)) {
            return true;
        }

        return false;
    }

    /*
        ViewHolder
     */
    static class ViewHolder {
        ImageView photo;
        ImageView hasLogged;
        View bullet;
        View bullet2;
        CustomImageView favourite2;
        ImageView favourite;
        TextView textView;
        TextView title;
        TextView header;
        View     valrerenListItem;
        View favouriteButtonArea;
    }

    @Override
    public Attendee getItem(int position) {
        // Returns the attendee for the cursor row at position rather than the cursor itself.
        return valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString((Cursor) super.getItem(position), "attendeeId"));
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public boolean isSelected(IdInterface attendee) {
        // Matches by id only, so a different object with the same id counts as selected.
        return selectItemCabHashMap.containsKey(attendee.getId());
    }

    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }
}

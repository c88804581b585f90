/*
 * Builds one mixed list of the current event's favourites: speakers, exhibitors, attendees and
 * sponsors, in that order. Each non-empty group is preceded by a Header named after the event's
 * section of that type, or a string resource when no such section exists; empty groups get no
 * header. The search text reaches every manager query through the filters collection. Search is
 * offered, but getQueryFilter gives null and initTagFilter does nothing here.
 */
package com.valreren.app.fragment;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.FavouriteListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;

public class FavouriteListFragment extends ValrerenListFragment {

    @Override
    protected ListAdapter getAdapter() {
        return new FavouriteListAdapter(getActivity());
    }

    @Override
    public void updateList() {
        BaseListAdapter bla = ((BaseListAdapter) this.listView.getAdapter());
        // Holds Header objects and model objects side by side; for example two favourite speakers
        // and no exhibitors give a speakers header, then the two speakers, and no exhibitor
        // header.
        ArrayList items = new ArrayList();
        ArrayList<Speaker> speakers;
        // A new SearchFilter with the current text is put before each group's query, so every
        // manager receives the current search text.
        this.filters.put("FILTER_TYPE_QUERY", new SearchFilter(this.textSearch));
        speakers = this.valrerenContext.getSpeakerManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(speakers.size() > 0) {
            Section sectionSpeakers = this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("speakers", valrerenContext.getCurrentAppEvent().id);
            items.add(new Header(sectionSpeakers != null ? sectionSpeakers.name : getString(R.string.speakers)));
            for(Speaker item : speakers) {
                items.add(item);
            }
        }
        this.filters.put("FILTER_TYPE_QUERY", new SearchFilter(this.textSearch));
        ArrayList<Exhibitor> respExhibitors = this.valrerenContext.getExhibitorManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(respExhibitors.size() > 0) {
            Section sectionExhibitors = this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("exhibitor", valrerenContext.getCurrentAppEvent().id);
            items.add(new Header(sectionExhibitors != null ? sectionExhibitors.name : getString(R.string.exhibitors)));
            for(Exhibitor item : respExhibitors) {
                items.add(item);
            }
        }

        this.filters.put("FILTER_TYPE_QUERY", new SearchFilter(this.textSearch));
        ArrayList<Attendee> attendees = this.valrerenContext.getAttendeeManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(attendees.size() > 0) {
            Section sectionAttendees = this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", valrerenContext.getCurrentAppEvent().id);
            items.add(new Header(sectionAttendees != null ? sectionAttendees.name : getString(R.string.attendees)));
            for(Attendee item : attendees) {
                items.add(item);
            }
        }

        this.filters.put("FILTER_TYPE_QUERY", new SearchFilter(this.textSearch));
        ArrayList<Sponsor> sponsors = this.valrerenContext.getSponsorManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(sponsors.size() > 0) {
            // Looks up the "sponsors" section, although the variable is named sectionAttendees.
            Section sectionAttendees = this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
            items.add(new Header(sectionAttendees != null ? sectionAttendees.name : getString(R.string.sponsors)));
            for(Sponsor item : sponsors) {
                items.add(item);
            }
        }

        // The whole list is replaced at once and redrawn.
        bla.setItems(items);
        bla.notifyDataSetChanged();
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected String getNoItemsMessage() {
        return getString(R.string.no_favorites_warning);
    }

    @Override
    protected void configureCABMenu(Menu menu) {
        super.configureCABMenu(menu);
        // Hides whichever action the base class places first in the contextual menu.
        MenuItem item = menu.getItem(0);
        item.setVisible(false);
    }

    @Override
    protected Filter getQueryFilter(String text) {
        // No query filter is given; the search text is applied inside updateList instead.
        return null;
    }

    /**
     * Left empty, so tag filtering has no effect on the favourites list.
     */
    @Override
    public void initTagFilter(String id) {
    }
}

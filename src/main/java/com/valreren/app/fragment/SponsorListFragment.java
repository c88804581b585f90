/*
 * Lists the current event's sponsors that pass the active filters, grouped under their first tag.
 * updateList builds one flat list that mixes String headers with Sponsor rows and hands it to
 * SponsorListAdapter, which is created in getAdapter. Tag filtering does nothing here, and search
 * uses SearchFilter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SponsorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SponsorListFragment extends ValrerenListFragment {
    @Override
    public void initTagFilter(String id) {
        //do nothing
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) this.listView.getAdapter();
        List<?> source = valrerenContext.getDatabaseManager().getSponsorRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);

        List<Object> items = new LinkedList();
        // LinkedHashMap keeps tags in the order they first appear in the source, so groups follow
        // repository order.
        LinkedHashMap<String, ArrayList<Sponsor>> grouped = new LinkedHashMap<>();
        LinkedList<Sponsor> ungrouped = new LinkedList<>();
        boolean foundTaggedAttendee = false;
        for (Object objCast : source) {
            Sponsor item = (Sponsor) objCast;
            // Only the first tag counts, so a sponsor tagged [A, B] appears under A alone.
            if (item.getTagsObject() != null && item.getTagsObject().size() > 0) {
                foundTaggedAttendee = true;
                String tag = (String) item.getTagsObject().get(0);
                ArrayList<Sponsor> l = grouped.containsKey(tag) ? grouped.get(tag) : new ArrayList<Sponsor>();
                l.add(item);
                grouped.put(tag, l);
            } else {
                ungrouped.add(item);
            }
        }

        // Each group adds its tag as a header and then its sponsors; for example, S1[A], S2[],
        // S3[B], S4[A] gives "A", S1, S4, "B", S3, "", S2.
        Iterator<Map.Entry<String, ArrayList<Sponsor>>> iter = grouped.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<Sponsor>> entry = iter.next();
            items.add(entry.getKey());
            for (Sponsor attendee : entry.getValue()) {
                items.add(attendee);
            }
        }
        // The empty-string header separates untagged sponsors only when a tagged group exists; if
        // none are tagged, the list holds sponsors alone, with no header.
        if (foundTaggedAttendee && ungrouped.size() > 0) {
            items.add("");
        }
        for (Sponsor attendee : ungrouped) {
            items.add(attendee);
        }

        ((SponsorListAdapter) adapter).setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new SponsorListAdapter(getActivity());
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }


}

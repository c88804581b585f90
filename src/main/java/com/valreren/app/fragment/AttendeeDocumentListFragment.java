/*
 * Lists the documents of the logged-in user's own attendee. updateList parses that attendee's
 * documents JSON string with Gson into AttendeeDocument objects, gives them to the adapter created
 * by getAdapter and refreshes it. Search is off, there is no query filter, and tag filtering does
 * nothing.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.AttendeeDocumentListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AttendeeDocument;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AttendeeDocumentListFragment extends ValrerenListFragment {
    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) this.listView.getAdapter();
        // The TypeToken keeps the element type, so Gson builds AttendeeDocument objects rather
        // than generic maps.
        adapter.setItems((List) new Gson().fromJson(this.valrerenContext.getUserManager().getUser().getAttendee().documents, new TypeToken<ArrayList<AttendeeDocument>>() {
        }.getType()));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new AttendeeDocumentListAdapter(getActivity());
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected Filter getQueryFilter(String str) {
        return null;
    }

    @Override
    public void initTagFilter(String activeTag) {

    }
}

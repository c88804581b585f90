/*
 * Social media list that reloads its adapter from the repository using the current app event and
 * the active filters, with free-text search but no tag filtering.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SocialMediaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

public class SocialMediaListFragment extends ValrerenListFragment {
    public void updateList(){
        // Replaces the adapter's items with the filtered query result and notifies the list so it
        // redraws.
        BaseListAdapter listAdapter = (BaseListAdapter)listView.getAdapter();

        listAdapter.setItems(valrerenContext.getDatabaseManager().getSocialMediaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new SocialMediaListAdapter(getActivity());
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    public void initTagFilter(String tagId) {

    }
}

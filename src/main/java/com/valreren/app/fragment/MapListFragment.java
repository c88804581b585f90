/*
 * Lists the current event's maps, with text search and an optional tag filter; the adapter gets
 * the category id from the fragment arguments.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.valreren.app.adapter.MapListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class MapListFragment extends ValrerenListFragment {

	@Override
	protected ListAdapter getAdapter() {
		// The arguments bundle must be set, because it is read without a null check.
		Bundle bundle = getArguments();
		// Get the category id that was passed
		String category = bundle.getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
		return new MapListAdapter(getActivity(), category);
	}

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String text) {
        return new SearchFilter(text);
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter)listView.getAdapter();
        // Re-queries with the current event id and all filters on each call, then refreshes the
        // adapter.
        adapter.setItems(valrerenContext.getDatabaseManager().getMapRepository().getAllByFilter(
                valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

	@Override
	public void initTagFilter(String tagId){
		// Stored under FILTER_TYPE_TAG, replacing any earlier tag filter; updateList uses it on
		// its next call.
		filters.put("FILTER_TYPE_TAG", new Tag2Filter(
				valrerenContext.getDatabaseManager().getTag2MapRepository(), tagId));
	}
}

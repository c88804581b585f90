/*
 * Lists the current event's videos from the video repository, filtered by the active filters, and
 * builds the adapter with the category id passed in the fragment arguments. Search uses
 * SearchFilter, and a tag selection adds a Tag2Filter backed by the tag-to-video repository.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.VideoListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

public class VideoListFragment extends ValrerenListFragment {
    @Override
    protected ListAdapter getAdapter() {
        // getArguments must not be null here; Bundle.getString returns null when the category key
        // was never set.
        String categoryId = getArguments().getString(ValrerenBaseFragment.ARG_CATEGORY_ID);
        return new VideoListAdapter(getActivity(), categoryId);
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) this.listView.getAdapter();
        adapter.setItems(
                valrerenContext.getDatabaseManager()
                .getVideoRepository()
                .getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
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
    public void initTagFilter(String id) {
        // The fixed key means a later tag choice replaces the earlier tag filter rather than
        // stacking with it.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2VideoRepository(), id));
    }
}

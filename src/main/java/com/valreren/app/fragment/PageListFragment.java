/*
 * Lists pages of one section through a PageListAdapter built with the section id from the
 * fragment's arguments, with text search enabled and no tag filtering. updateList reloads the
 * adapter's items from the page repository using the current event id and the active filters.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.PageListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

public class PageListFragment extends ValrerenListFragment {

    @Override
    protected ListAdapter getAdapter() {
        // The section id is read from the arguments under the base fragment's category id key.
        String section_id = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");

        return new PageListAdapter(
                getActivity(),
                section_id
        );
    }

    @Override
    public void initTagFilter(String tag) {

    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void updateList() {
        BaseListAdapter baseListAdapter = (BaseListAdapter) listView.getAdapter();

        // Items are replaced with the repository's filtered pages for the current event, then the
        // adapter is notified so the list redraws.
        baseListAdapter.setItems(valrerenContext.getDatabaseManager().getPageRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        baseListAdapter.notifyDataSetChanged();
    }
}

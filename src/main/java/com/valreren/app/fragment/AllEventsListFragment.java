/*
 * Lists the app events whose downloaded flag is false, ordered by start date and grouped by the
 * app event manager, with free-text search.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.LinkedList;

public class AllEventsListFragment extends ValrerenListFragment {

    @Override
    public void updateList() {
        // Each refresh puts the not-downloaded filter under FILTER_CUSTOM, replacing whatever was
        // there, before querying with all active filters.
        filters.put("FILTER_CUSTOM", new NotDownloadedFilter());

        ArrayList appEvents = (ArrayList) valrerenContext.getDatabaseManager().getAppEventRepository().getAllByFilter(filters);

        LinkedList<Object> sortedList = valrerenContext.getAppEventManager().groupEvents(appEvents);

        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        adapter.setItems(sortedList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        AppEventAdapter adapter = new AppEventAdapter(getActivity());
        return adapter;
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }


    /**
     * Tag selection has no effect on this list.
     */
    @Override
    public void initTagFilter(String tagId) {}

    @Override
    protected com.valreren.app.filter.Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    private class NotDownloadedFilter extends Filter {

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) {

            // If building the condition throws, the exception is only printed and the query still
            // runs.
            try {
                where.and(where, where.eq("downloaded", false));
                queryBuilder.orderBy("dateFrom", true);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void applyFilter(Where where) {

        }

        @Override
        public String getValue() {
            return null;
        }
    }
}

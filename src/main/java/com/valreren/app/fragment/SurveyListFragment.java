/*
 * Lists the current event's surveys from the survey repository, always narrowed by a date filter
 * and searchable through SearchFilter. Tag filtering does nothing for this list.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SurveyListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.SurveyInDateFilter;

public class SurveyListFragment extends ValrerenListFragment {
    @Override
    public void initTagFilter(String id) {
        //do nothing
    }

    @Override
    public void updateList() {
        // Stored under a fixed key, so each refresh replaces the entry instead of adding another,
        // and the date filter applies on every update alongside any search filter.
        filters.put("FILTER_TYPE_SURVEY_IN_DATE", new SurveyInDateFilter());
        BaseListAdapter adapter = (BaseListAdapter) this.listView.getAdapter();
        // The repository result goes to the adapter as it is, with no grouping or headers.
        adapter.setItems(
                valrerenContext.getDatabaseManager()
                .getSurveyRepository()
                .getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new SurveyListAdapter(getActivity());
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

/*
 * Speaker list backed by a database cursor. getAdapter builds the adapter with the category id
 * from the arguments, updateList swaps in a fresh filtered cursor for the current app event, and
 * onDestroyView releases the last one.
 */
package com.valreren.app.fragment;

import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class SpeakerListFragment extends ValrerenListFragment {
    Cursor cursor;

    @Override
    protected ListAdapter getAdapter() {
        String categoryId;

        // Bundle.getString returns null when no category id was passed.
        categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new SpeakerListAdapter(getActivity(), cursor, 0, true, categoryId);
    }

    public void updateList(){
        ((CursorAdapter)baseListAdapter).changeCursor(valrerenContext.getDatabaseManager().getSpeakerRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters));
    }

    @Override
    public void onDestroyView() {
        // The view's adapter goes with it, so its last cursor is closed here.
        ((CursorAdapter)baseListAdapter).changeCursor(null);
        super.onDestroyView();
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
        // Stores a tag filter over the speaker tag repository under the fixed FILTER_TYPE_TAG key.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2SpeakerRepository(), tagId));
    }
}

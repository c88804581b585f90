/*
 * Lists the documents of one category. The adapter is built from the category id in the fragment
 * arguments, and each refresh reloads the current event's documents through the fragment's
 * filters, which can hold a text search filter and a category tag filter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.DocumentListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class DocumentListFragment extends ValrerenListFragment {
    @Override
    protected ListAdapter getAdapter() {
        // Bundle.getString returns null when the key is absent, so the adapter then gets a null
        // category.
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new DocumentListAdapter(getActivity(), categoryId);
    }

    @Override
    public void updateList() {
        BaseListAdapter sA = (BaseListAdapter)listView.getAdapter();
        // Replaces the adapter's items with the filtered query result. The notifyDataSetChanged
        // call below makes the list redraw them.
        sA.setItems(valrerenContext.getDatabaseManager().getDocumentRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        sA.notifyDataSetChanged();
    }

    @Override
    protected Filter getQueryFilter(String newText) {
        return new SearchFilter(newText);
    }


    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    public void initTagFilter(String categoryId) {
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2DocumentRepository(), categoryId));
    }

}

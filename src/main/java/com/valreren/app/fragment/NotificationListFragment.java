/*
 * Lists notifications for the current event through a NotificationListAdapter, with text search
 * enabled and no tag filtering. updateList reloads the adapter's items from the notification
 * repository using the current event id and the active filters.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.NotificationListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

public class NotificationListFragment extends ValrerenListFragment {

    @SuppressLint("StringFormatMatches")
    @Override
    protected String getNoItemsMessage() {
        // The host activity is cast to ValrerenListActivity; when it has a section the base
        // message is used, otherwise a global no-notifications message.
        if (((ValrerenListActivity) getActivity()).getSection() != null) {
            return super.getNoItemsMessage();
        }

        return getString(R.string.no_items_message_global_notifications);
    }

    @Override
    protected ListAdapter getAdapter() {
        return new NotificationListAdapter(getActivity());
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
        // Stores the list view's adapter in the inherited field before refilling it, so updateList
        // works with whatever adapter is currently attached.
        baseListAdapter = listView.getAdapter();

        ((BaseListAdapter) baseListAdapter).setItems(valrerenContext.getDatabaseManager().getNotificationRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }
}

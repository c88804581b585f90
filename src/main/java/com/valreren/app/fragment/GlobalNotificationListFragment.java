/*
 * Notification list that shows the repository's getAllWithOutEvent results and its own empty-list
 * message, and reuses the rest of NotificationListFragment.
 */
package com.valreren.app.fragment;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;

public class GlobalNotificationListFragment extends NotificationListFragment {

    @Override
    public void updateList(){
        // Stores the list's adapter in the inherited field; it must be a BaseListAdapter for the
        // casts below.
        baseListAdapter = listView.getAdapter();

        ((BaseListAdapter)baseListAdapter).setItems(valrerenContext.getDatabaseManager().getNotificationRepository().getAllWithOutEvent());

        ((BaseListAdapter)baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected String getNoItemsMessage() {
        return getString(R.string.no_items_message_global_notifications);
    }
}

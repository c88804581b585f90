/*
 * The app-wide notifications: those that belong to no event. It is the event notification list
 * with GlobalNotificationListFragment, and it checks the server without an event.
 */
package com.valreren.app.activity;

import androidx.fragment.app.Fragment;

import com.valreren.app.fragment.GlobalNotificationListFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;

public class GlobalNotificationListActivity extends NotificationListActivity {

    @Override
    protected Fragment getListFragment() {
        return new GlobalNotificationListFragment();
    }

    @Override
    protected AppEvent getCheckedEvent() {
        return null;
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getGlobalNotificationsSection();
    }
}

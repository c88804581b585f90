/*
 * Shows a list of notifications on top of ValrerenListActivity, with the day and tag filters turned
 * off. A chosen row's id either goes to NotificationDetailActivity as the id extra or into the
 * detail fragment's arguments. Header rows are skipped. While resumed and online, it asks
 * apiTaskFragment to check notifications for the current event. NotificationListListener,
 * subscribed through Otto, handles each resulting SynCheckNotificationEvent by refreshing the list
 * and, when the launch intent names a notification stored locally, opening its detail.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.NotificationListFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

public class NotificationListActivity extends ValrerenListActivity {
    /**
     * A single instance, so the same object is registered in onResume and unregistered in onStop.
     */
    NotificationListListener notificationListListener = new NotificationListListener();

    private void openDetail(String notificationId) {
        Intent i = getDetailIntent(this, NotificationDetailActivity.class);

        i.putExtra("id", notificationId);

        startActivity(i);
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the row is a model Notification; the id is passed on to openDetail.
        String notificationId = ((Notification) parent.getAdapter().getItem(position)).id;

        openDetail(notificationId);
    }

    @Override
    protected Fragment getListFragment() {
        return new NotificationListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new NotificationDetailFragment();
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are ignored so that tapping a section header opens nothing.
        if (!(parent.getItemAtPosition(position) instanceof Header)) {
            super.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        // Same id as initIntent, but passed through fragment arguments instead of an intent extra.
        arguments.putString("id", ((Notification) parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered before the check is started, so the sync event it produces can be received by
        // this screen.
        register(notificationListListener);

        // Without a connection no check is made, and the list keeps whatever the fragment already
        // shows.
        if (Tools.existConnection(this)) {
            apiTaskFragment.checkNotifications(getCheckedEvent());
        }
    }

    /**
     * The event whose notifications are checked on resume.
     */
    protected AppEvent getCheckedEvent() {
        return valrerenContext.getCurrentAppEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregister(notificationListListener);
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException e) {
    }

    public class NotificationListListener {
        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
            // The attached list fragment is reloaded first, on every sync event.
            retrieveAttachedListFragment().updateList();

            Tools.debugMessage(getApplicationContext(), String.format("updated notifications (%s)", event.getNbNotifications()));

            // handle notifications extras parameters

            com.valreren.app.service.Notification notification = com.valreren.app.service.Notification.getNotificationFromIntent(getIntent());

            // Opens the detail only when the launch intent carries a notification id and that id
            // is found in the local notification repository.
            if (!notification.isEmpty() && notification.notificationId != null) {
                Object notificationExtra = valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(notification.notificationId);

                if (notificationExtra != null) {
                    // run detail activity
                    openDetail(notification.notificationId);
                }
            }

            // Runs on every sync event, whether or not a detail was opened.
            com.valreren.app.service.Notification.removeExtras(getIntent());
        }
    }
}

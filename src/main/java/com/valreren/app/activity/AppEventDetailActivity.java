/*
 * Hosts AppEventDetailFragment for one event that is not downloaded yet, opened by its "id" or by a
 * redeem code (REDEEM_CODE extra). The fragment's task results are handed on to it. When the
 * event's sync ends (SynAppEventEvent on the bus), the event becomes the current one, the device is
 * registered for it and Home opens.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.squareup.otto.Subscribe;

public class AppEventDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        AppEventDetailFragment fragment = new AppEventDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ValrerenDetailFragment.OBJECT_ID, getIntent().getStringExtra("id"));
        arguments.putString(AppEventDetailFragment.REDEEM_CODE, getIntent().getStringExtra(AppEventDetailFragment.REDEEM_CODE));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getAllEventsSection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregister(this);
    }

    @Override
    public void onTaskFinished(Integer what, Object data, ApiException error) {
        super.onTaskFinished(what, data, error);
        ValrerenDetailFragment fragment = (ValrerenDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        if (fragment != null) {
            fragment.onTaskFinished(what, data, error);
        }
    }

    @Subscribe
    public void onSyncAppEventEvent(SynAppEventEvent event) {
        AppEvent appEvent = event.getEvent();
        valrerenContext.setCurrentAppEvent(appEvent);
        HomeActivity.checkMeetings = true;

        User user = valrerenContext.getUserManager().getUser();
        apiTaskFragment.registerAppEvent(appEvent, user.getLogged() && user.getAttendee() != null ? user.getAttendee().id : null);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

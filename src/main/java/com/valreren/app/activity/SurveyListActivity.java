/*
 * Lists the surveys with the day and tag menus turned off, and opens SurveyDetail2Activity for a
 * tapped survey, passing its id as "id". On each resume it subscribes its Listener to the event
 * bus and asks apiTaskFragment to sync surveys for the current app event. A SurveySyncEvent then
 * makes the list fragment reload.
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
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.SurveySyncEvent;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SurveyDetailFragment;
import com.valreren.app.fragment.SurveyListFragment;
import com.valreren.app.model.Survey;
import com.squareup.otto.Subscribe;

public class SurveyListActivity extends ValrerenListActivity {

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped adapter item is cast to Survey, so the list's adapter must hold Survey
        // objects.
        Intent intent =  getDetailIntent(this, SurveyDetail2Activity.class);
        intent.putExtra("id", ((Survey) adapterView.getAdapter().getItem(i)).id);
        startActivity(intent);
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new SurveyListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SurveyDetailFragment();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> adapterView, View view, int i, long l) {
        // Puts the same survey id that initIntent sends as an extra into the arguments bundle.
        arguments.putString("id", ((Survey) adapterView.getAdapter().getItem(i)).id);
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException e) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the sync request lets the listener receive the SurveySyncEvent that
        // the sync produces.
        this.register(listener);
        apiTaskFragment.syncSurveys(valrerenContext.getCurrentAppEvent(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregister(listener);
    }

    private Listener listener = new Listener();

    public class Listener {
        @Subscribe
        public void onAttendeeSynEvent(SurveySyncEvent event) {
            listFragment.updateList();
        }
    }
}

/*
 * Shows the current event's attendees with tag filtering. Users who may register attendance also
 * get a bottom button that toggles attending or leaving the event. On resume it starts a throttled
 * attendee sync and subscribes to the event bus, so a finished sync refreshes the list fragment.
 * Attendance changes reported through onTaskFinished restyle the button and force a new sync.
 * Tapping an attendee opens its detail screen with the list's filter type.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Attendee;
import com.valreren.app.ui.widget.button.ButtonType3View;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

public class AttendeeListActivity extends ValrerenListActivity {


    /**
     * Created once in the constructor so the same instance goes to register and unregister, since
     * Otto matches subscribers by object.
     */
    AttendeeListener attendeeListener;
    private ViewGroup bottomActions;
    private ButtonType3View assistButton;

    public AttendeeListActivity() {
        attendeeListener = new AttendeeListener();
    }

    private class AttendeeListener {
        /**
         * Otto calls this for each AttendeeSynEvent posted while the listener is registered, that
         * is between onResume and onStop.
         */
        @Subscribe
        public void onAttendeeSynEvent(AttendeeSynEvent event) {
            listFragment.updateList();
            Tools.debugMessage(getApplicationContext(), "updated attendees");
        }
    }

    /**
     * Reads attendance fresh from the user and the current event, then swaps the two colours and
     * picks a check or register icon so the button reflects the current state.
     */
    private void updateAssistButton() {
        boolean assist = valrerenContext.getUserManager().getUser().isAttendEvent(valrerenContext.getCurrentAppEvent());
        if (assist) {
            assistButton.configure(getString(R.string.attending_to_event),
                    getResources().getColor(R.color.final_color_1), Color.parseColor(ColorFaker.get_theme_ui_color()),
                    getResources().getDrawable(R.drawable.check));
        } else {
            assistButton.configure(getString(R.string.attend_to_event),
                    Color.parseColor(ColorFaker.get_theme_ui_color()), getResources().getColor(R.color.final_color_1),
                    getResources().getDrawable(R.drawable.ic_menu_item_drawer_register));
        }
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AttendeeDetailFragment();
    }

    @Override
    protected Fragment getListFragment() {
        return new AttendeeListFragment();
    }


    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagAdapter = new TagMenuAdapter(this);
        // Tags come from the attendee-event repository for the current event only.
        tagAdapter.setItems(valrerenContext.getDatabaseManager().getAttendeeEventRepository().getAllTagsForFilter(valrerenContext.getCurrentAppEvent()));
        tagAdapter.notifyDataSetChanged();
        return tagAdapter;
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Attendee attendee = (Attendee) parent.getAdapter().getItem(position);
        Intent intent = getDetailIntent(this, AttendeeDetailActivity.class);
        intent.putExtra("id", attendee.id);
        // Forwards the list fragment's current filter type under the same key that
        // setFragmentArguments reads from the launching intent.
        intent.putExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", ((AttendeeListFragment) getObjectListFragment()).getFilterType());
        startActivity(intent);
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bottom bar and button exist only when canAssist is true; otherwise assistButton
        // stays null, which is why later updates check canAssist first.
        if (canAssist()) {
            bottomActions = (ViewGroup) findViewById(R.id.bottomActions);
            bottomActions.setVisibility(View.VISIBLE);

            assistButton = new ButtonType3View(this);
            assistButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bottomActions.addView(assistButton);

            assistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Attendance is read again at click time, so the toggle calls attend or
                    // unattend from the stored state, not from what the button last showed.
                    boolean assist = valrerenContext.getUserManager().getUser().isAttendEvent(valrerenContext.getCurrentAppEvent());
                    if (!assist) {
                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
                    } else {
                        apiTaskFragment.eventUnAttend(valrerenContext.getCurrentAppEvent());
                    }
                }
            });

            updateAssistButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync starts only when passTimeForRelaunch approves key task_4 with 60000 ms, which
        // is one minute.
        if (managerTask.passTimeForRelaunch("task_4", 60000L)) {
            apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), false);
        }
        register(attendeeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregister(attendeeListener);
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id) {
        Attendee attendee = (Attendee) parent.getAdapter().getItem(position);
        // Puts the tapped attendee's id into the detail fragment arguments under "id", the same
        // key initIntent uses for the detail activity.
        args.putString("id", attendee.id);
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        super.setFragmentArguments(args);

        // getExtras must be non-null, so this activity has to be started with extras; a missing
        // filter type reads as 0 and a missing list item as "default".
        args.putInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", getIntent().getExtras().getInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE"));
        args.putString("com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM", getIntent().getExtras().getString("com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM", "default"));
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
        // tasks 16 and 30 change the user's attendance
        switch (taskId) {
            case ApiTaskFragment.ACTION_EVENT_ATTEND:
                if (canAssist()) {
                    updateAssistButton();
                }
                apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);
                break;
            case ApiTaskFragment.ACTION_EVENT_UNATTEND:
                if (canAssist()) {
                    updateAssistButton();
                }
                apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);
                break;
        }
    }

    private boolean canAssist() {
        // Worked cases: a logged-in user in a multi-event app gets the button. In a single-event
        // app, a logged-in user gets it only when usersAttendToEventWhenRegistering is false. A
        // logged-out user never gets it.
        return (valrerenContext.isMultiEvent() && valrerenContext.getUserManager().getUser().getLogged())
                || (valrerenContext.getUserManager().getUser().getLogged() && !valrerenContext.getApp().usersAttendToEventWhenRegistering);
    }
}

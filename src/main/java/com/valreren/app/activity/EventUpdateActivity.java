/*
 * Full-screen sync screen for the current event: updateEvent asks the API task fragment to sync
 * it, and the result arrives on the application bus as SynAppEventEvent. The handler stores the
 * synced event, queues a full attendee profile sync for logged-in users, then opens either a
 * forced password change or the activity of the target section, HomeActivity when there is none,
 * finishing this screen.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.Section;
import com.squareup.otto.Subscribe;

public class EventUpdateActivity extends ValrerenActionBarActivity {

    /**
     * Set while registered on the bus so later resumes skip registering again.
     */
    boolean register = false;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_event_update);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume detaches valrerenListener before this object is registered on the bus.
        unregister(valrerenListener);
        if(!register){
            ValrerenApplication.bus.register(this);
            register = true;
        }
    }

    @Subscribe
    public void onSyncAppEventEvent(SynAppEventEvent event) {
        // Static flag shared with HomeActivity, set on every sync.
        HomeActivity.checkMeetings = true;
        valrerenContext.setCurrentAppEvent(( event).getEvent());

        if (valrerenContext.getUserManager().getUser().getLogged()) {
            // Sync attendee with full profile
            managerTask.addTask(new ApiAttendeeProfileTask( null ));
            managerTask.launch();
        }

        // Without a section the destination is HomeActivity and section_id stays null, yet it is
        // still passed as an extra.
        Section section = getSectionFrom();

        Class activity;
        String section_id = null;
        if(section != null){
            activity = section.getActivityByType();
            section_id = section.id;
        }else{
            activity = HomeActivity.class;
        }

        // A forced password change takes priority over the section destination.
        if (valrerenContext.isForceChangePassword()) {
            startActivity(new Intent(this, ForceChangePassword.class));
            finish();
        }else {
            Intent intent = new Intent(this, activity);
            intent.putExtra("section_id",section_id);
            startActivity(intent);
            finish();
        }
    }

    public void updateEvent(View view) {
        apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(register){
            ValrerenApplication.bus.unregister(this);
            register = false;
        }
    }

    /**
     * Left empty; this screen reacts to the bus event above instead.
     */
    @Override
    public void onTaskFinished(Integer task, Object data, ApiException exception) {

    }
}

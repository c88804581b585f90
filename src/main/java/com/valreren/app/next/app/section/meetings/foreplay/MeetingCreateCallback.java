/*
 * Handles the answer to a meeting request sent from MeetingsForeplayActivity. Success closes the
 * screen with an OK result. A 409 shows a toast and reloads the attendee and slots. Any other
 * error, or a network failure, just clears the loading state.
 */
package com.valreren.app.next.app.section.meetings.foreplay;

import android.content.Intent;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.Meeting;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MeetingCreateCallback implements Callback<Meeting> {
    final MeetingsForeplayActivity activity;

    @Override
    public void onResponse(Call<Meeting> call, Response<Meeting> response) {
        // Runs on every HTTP answer, success or error, but not in onFailure, so cached data is
        // dropped before the list is reloaded after a 409.
        activity.getApiController().clearCache();
        if (response.isSuccessful()) {
            Intent data = new Intent();
            // -1 is Activity.RESULT_OK; the Intent carries no extras.
            activity.setResult(-1, data);
            activity.finish();
        } else {
            // 409: the selected slot is no longer available, reload the options
            if (response.raw().code() == 409) {
                Toast.makeText(activity.getApplicationContext(), R.string.meetings_time_selected_not_avaible_anymore, Toast.LENGTH_LONG).show();
                activity.loadAttendee();
            } else {
                activity.setLoading(false);
            }
        }
    }

    @Override
    public void onFailure(Call<Meeting> call, Throwable t) {
        activity.setLoading(false);
    }

    MeetingCreateCallback(MeetingsForeplayActivity activity) {
        this.activity = activity;
    }
}

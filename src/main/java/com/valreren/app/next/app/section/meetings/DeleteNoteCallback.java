/*
 * Handles the reply to the empty-note update that is sent on delete. On a successful HTTP response
 * it clears loading and the API cache, marks RESULT_OK and finishes the owning
 * MeetingsEditNoteActivity.
 */
package com.valreren.app.next.app.section.meetings;

import android.app.Activity;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteNoteCallback implements Callback<ResponseBody> {
    private final MeetingsEditNoteActivity activity;

    DeleteNoteCallback(MeetingsEditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        activity.setLoading(false);
        if (!response.isSuccessful()) {
            Toast.makeText(activity, "Could not delete the note", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.getApiController().clearCache();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        activity.setLoading(false);
        Toast.makeText(activity, "Could not delete the note", Toast.LENGTH_SHORT).show();
    }
}

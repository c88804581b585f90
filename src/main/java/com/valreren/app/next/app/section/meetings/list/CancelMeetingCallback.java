package com.valreren.app.next.app.section.meetings.list;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reloads meetings after a cancel call gets any HTTP response, error codes included. Network
 * failures are ignored and the loading state stays on.
 */
class CancelMeetingCallback implements Callback<ResponseBody> {
    final MeetingsValrerenActivity activity;

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The cache is cleared before reloading so that the cancelled meeting is not served from a
        // cached list.
        this.activity
                .getApiController()
                .clearCache();

        this.activity
                .loadMeetings();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }

    CancelMeetingCallback(MeetingsValrerenActivity activity) {
        this.activity = activity;
    }
}

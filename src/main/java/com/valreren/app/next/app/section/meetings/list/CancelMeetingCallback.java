package com.valreren.app.next.app.section.meetings.list;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reloads meetings after a cancel call gets any HTTP response, error codes included. Network
 * failures also trigger a reload, so the loading state does not stay on.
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
        // The cancel may have reached the server before the failure, so the cache is cleared too.
        this.activity
                .getApiController()
                .clearCache();

        this.activity
                .loadMeetings();
    }

    CancelMeetingCallback(MeetingsValrerenActivity activity) {
        this.activity = activity;
    }
}

/*
 * Finishes the availability screen once the skip request completes; a response with any status
 * code first clears the activity's API cache, while a failure only finishes.
 */
package com.valreren.app.next.meetings;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SkipAvailabilityCallback implements Callback<ResponseBody> {
    final AskForMeetingAvailabilityActivity activity;

    SkipAvailabilityCallback(AskForMeetingAvailabilityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        activity.getApiController().clearCache();
        activity.finish();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        activity.finish();
    }

}

/*
 * Shows a screen where a logged-in attendee picks meeting intervals: either only newly offered
 * ones or all future ones, chosen by the boolean intent extra ask_for_new. startIfNeeded checks
 * network and login, fetches the attendee profile and opens the screen with that extra when the
 * profile asks for it. onCreate fetches the profile again to fill the list and restores any
 * earlier selection. Saving sends the selected set with type "addition" or "replacement". Back and
 * the not-now button both lead to a confirmation that skips availability through
 * SkipAvailabilityCallback.
 */
package com.valreren.app.next.meetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.api.ApiClient;
import app.api.FixedBaseUrlProvider;

import com.valreren.app.R;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.activity.ContentLoadingActivity;
import com.valreren.app.next.api.entities.AttendeeProfile;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.app.section.meetings.TimeZoneView;

import java.util.ArrayList;
import java.util.HashSet;

import app.meetings.intervals.MeetingIntervalAdapter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskForMeetingAvailabilityActivity extends ContentLoadingActivity {
    RecyclerView intervalList;
    /**
     * Chosen interval values as strings; the same set instance is handed to the adapter and is
     * sent to the API on save.
     */
    HashSet<String> selectedIntervals = new HashSet<>();

    private void skipAvailability() {
        setLoading(true);
        // Retrofit requires a base URL ending in a slash, hence the appended "/"; this client is
        // built with the current access token instead of going through getApiController.
        FixedBaseUrlProvider fixedBaseUrlProvider = new FixedBaseUrlProvider(AppUtils.getApiUrl2().concat("/"));
        ApiClient m_api = new ApiClient(fixedBaseUrlProvider, getApplicationContext(), AppUtils.getAccessToken());
        // The callback finishes the activity whether the call succeeds or fails.
        m_api.skipMeetingAvailability()
                .enqueue(new SkipAvailabilityCallback(this));
    }

    private void saveSelection(View view) {
        // At least one interval is required; with an empty set only a toast is shown and nothing
        // is sent.
        if (this.selectedIntervals.size() > 0) {
            submitAvailability();
        } else {
            String message = getString(R.string.meetings_select_availability_error_at_least_one_required);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void submitAvailability() {
        setLoading(true);
        // The set is copied into a list for the request; the selection type follows the same
        // ask_for_new flag as the title.
        getApiController().saveMeetingAvailability(new ArrayList<>(selectedIntervals), getSelectionType())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only a 200 closes the screen after clearing the API cache and refreshing
                        // the attendee profile; other codes leave it open with loading still shown,
                        // while failures leave it open with loading cleared.
                        if (response.raw().code() == 200) {
                            getApiController().clearCache();
                            managerTask.addTask(new ApiAttendeeProfileTask(null));
                            managerTask.launch();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        setLoading(false);
                    }

                });
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly: super is not called, and only confirming the
        // dialog runs skipAvailability; the message depends on the ask_for_new flag.
        int message_id = isAskingForNew() ? R.string.meetings_select_availability_all_new_intervals_skip_confirmation_message : R.string.meetings_select_availability_all_future_intervals_skip_confirmation_message;
        AppUtils.showConfirmDialog(this, getString(message_id), getString(R.string.understood), () -> skipAvailability(), getString(R.string.go_back));
    }

    @Override
    protected void
    onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Header
        int title_id = isAskingForNew() ? R.string.meetings_select_availability_all_new_intervals_title : R.string.meetings_select_availability_all_future_intervals_title;
        ((TextView) findViewById(R.id.title)).setText(title_id);

        // The subtitle uses the new-intervals explanation in both modes.
        int subtitle_id = R.string.meetings_select_availability_all_new_intervals_explanation;
        ((TextView) findViewById(R.id.subtitle)).setText(subtitle_id);

        ((TimeZoneView) findViewById(R.id.timeZoneView)).setTimeZone(getTimeZoneName());

        // List of Intervals
        intervalList = findViewById(R.id.listIntervals);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        intervalList.setLayoutManager(layoutManager);

        // Tells RecyclerView that changes in adapter content do not change the list's own size.
        intervalList.setHasFixedSize(true);

        // The restored set replaces the field before the adapter is created, so the adapter
        // receives the restored instance rather than the initial empty one.
        if (savedInstanceState != null) {
            ArrayList<String> persistedSelectedValues = savedInstanceState.getStringArrayList("STATE_SELECTED_VALUES");
            if (persistedSelectedValues != null) {
                this.selectedIntervals = new HashSet<>(persistedSelectedValues);
            }
        }

        final MeetingIntervalAdapter adapter = new MeetingIntervalAdapter();
        adapter.setSelectedIntervals(this.selectedIntervals);

        // The list is filled only after the profile arrives; a null body, which Retrofit returns
        // for non-2xx codes, or a failed call closes the screen.
        getApiController().getAttendeeProfile()
                .enqueue(new Callback<AttendeeProfile>() {
                    @Override
                    public void onResponse(Call<AttendeeProfile> call, Response<AttendeeProfile> response) {

                        AttendeeProfile attendeeProfile = response.body();
                        if (attendeeProfile == null) {
                            finish();
                            return;
                        }

                        // When asking for new intervals they take priority over future ones; if no
                        // list has items to show, the screen closes.
                        if (isAskingForNew() && attendeeProfile.getNewIntervals().size() > 0) {
                            setLoading(false);
                            ArrayList<MeetingInterval> availableOptions = attendeeProfile.getNewIntervals();
                            adapter.setItems(availableOptions);
                            intervalList.setAdapter(adapter);
                            return;
                        }

                        // Also reached in new mode when there are no new intervals: with
                        // ask_for_new true, 0 new and 3 future intervals, the 3 future ones are
                        // shown while the selection type stays "addition".
                        if (attendeeProfile.getFutureIntervals().size() > 0) {
                            setLoading(false);
                            ArrayList<MeetingInterval> availableOptions = attendeeProfile.getFutureIntervals();
                            adapter.setItems(availableOptions);
                            intervalList.setAdapter(adapter);
                            return;
                        }

                        finish();
                    }

                    @Override
                    public void onFailure(Call<AttendeeProfile> call, Throwable t) {
                        finish();
                    }

                });

        ((Button) findViewById(R.id.notNowButton)).setOnClickListener(this::onNotNowClicked);
        ((Button) findViewById(R.id.saveButton)).setOnClickListener(this::saveSelection);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key read back in onCreate, as a list because Bundle stores string
        // ArrayLists, not sets.
        outState.putStringArrayList("STATE_SELECTED_VALUES", new ArrayList<>(selectedIntervals));
    }

    private void onNotNowClicked(View view) {
        onBackPressed();
    }

    private String getSelectionType() {
        return isAskingForNew() ? "addition" : "replacement";
    }

    /**
     * The time zone shown above the list comes from the app held by ValrerenContext.
     */
    private String getTimeZoneName() {
        return ValrerenContext.getInstance().getApp().timezone;
    }

    private boolean isAskingForNew() {
        // A missing extra defaults to false, which means the all-future-intervals mode.
        return getIntent().getBooleanExtra("ask_for_new", false);
    }

    /**
     * Both a network connection and a logged-in user are required before any profile request is
     * made.
     */
    private static boolean canAskForAvailability(Context context) {
        return AppUtils.isNetworkAvailable(context) &&
                ValrerenContext.getInstance().getUserManager().getUser().getLogged();
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_meetings_ask_for_meeting_availability_activity;
    }

    /**
     * Does nothing when offline or logged out; if the profile asks for both future and new
     * intervals, the future-intervals screen wins because of the early return.
     */
    public static void startIfNeeded(Context context) {
        if (!canAskForAvailability(context)) {
            return;
        }

        FixedBaseUrlProvider fixedBaseUrlProvider = new FixedBaseUrlProvider(AppUtils.getApiUrl2().concat("/"));
        ApiClient m_api = new ApiClient(fixedBaseUrlProvider, context, AppUtils.getAccessToken());

        m_api.getAttendeeProfile().enqueue(new Callback<AttendeeProfile>() {
            @Override
            public void onResponse(Call<AttendeeProfile> call, Response<AttendeeProfile> response) {

                AttendeeProfile attendeeProfile = response.body();
                if (attendeeProfile == null) {
                    return;
                }

                // Ask for all future intervals
                if (attendeeProfile.shouldAskForFutureIntervals()) {
                    Intent intent = new Intent(context, AskForMeetingAvailabilityActivity.class);
                    intent.putExtra("ask_for_new", false);
                    context.startActivity(intent);
                    return;
                }

                // Ask only for the new intervals
                if (attendeeProfile.shouldAskForNewIntervals()) {
                    Intent intent = new Intent(context, AskForMeetingAvailabilityActivity.class);
                    intent.putExtra("ask_for_new", true);
                    context.startActivity(intent);
                }
            }

            // A failed profile request skips the prompt without any message.
            @Override
            public void onFailure(Call<AttendeeProfile> call, Throwable t) {
                // do nothing
            }

        });
    }


}

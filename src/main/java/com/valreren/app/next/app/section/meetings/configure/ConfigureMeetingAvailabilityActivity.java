/*
 * Lets the attendee choose the meeting intervals they are available for. On create it shows the
 * event time zone and fetches the availability. It then either lists the intervals with the
 * current selection or shows an empty view. Save requires at least one listed interval to be in
 * selectedIds. It then sends the whole set with mode "replacement", and on status 200 it clears
 * the cache, shows a confirmation and finishes.
 */
package com.valreren.app.next.app.section.meetings.configure;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.activity.ContentLoadingActivity;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.api.entities.MeetingsAvailability;

import app.meetings.intervals.MeetingIntervalAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigureMeetingAvailabilityActivity extends ContentLoadingActivity {
    /**
     * Stays null until the first availability response fills it.
     */
    HashSet<String> selectedIds = null;

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_meetings_configure_meeting_availability;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.meetings_configure_my_availability);

        ConfigureMeetingView configMeeting = findViewById(R.id.configureMeetingsView);
        configMeeting.setTimeZone(this.getTimeZone());

        ConfigureMeetingsNotItemsView configEventWithoutSelections = findViewById(R.id.configureMeetingsNoItemsView);

        this.getApiController().getMeetingAvailability().enqueue(new Callback<MeetingsAvailability>() {
            @Override
            public void onResponse(Call<MeetingsAvailability> call, Response<MeetingsAvailability> response) {
                MeetingsAvailability availability = response.body();
                if (availability == null) {
                    ConfigureMeetingAvailabilityActivity.this.onRequestFailed(response.message());
                    ConfigureMeetingAvailabilityActivity.this.finish();
                    return;
                }
                // Only the first response seeds the set. Later responses keep the existing
                // selection instead of replacing it.
                if (ConfigureMeetingAvailabilityActivity.this.selectedIds == null) {
                    ConfigureMeetingAvailabilityActivity.this.selectedIds = new HashSet<>(availability.getSelectedIds());
                }
                ArrayList<MeetingInterval> items = availability.getIntervals();

                // With zero intervals the list is hidden and the no-items view is shown instead.
                if (items.size() > 0) {
                    configMeeting.showIntervals(ConfigureMeetingAvailabilityActivity.this.selectedIds, items);
                    configMeeting.setVisibility(View.VISIBLE);
                    configEventWithoutSelections.setVisibility(View.GONE);
                } else {
                    configMeeting.setVisibility(View.GONE);
                    configEventWithoutSelections.setVisibility(View.VISIBLE);
                }
                // Loading is cleared here; a failed load closes the screen.
                ConfigureMeetingAvailabilityActivity.this.setLoading(false);
            }

            @Override
            public void onFailure(Call<MeetingsAvailability> call, Throwable t) {
                ConfigureMeetingAvailabilityActivity.this.onRequestFailed(getString(R.string.error_connecting));
                ConfigureMeetingAvailabilityActivity.this.finish();
            }
        });

        configMeeting.setOnSaveButtonClick(this::onSaveClicked);
    }

    private void onSaveClicked(MeetingIntervalAdapter adapter) {
        // With nothing selected, no request is sent and a short toast asks for at least one
        // interval.
        if (hasSelection(adapter)) {
            this.saveAvailability();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.meetings_select_availability_error_at_least_one_required),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasSelection(MeetingIntervalAdapter adapter) {
        for (MeetingInterval item : adapter.getItems()) {
            // Only ids of intervals currently in the adapter count. Selected ids that match no
            // listed interval do not satisfy the check.
            if (this.selectedIds.contains(item.getId())) {
                return true;
            }
        }
        return false;
    }

    private void saveAvailability() {
        this.setLoading(true);
        this.getApiController()
                .saveMeetingAvailability(new ArrayList<>(selectedIds), "replacement")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only an exact 200 closes the screen. Any other status, such as 204,
                        // leaves it open.
                        if (response.raw().code() == 200) {
                            ConfigureMeetingAvailabilityActivity.this.getApiController().clearCache();
                            ConfigureMeetingAvailabilityActivity.this.alert(getString(R.string.meetings_availability_saved));
                            ConfigureMeetingAvailabilityActivity.this.finish();
                        } else {
                            ConfigureMeetingAvailabilityActivity.this.onRequestFailed(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ConfigureMeetingAvailabilityActivity.this.onRequestFailed(getString(R.string.error_connecting));
                    }
                });
    }

    private void onRequestFailed(String message) {
        this.setLoading(false);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private String getTimeZone() {
        // Read from the app-wide ValrerenContext singleton.
        return ValrerenContext.getInstance().getApp().timezone;
    }

}

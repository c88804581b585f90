/*
 * Shows an attendee with their available meeting slots and lets the user request one. onCreate
 * calls loadAttendee, which fetches the attendee whose id is in the intent, fills the header and
 * then fetches the meeting foreplay. showForeplay renders either a tappable slot list or an error
 * view whose action leads to the availability or message screen. A tapped slot opens a confirm
 * dialog whose positive button sends the request, which MeetingCreateCallback answers. Loading is
 * switched on before each request and off when it ends, and the content container is emptied on
 * every render.
 */
package com.valreren.app.next.app.section.meetings.foreplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.next.activity.ContentLoadingActivity;
import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.MeetingForeplay;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.app.ImageLoader;
import com.valreren.app.next.app.section.meetings.configure.ConfigureMeetingAvailabilityActivity;

import app.meetings.widgets.MeetingConfirmView;
import app.meetings.widgets.MeetingsErrorView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingsForeplayActivity extends ContentLoadingActivity {

	/**
	 * Holds the list or error view. It is set in onCreate before loadAttendee runs, since
	 * showForeplay clears and fills it.
	 */
	private ViewGroup contentContainer;
	/**
	 * Static, so it is read once when the class is first loaded and shared by every instance;
	 * later changes to the app's time zone are not picked up by this field.
	 */
	private static String timeZone = ValrerenContext.getInstance().getApp().timezone;

	private void requestMeeting(Attendee attendee, MeetingInterval interval, DialogInterface dialog, int which) {
		// MeetingCreateCallback ends this loading state: it finishes the screen on success,
		// reloads on 409, and otherwise clears loading.
		setLoading(true);
		getApiController().requestMeeting(attendee.getId(), interval.getStart()).enqueue(new MeetingCreateCallback(this));

	}

	/**
	 * Package-visible so MeetingCreateCallback can reload the whole screen after a 409. Loading
	 * stays on until the foreplay request answers or either request fails.
	 */
	final void loadAttendee() {
		setLoading(true);
		// Chains the two requests: the foreplay request starts only after an attendee is loaded.
		// onError ends loading because no foreplay request will follow.
		final AttendeeCallback callback = new AttendeeCallback() {
			@Override
			public void onAttendeeLoaded(Attendee attendee) {
				setTitle(attendee.getName());
				showAttendeeHeader(attendee);
				loadForeplay( foreplay -> displayForeplay(attendee,foreplay),
						attendee.getId());
			}

			private void displayForeplay(Attendee attendee, MeetingForeplay foreplay) {
				showForeplay(foreplay, attendee);
			}

			@Override
			public void onError() {
				setLoading(false);
			}
		};

		// Asks for attendees of the current event, filtered to the single id passed in the intent
		// extra.
		getApiController().getAttendees(
				AppUtils.getCurrentEventId(),
				new ArrayList<String>() {{
					add(getIntent().getStringExtra("MeetingsForeplayActivity.STATE_ATTENDEE_ID"));
				}}
		).enqueue(new Callback<ArrayList<Attendee>>() {
			@Override
			public void onResponse(Call<ArrayList<Attendee>> call, Response<ArrayList<Attendee>> response) {
				// Takes the first element only; an empty list or a null body is reported as an error.
				ArrayList<Attendee> attendees = response.body();
				if (attendees == null || attendees.isEmpty()) {
					callback.onError();
					return;
				}
				callback.onAttendeeLoaded(attendees.get(0));
			}

			@Override
			public void onFailure(Call<ArrayList<Attendee>> call, Throwable t) {
				callback.onError();
			}
		});
	}

	private void loadForeplay(final ForeplayCallback callback, String attendeeId) {
		getApiController().getMeetingForeplay(attendeeId).enqueue(new Callback<MeetingForeplay>() {
			@Override
			public void onResponse(Call<MeetingForeplay> call, Response<MeetingForeplay> response) {
				// Loading is turned off here and when the request fails.
				setLoading(false);
				// A response without a body, such as an HTTP error, leaves the content as it was.
				if (response.body() != null) {
					callback.onForeplayLoaded(response.body());
				}
			}

			@Override
			public void onFailure(Call<MeetingForeplay> call, Throwable t) {
				setLoading(false);
			}
		});

	}

	private void showAttendeeHeader(Attendee attendee) {
		ImageView photoView = findViewById(R.id.photo);
		// attendee.getPhoto() must be non-null here.
		ImageLoader.load(photoView, 100, attendee.getPhoto().getUrl(), R.drawable.default_avatar, -1);
		((TextView) findViewById(R.id.name)).setText(attendee.getName());
		((TextView) findViewById(R.id.title)).setText(attendee.getTitle());
	}

	private void showForeplay(MeetingForeplay meetingForeplay, Attendee attendee) {
		// Cleared first so that a reload after a 409 replaces the old list instead of stacking a
		// second one.
		contentContainer.removeAllViews();
		// When a meeting is possible, none of the error checks below match, since each requires
		// isMeetingPossible to be false, so only the list is shown.
		if (isPossible(meetingForeplay)) {
			MeetingIntervalListView listView = new MeetingIntervalListView(this, null);
			listView.setIntervals(meetingForeplay.getForeplay().getAvailableSlots(), timeZone);
			// A tap opens the confirm dialog for that slot; the attendee is captured for the later
			// request.
			listView.setOnItemClickListener(interval -> onIntervalSelected(attendee, interval));
			contentContainer.addView(listView);
		}

		// Branch order matches getNotPossibleMessage. Each branch returns after adding one error
		// view; an unknown reason shows the fallback message.
		if (hasNoUsableSlots(meetingForeplay)) {
			MeetingsErrorView errorView = new MeetingsErrorView(this, null);
			errorView.setError(getNotPossibleMessage(meetingForeplay));
			contentContainer.addView(errorView);
			return;
		} else if (requesterWithoutAvailableSlots(meetingForeplay)) {
			MeetingsErrorView errorView = new MeetingsErrorView(this, null);
			errorView.setError(getNotPossibleMessage(meetingForeplay));
			errorView.setAction(getString(R.string.meetings_select_my_availability), this::onAvailabilityClickFallback);
			contentContainer.addView(errorView);
			return;
		} else if (receiverWithoutAvailableSlots(meetingForeplay)) {
			MeetingsErrorView errorView = new MeetingsErrorView(this, null);
			errorView.setError(getNotPossibleMessage(meetingForeplay));
			errorView.setAction(getString(R.string.message_send), view -> onMessageClick(attendee, view));
			contentContainer.addView(errorView);
			return;
		} else if (requesterHasNotSelectedAvailability(meetingForeplay)) {
			MeetingsErrorView errorView = new MeetingsErrorView(this, null);
			errorView.setError(getNotPossibleMessage(meetingForeplay));
			errorView.setAction(getString(R.string.meetings_select_my_availability), this::onAvailabilityClick);
			contentContainer.addView(errorView);
			return;
		} else if (receiverHasNotSelectedAvailability(meetingForeplay)) {
			MeetingsErrorView errorView = new MeetingsErrorView(this, null);
			errorView.setError(getNotPossibleMessage(meetingForeplay));
			errorView.setAction(getString(R.string.message_send), view -> onMessageClickFallback(attendee, view));
			contentContainer.addView(errorView);
			return;
		} else if (!isPossible(meetingForeplay)) {
			MeetingsErrorView errorView = new MeetingsErrorView(this, null);
			errorView.setError(getNotPossibleMessage(meetingForeplay));
			contentContainer.addView(errorView);
		}
	}



	private boolean isPossible(MeetingForeplay foreplay) {
		return foreplay.getForeplay().isMeetingPossible();
	}


	private void onIntervalSelected(Attendee attendee, MeetingInterval interval) {
		showConfirmDialog(interval, attendee);
	}

	private void showConfirmDialog(MeetingInterval interval, Attendee attendee) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MeetingConfirmView meetingConfirmView = new MeetingConfirmView(this, null);
		meetingConfirmView.bind(interval, timeZone);

		builder.setView(meetingConfirmView);
		builder.setCancelable(true);
		builder.setNegativeButton(getString(R.string.cancel), null);
		// The dialog passes itself and the button id to requestMeeting; the cancel button only
		// dismisses.
		builder.setPositiveButton(getString(R.string.meetings_confirm), (d, v) -> requestMeeting(attendee, interval, d, v));
		builder.show();
	}

	/**
	 * The checks exclude each other: each predicate needs a different error code, so at most one
	 * matches.
	 */
	private String getNotPossibleMessage(MeetingForeplay foreplay) {
		if (hasNoUsableSlots(foreplay)) {
			return getString(R.string.meeting_request_not_possible_no_usable_slots);
		}
		if (requesterWithoutAvailableSlots(foreplay)) {
			return getString(R.string.meeting_request_not_possible_requester_without_available_slots);
		}
		if (receiverWithoutAvailableSlots(foreplay)) {
			return getString(R.string.meeting_request_not_possible_receiver_without_available_slots);
		}
		if (requesterHasNotSelectedAvailability(foreplay)) {
			return getString(R.string.meeting_request_not_possible_requester_has_not_selected_availability);
		}
		if (receiverHasNotSelectedAvailability(foreplay)) {
			return getString(R.string.meeting_request_not_possible_receiver_has_not_selected_availability);
		}

		// For example, a foreplay that is not possible, with a code outside the five known ones,
		// shows that code text itself as the message; a null code gives an empty string.
		return (foreplay.getForeplay().getErrorCode() != null) ? foreplay.getForeplay().getErrorCode() : "";
	}

	private void onAvailabilityClick(View view) {
		openConfigureAvailability();
	}

	private void onAvailabilityClickFallback(View view) {
		openConfigureAvailability();
	}

	private void onMessageClick(Attendee attendee, View view) {
		openMessageCreate(attendee.getId());
	}

	private void onMessageClickFallback(Attendee attendee, View view) {
		openMessageCreate(attendee.getId());
	}

	/**
	 * finish() removes this screen, so leaving the next screen does not return here.
	 */
	private void openConfigureAvailability() {
		Intent intent = new Intent(this, ConfigureMeetingAvailabilityActivity.class);
		startActivity(intent);
		finish();
	}

	private void openMessageCreate(String attendeeId) {
		Intent messageCreateIntent = new Intent(this, MessageCreateActivity.class);
		messageCreateIntent.putExtra("id", attendeeId);
		startActivity(messageCreateIntent);
		finish();
	}

	/**
	 * Each of these five predicates is true only when a meeting is not possible and the error code
	 * equals its own literal; the null check keeps equals from being called on null.
	 */
	private boolean hasNoUsableSlots(MeetingForeplay foreplay) {
		return (!foreplay.getForeplay().isMeetingPossible() && foreplay.getForeplay().getErrorCode() != null && foreplay.getForeplay().getErrorCode().equals("no_usable_slots"));
	}

	private boolean receiverHasNotSelectedAvailability(MeetingForeplay foreplay) {
		return (!foreplay.getForeplay().isMeetingPossible() && foreplay.getForeplay().getErrorCode() != null && foreplay.getForeplay().getErrorCode().equals("receiver_has_not_selected_availability"));
	}

	private boolean receiverWithoutAvailableSlots(MeetingForeplay foreplay) {
		return (!foreplay.getForeplay().isMeetingPossible() && foreplay.getForeplay().getErrorCode() != null && foreplay.getForeplay().getErrorCode().equals("receiver_without_available_slots"));
	}

	private boolean requesterHasNotSelectedAvailability(MeetingForeplay foreplay) {
		return (!foreplay.getForeplay().isMeetingPossible() && foreplay.getForeplay().getErrorCode() != null && foreplay.getForeplay().getErrorCode().equals("requester_has_not_selected_availability"));
	}

	private boolean requesterWithoutAvailableSlots(MeetingForeplay foreplay) {
		return (!foreplay.getForeplay().isMeetingPossible() && foreplay.getForeplay().getErrorCode() != null && foreplay.getForeplay().getErrorCode().equals("requester_without_available_slots"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title stays empty until the attendee's name arrives in loadAttendee.
		setTitle("");
		contentContainer = findViewById(R.id.contentView);
		// Color.parseColor throws IllegalArgumentException on a color string it cannot read.
		findViewById(R.id.attendeeContainer).setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
		// Must run after contentContainer is set, since the loaded foreplay is drawn into it.
		loadAttendee();
	}


	@Override
	public boolean isActiveDrawer() {
		return false;
	}

	@Override
	protected Integer getDefaultLayout() {
		return R.layout.next_app_section_meetings_meetings_foreplay;
	}

	/**
	 * Separates each request from what the screen does with its result; onError is called for both
	 * an empty lookup and a failed one.
	 */
	private interface AttendeeCallback {
		void onError();

		void onAttendeeLoaded(Attendee attendee);
	}

	private interface ForeplayCallback {
		void onForeplayLoaded(MeetingForeplay meetingForeplay);
	}
}

/*
 * Shows the signed-in user's meetings in a list, filtered by a three-option menu (upcoming
 * confirmed, past confirmed, cancelled), and re-filters the list once a second so rows move
 * between tabs as time passes. bind stores the time zone and the full meeting list, wires the
 * buttons, routes row actions to the caller's MeetingActionListener, then filters and starts the
 * repeating refresh. The repeating refresh is restarted on attach and stopped on detach. The
 * nested adapter draws each meeting from the current user's side, showing the guest when the user
 * hosts and the host otherwise, and shows cancel and join buttons based on status and time. Each
 * filter builds a new list, so the list passed to bind is never reordered.
 */
package com.valreren.app.next.app.section.meetings.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.meetings.widgets.MeetingDateUtils;
import app.util.DateUtils2;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.Meeting;
import com.valreren.app.next.app.ImageLoader;
import com.valreren.app.next.app.section.meetings.TimeZoneView;
import com.valreren.app.next.ui.ListTypeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class MeetingsStateOkView extends LinearLayout
{
	private final ListTypeView menu;
	private final TimeZoneView timeZoneView;
	private final Button configureButton;
	private final Button newMeetingButton;
	private final ListView meetingsList;

	private MeetingsAdapter adapter;
	private String timeZone;
	/**
	 * Full, unfiltered list from the last bind call, and null until then; refreshMeetings reads
	 * it, which is why onAttachedToWindow only restarts the refresh once it is set.
	 */
	private ArrayList<Meeting> meetings;
	/**
	 * A Handler built without a Looper uses the constructing thread's Looper, so for a view that
	 * is the UI thread, and refreshes run there.
	 */
	final Handler handler = new Handler();
	/**
	 * One second between refreshes, so a meeting moves from the next tab to the past tab within
	 * about a second of its end time.
	 */
	final int refreshIntervalMs = 1 * 1000;
	/**
	 * Reposts itself after every run, so the refresh keeps going for as long as the handler holds
	 * it. Each call to bind replaces the pending chain, and detaching the view stops it.
	 */
	private Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			MeetingsStateOkView.this.refreshMeetings();
			// Rescheduling after the refresh means each interval is counted from the end of the
			// previous refresh.
			handler.postDelayed(this, refreshIntervalMs);
		}
	};

	public MeetingsStateOkView(final Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		// Attaching to this LinearLayout makes the layout's children part of this view, so the
		// findViewById calls below resolve against them.
		LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_list_meetings_state_ok, this, true);

		timeZoneView = findViewById(R.id.timeZoneView);
		configureButton = findViewById(R.id.configureButton);
		newMeetingButton = findViewById(R.id.newMeetingButton);
		meetingsList = findViewById(R.id.meetingsList);
		menu = findViewById(R.id.menu);
		// The option keys "1", "2" and "3" are the exact strings filterMeetings compares against;
		// only the labels come from resources.
		menu.setOptions(new ArrayList<ListTypeView.Option>() {{
			add(new ListTypeView.Option("1", context.getString(R.string.next_meetings)));
			add(new ListTypeView.Option("2", context.getString(R.string.past_meetings)));
			add(new ListTypeView.Option("3", context.getString(R.string.cancelled_meetings)));
		}});
		menu.setSelectedItem("1");
		menu.setOnClickOptionListener(option -> this.onOptionSelected(option));

		adapter = new MeetingsAdapter();
		// The current user's attendee id is read once here; the adapter compares it to each host
		// id, so a user and attendee must exist when the view is built.
		adapter.setCurrentUserId(ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id);

		meetingsList.setAdapter(adapter);
	}

	/**
	 * Keeps meetings by status and time: "3" takes "cancelled", "1" takes "confirmed" meetings
	 * that have not ended, and "2" takes "confirmed" meetings that have ended. Any other status is
	 * dropped, and an unknown option gives an empty list. For example, a confirmed meeting ending
	 * at 10:00, checked at 10:05, goes to "2". Because hasEnded returns false when the end date
	 * cannot be parsed, such a meeting stays under "1".
	 */
	private ArrayList<Meeting> filterMeetings(ArrayList<Meeting> meetings, String option)
	{
		ArrayList<Meeting> filtered = new ArrayList<>();

		for (Meeting meeting : meetings)
		{

			// Canceled meetings.
			if (option.equals("3") && meeting.getStatus().equals("cancelled")) filtered.add(meeting);

			// Next meetings.
			else if (option.equals("1") && meeting.getStatus().equals("confirmed")) {
				if (!hasEnded(meeting, timeZone)) {
					filtered.add(meeting);
				}
			}

			// Past meetings.
			else if (option.equals("2") && meeting.getStatus().equals("confirmed") && hasEnded(meeting, timeZone)) filtered.add(meeting);

		}

		// Apply sorting.
		if (option.equals("2") || option.equals("3")) sortDescending(filtered);
		else sortAscending(filtered);

		return filtered;

	}

	/**
	 * True when now lies within start and end, both ends included. If either date fails to parse,
	 * the result is false.
	 */
	protected static boolean isOngoing(Meeting meeting, String timeZone)
	{
		Date now = new Date();
		try
		{
			int startComparison = now.compareTo(DateUtils2.parseDate(meeting.getStartDate(), timeZone));
			int endComparison = now.compareTo(DateUtils2.parseDate(meeting.getEndDate(), timeZone));
			return startComparison >= 0 && endComparison <= 0;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Strictly after the end: at the exact end instant this is false while isOngoing is still
	 * true. If the date fails to parse, the result is false.
	 */
	protected static boolean hasEnded(Meeting meeting, String timeZone)
	{
		Date now = new Date();
		try
		{
			return now.compareTo(DateUtils2.parseDate(meeting.getEndDate(), timeZone)) > 0;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private void sortDescending(ArrayList<Meeting> meetings)
	{
		Collections.sort(meetings, (m1, m2) ->
		{
			return compareStartDesc(m1, m2);
		});
	}

	private void sortAscending(ArrayList<Meeting> meetings)
	{
		Collections.sort(meetings, (m1, m2) ->
		{
			return compareStartAsc(m1, m2);
		});
	}

	/**
	 * Parses both start dates with a fixed pattern in the formatter's default zone; the order
	 * holds because both use the same zone. If either date fails to parse, the result is 0, so
	 * that meeting compares as equal.
	 */
	private static int compareStartDesc(Meeting meeting1, Meeting meeting2)
	{
		Date date1 = null;
		Date date2 = null;
		String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);

		try
		{
			date1 = simpleDateFormat1.parse(meeting1.getStartDate());
			date2 = simpleDateFormat1.parse(meeting2.getStartDate());
			// Arguments are swapped for newest first: meeting1 at 09:00 and meeting2 at 11:00 give
			// a positive result, so the 11:00 meeting sorts first.
			return date2.compareTo(date1);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	private static int compareStartAsc(Meeting meeting1, Meeting meeting2)
	{
		Date date1 = null;
		Date date2 = null;
		String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);

		try
		{
			date1 = simpleDateFormat1.parse(meeting1.getStartDate());
			date2 = simpleDateFormat1.parse(meeting2.getStartDate());
			// Natural order, so the soonest start comes first.
			return date1.compareTo(date2);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Rebuilds the visible list from the full list and the menu's current selection, then redraws;
	 * this re-runs the time checks, so row buttons follow the clock.
	 */
	private void refreshMeetings()
	{
		ArrayList<Meeting> filteredMeetings = filterMeetings(meetings, menu.getSelectedItem());
		adapter.setMeetings(filteredMeetings);
		adapter.notifyDataSetChanged();
	}

	/**
	 * May be called more than once: each call replaces the time zone, the list and the listeners,
	 * and restarts the refresh chain.
	 */
	public void bind(String timeZone, MeetingActionListener listener, ArrayList<Meeting> meetings)
	{
		this.timeZone = timeZone;
		this.meetings = meetings;
		adapter.setTimeZone(timeZone);
		timeZoneView.setTimeZone(timeZone);
		configureButton.setOnClickListener(v -> onConfigureClick(listener, v));
		newMeetingButton.setOnClickListener(v -> onNewMeetingClick(listener, v));

		// If attendee section is not enabled hide the new meeting button
		if (ValrerenContext.getInstance().getSectionManager().getAttendeeSection() == null)
		{
			// The button is only ever hidden here; this class never makes it visible again.
			newMeetingButton.setVisibility(GONE);
		}

		// Adapts the caller's listener to the narrower interface the adapter uses. Only the four
		// row actions pass through here; configure and new meeting go through the buttons.
		MeetingListener meetingListener = new MeetingListener()
		{
			@Override
			public void openMeeting(Meeting meeting)
			{
				listener.openMeeting(meeting);
			}

			@Override
			public void cancelMeeting(Meeting meeting)
			{
				listener.cancelMeeting(meeting);
			}

			@Override
			public void joinMeeting(Meeting meeting)
			{
				listener.joinMeeting(meeting);
			}

			@Override
			public void openAttendee(Attendee attendee)
			{
				listener.openAttendee(attendee);
			}
		};

		adapter.setListener(meetingListener);

		// Refreshes now so the list is correct at once. Removing the pending runnable before
		// posting keeps repeated binds from starting several self-reposting chains.
		refreshMeetings();
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, refreshIntervalMs);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Without a prior bind there is no list to filter, so the refresh is not restarted.
		if (meetings != null)
		{
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, refreshIntervalMs);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the self-reposting chain; otherwise the handler would keep refreshing a detached
		// view.
		handler.removeCallbacks(refreshRunnable);
		super.onDetachedFromWindow();
	}

	private void onOptionSelected(String option)
	{
		// The argument is ignored; refreshMeetings reads the selection back from the menu.
		refreshMeetings();
	}

	private static void onConfigureClick(MeetingActionListener listener, View view)
	{
		listener.onConfigureClick();
	}

	private static void onNewMeetingClick(MeetingActionListener listener, View view)
	{
		listener.onNewMeetingClick();
	}

	/**
	 * Static, so it holds no reference to the outer view; all its state comes from the setters.
	 */
	public static class MeetingsAdapter extends BaseAdapter
	{
		private String currentUserId;
		ArrayList<Meeting> meetings = new ArrayList<>();
		private MeetingListener listener;
		private String timeZone;

		@Override
		public int getCount()
		{
			return meetings.size();
		}

		@Override
		public Object getItem(int i)
		{
			return meetings.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// The position is used as the id, so ids are not stable when the list is refreshed.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent)
		{
			Context context = parent.getContext();
			ViewHolder viewHolder;

			// A new row inflates its layout and caches its sub-views in the tag; a recycled row
			// reads them back instead of looking them up again.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.next_app_section_meetings_meetings_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.photo = convertView.findViewById(R.id.photo);
				viewHolder.nameView = convertView.findViewById(R.id.name);
				viewHolder.titleView = convertView.findViewById(R.id.title);
				viewHolder.dateView = convertView.findViewById(R.id.date);
				viewHolder.hoursView = convertView.findViewById(R.id.hours);
				viewHolder.channelsView = convertView.findViewById(R.id.channels);
				viewHolder.cancelButton = convertView.findViewById(R.id.cancel_meeting);
				viewHolder.joinButton = convertView.findViewById(R.id.joinMeetingButton);
				viewHolder.notesButton = convertView.findViewById(R.id.notesButton);
				viewHolder.placeContainer = convertView.findViewById(R.id.placeContainer);
				viewHolder.placeView = convertView.findViewById(R.id.place);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder =(ViewHolder) convertView.getTag();
			}

			Meeting meeting = (Meeting)getItem(i);
			viewHolder.nameView.setText(getOtherName(meeting));
			bindTitle(viewHolder, meeting);
			// Loads the other party's company image URL, with the default avatar drawable as the
			// fallback.
			ImageLoader.load(viewHolder.photo, 50, getOtherCompany(meeting), R.drawable.default_avatar, Color.GRAY);
			viewHolder.photo.setOnClickListener(view -> this.openAttendee(meeting, view));
			viewHolder.dateView.setText(MeetingDateUtils.formatDateTime(meeting.getStartDate(), "dd/MM/yyyy"));
			viewHolder.hoursView.setText(
				MeetingDateUtils.formatDateTime(meeting.getStartDate(), "HH:mm").concat(" - ").concat(MeetingDateUtils.formatDateTime(meeting.getEndDate(), "HH:mm"))
			);
			viewHolder.channelsView.setText(meeting.getChannels());

			// Both branches set visibility because rows are recycled: a button left visible for an
			// earlier meeting would otherwise still show.
			if (canCancel(meeting))
			{
				viewHolder.cancelButton.setVisibility(View.VISIBLE);
				viewHolder.cancelButton.setOnClickListener(view -> this.onCancelClick(meeting, view));
			}
			else
			{
				viewHolder.cancelButton.setVisibility(View.GONE);
			}

			if (canJoin(meeting))
			{
				viewHolder.joinButton.setVisibility(View.VISIBLE);
				viewHolder.joinButton.setOnClickListener(view -> this.onJoinClick(meeting, view));
			}
			else
			{
				viewHolder.joinButton.setVisibility(View.GONE);
			}

			viewHolder.notesButton.setOnClickListener(view -> this.openMeetingDetails(meeting, view));

			// Only null hides the place; an empty string still shows the container.
			if (meeting.getPlace() != null)
			{
				viewHolder.placeContainer.setVisibility(View.VISIBLE);
				viewHolder.placeView.setText(meeting.getPlace());
			}
			else
			{
				viewHolder.placeContainer.setVisibility(View.GONE);
			}

			return convertView;
		}

		private void bindTitle(ViewHolder viewHolder, Meeting meeting)
		{
			String subtitle = getSubtitle(meeting);
			if (subtitle!=null)
			{
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText(subtitle);
			}
			else
			{
				viewHolder.titleView.setVisibility(View.GONE);
			}
		}

		private Attendee getOtherAttendee(Meeting meeting)
		{
			// The user hosts, so the other party is the guest; otherwise it is the host.
			if (isOwnMeeting(meeting)) return meeting.getGuest();
			return meeting.getHost();
		}

		private String getOtherName(Meeting meeting)
		{
			if (isOwnMeeting(meeting)) return meeting.getGuest().getName();
			return meeting.getHost().getName();
		}

		private String getOtherCompany(Meeting meeting)
		{
			if (isOwnMeeting(meeting)) return meeting.getGuest().getCompany().getImageUrl();
			return meeting.getHost().getCompany().getImageUrl();
		}

		private String getSubtitle(Meeting meeting)
		{
			if (isOwnMeeting(meeting)) return meeting.getGuest().getJobTitle();
			return meeting.getHost().getJobTitle();
		}

		private boolean canCancel(Meeting meeting)
		{
			// Shown only before the meeting starts. For a 10:00 to 11:00 meeting at 10:30 it is
			// hidden because the meeting is ongoing. If the dates fail to parse, both time checks
			// are false, so the button shows.
			return !meeting.getStatus().equals("cancelled") && !isOngoing(meeting, timeZone) && !hasEnded(meeting, timeZone);
		}

		private boolean canJoin(Meeting meeting)
		{
			// Unlike cancel, join stays available while the meeting is ongoing: at 10:30 for a
			// 10:00 to 11:00 joinable meeting, join shows and cancel does not.
			return meeting.isJoinable() && !meeting.getStatus().equals("cancelled") && !hasEnded(meeting, timeZone);
		}

		private void openMeeting(Meeting meeting)
		{
			listener.openMeeting(meeting);
		}

		private void joinMeeting(Meeting meeting)
		{
			listener.joinMeeting(meeting);
		}

		private boolean isOwnMeeting(Meeting meeting)
		{
			// Needs currentUserId set, which the outer constructor does before any row is drawn.
			return this.currentUserId.equals(meeting.getHost().getId());
		}

		private void cancelMeeting(Meeting meeting)
		{
			listener.cancelMeeting(meeting);
		}

		private void openAttendee(Meeting meeting, View view)
		{
			listener.openAttendee(getOtherAttendee(meeting));
		}

		private void openMeetingDetails(Meeting meeting, View view)
		{
			openMeeting(meeting);
		}

		private void onCancelClick(Meeting meeting, View view)
		{
			cancelMeeting(meeting);
		}

		private void onJoinClick(Meeting meeting, View view)
		{
			joinMeeting(meeting);
		}

		public void setCurrentUserId(String currentUserId)
		{
			this.currentUserId = currentUserId;
		}

		public void setMeetings(ArrayList<Meeting> meetings)
		{
			this.meetings = meetings;
		}

		public void setListener(MeetingListener listener)
		{
			this.listener = listener;
		}

		public void setTimeZone(String timeZone)
		{
			this.timeZone = timeZone;
		}

		static class ViewHolder
		{
			ImageView photo;
			TextView nameView;
			TextView dateView;
			TextView hoursView;
			TextView channelsView;
			Button cancelButton;
			Button joinButton;
			Button notesButton;
			TextView titleView;
			ViewGroup placeContainer;
			TextView placeView;
		}
	}

	/**
	 * Caller-facing callbacks; bind wires all six, four through the adapter and two through the
	 * buttons.
	 */
	public interface MeetingActionListener
	{
		void openMeeting(Meeting meeting);

		void cancelMeeting(Meeting meeting);

		void joinMeeting(Meeting meeting);

		void openAttendee(Attendee attendee);

		void onConfigureClick();

		void onNewMeetingClick();
	}

	public interface MeetingListener
	{
		void openMeeting(Meeting meeting);

		void cancelMeeting(Meeting meeting);

		void joinMeeting(Meeting meeting);

		void openAttendee(Attendee attendee);
	}
}

/*
 * Shows a vertical list of meeting slots with a time zone label. setIntervals installs an
 * IntervalAdapter over the given slots and shows the zone, and setOnItemClickListener passes on
 * each row tap as the tapped MeetingInterval. The adapter shows a day header only on the first
 * slot of each calendar day, so slots are expected to arrive grouped by day.
 */
package com.valreren.app.next.app.section.meetings.foreplay;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.meetings.widgets.MeetingDateUtils;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.app.section.meetings.TimeZoneView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MeetingIntervalListView extends LinearLayout {

	private final ListView listView;
	private final TimeZoneView timeZoneView;

	public MeetingIntervalListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true makes this view the parent, so the list and
		// timeZoneView are found among its own children.
		LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_foreplay_list_view, this, true);
		listView = findViewById(R.id.list);
		timeZoneView = findViewById(R.id.timeZoneView);
	}

	public void setIntervals(ArrayList<MeetingInterval> intervals, String timezone) {
		listView.setAdapter(new IntervalAdapter(intervals));
		timeZoneView.setTimeZone(timezone);
	}

	public void setOnItemClickListener(OnIntervalClickListener listener) {
		// Calling this again replaces the previous listener; the listener must be non-null by the
		// time a row is tapped.
		listView.setOnItemClickListener((parent, view, position, id) -> dispatchItemClick(listener, parent, view, position, id));
	}

	public static class IntervalAdapter extends BaseAdapter {

		ArrayList<MeetingInterval> intervals;

		public IntervalAdapter(ArrayList<MeetingInterval> intervals) {
			this.intervals = intervals;
		}

		/**
		 * Parses the slot start as a local date-time in the device's default time zone, using the
		 * English locale so parsing does not depend on the device language. It then renders only
		 * the date in the device's short date style; a start in any other pattern throws
		 * ParseException.
		 */
		private String formatDate(MeetingInterval meetingInterval, Context context) throws ParseException {
			SimpleDateFormat noLocalizedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
			Date fecha = noLocalizedDateFormat.parse(meetingInterval.getStart());
			java.text.DateFormat format = DateFormat.getDateFormat(context);
			return format.format(fecha);
		}

		@Override
		public int getCount() {
			return intervals.size();
		}

		@Override
		public Object getItem(int position) {
			return intervals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();

			ViewHolder holder;

			// Rows are recycled: a fresh row stores its three TextViews in a ViewHolder tag, and a
			// reused row reads them back instead of searching again.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.next_app_section_meetings_foreplay_list_item, parent, false);
				holder = new ViewHolder();
				holder.dayView = convertView.findViewById(R.id.day);
				holder.hoursView = convertView.findViewById(R.id.hours);
				holder.channelsView = convertView.findViewById(R.id.channels);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MeetingInterval interval = (MeetingInterval) getItem(position);

			try {
				// If parsing fails, the error is printed and the hours and channels are still
				// filled in below.
				if (isFirstOfDay(position, context)) {
					holder.dayView.setVisibility(VISIBLE);
					holder.dayView.setText(formatDate(interval, holder.dayView.getContext()));
				} else {
					holder.dayView.setVisibility(GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			holder.hoursView.setText(MeetingDateUtils.formatInterval(interval));
			holder.channelsView.setText(interval.getChannels());


			return convertView;
		}

		private boolean isFirstOfDay(int position, Context context) throws ParseException {
			if(position == 0)
				return true;

			// Compares formatted date strings, not timestamps: two slots on the same day give
			// equal strings, so the second hides its header. Each call formats both neighbours
			// again.
			return !formatDate(intervals.get(position), context).equals(
				formatDate(intervals.get(position - 1), context)
			);
		}

		static class ViewHolder {
			TextView dayView, hoursView, channelsView;
		}
	}

	private static void dispatchItemClick(OnIntervalClickListener listener, AdapterView parent, View view, int position, long id) {
		// Reads the item from the list's own adapter, so the listener gets the MeetingInterval at
		// the tapped position.
		listener.onIntervalClick((MeetingInterval) parent.getAdapter().getItem(position));
	}

	public interface OnIntervalClickListener {
		void onIntervalClick(MeetingInterval interval);
	}
}

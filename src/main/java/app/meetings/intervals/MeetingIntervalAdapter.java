/*
 * Lists meeting time intervals with checkboxes. setItems sorts incoming intervals by start time.
 * onBindItem shows each interval's HH:mm range, a date header when the day differs from the
 * previous row, the availability text, and whether its id is in the selected set. Tapping a row
 * toggles its id in that set and rebinds all rows. setSelectedIntervals must run before any row
 * binds, because binding and toggling both read the set.
 */
package app.meetings.intervals;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.ItemListAdapter;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MeetingIntervalAdapter extends ItemListAdapter<MeetingInterval, MeetingIntervalAdapter.MeetingIntervalViewHolder> {
    /**
     * Ids of the chosen intervals. The adapter changes the caller's set in place, so the caller
     * sees each toggle.
     */
    private HashSet<String> selectedIntervals;

    /**
     * Parses the start timestamp and renders only its date, in the device's short date format.
     * That string is what the header shows and what needsDateHeader compares.
     */
    private String formatDate(MeetingInterval meetingInterval, Context context) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date date = sdf.parse(meetingInterval.getStartDate());

        java.text.DateFormat formatter = DateFormat.getDateFormat(context);

        return formatter.format(date);

    }

    /**
     * A parse failure in either bound gives null, which leaves the title view empty.
     */
    private String formatIntervalRange(MeetingInterval meetingInterval) {
        try {
            return formatTime(meetingInterval.getStartDate()).concat(" - ").concat(formatTime(meetingInterval.getEndDate()));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops the date and seconds: a value ending in T09:05:00 yields 09:05.
     */
    private String formatTime(String dateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        Date date = sdf.parse(dateString);

        SimpleDateFormat outSdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return outSdf.format(date);

    }

    private void toggleSelection(MeetingInterval interval, View view) {
        if (selectedIntervals.contains(interval.getId())) {
            selectedIntervals.remove(interval.getId());
        } else {
            selectedIntervals.add(interval.getId());
        }
        // Rebinds every row, not just the tapped one.
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<MeetingInterval> intervals) {
        // sorting at the view level when setting updated items
        sortIntervals(intervals);
        super.setItems(intervals);
    }

    @Override
    protected void onBindItem(MeetingIntervalViewHolder holder, int position) {
        MeetingInterval meetingInterval = getItems().get(position);

        holder.titleView.setText(formatIntervalRange(meetingInterval));
        try {
            // The header test relies on the list being sorted, so that rows with the same day sit
            // next to each other.
            if (needsDateHeader(position, holder.getContext())) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(formatDate(meetingInterval, holder.getContext()));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.checkBox.setChecked(selectedIntervals.contains(meetingInterval.getId()));
        holder.availabilityView.setText(meetingInterval.getAvailability());

        // The listener is set again on every bind, so a recycled row toggles the interval it now
        // shows.
        holder.rowView.setOnClickListener((view) -> toggleSelection(meetingInterval, view));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.next_meetings_interval_adapter_item, parent, false);
        return new MeetingIntervalViewHolder(view);
    }

    /**
     * The first row always gets a header. Later rows compare their formatted date with the
     * previous row's: starts at 23:30 and at 00:15 the next day give different strings, so the
     * second row gets a header.
     */
    private boolean needsDateHeader(int position, Context context) throws ParseException {
        if (position == 0) {
            return true;
        }

        return !formatDate(getItems().get(position), context).equals(formatDate(getItems().get(position - 1), context));
    }

    private void sortIntervals(List<MeetingInterval> items) {
        Collections.sort(items, (MeetingIntervalAdapter::compareIntervals));
    }

    /**
     * Unparseable starts compare as equal (0), and Collections.sort is stable, so such items keep
     * their incoming relative order.
     */
    private static int compareIntervals(MeetingInterval leftInterval, MeetingInterval rightInterval) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        try {
            Date leftDate = sdf.parse(leftInterval.getStartDate());
            Date rightDate = sdf.parse(rightInterval.getStartDate());
            return leftDate.compareTo(rightDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void setSelectedIntervals(HashSet<String> selectedIntervals) {
        this.selectedIntervals = selectedIntervals;
    }

    /**
     * Caches the row's five child views once per inflate.
     */
    static class MeetingIntervalViewHolder extends ItemListAdapter.ItemViewHolder {
        final TextView titleView;
        final TextView dateView;
        final ViewGroup rowView;
        final CheckBox checkBox;
        final TextView availabilityView;

        MeetingIntervalViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.daasuu.bl.R.id.title);
            dateView = itemView.findViewById(R.id.day);
            rowView = itemView.findViewById(R.id.row);
            checkBox = itemView.findViewById(com.daasuu.bl.R.id.checkbox);
            availabilityView = itemView.findViewById(R.id.availability);
        }
    }
}

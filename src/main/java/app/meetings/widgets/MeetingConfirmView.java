/*
 * Confirmation panel for a requested meeting slot. bind shows the interval's start date as
 * day/month/year and its start–end hours, both through MeetingDateUtils, and passes the timezone
 * string to a TimeZoneView. bind looks up the child views on each call, so it works only after the
 * constructor has inflated the layout.
 */
package app.meetings.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.app.section.meetings.TimeZoneView;

public class MeetingConfirmView extends LinearLayout {
    public MeetingConfirmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_foreplay_request_confirm, this, true);
    }

    public void bind(MeetingInterval meetingInterval, String timezone) {
        TextView dateView = findViewById(R.id.date);
        // If the start fails to parse, MeetingDateUtils returns the text "error", which is shown
        // here instead of a date.
        dateView.setText(MeetingDateUtils.formatDateTime(meetingInterval.getStartDate(), "dd/MM/yyyy"));

        TextView hourView = findViewById(R.id.hours);
        String hoursStr = MeetingDateUtils.formatInterval(meetingInterval);
        hourView.setText(hoursStr);

        TimeZoneView timeZoneView = findViewById(R.id.timeZoneView);
        timeZoneView.setTimeZone(timezone);
    }

}

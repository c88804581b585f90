/*
 * Static helpers that parse timestamps in the yyyy-MM-dd'T'HH:mm:ss form and reformat them. A
 * parse failure becomes the literal text "error" rather than an exception.
 */
package app.meetings.widgets;

import com.valreren.app.next.api.entities.MeetingInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MeetingDateUtils {

    private static Date parseDate(String dateString) throws ParseException {
        // Parsing and formatting both use the default time zone, so the clock time passes through
        // unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        return sdf.parse(dateString);
    }

    public static String formatDateTime(String dateString, String format) {
        Date date;
        try {
            date = parseDate(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return "error";
        }
        SimpleDateFormat outSdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return outSdf.format(date);
    }

    public static String formatInterval(MeetingInterval meetingInterval) {
        // Each bound is formatted separately, so a bad end alone gives "10:00 - error".
        return formatDateTime(meetingInterval.getStartDate(), "HH:mm").concat(" - ").concat(formatDateTime(meetingInterval.getEndDate(), "HH:mm"));
    }

}

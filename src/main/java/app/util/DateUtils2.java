package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of meetings as the server sends them ("yyyy-MM-dd'T'HH:mm:ss", the event's local time),
 * read and shown in the event's time zone.
 */
public class DateUtils2 {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static Date parseDate(String date, String timeZone) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.parse(date);
    }

    /** The time now in the given zone, as HH:mm. */
    public static String formatCurrentTime(String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date());
    }
}

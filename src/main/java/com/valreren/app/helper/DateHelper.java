/*
 * Static date helpers for fixed-pattern parsing and formatting, null-checked comparisons, day
 * arithmetic, age calculation and display strings that can be shifted into the current app event's
 * timezone from ValrerenContext. The range checks delegate to isGreaterThan and
 * isGreaterThanOrEquals. createDate builds its value through createCalendar and
 * createEmptyUTCCalendar, subDays reuses addDays, and dateStringForShowImages calls the deprecated
 * formatDate. getOffsetBetweenAppAndMobile is the only user of the two static fields: a calendar
 * created lazily on its first call and the device timezone captured then, both shared by every
 * later call with no synchronization.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.text.format.DateUtils;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * Created on the first getOffsetBetweenAppAndMobile call and reused afterwards; its timezone
     * is switched to the app event's zone during each call.
     */
    private static Calendar gregorianCalendar;

    /**
     * Device timezone captured when the shared calendar is first created; each call restores it
     * before measuring the device offset, because the previous call may have left the calendar in
     * the app zone.
     */
    private static TimeZone defaultTimezone;

    /**
     * Two-digit day, two-digit month and four-digit year with no separators, used by both
     * dateToString and stringToDate so the two round-trip.
     */
    public static final String DATE_PATTERN = "ddMMyyyy";

    public static final String DATE_FORMAT_DAY = "dd/MM/yyyy";

    public static final String DATE_FORMAT_DAY_2 = "dd/MM/yy";

    /**
     * "kk" counts hours 1 to 24, so midnight would read 24; the formatDate variants that take a
     * Context never apply this pattern directly and use device-dependent replacements instead.
     */
    public static final String DATE_FORMAT_HOUR = "kk:mm";

    public static final String DATE_FORMAT_DAY_AND_HOUR = "MMMM dd, y kk:mm";

    /**
     * Both aliases hold the same string as DATE_FORMAT_DAY_AND_HOUR, so passing either to
     * formatDate also triggers the 12/24-hour replacement, because String.equals compares
     * contents.
     */
    public static final String DATE_FORMAT_AGENDA_ITEM = DATE_FORMAT_DAY_AND_HOUR;

    public static final String DATE_FORMAT_NOTIFICATION = DATE_FORMAT_DAY_AND_HOUR;

    /**
     * Monday-first codes '1' to '7'; they differ from Calendar.DAY_OF_WEEK, where Sunday is 1, so
     * they cannot be compared with it directly.
     */
    public static final char MONDAY = '1';

    public static final char TUESDAY = '2';

    public static final char WEDNESDAY = '3';

    public static final char THURSDAY = '4';

    public static final char FRIDAY = '5';

    public static final char SATURDAY = '6';

    public static final char SUNDAY = '7';

    private DateHelper() {
    }

    public static String dateToString(final Date date) {
        // A new formatter is created on each call, using the default locale and timezone.
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    public static Date stringToDate(final String date) {
        try {
            // SimpleDateFormat parses leniently by default, so out-of-range fields roll over
            // instead of failing.
            return new SimpleDateFormat(DATE_PATTERN).parse(date);
        } catch (Exception e) {
            // Any exception, including a parse failure, reaches the caller as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Compare if two dates are equals
     *
     * @param date0
     * @param date1
     * @return false or true
     */
    public static boolean areEquals(Date date0, Date date1) {
        // Identical references, including two nulls, count as equal; a single null never does;
        // otherwise the millisecond instants decide.
        if (date0 == date1) {
            return true;
        }
        if (date0 == null || date1 == null) {
            return false;
        }
        if (date0.getTime() != date1.getTime()) {
            return false;
        }
        return true;
    }

    public static boolean isGreaterThan(Date date0, Date date1) {
        if (date0 == null || date1 == null) {
            throw new IllegalArgumentException();
        }
        // Both calendars use the same default zone and locale, so after() reduces to comparing the
        // two instants; equal instants give false.
        GregorianCalendar cal0 = new GregorianCalendar();
        cal0.setTime(date0);
        GregorianCalendar cal1 = new GregorianCalendar();
        cal1.setTime(date1);
        if (cal0.after(cal1)) {
            return true;
        }
        return false;
    }

    public static boolean isGreaterThanOrEquals(Date date0, Date date1) {
        if (date0 == null || date1 == null) {
            throw new IllegalArgumentException();
        }
        GregorianCalendar cal0 = new GregorianCalendar();
        cal0.setTime(date0);
        GregorianCalendar cal1 = new GregorianCalendar();
        cal1.setTime(date1);
        // Calendar.equals also compares calendar parameters, but both are built the same way, so
        // this is true exactly when the instants match.
        if (cal0.after(cal1) || cal0.equals(cal1)) {
            return true;
        }
        return false;
    }

    public static long getDateYearsAgo(int years) {
        Calendar cal = Calendar.getInstance();
        // The current time of day is kept. Because the calendar is lenient, if today is the 29th
        // of February and the target year has no leap day, the result lands on the 1st of March.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - years);
        return cal.getTime().getTime();
    }

    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // add() carries into month and year, e.g. adding 1 to the 31st of a 31-day month gives the
        // 1st of the next month.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Date subDays(Date date, int days) {
        // The sign of days is discarded: subDays(d, 3) and subDays(d, -3) both move three days
        // back.
        return addDays(date, -Math.abs(days));
    }

    public static int getDayOfMonth(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static Date setDayOfMonth(Date date, int day) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // The lenient calendar lets day 0 become the last day of the previous month and day 32
        // spill into the following month.
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }

    public static Date createDate(int year, int month, int day) {
        // month is 1-based here; the result is midnight in the device's default timezone.
        return createCalendar(year, month, day, 0, 0, 0, 0).getTime();
    }

    private static Calendar createCalendar(
            int year, int month, int day, int hourOfDay, int minute, int second, int millisecond) {
        Calendar calendar = createEmptyUTCCalendar();
        calendar.set(Calendar.YEAR, year);
        // Calendar.MONTH is 0-based, so month 1 becomes JANUARY (0).
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar;
    }

    private static Calendar createEmptyUTCCalendar() {
        // clear() empties every field so no current time leaks into the built date; the timezone
        // stays the device default.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        return calendar;
    }

    public static DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    }

    public static DateFormat getDateTimeFormat() {
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                Locale.getDefault());
    }

    /**
     * Checks whether a date lies between two other dates, bounds included.
     * @param date
     * @param date0
     * @param date1
     * @return true if date0 <= date <= date1
     */
    public static boolean dateIncludedInRange(Date date, Date date0, Date date1) {
        if (date0 == null || date1 == null || date == null) {
            throw new IllegalArgumentException();
        }
        // True when date0 <= date <= date1; if date0 is after date1 no date qualifies.
        return DateHelper.isGreaterThanOrEquals(date, date0) && DateHelper.isGreaterThanOrEquals(date1, date);
    }

    public static boolean dateStrictlyIncludedInRange(Date date, Date date0, Date date1) {
        if (date0 == null || date1 == null || date == null) {
            throw new IllegalArgumentException();
        }
        // Same check with both bounds excluded, so a date equal to either bound gives false.
        return DateHelper.isGreaterThan(date, date0) && DateHelper.isGreaterThan(date1, date);
    }

    public static Long getSeconds(Date date) {
        // Integer division truncates toward zero: 1999 ms gives 1 and -1500 ms gives -1.
        return  date.getTime()/1000;
    }

    /**
     * Returns the app event zone's offset minus the device zone's offset at the given instant, in
     * milliseconds, with daylight saving included. With the device at UTC+1 and the event at UTC+3
     * this gives 7200000; with no event timezone it gives 0.
     */
    public static long getOffsetBetweenAppAndMobile(Date date) {
        if (gregorianCalendar == null) {
            gregorianCalendar = new GregorianCalendar();
            defaultTimezone = gregorianCalendar.getTimeZone();
        }
        gregorianCalendar.setTimeZone(defaultTimezone);
        gregorianCalendar.setTime(date);
        int mobileTimezoneRawOffset = gregorianCalendar.getTimeZone().getOffset(date.getTime());

        String appTimezone = ValrerenContext.getInstance().getCurrentAppEvent().timezone;
        if (appTimezone != null) {
            // TimeZone.getTimeZone falls back to GMT for an unknown ID, so an unrecognized event
            // zone is measured as offset 0.
            gregorianCalendar.setTimeZone(TimeZone.getTimeZone(appTimezone));
        }
        int appTimezoneRawOffset = gregorianCalendar.getTimeZone().getOffset(date.getTime());
        long millis = appTimezoneRawOffset - mobileTimezoneRawOffset;
        return millis;
    }

    /**
     * Milliseconds elapsed from the given epoch timestamp until now; negative for a future
     * timestamp.
     */
    public static long timeStampDiference(long date) {
        Date actualDate = new Date();
        return actualDate.getTime() - date;
    }

    @Deprecated
    public static String formatDate(Context context, Date date, String pattern, boolean getAppEventTimezone) {
        SimpleDateFormat simpleDateFormat;
        if (pattern.equals(DATE_FORMAT_HOUR)) {
            // On 12-hour devices the "kk" pattern is swapped for the equivalent "hh ... a" pattern;
            // on 24-hour devices it is shown with "HH", so midnight reads 00 rather than 24.
            if (!(android.text.format.DateFormat.is24HourFormat(context))) {
                simpleDateFormat = new SimpleDateFormat("hh:mm a");
            } else {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            }
        } else if (pattern.equals(DATE_FORMAT_DAY_AND_HOUR)) {
            if (!(android.text.format.DateFormat.is24HourFormat(context))) {
                simpleDateFormat = new SimpleDateFormat("MMMM dd, y hh:mm a");
            } else {
                simpleDateFormat = new SimpleDateFormat("MMMM dd, y HH:mm");
            }
        } else {
            simpleDateFormat = new SimpleDateFormat(pattern);
        }

        // Only when the flag is set and both the current event and its timezone exist is the
        // output rendered in the event zone; otherwise the device default zone applies.
        if(getAppEventTimezone){
            AppEvent appEvent = ValrerenContext.getInstance().getCurrentAppEvent();
            if (appEvent != null) {
                String timezone = appEvent.timezone;
                if (timezone != null) {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
                }
            }
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Formats epoch milliseconds with the given pattern in the device's default timezone and
     * locale.
     */
    public static String formatDate(Long time, String pattern) {
        Date date = new Date();
        date.setTime(time);
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Same 12/24-hour substitution as formatDate, but the zone is an explicit ID; null keeps the
     * device zone.
     */
    public static String formatDate2(Context context, Date date, String pattern, String timezone) {
        SimpleDateFormat simpleDateFormat;
        if (pattern.equals(DATE_FORMAT_HOUR)) {
            if (!(android.text.format.DateFormat.is24HourFormat(context))) {
                simpleDateFormat = new SimpleDateFormat("hh:mm a");
            } else {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            }
        } else if (pattern.equals(DATE_FORMAT_DAY_AND_HOUR)) {
            if (!(android.text.format.DateFormat.is24HourFormat(context))) {
                simpleDateFormat = new SimpleDateFormat("MMMM dd, y hh:mm a");
            } else {
                simpleDateFormat = new SimpleDateFormat("MMMM dd, y HH:mm");
            }
        } else {
            simpleDateFormat = new SimpleDateFormat(pattern);
        }

        if (timezone != null) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return simpleDateFormat.format(date);
    }

    /**
     * DateUtils renders in the device zone, so the instant is shifted by the event offset minus
     * the device offset to make the printed wall-clock time the event's. Example: device UTC+1,
     * event UTC+3, an instant shown as 12:00 on the device is shifted by +2 h and printed as
     * 14:00.
     */
    public static String formatDate2(Context context, Date date, int format, boolean getAppEventTimezone){
        Long seconds = date.getTime();
        if(getAppEventTimezone){
            AppEvent appEvent = ValrerenContext.getInstance().getCurrentAppEvent();
            if (appEvent != null) {
                String timezone = appEvent.timezone;
                if (timezone != null) {
                    TimeZone tzMobile = TimeZone.getDefault();
                    TimeZone tzEvent = TimeZone.getTimeZone(timezone);
                    // Despite the name, the variable holds milliseconds, matching getOffset's
                    // unit.
                    seconds -= tzMobile.getOffset(date.getTime());
                    seconds += tzEvent.getOffset(date.getTime());
                }
            }
        }

        return DateUtils.formatDateTime(context, seconds, format);
    }

    /**
     * Applies the same event-zone shift as the overload above, then formats the shifted instant
     * with SimpleDateFormat in the device zone.
     */
    public static String formatDate2(Date date, String pattern, boolean getAppEventTimezone){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Long seconds = date.getTime();
        if(getAppEventTimezone){
            AppEvent appEvent = ValrerenContext.getInstance().getCurrentAppEvent();
            if (appEvent != null) {
                String timezone = appEvent.timezone;
                if (timezone != null) {
                    TimeZone tzMobile = TimeZone.getDefault();
                    TimeZone tzEvent = TimeZone.getTimeZone(timezone);
                    seconds -= tzMobile.getOffset(date.getTime());
                    seconds += tzEvent.getOffset(date.getTime());
                }
            }
        }
        Date d = new Date(seconds);
        return simpleDateFormat.format(d);
    }

    /**
     * Counts the full years between a birthday given in epoch milliseconds and today, both read in
     * the default timezone.
     */
    public static Integer getAge(Long birhtday){
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(birhtday);
        calendar.setTime(date);

        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH);
        int birthDay = calendar.get(Calendar.DAY_OF_MONTH);

        GregorianCalendar today = new GregorianCalendar();
        int thisYear = today.get(Calendar.YEAR);
        int thisMonth = today.get(Calendar.MONTH);
        int thisDay = today.get(Calendar.DAY_OF_MONTH);

        // Today's calendar is reused: its year, month and day are overwritten with the birth
        // values, so the following get() calls read the birth date back.
        today.set(birthYear, birthMonth, birthDay);
        int age = thisYear - today.get(Calendar.YEAR);

        // Subtracts one year if this year's birthday has not arrived yet. Example: birth month 5,
        // day 10, and today month 5, day 9 gives one year less than the year difference.
        if (thisMonth < today.get(Calendar.MONTH) || (thisMonth == today.get(Calendar.MONTH) && thisDay < today.get(Calendar.DAY_OF_MONTH))) {
            --age;
        }
        // A birthday in the future yields a negative age and is rejected.
        if (age < 0) {
            throw new IllegalArgumentException("Age < 0");
        }
        return age;

    }

    public static String dateStringForShowImages(Context context, Date dt){
        // Long date style in the default locale, followed by ", " and the hour from formatDate in
        // the device timezone.
        String dayAndDate = DateFormat.getDateInstance(DateFormat.LONG).format(dt);
        String hour = formatDate(context, dt, DATE_FORMAT_HOUR, false);
        return dayAndDate.concat(", ").concat(hour);
    }

}

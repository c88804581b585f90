/*
 * Wraps the API answer on whether a meeting can be booked: a possibility flag, an error code and
 * the candidate time slots. getAvailableSlots sorts the slot list in place by start time on every
 * call and returns that same list, so callers receive the slots in chronological order.
 */
package com.valreren.app.next.api.entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MeetingForeplay {

    private Foreplay foreplay;

    public Foreplay getForeplay() {
        return foreplay;
    }

    public static class Foreplay {
        private boolean is_meeting_possible;
        private String error_code;
        private ArrayList<MeetingInterval> available_slots;

        /**
         * Both start strings are parsed with a fixed ISO-like pattern and no time zone suffix; if
         * either fails to parse, the stack trace is printed and 0 is returned, so the pair counts
         * as equal.
         */
        private static int compareByStart(MeetingInterval a, MeetingInterval b) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            try {
                return sdf.parse(a.getStart()).compareTo(sdf.parse(b.getStart()));
            } catch (ParseException exception) {
                exception.printStackTrace();
            }
            return 0;
        }

        public ArrayList<MeetingInterval> getAvailableSlots() {
            // The sort mutates the stored list, so repeated calls reorder the same instance rather
            // than a copy.
            Collections.sort(available_slots, Foreplay::compareByStart);
            return available_slots;
        }

        public String getErrorCode() {
            return error_code;
        }

        public boolean isMeetingPossible() {
            return is_meeting_possible;
        }
    }

}

package com.valreren.app.adapter.header;

import com.valreren.app.data.DatableComparator;

import java.util.Date;

/**
 * The row that opens a day of the agenda; its date is the start of that day, so it sorts before
 * the day's sessions and falls inside the day when the list is narrowed to one day.
 */
public class AgendaDayHeader implements DatableComparator {

    private final Date day;

    public AgendaDayHeader(Date day) {
        this.day = day;
    }

    @Override
    public Date getDateToCompare() {
        return day;
    }
}

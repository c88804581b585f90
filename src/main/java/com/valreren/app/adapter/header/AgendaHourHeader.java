package com.valreren.app.adapter.header;

import com.valreren.app.data.DatableComparator;

import java.util.Date;

/**
 * The row over the agenda sessions that start at the same time; its date is that start time.
 */
public class AgendaHourHeader implements DatableComparator {

    private final Date start;

    public AgendaHourHeader(Date start) {
        this.start = start;
    }

    @Override
    public Date getDateToCompare() {
        return start;
    }
}

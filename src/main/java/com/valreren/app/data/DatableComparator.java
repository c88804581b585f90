package com.valreren.app.data;

import java.util.Date;

/**
 * A list row that sorts and groups by a date (agenda items and their day and hour headers).
 */
public interface DatableComparator {
    Date getDateToCompare();
}

package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A condition the repositories add to a list query. Event-scoped queries call applyFilter(Where)
 * after their event condition; the whole-table and attendee queries call the QueryBuilder form.
 */
public abstract class Filter {

    public abstract void applyFilter(Where where) throws SQLException;

    /**
     * The filters add the same condition whichever query asks.
     */
    public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
        applyFilter(where);
    }

    /**
     * The text, id or tag the filter holds, or null.
     */
    public String getValue() {
        return null;
    }
}

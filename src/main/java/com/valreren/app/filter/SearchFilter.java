package com.valreren.app.filter;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Keeps the rows whose _search column contains the text (SQLite LIKE, so ASCII case is ignored).
 */
public class SearchFilter extends Filter {

    public static final String KEY_SEARCH = "_search";

    private String text;

    public SearchFilter(String text) {
        this.text = text;
    }

    @Override
    public void applyFilter(Where where) throws SQLException {
        // An empty search keeps every row, also in tables without a _search column (attendees in favourites).
        if (text == null || text.isEmpty()) return;
        where.and().like(KEY_SEARCH, "%" + text + "%");
    }

    @Override
    public String getValue() {
        return text;
    }
}

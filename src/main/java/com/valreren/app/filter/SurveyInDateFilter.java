package com.valreren.app.filter;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

/**
 * Keeps the surveys open now: started (dateFrom) and not yet ended (dateTo), bounds included.
 */
public class SurveyInDateFilter extends Filter {

    @Override
    public void applyFilter(Where where) throws SQLException {
        Date now = new Date();
        where.and().le("dateFrom", now).and().ge("dateTo", now);
    }
}

package com.valreren.app.filter;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Keeps the agenda items that take questions to their speakers.
 */
public class QuestionsToSpeakerFilter extends Filter {

    @Override
    public void applyFilter(Where where) throws SQLException {
        where.and().eq("hasQuestions", true);
    }
}

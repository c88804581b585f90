package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's answers to one survey, kept as JSON (question id to value) until they are sent.
 */
@DatabaseTable
public class SurveyAnswer {
    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;

    @DatabaseField
    public String surveyId;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String surveyValues;

    @DatabaseField
    public Boolean sent;
}

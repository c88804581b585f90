/*
 * Finds the surveys of an event that are attached to an agenda item, after the base filter step
 * keeps only those that pass SurveyInDateFilter.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.SurveyInDateFilter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Survey;

import java.util.ArrayList;
import java.util.HashMap;

public class SurveyRepository extends BaseRepository {

    public SurveyRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Survey.class);
    }

    @Override
    public Survey findOneById(String id) {
        return (Survey) super.findOneById(id);
    }

    /**
     * The filtered list must be an ArrayList for the cast. Each survey that passes the inAgenda
     * test is copied, in order, into a new list, which is empty when none match.
     */
    public ArrayList<Survey> findByAgendaItemId(String appEventId, String agendaItemId) {
        HashMap<String, SurveyInDateFilter> filters = new HashMap<String, SurveyInDateFilter>();
        filters.put("in_date", new SurveyInDateFilter());

        ArrayList<Survey> surveys = (ArrayList<Survey>) getAllByFilter(appEventId, filters);

        ArrayList<Survey> result = new ArrayList<Survey>();

        for (Survey survey : surveys) {
            if (survey.inAgenda(agendaItemId)) {
                result.add(survey);
            }
        }

        return result;
    }
    
}

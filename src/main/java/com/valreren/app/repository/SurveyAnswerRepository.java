/*
 * Looks up the stored answer for a survey by its surveyId column.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.SurveyAnswer;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SurveyAnswerRepository extends BaseRepository {

    public SurveyAnswerRepository(DatabaseHelper dbHelper) {
        super(dbHelper, SurveyAnswer.class);
    }

    /**
     * Returns the first answer row for the survey, or null when none exists or the query fails. No
     * order is set, so if several rows share a surveyId, the one returned is not fixed.
     */
    public SurveyAnswer findOneBySurveyId(String surveyId) {
        try {
            QueryBuilder<SurveyAnswer, String> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<SurveyAnswer, String> where = queryBuilder.where();
            where.eq("surveyId", surveyId);

            queryBuilder.setWhere(where);
            queryBuilder.limit(1L);

            List<SurveyAnswer> lista = dao.query(queryBuilder.prepare());

            if (lista.size() > 0) {
                return lista.get(0);
            }

            return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

}

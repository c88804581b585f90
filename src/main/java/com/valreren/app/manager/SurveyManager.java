/*
 * Keeps the answers of the survey being filled in, in one static map shared by every
 * SurveyManager, and moves them to and from stored SurveyAnswer records. initResponses loads a
 * stored answer's JSON into the map. The form reads and edits the map through getResponse,
 * putResponse and removeResponse, and validateSurvey or validateSurvey2 check each question
 * against it. saveSurvey then writes the whole map back as a new unsent answer. getNbSurveyNotSent
 * and surveyHasSent look only at stored answers, not at the map.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SurveyInDateFilter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
import com.valreren.app.repository.SurveyRepository;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SurveyManager extends BaseManager {

    /**
     * Static, so one map serves all instances and all surveys; it holds answers keyed by question
     * id, and no method in this class clears it.
     */
    static HashMap<String, Object> responses = new HashMap<String, Object>();
    SurveyRepository surveyRepository = valrerenContext.getDatabaseManager().getSurveyRepository();

    public SurveyManager(Context context) {
        super(context);
    }

    public int getNbSurveyNotSent(AppEvent appEvent) {
        HashMap<String, Filter> filters = new HashMap<String, Filter>();
        filters.put("in_date", new SurveyInDateFilter());
        // The double cast through a raw List turns the repository result into List<Survey>; only
        // surveys of this event that pass the in_date filter are counted.
        List<Survey> surveys = (List<Survey>) (List) surveyRepository.getAllByFilter(appEvent.id, filters);

        int result = 0;
        for (int i = 0; i < surveys.size(); i++) {
            Survey survey = surveys.get(i);
            // A survey counts as not sent when it has no stored answer or its answer's sent flag
            // is false.
            if (!this.surveyHasSent(survey)) {
                result++;
            }
        }

        return result;
    }

    /**
     * Needs a stored answer for the survey. Gson reads into a raw HashMap, so numbers arrive as
     * Double and JSON objects as LinkedTreeMap, and each is converted back to the type the form
     * uses. Entries are merged into the shared map without clearing it, and values of any other
     * JSON type (booleans, arrays, null) are skipped.
     */
    public void initResponses(Survey survey) {
        Gson gson = new Gson();
        SurveyAnswer surveyAnswer = valrerenContext.getDatabaseManager().getSurveyAnswerRepository().findOneBySurveyId(survey.id);
        HashMap<String, Object> list = gson.fromJson(surveyAnswer.surveyValues, responses.getClass());

        Set set = list.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            String key = (String) me.getKey();
            Object object = me.getValue();

            // Numbers
            if (object instanceof Double) {
                // Truncates to int, e.g. 4.0 becomes 4 and 2.7 would become 2.
                responses.put(key, ((Double) object).intValue());
            }

            // Checkbox
            if (object instanceof LinkedTreeMap) {
                HashMap<String, Boolean> listAux = new HashMap<String, Boolean>();
                Set setAux = ((LinkedTreeMap) object).entrySet();
                Iterator itAux = setAux.iterator();

                while (itAux.hasNext()) {
                    Map.Entry meAux = (Map.Entry) itAux.next();
                    // Each inner value must be a JSON boolean, otherwise the cast throws
                    // ClassCastException.
                    listAux.put((String) meAux.getKey(), (Boolean) meAux.getValue());
                }
                responses.put(key, listAux);
            }

            // Strings
            if (object instanceof String) {
                responses.put(key, object);
            }

        }
    }

    /**
     * Serializes the entire shared map, whatever keys it holds at that moment, and files it under
     * the current app event rather than an event taken from the survey; sent starts false, so
     * getNbSurveyNotSent counts this survey until the flag changes.
     */
    public void saveSurvey(Survey survey) {
        Gson gson = new Gson();
        SurveyAnswer surveyAnswer = new SurveyAnswer();
        surveyAnswer.appEventId = valrerenContext.getCurrentAppEvent().id;
        surveyAnswer.surveyId = survey.id;
        surveyAnswer.surveyValues = gson.toJson(this.responses);
        surveyAnswer.sent = false;

        valrerenContext.getDatabaseManager().getSurveyAnswerRepository().create(surveyAnswer);
    }

    public boolean surveyHasSent(Survey survey) {
        SurveyAnswer surveyAnswer = this.getSurveyAnswer(survey);
        return surveyAnswer != null && surveyAnswer.sent;
    }

    /**
     * Returns the first error in question order, or null when every question passes; the loop
     * index is passed to validate as the question's position.
     */
    public Survey.Error validateSurvey(Survey survey) {

        ArrayList<Survey.Question> questions = survey.getQuestionsList();
        for (int i = 0; i < questions.size(); i++) {

            Survey.Question question = questions.get(i);

            // Reads through the context's SurveyManager, which sees the same static map as this
            // instance.
            Survey.Error error = questions.get(i).validate(valrerenContext.getSurveyManager().getResponse(question.getId()), i);
            if (error != null) {
                return error;
            }

        }
        return null;
    }

    /**
     * Unlike validateSurvey, this checks every question and collects the errors by question id. An
     * empty map means the survey is valid, and if two questions share an id the later error
     * replaces the earlier one.
     */
    public HashMap<String, Survey.Error> validateSurvey2(Survey survey) {

        ArrayList<Survey.Question> questions = survey.getQuestionsList();
        HashMap<String, Survey.Error> errors = new HashMap<String, Survey.Error>();

        for (int i = 0; i < questions.size(); i++) {

            Survey.Question question = questions.get(i);

            Survey.Error error = questions.get(i).validate(valrerenContext.getSurveyManager().getResponse(question.getId()), i);
            if (error != null) {
                errors.put(question.getId(), error);
            }

        }
        return errors;
    }

    public Object getResponse(String key) {
        return SurveyManager.responses.get(key);
    }

    public SurveyAnswer getSurveyAnswer(Survey survey) {
        SurveyAnswer surveyAnswer = valrerenContext.getDatabaseManager().getSurveyAnswerRepository().findOneBySurveyId(survey.id);
        return surveyAnswer;
    }

    public void putResponse(String key, Object object) {
        SurveyManager.responses.put(key, object);
    }

    public void removeResponse(String key) {
        SurveyManager.responses.remove(key);
    }
}

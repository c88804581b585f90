package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SurveySyncEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Replaces the stored surveys of an event with the server's list.
 */
public class ApiSurveySyncTask extends ApiTask {

    AppEvent appEvent;

    public ApiSurveySyncTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_SYNC_SURVEY;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        String response = token.postResource(oauth, token, String.format("/api/survey/%s/list", appEvent.id), valrerenContext.getBasicData(appEvent));
        SurveyList surveyList = new Gson().fromJson(response, SurveyList.class);

        BaseRepository surveyRepository = valrerenContext.getDatabaseManager().getSurveyRepository();
        surveyRepository.beginTransaction();
        try {
            surveyRepository.deleteByAppEvent(appEvent);
            for (com.valreren.app.parser.gson.data.Survey parsed : surveyList.content) {
                Survey survey = new Survey();
                survey.parseFromParse(parsed, appEvent.id);
                surveyRepository.create(survey);
            }
            surveyRepository.setTransactionSuccessful();
        } finally {
            surveyRepository.endTransaction();
        }
        return new SurveySyncEvent();
    }

    /**
     * Gson binding of the survey list (content is an array of surveys).
     */
    static class SurveyList {
        ArrayList<com.valreren.app.parser.gson.data.Survey> content;
    }
}

/*
 * Submits the locally stored answer for a survey. doAction looks up the answer, parses its stored
 * JSON values and turns each question's value into form fields under survey[values][questionId].
 * These are posted with the survey id to /api/survey/fill. When the reply status code is 200 the
 * answer is marked sent and updated in the repository. With no stored answer nothing is posted,
 * and the result is always null.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.parser.SendSurveyParser;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSendSurveyTask extends ApiTask {

    Survey survey;

    public ApiSendSurveyTask(ApiTaskListener listener, Survey survey) {
        super(listener);
        this.survey = survey;
    }


    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_SEND_SURVEY;
    }

    @Override
    protected Object doAction() {
        OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
        Token accessToken = apiClient.getGlobalAccessToken();


        SurveyAnswer surveyAnswer = valrerenContext.getSurveyManager().getSurveyAnswer(survey);

        if (surveyAnswer != null) {
            List<NameValuePair> basicParams1 = valrerenContext.getBasicData(null);
            basicParams1.add(new BasicNameValuePair("survey[id]", survey.id));

            // Stays null when the stored values are not valid JSON; the loop is then skipped and
            // only survey[id] and the basic data are posted.
            JSONObject surveyValues = null;

            try {
                surveyValues = new JSONObject(surveyAnswer.surveyValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (surveyValues != null) {
                for (Survey.Question question : survey.getQuestionsList()) {
                    try {
                        // type 2: multiple choice, each checked key is sent separately
                        if (question.getType() == 2) {
                            // Every key of the question's object is sent, whatever its value; for
                            // example {"q1": {"a": true, "c": true}} gives survey[values][q1][] =
                            // a and survey[values][q1][] = c.
                            JSONObject multipleValues = surveyValues.getJSONObject(question.getId());
                            Iterator<String> keys = multipleValues.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                basicParams1.add(new BasicNameValuePair(String.format("survey[values][%s][]", question.getId()), key));
                            }
                        } else {
                            // Any other type sends one value in text form, for example 4 becomes
                            // "4".
                            basicParams1.add(new BasicNameValuePair(String.format("survey[values][%s]", question.getId()), String.valueOf(surveyValues.get(question.getId()))));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            String strres = accessToken.postResource(apiClient, accessToken, "/api/survey/fill", basicParams1);
            BaseParser baseParser = new SendSurveyParser(strres);
            baseParser.parser();

            // Any other status leaves sent false, so the answer can be sent again later.
            if (baseParser.status.code == 200) {
                surveyAnswer.sent = true;
                valrerenContext.getDatabaseManager().getSurveyAnswerRepository().update(surveyAnswer);
            }
        }


        return null;
    }
}

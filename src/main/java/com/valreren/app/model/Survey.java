/*
 * Holds one survey as an ORMLite row, filled either from a gson data object or from a
 * LinkedTreeMap, with the agenda and the questions kept as raw JSON text. getQuestionsList parses
 * that text on each call into instances of the inner Question subclasses, choosing the subclass by
 * the numeric "type" of each entry. Each question reads its shared fields and then its own fields,
 * and validate takes a widget answer and returns an Error or null. The inner classes are
 * non-static, so questions are created only through a Survey instance, and they use a Context to
 * look up error message strings.
 */
package com.valreren.app.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Survey implements IdInterface, SearchableInterface {
    public static final String KEY_NAME = "name";
    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String end_message;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    @DatabaseField
    public String agenda;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String questions;
    @DatabaseField
    public String _search;
    ArrayList<Question> questionsList;

    /**
     * Fills the row from the gson data object. The date_from and date_to values are in seconds and
     * are scaled to milliseconds, so 90 becomes 90000 ms; the 1000L literal makes the product a
     * long. The agenda is kept only when it is a JSON object and becomes null otherwise. The
     * questions are stored as JSON text for later parsing.
     */
    public void parseFromParse(com.valreren.app.parser.gson.data.Survey survey, String eventId) {
        this.id = survey.id;
        this.name = survey.name;
        this.description = survey.description;
        this.end_message = survey.end_message;
        this.dateFrom = new Date(survey.date_from*1000L);
        this.dateTo = new Date(survey.date_to*1000L);
        this.agenda = (survey.agenda instanceof JsonObject)?survey.agenda.toString():null;
        this.position = survey.position;
        this.questions = survey.questions.toString();
        this.appEventId = eventId;
    }

    /**
     * Parses the agenda JSON into a map and reads its "id" key. If agenda is null, Gson returns
     * null and so does this method.
     */
    public String getAgendaId() {
        Gson gson = new Gson();
        java.util.Map<String, String> map = gson.fromJson(agenda, java.util.Map.class);
        if(map == null)
            return null;

        return map.get("id");
    }

    /**
     * Fills the same fields from a generic parsed map; appEvent must not be null because its id is
     * read.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(map, "id");
        this.name = (String) BaseParser.getValue(map, "name");
        this.description = (String) BaseParser.getValue(map, "description");
        this.end_message = (String) BaseParser.getValue(map, "end_message");
        this.dateFrom = BaseParser.getDateValue(map, "date_from");
        this.dateTo = BaseParser.getDateValue(map, "date_to");
        this.agenda = (String) BaseParser.getValueJson(map, "agenda");
        this.position = BaseParser.getIntValue(map, "position");
        this.questions = (String) BaseParser.getValueJson(map, "questions");

        this.appEventId = appEvent.id;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Parses the stored questions JSON again on every call and replaces the cached list, so
     * changes made to questions returned earlier are not kept. If the JSON is malformed, the list
     * holds only the entries parsed before the error.
     */
    public ArrayList<Question> getQuestionsList() {
        questionsList = populate(ValrerenContext.getInstance().getContext(), this.questions);
        return questionsList;
    }

    /**
     * Returns false when there is no agenda, because the id is then compared with null; id itself
     * must not be null.
     */
    public boolean inAgenda(String id) {
        String agendaId = this.getAgendaId();
        return id.equals(agendaId);
    }

    /**
     * Base type for a parsed question. populate reads the common keys and then calls the subclass
     * hook, and validate returns null when the answer is acceptable.
     */
    public abstract class Question {
        /**
         * These values match the cases of the type switch in the private populate method.
         */
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;

        String id;
        int position;
        boolean required;
        String title;
        int type;
        /**
         * Used only to load localized error strings in validate.
         */
        Context context;

        protected Question(Context context) {
            this.context = context;
        }

        /**
         * The common keys are read first and customPopulate runs last. If a required key is
         * missing, a JSONException is thrown, and the outer parser stops at that question.
         */
        public void populate(JSONObject json) throws JSONException {
            this.id = json.getString("id");
            this.type = json.getInt("type");
            this.title = json.getString("title");
            this.position = json.getInt("position");
            this.required = json.getBoolean("required");
            customPopulate(json);
        }

        protected abstract void customPopulate(JSONObject json) throws JSONException;

        public String getId() {
            return id;
        }

        public abstract Object getRealValue(Object value);

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public abstract Object getWidgetValue(Object value);

        public boolean isRequired() {
            return required;
        }

        /**
         * position is zero-based; the messages show position + 1, so the first question is shown
         * as 1.
         */
        public abstract Error validate(Object value, Integer position);
    }

    /**
     * question_id holds the zero-based position passed to validate, not the question's string id.
     */
    public class Error {
        public String title;
        public String message;
        public Integer question_id;

        public Error(String title, String message, Integer question_id) {
            this.title  = title;
            this.question_id = question_id;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A scale question over the whole numbers from rangeFrom to rangeTo. The widget uses a 1-based
     * index in which 0 means no answer.
     */
    public class QuestionType1 extends Question {
        int rangeFrom;
        int rangeTo;
        boolean show_stars;

        protected QuestionType1(Context context) {
            super(context);
        }

        @Override
        protected void customPopulate(JSONObject json) throws JSONException {
            this.rangeFrom  = json.getInt("range_from");
            this.rangeTo    = json.getInt("range_to");
            // show_stars is optional; if the key is missing or null, it is false.
            this.show_stars = (!json.isNull("show_stars")) ? json.getBoolean("show_stars") : false;
        }

        /**
         * Turns a widget index into a scale value. With rangeFrom 0, index 3 gives 3 + 0 - 1 = 2,
         * and index 0 gives null.
         */
        public Integer getRealValue(Integer value) {
            if(value == 0) {
                return null;
            }
            else {
                return value + this.rangeFrom - 1;
            }
        }

        /**
         * The list includes both ends, so a range of 1 to 5 gives "1" to "5". It is empty when
         * rangeFrom is greater than rangeTo.
         */
        public ArrayList<String> getValues() {
            ArrayList<String> values = new ArrayList<>();
            for (int i = rangeFrom; i <= rangeTo; ++i)
                values.add(String.valueOf(i));

            return values;
        }

        /**
         * This is the inverse of getRealValue(Integer). With rangeFrom 0, the value 2 gives 2 - 0
         * + 1 = 3.
         */
        public Integer getWidgetValue(Integer value) {
            return value - this.rangeFrom + 1;
        }

        /**
         * These Object overloads return null. The Integer overloads above are picked only when the
         * argument's static type is Integer.
         */
        @Override
        public Object getRealValue(Object value) {
            return null;
        }

        @Override
        public Object getWidgetValue(Object value) {
            return null;
        }

        public int rangeTo() {
            return this.rangeTo;
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public Error validate(Object value, Integer position) {
            // value must be an Integer or null. Both null and 0 count as unanswered, so a required
            // question answered with 0 fails with its position shown as position + 1.
            Integer realValue   = (Integer) value;
            Integer valid = (realValue != null && realValue != 0) ? 1 : 0;
            if (this.required && valid == 0) {
                return new Error(this.title, String.format(this.context.getString(R.string.survey_invalid_question), position+1), position);
            }
            return null;
        }

        public boolean showStars() {
            return show_stars;
        }
    }

    /**
     * A choice question. The answer passed to validate maps each choice id to whether it is
     * checked.
     */
    public class QuestionType2 extends Question {
        Boolean allowMultiplesValues;
        ArrayList<Value> values;

        protected QuestionType2(Context context) {
            super(context);
        }

        @Override
        protected void customPopulate(JSONObject json) throws JSONException {
            this.allowMultiplesValues   = json.getBoolean("allows_multiple_values");
            // The "values" entry is read as text and parsed into an array, and each element must
            // have an "id" and a "title".
            JSONArray values            = new JSONArray(json.getString("values"));
            this.values = new ArrayList<>();
            for (int i = 0; i < values.length(); i++) {
                Value value = new Value();
                value.id = values.getJSONObject(i).getString("id");
                value.title = values.getJSONObject(i).getString("title");

                this.values.add(value);
            }
        }

        public Boolean getAllowMultiplesValues() {
            return allowMultiplesValues;
        }

        @Override
        public Object getRealValue(Object value) {
            return null;
        }

        public ArrayList<Value> getValues() {
            return values;
        }

        @Override
        public Object getWidgetValue(Object value) {
            return null;
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public Error validate(Object value, Integer position) {
            // A question that is not required always passes. A required one fails with the
            // numbered message when the map is null, or with the generic message when no entry is
            // true. For example, {a: false, b: true} counts one check and passes.
            HashMap<String, Boolean> realValue = (HashMap<String, Boolean>) value;
            Integer numberOfChecks = 0;
            if(this.required) {
                if(realValue == null)
                    return new Error(this.title, String.format(this.context.getString(R.string.survey_invalid_question), position + 1), position);
                else {
                    for (java.util.Map.Entry<String, Boolean> entry : realValue.entrySet()) {
                        String key = entry.getKey();
                        Boolean checked = (Boolean) entry.getValue();
                        if (checked)
                            ++numberOfChecks;
                    }
                    if (numberOfChecks == 0) {
                        return new Error(this.title, this.context.getString(R.string.survey_invalid) , position);
                    }
                }
            }
            return null;
        }

        /**
         * One selectable choice, with its id and the title shown to the user.
         */
        public class Value {
            public String id;

            public String title;
        }
    }

    /**
     * A free-text question with a maximum answer length.
     */
    public class QuestionType3 extends Question {
        Integer maxLength;

        protected QuestionType3(Context context) {
            super(context);
        }

        @Override
        protected void customPopulate(JSONObject json) throws JSONException {
            this.maxLength = json.getInt("max_length");
        }

        public Integer getMaxLength() {
            return this.maxLength;
        }

        @Override
        public Object getRealValue(Object value) {
            return null;
        }

        @Override
        public Object getWidgetValue(Object value) {
            return null;
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public Error validate(Object value, Integer position) {
            // Only a required question fails on a null or empty answer. The length limit applies
            // whether or not the question is required, so with maxLength 10 an answer of 11
            // characters fails.
            String answer = (String) value;
            Integer answerLength = (answer != null) ? answer.length() : 0;
            if (this.required && (answer == null || answerLength == 0))
                return new Error(this.title, String.format(this.context.getString(R.string.survey_invalid_question), position + 1), position);
            else {
                if (answer != null && answerLength > this.maxLength) {
                    return new Error(this.title, context.getString(R.string.survey_invalid_question_max_length), position);
                }
            }
            return null;
        }
    }

    /**
     * Builds questions by type: 1, 2 and 3 map to the three subclasses, and any other type is
     * skipped. A JSONException is printed and ends the loop, and the questions parsed up to that
     * point are returned.
     */
    private ArrayList<Question> populate(Context context, String rawQuestions) {
        ArrayList<Question> questions = new ArrayList<>();
        try {
            Question currentQuestion = null;

            JSONArray questionsJSONArray = new JSONArray(rawQuestions);
            for (int i = 0; i < questionsJSONArray.length(); i++) {
                JSONObject questionJson = questionsJSONArray.getJSONObject(i);

                int q_type = questionJson.getInt("type");
                // Reset on each pass so that an unknown type is not added again as the previous
                // question.
                currentQuestion = null;
                switch (q_type) {
                    case 1:
                        currentQuestion = new QuestionType1(context);

                        break;
                    case 2:
                        currentQuestion = new QuestionType2(context);
                        break;
                    case 3:
                        currentQuestion = new QuestionType3(context);
                        break;
                }
                if(currentQuestion != null) {
                    currentQuestion.populate(questionJson);
                    questions.add(currentQuestion);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Builds the _search column from the name and the description, so it must run after both are
     * set for search to match them.
     */
    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name, this.description);
    }
}

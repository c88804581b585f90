/*
 * Shows one survey question per page, either as answer widgets that write into the survey manager
 * or, once the survey has been sent, as a read-only review. onCreateView reads the survey id and
 * question index from the arguments, asks the hosting SurveyDoActivity for the question and
 * dispatches on its type. Spinner and checkbox answers are stored as soon as they change.
 * Free-text answers are stored only when saveValues runs the callbacks that renderQuestion put in
 * the shared static saveActions map, and clearActions empties that map.
 */
package com.valreren.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.ui.widget.FontCheckBox;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScreenSlidePageFragment extends Fragment {
    public static final String QUESTION_ID = "question_id";
    public static final String OBJECT_ID = "object_id";

    /**
     * Shared by every instance and keyed by question id, with one save callback per rendered text
     * question; rendering the same question again replaces its earlier callback.
     */
    static HashMap<String, Runnable> saveActions = new HashMap<>();
    ViewGroup questionContainer;
    TextView questionTitle;

    Survey.Question question;
    protected Survey survey;

    protected String survey_id;
    protected Integer question_id;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    SurveyDoActivity activity;


    /**
     * Builds the answer widgets for q inside container and wires them to the survey manager. Types
     * other than 1, 2 and 3 add nothing.
     */
    private void renderQuestion(final Survey.Question q, ViewGroup container, LayoutInflater inflater) {
        Object response;

        switch (q.getType()) {
            case 1:
                final Survey.QuestionType1 questionType1 = (Survey.QuestionType1) q;
                Spinner widget = new Spinner(getActivity());
                ArrayList<String> values = questionType1.getValues();
                // Position 0 becomes a prompt row, so spinner positions are offset from the option
                // values; getRealValue and getWidgetValue convert between the two.
                values.add(0, getString(R.string.select_an_option));

                Drawable customSpinner = widget.getBackground();
                // Tints the spinner's own background with the theme UI color, then sets it back on
                // the spinner.
                Tools.applyColor(customSpinner, Color.parseColor(ColorFaker.get_theme_ui_color()));
                widget.setBackgroundDrawable(customSpinner);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, values);
                widget.setAdapter(adapter);
                container.addView(widget);

                response = valrerenContext.getSurveyManager().getResponse(q.getId());

                // Restores a stored answer before the listener is attached by mapping the stored
                // value back to a spinner position.
                if (response != null) {
                    widget.setSelection(((Survey.QuestionType1) q).getWidgetValue((Integer) response));
                }

                widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Choosing the prompt row clears the answer rather than storing it; e.g.
                        // position 2 stores getRealValue(2), position 0 removes the response.
                        if(position == 0){
                            valrerenContext.getSurveyManager().removeResponse(q.getId());
                        }else {
                            valrerenContext.getSurveyManager().putResponse(q.getId(), questionType1.getRealValue(position));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
                break;
            case 2:
                final View question_type_2 = inflater.inflate(R.layout.question_type_2, container, false);
                ArrayList<Survey.QuestionType2.Value> values2 = ((Survey.QuestionType2)q).getValues();
                final ViewGroup list = (ViewGroup) question_type_2.findViewById(R.id.values_container);

                response = valrerenContext.getSurveyManager().getResponse(q.getId());

                // Reuses the stored map, so checkbox changes edit the same map the survey manager
                // holds; with nothing stored yet, a new empty map is used.
                final HashMap<String, Boolean> responseType2 = response == null? new HashMap<String, Boolean>():(HashMap<String, Boolean>)response;


                for (Survey.QuestionType2.Value currentV:values2) {
                    FontCheckBox checkBox = new FontCheckBox(getActivity(), null);
                    checkBox.setText(currentV.title);
                    final String id = currentV.id;

                    // Boxes whose id is not in the map start unchecked.
                    if(responseType2.containsKey(id)) {
                        checkBox.setChecked(responseType2.get(id));
                    }
                    final HashMap<String, Boolean> responseType2Final = responseType2;
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            boolean createResponse = true;

                            // Example for a single-choice question: stored {a: true}, user checks
                            // b, the loop finds a, b is unchecked again and the map stays {a:
                            // true}.
                            if(b) {
                                // Single-choice questions reject a second checked value
                                if(!((Survey.QuestionType2) q).getAllowMultiplesValues()) {
                                    for( Map.Entry<String, Boolean> e : responseType2Final.entrySet()) {
                                        if(e.getValue()) {
                                            checkBox.setChecked(false);
                                            createResponse = false;
                                            break;
                                        }
                                    }
                                }
                            }

                            if(createResponse) {
                                // Only checked ids are kept, because unchecking removes the key
                                // instead of storing false, so any entry in the map is a current
                                // choice.
                                if (b) {
                                    responseType2Final.put(id, b);
                                } else {
                                    responseType2Final.remove(id);
                                }

                                // An empty map means no choice, so the response is removed instead
                                // of saved empty; e.g. unchecking the last box of {a: true} leaves
                                // {} and clears the answer.
                                if (responseType2Final.size() == 0) {
                                    valrerenContext.getSurveyManager().removeResponse(q.getId());
                                } else {
                                    valrerenContext.getSurveyManager().putResponse(q.getId(), responseType2Final);
                                }
                            }
                        }
                    });
                    list.addView(checkBox);
                }
                container.addView(question_type_2);
                break;
            case 3:
                View question_type_3 = inflater.inflate(R.layout.question_type_3, container, false);

                final EditText value     = (EditText)question_type_3.findViewById(R.id.value);

                response = valrerenContext.getSurveyManager().getResponse(q.getId());
                if(response != null) {
                    value.setText((String)response);
                }

                // Text is not saved while typing. This callback, run from saveValues, stores the
                // field's current text, or removes the response when it is empty, then hides the
                // keyboard and drops focus.
                saveActions.put(q.getId(), new Runnable() {
                    @Override
                    public void run() {
                        if(value.getText().toString().length() == 0){
                            valrerenContext.getSurveyManager().removeResponse(q.getId());
                        }else {
                            valrerenContext.getSurveyManager().putResponse(q.getId(), value.getText().toString());
                        }

                        Tools.closekeyboard(getActivity(), value);
                        value.clearFocus();
                    }
                });

                container.addView(question_type_3);
                break;
        }

    }

    /**
     * Read-only rendering used once the survey has been sent; it shows the stored answers and
     * writes nothing back.
     */
    private void renderQuestionReview(Survey.Question q, ViewGroup container, LayoutInflater inflater){
        Object response;

        switch (q.getType()) {
            case 1:
                // Shows the stored value itself, not the option label; with no answer the text is
                // empty.
                response = (Integer) valrerenContext.getSurveyManager().getResponse(q.getId());
                TextView resposneTextView = new TextView(getActivity());
                resposneTextView.setText(String.valueOf(response == null?"":response));
                container.addView(resposneTextView);
                break;
            case 2:
                response = valrerenContext.getSurveyManager().getResponse(q.getId());
                ArrayList<Survey.QuestionType2.Value> values2 = ((Survey.QuestionType2)q).getValues();

                final HashMap<String, Boolean> responses;

                if(response == null){
                    responses = new HashMap<>();
                }else{
                    responses = (HashMap<String, Boolean>) response;
                }

                for (Survey.QuestionType2.Value currentV:values2) {
                    final CheckBox checkBox = new CheckBox(getActivity(), null);
                    checkBox.setText(currentV.title);
                    final String id = currentV.id;

                    if(responses.containsKey(id)) {
                        checkBox.setChecked(responses.get(id));
                    }

                    // Undoes each toggle so the boxes keep showing the stored answers.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            checkBox.setChecked(!b);
                        }
                    });
                    container.addView(checkBox);
                }
                break;
            case 3:
                response = valrerenContext.getSurveyManager().getResponse(q.getId());
                TextView resposneTextView2 = new TextView(getActivity());
                resposneTextView2.setText((String)response);
                container.addView(resposneTextView2);
                break;
        }
    }
    /**
     * Saves all values from all current active fragments
     */
    public static void saveValues(){
        // Runs every registered save callback, writing each text field's content to the survey
        // manager.
        for (Map.Entry<String, Runnable> e : saveActions.entrySet()) {
            saveActions.get(e.getKey()).run();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so its fields survive with it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);
        survey_id = getArguments().getString(OBJECT_ID);
        // Read with getInt, which yields 0 when the argument is absent.
        question_id = getArguments().getInt(QUESTION_ID);

        survey = valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(survey_id);
        // The host must be a SurveyDoActivity, since it supplies the question for this index.
        activity = (SurveyDoActivity)getActivity();
        question = activity.getQuestion(question_id);

        questionTitle = (TextView) rootView.findViewById(R.id.question_title);
        Tools.populateFromHTML(questionTitle, question.getTitle());

        questionContainer = (ViewGroup) rootView.findViewById(R.id.question_container);
        if(surveyHasSent()){
            renderQuestionReview(question, questionContainer, inflater);
        }else{
            renderQuestion(question, questionContainer, inflater);
        }

        return rootView;
    }

    /**
     * Drops every save callback, so saveValues does nothing until new text questions are rendered.
     */
    public static void clearActions() {
        saveActions.clear();
    }

    private boolean surveyHasSent(){
        return valrerenContext.getSurveyManager().surveyHasSent(survey);
    }
}

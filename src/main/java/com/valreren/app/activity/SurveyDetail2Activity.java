/*
 * Shows one stored survey, looked up by the intent's id extra, as a column of question cards:
 * editable inputs while the survey is unsent, and a read-only record of the stored answers once
 * the survey manager reports it sent. Rating, spinner and option answers go straight into the
 * survey manager from widget listeners. Free-text answers wait in the static saveActions Runnables
 * until saveValues flushes them. The send button runs saveValues, then validateSurvey2, and either
 * re-renders with the returned error map or saves and sends the survey through apiTaskFragment.
 * processTaskFinish then clears errors and saveActions and renders again, and showError reads the
 * shared errors map to outline each card.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.ui.widget.FontCheckBox;
import com.valreren.app.utils.Tools;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on the base drawer activity for valrerenContext, apiTaskFragment,
 * existsConnectionOrAlertUser and the processTaskFinish callbacks, none of which are declared
 * here; the layout it shows comes from getContentViewLayout.
 */
public class SurveyDetail2Activity extends ValrerenDrawerActivity {

    private ViewGroup question_container;
    private TextView end_message;
    private LayoutInflater inflater;
    private View finish_survey_warning;
    private View description_container;
    /**
     * Intent extra key that onCreate reads to get the id of the survey to load.
     */
    private static final String ID = "id";
    private ScrollView scroll_container;
    private Survey survey;
    private ArrayList<Survey.Question> questions;
    /**
     * Maps question id to a validation error. Each send attempt replaces it with validateSurvey2's
     * result, answering a flagged question removes that question's entry, and showError reads it
     * to decide whether a card gets the red outline.
     */
    private HashMap<String, Survey.Error> errors = new HashMap<>();
    /**
     * Reassigned to a new map for every question in renderQuestions, so after a render it holds
     * only the last question's card.
     */
    private HashMap<String, View> questionHash;
    /**
     * Static, so entries are shared across instances; onDestroy removes this survey's entries. Each
     * entry captures an EditText from the rendering that created it. processTaskFinish clears it
     * after a send. Keyed by question id, so a re-render replaces the previous Runnable for the same
     * question rather than adding a second one.
     */
    static HashMap<String, Runnable> saveActions = new HashMap<>();

    @Override
    protected int getContentViewLayout() {
        // The layout must contain every id looked up in onCreate and renderQuestions, such as
        // question_container, send_button, end_message and scroll_container.
        return R.layout.activity_survey_detail_2;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    /**
     * Rebuilds every card from scratch: removeAllViews drops the old widgets, and each question's
     * stored answer is read back from the survey manager. Because of this, a re-render after
     * failed validation keeps what the user entered; text answers are kept because saveValues
     * stored them first. The end of the method sets up the send button in both branches.
     */
    private void renderQuestions() {
        question_container.removeAllViews();
        if (surveyHasSent()) {
            finish_survey_warning.setVisibility(View.VISIBLE);
            description_container.setVisibility(View.GONE);
            if (survey.end_message != null && survey.end_message.length() > 0)
                end_message.setVisibility(View.VISIBLE);
            // Runs before any getResponse call in this branch, so the lookups below are made after
            // the manager has prepared this survey's responses.
            valrerenContext.getSurveyManager().initResponses(survey);
            Object response;
            // read-only rendering of the already sent answers
            for (final Survey.Question question : questions) {
                final View question_container_child = inflater.inflate(R.layout.survey_question, null);
                questionHash = new HashMap<>();
                questionHash.put(question.getId(), question_container_child);
                TextView header = question_container_child.findViewById(R.id.question_title);
                header.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
                ViewGroup options_container = question_container_child.findViewById(R.id.options_container);
                // Required questions get a "* " prefix on their title; a null prefix leaves the
                // title unchanged.
                Tools.populateFromHTML(header, question.getTitle(), question.isRequired() ? "* " : null);
                question_container.addView(question_container_child);
                // Type 1 holds an Integer answer shown as stars or a value list, type 2 a map of
                // option id to Boolean, and type 3 a String; any other type leaves the card
                // showing only its title.
                switch (question.getType()) {
                    case 1:
                        response = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());
                        Survey.QuestionType1 questionType1 = (Survey.QuestionType1) question;
                        if (questionType1.showStars()) {
                            LinearLayout.LayoutParams ratingBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ratingBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                            RatingBar ratingBar = new RatingBar(this);
                            ratingBar.setLayoutParams(ratingBarLayoutParams);
                            options_container.addView(ratingBar);
                            ratingBar.setStepSize(1);
                            ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            ratingBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            // Star count and max both equal rangeTo, so a stored 3 with rangeTo 5
                            // fills three of five stars.
                            ratingBar.setNumStars(questionType1.rangeTo());
                            ratingBar.setMax(questionType1.rangeTo());
                            if (response != null)
                                ratingBar.setRating(((Integer) response).floatValue());
                            // Indicator mode ignores touches, so the stored rating cannot be
                            // changed here.
                            ratingBar.setIsIndicator(true);
                        } else {
                            TextView questionType2 = new TextView(this);
                            questionType2.setTextColor(Color.parseColor("#bdbdbd"));
                                // A null response becomes an empty string, not the text "null".
                                questionType2.setText(String.valueOf(response == null ? "" : response));
                            options_container.addView(questionType2);
                        }

                        break;
                    case 2:
                        response = (HashMap<String, Boolean>) valrerenContext.getSurveyManager().getResponse(question.getId());
                        Survey.QuestionType2 questionType2 = (Survey.QuestionType2) question;
                        ArrayList<Survey.QuestionType2.Value> values = questionType2.getValues();
                        // set response default
                        if (response == null) {
                            // An empty map lets the containsKey checks below run, leaving every
                            // option unchecked when nothing was stored.
                            response = new HashMap<String, Boolean>();
                        }
                        for (Survey.QuestionType2.Value value : values) {
                            CompoundButton checkBox;
                            // Multi-select questions show check boxes and single-select ones show
                            // radio buttons. These radio buttons sit directly in options_container
                            // without a RadioGroup, and all of them are disabled.
                            if (questionType2.getAllowMultiplesValues()) {
                                checkBox = new CheckBox(this, null);
                            } else {
                                checkBox = new RadioButton(this, null);
                            }
                            checkBox.setEnabled(false);
                            checkBox.setText(value.title);

                            final String optionId = value.id;

                            if (((HashMap<String, Boolean>) response).containsKey(optionId)) {
                                // get is unboxed here; the editable listeners below only ever
                                // write true entries, removing options that get unchecked.
                                checkBox.setChecked(((HashMap<String, Boolean>) response).get(optionId));
                            }

                            CompoundButton finalCheckBox = checkBox;
                            // revert any change so the answer stays read-only
                            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    finalCheckBox.setChecked(!isChecked);
                                }
                            });
                            options_container.addView(checkBox);
                        }
                        break;
                    case 3:
                        response = (String) valrerenContext.getSurveyManager().getResponse(question.getId());
                        TextView questionType3 = new TextView(this);
                        questionType3.setTextColor(Color.parseColor("#bdbdbd"));
                        questionType3.setText((String) response);
                        options_container.addView(questionType3);
                        break;
                }
            }
        } else {
            // The editable branch hides the sent warning and the end message and shows the
            // description.
            finish_survey_warning.setVisibility(View.GONE);
            description_container.setVisibility(View.VISIBLE);
            end_message.setVisibility(View.GONE);

            Object response;
            for (final Survey.Question question : questions) {
                final View question_container_child = inflater.inflate(R.layout.survey_question, null);
                questionHash = new HashMap<>();
                questionHash.put(question.getId(), question_container_child);
                TextView header = question_container_child.findViewById(R.id.question_title);
                header.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
                ViewGroup options_container = question_container_child.findViewById(R.id.options_container);
                Tools.populateFromHTML(header, question.getTitle(), question.isRequired() ? "* " : null);
                question_container.addView(question_container_child);
                // Runs before the answer widgets are added, so a card flagged by the last
                // validation appears already outlined.
                showError(question_container_child, question);
                switch (question.getType()) {
                    case 1:
                        response = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());
                        Survey.QuestionType1 questionType1 = (Survey.QuestionType1) question;
                        if (questionType1.showStars()) {
                            LinearLayout.LayoutParams ratingBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ratingBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                            RatingBar ratingBar = new RatingBar(this);
                            ratingBar.setLayoutParams(ratingBarLayoutParams);
                            options_container.addView(ratingBar);
                            ratingBar.setStepSize(1);
                            ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            ratingBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            ratingBar.setNumStars(questionType1.rangeTo());
                            ratingBar.setMax(questionType1.rangeTo());
                            // The rating is restored before the listener is attached, so restoring
                            // it does not write back to the manager.
                            if (response != null)
                                ratingBar.setRating(((Integer) response).floatValue());
                            // A rating that rounds to 0 removes the answer, so a required question
                            // fails validation again. Any other rating stores the rounded integer
                            // (4.0 stores 4) and clears this question's error.
                            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                                    int value = Math.round(rating);
                                    if (value == 0) {
                                        valrerenContext.getSurveyManager().removeResponse(question.getId());

                                    } else {
                                        valrerenContext.getSurveyManager().putResponse(question.getId(), value);
                                        if (errors.containsKey(question.getId())) {
                                            errors.remove(question.getId());
                                            showError(question_container_child, question);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Non-star type 1 questions become a spinner inside a card, on a strip
                            // in the theme colour.
                            CardView cardView = new CardView(this);
                            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            cardViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                            cardView.setLayoutParams(cardViewParams);
                            cardView.setCardElevation(Tools.dpToPx(this, 3));
                            cardView.setRadius(Tools.dpToPx(this, 5));
                            LinearLayout linearLayout = new LinearLayout(this);
                            linearLayout.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
                            Spinner spinner = new Spinner(this);
                            spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Inserting the placeholder at index 0 moves each real value one
                            // position later in the adapter. Stored answers and spinner positions
                            // are therefore translated with getWidgetValue and getRealValue, never
                            // used directly.
                            ArrayList<String> questionType2 = questionType1.getValues();
                            questionType2.add(0, getString(R.string.select_an_option));
                            Drawable layer = spinner.getBackground();

                            // Tints the spinner's own background white, to match the white
                            // selected text on the coloured strip.
                            Tools.applyColor(layer, Color.parseColor("#ffffff"));

                            spinner.setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_item, questionType2));
                            linearLayout.addView(spinner);
                            cardView.addView(linearLayout);
                            options_container.addView(cardView);
                            if (response != null) {
                                // Converts the stored answer into its adapter position, which
                                // accounts for the placeholder row.
                                int spinnerAux = questionType1.getWidgetValue((int) response);
                                spinner.setSelection(spinnerAux);
                            }
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));

                                    // Position 0 is the placeholder, so choosing it removes the
                                    // answer. Any other position stores getRealValue(position) and
                                    // clears a pending error.
                                    if (position == 0) {
                                        valrerenContext.getSurveyManager().removeResponse(question.getId());
                                    } else {
                                        valrerenContext.getSurveyManager().putResponse(question.getId(), questionType1.getRealValue(position));
                                        if (errors.containsKey(question.getId())) {
                                            errors.remove(question.getId());
                                            showError(question_container_child, question);
                                        }
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                        break;
                    case 2:
                        // Type 2 options are placed in values_container inside the inflated
                        // question_type_2 layout.
                        View options = inflater.inflate(R.layout.question_type_2, options_container, false);
                        Survey.QuestionType2 questionType2 = (Survey.QuestionType2) question;
                        ArrayList<Survey.QuestionType2.Value> values = questionType2.getValues();

                        final ViewGroup optionsContainer = options.findViewById(R.id.values_container);
                        response = (HashMap<String, Boolean>) valrerenContext.getSurveyManager().getResponse(question.getId());

                        // set response default
                        if (response == null) {
                            response = new HashMap<String, Boolean>();
                        }
                        // In single-select mode, checking one radio button in this group unchecks
                        // the others. In multi-select mode the group stays empty but is still
                        // added below.
                        RadioGroup radioGroup = new RadioGroup(this, null);
                        for (Survey.QuestionType2.Value value : values) {
                            final String optionId = value.id;

                            if (questionType2.getAllowMultiplesValues()) {
                                final CheckBox checkBox = new FontCheckBox(this, null);
                                checkBox.setHighlightColor(getResources().getColor(R.color.info_text_color));
                                checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                                checkBox.setText(value.title);
                                if (((HashMap<String, Boolean>) response).containsKey(optionId)) {
                                    checkBox.setChecked(((HashMap<String, Boolean>) response).get(optionId));
                                }
                                // Every option's listener captures this same map, so checks on
                                // different options build up into one answer for the question.
                                HashMap<String, Boolean> responseType2Final = (HashMap<String, Boolean>) response;
                                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        Boolean isValid = true;
                                        if (isChecked && !questionType2.getAllowMultiplesValues()) {
                                            // verify if other value is checked
                                            for (HashMap.Entry<String, Boolean> entry : responseType2Final.entrySet()) {
                                                if (entry.getValue()) {
                                                    checkBox.setChecked(false);
                                                    isValid = false;
                                                    break;
                                                }
                                            }
                                        }
                                        // Checking an option adds it and unchecking removes it, so
                                        // the map holds only true entries. Once it is empty the
                                        // whole answer is removed, and a required question then
                                        // counts as unanswered again.
                                        if (isValid) {
                                            if (isChecked) {
                                                responseType2Final.put(optionId, isChecked);
                                            } else {
                                                responseType2Final.remove(optionId);
                                            }
                                            if (responseType2Final.size() != 0) {
                                                valrerenContext.getSurveyManager().putResponse(question.getId(), responseType2Final);
                                            } else {
                                                valrerenContext.getSurveyManager().removeResponse(question.getId());
                                            }
                                        }
                                        // clear error
                                        if (errors.containsKey(question.getId())) {
                                            errors.remove(question.getId());
                                            showError(question_container_child, question);
                                        }
                                    }
                                });
                                optionsContainer.addView(checkBox);
                            } else {
                                final RadioButton radioButton = new RadioButton(this, null);
                                radioButton.setHighlightColor(getResources().getColor(R.color.info_text_color));
                                radioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                                radioButton.setText(value.title);
                                // The button joins the group before it is checked so the group
                                // records the restored selection. The listener is attached
                                // afterwards, so restoring writes nothing back.
                                radioGroup.addView(radioButton);
                                if (((HashMap<String, Boolean>) response).containsKey(optionId)) {
                                    radioButton.setChecked(((HashMap<String, Boolean>) response).get(optionId));
                                }
                                HashMap<String, Boolean> responseType2Final = (HashMap<String, Boolean>) response;
                                radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Invoked for both the button being checked and the one
                                        // being unchecked. Only the checked button sets the
                                        // single entry.
                                        if (!isChecked) return;
                                        // Clearing first keeps a single entry: switching from
                                        // option a to option b leaves {b=true}.
                                        responseType2Final.clear();
                                        responseType2Final.put(optionId, isChecked);
                                        if (responseType2Final.size() != 0) {
                                            valrerenContext.getSurveyManager().putResponse(question.getId(), responseType2Final);
                                        } else {
                                            valrerenContext.getSurveyManager().removeResponse(question.getId());
                                        }
                                        // clear error
                                        if (errors.containsKey(question.getId())) {
                                            errors.remove(question.getId());
                                            showError(question_container_child, question);
                                        }
                                    }
                                });
                            }
                        }
                        // The group is added after the loop, so it already holds every radio
                        // button.
                        optionsContainer.addView(radioGroup);

                        options_container.addView(options);


                        break;
                    case 3:
                        final View textOptions = inflater.inflate(R.layout.question_type_3, options_container, false);
                        final EditText ed_value = textOptions.findViewById(R.id.value);
                        response = (String) valrerenContext.getSurveyManager().getResponse(question.getId());
                        if (response != null)
                            ed_value.setText((String) response);
                        // Text is not written on every keystroke. This Runnable copies the field
                        // into the manager when saveValues runs, stores nothing for an empty field
                        // so a required question fails validation, and closes the keyboard. A
                        // re-render replaces the Runnable for this question id.
                        saveActions.put(question.getId(), new Runnable() {
                            @Override
                            public void run() {
                                if (ed_value.getText().toString().length() == 0) {
                                    valrerenContext.getSurveyManager().removeResponse(question.getId());
                                } else {
                                    valrerenContext.getSurveyManager().putResponse(question.getId(), ed_value.getText().toString());
                                }
                                Tools.closekeyboard(SurveyDetail2Activity.this, ed_value);
                                ed_value.clearFocus();
                            }
                        });
                        // Typing only clears a pending error; the text reaches the manager only
                        // through the saveActions entry above.
                        ed_value.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (errors.containsKey(question.getId())) {
                                    errors.remove(question.getId());
                                    showError(question_container_child, question);
                                }
                            }
                        });


                        // A positive maxLength caps the input; with 200, typing stops at 200
                        // characters. A null or zero maxLength leaves the field unlimited.
                        Integer maxLength = ((Survey.QuestionType3) question).getMaxLength();
                        if (maxLength != null && maxLength > 0) {
                            ed_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                        }
                        options_container.addView(textOptions);

                        break;
                }
            }

        }
        View buttonSendSurvey = findViewById(R.id.send_button);

        // Once the survey is sent the button is hidden. Otherwise each render sets a new click
        // listener, which replaces the one from the previous render.
        if (surveyHasSent()) {
            buttonSendSurvey.setVisibility(View.GONE);

        } else {
            buttonSendSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sent state is checked again at click time, not only when the button was
                    // set up.
                    if (existsConnectionOrAlertUser() && !surveyHasSent()) {
                        // Must run before validateSurvey2, because text answers reach the manager
                        // only through saveActions.
                        saveValues();
                        // The returned map replaces errors, so the re-render below outlines
                        // exactly the questions it names.
                        errors = valrerenContext.getSurveyManager().validateSurvey2(survey);

                        if (errors.size() > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.survey_invalid), Toast.LENGTH_LONG).show();
                            // re-render survey
                            renderQuestions();
                        } else {
                            // saveSurvey runs before the send starts. The outcome arrives in
                            // processTaskFinish or processTaskFinishError.
                            valrerenContext.getSurveyManager().saveSurvey(survey);
                            apiTaskFragment.sendSurvey(valrerenContext.getCurrentAppEvent(), survey);
                        }
                    }
                }
            });

        }


    }

    /**
     * Static, so it runs every Runnable in the shared map, including any registered by another
     * instance's render. The Runnables only touch their EditText and the survey manager and never
     * modify saveActions while it is being iterated.
     */
    public static void saveValues() {
        for (HashMap.Entry<String, Runnable> entry : saveActions.entrySet()) {
            saveActions.get(entry.getKey()).run();
        }
    }

    /**
     * Changes only the card's outline and the require_error label, based on whether errors holds
     * this question's id. The card must come from survey_question, which provides both ids.
     */
    private void showError(View question_container_child, Survey.Question question) {
        View container_with_stroke = question_container_child.findViewById(R.id.container_with_stroke);
        View require_error = question_container_child.findViewById(R.id.require_error);
        if (errors.containsKey(question.getId())) {
            container_with_stroke.setBackground(getDrawable(R.drawable.red_stroke));
            require_error.setVisibility(View.VISIBLE);
        } else {
            container_with_stroke.setBackground(null);
            require_error.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a two-state background whose corner radius and padding are given in dp and converted
     * with Tools.dpToPx; both states use the app button colour from ValrerenContext.
     */
    public static void storeButton(View button, Context context, int radius, int padding) {
        String appButtonColor = ValrerenContext.getInstance().getAppButtonColor();
        StateListDrawable states = new StateListDrawable();

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(Tools.dpToPx(context, radius));
        normalDrawable.setColor(Color.parseColor(appButtonColor));
        button.setPadding(Tools.dpToPx(context, padding), Tools.dpToPx(context, padding), Tools.dpToPx(context, padding), Tools.dpToPx(context, padding));

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(Tools.dpToPx(context, radius));
        pressedDrawable.setColor(Color.parseColor(appButtonColor));

        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set added next matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[]{}, normalDrawable);
        button.setBackgroundDrawable(states);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The survey must exist in the repository, because its fields are read right away below.
        String surveyId = getIntent().getStringExtra(ID);
        survey = (Survey) valrerenContext
                .getDatabaseManager()
                .getSurveyRepository()
                .findOneById(surveyId);

        question_container = findViewById(R.id.question_container);
        finish_survey_warning = findViewById(R.id.finish_survey_warning);
        description_container = findViewById(R.id.description_container);
        end_message = findViewById(R.id.end_message);
        Tools.populateFromHTML(end_message, survey.end_message);
        TextView description = findViewById(R.id.description);
        description.setText(survey.description);

        // Replaces the plain text set just before with the HTML-rendered description.
        Tools.populateFromHTML(description, survey.description);
        scroll_container = findViewById(R.id.scroll_container);
        questions = survey.getQuestionsList();
        // questions and inflater must be set before renderQuestions, which uses both.
        inflater = getLayoutInflater();
        renderQuestions();
    }

    @Override
    protected void processTaskFinish(Integer taskType, Object result) {
        switch (taskType) {
            case ApiTaskFragment.ACTION_SEND_SURVEY:
                scroll_container.smoothScrollTo(0, 0);
                errors.clear();
                // Clearing the static map also drops entries registered by any other instance.
                saveActions.clear();
                renderQuestions();
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskType, Object result, ApiException exception) {
        super.processTaskFinishError(taskType, result, exception);

        if (exception.mustAlertUser()) {
            String errorMessage = exception.getMessage();
            if (errorMessage != null) {
                Snackbar snackbar = Snackbar
                        .make(question_container, errorMessage, Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                view.setBackgroundColor(Color.parseColor("#FFC50000"));
                snackbar.show();
            }
        }
    }

    private boolean surveyHasSent() {
        // Every sent check in this activity goes through the survey manager, so the rendered mode
        // follows its answer at each call.
        return valrerenContext.getSurveyManager().surveyHasSent(survey);
    }

    @Override
    protected void onDestroy() {
        // Entries are keyed by question id, so an entry that another instance registered for the
        // same id is removed as well.
        for (Survey.Question question : questions) {
            saveActions.remove(question.getId());
        }
        super.onDestroy();
    }


}

/*
 * Drives the survey screens through Robolectric as the demo user Ana. Before each test the survey
 * list is opened and the test waits for its adapter to hold two rows. The tests then open the
 * detail screen for survey 1751, fill in its three questions by position (rating, choice, free
 * text), press send and check the refusal, the sent state and what a reopened screen shows.
 */
package com.valreren.app;

import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.valreren.app.activity.SurveyDetail2Activity;
import com.valreren.app.activity.SurveyListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Survey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The survey jobs, against the stand-in: its event 1 has "Event feedback" with the three question types. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {
    /**
     * The list view inside the survey list activity, read again by each wait and click because its
     * adapter is filled later.
     */
    private ListView surveys;
    private SurveyListActivity list;

    @Before
    public void openSurveyList() throws Exception {
        SocialJobs.openDemoAsAna();
        list = SocialJobs.open(SurveyListActivity.class, "surveys");
        surveys = StartJobsTest.listOf(list);
        // The sync runs apart from the setup, so the tests go on only once both surveys are
        // listed; a smaller count would keep the wait from ending.
        waitUntil(() -> surveys.getAdapter() != null && surveys.getAdapter().getCount() == 2);
    }

    @Test
    public void listSyncsTheSurveysAndOpensOne() throws Exception {
        // Position 0 is the first listed survey, which must carry id 1751 for the detail screen it
        // starts.
        surveys.performItemClick(surveys, 0, 0);
        assertEquals("1751", started(SurveyDetail2Activity.class).getStringExtra("id"));
    }

    @Test
    public void requiredQuestionLeftEmptyIsRefusedThenTheAnsweredSurveyIsSentAndReadOnly() throws Exception {
        Intent intent = SocialJobs.intent(SurveyDetail2Activity.class, "surveys").putExtra("id", "1751");
        SurveyDetail2Activity detail = Robolectric.buildActivity(SurveyDetail2Activity.class, intent).setup().get();
        // The survey is read from the local repository so the survey manager can be asked whether
        // this very record was sent.
        Survey survey = (Survey) ValrerenContext.getInstance().getDatabaseManager().getSurveyRepository().findOneById("1751");

        // Sending with nothing answered must fail on the first question, the rating, which is
        // required.
        detail.findViewById(R.id.send_button).performClick();
        ViewGroup questions = detail.findViewById(R.id.question_container);
        assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.require_error).getVisibility());
        // The refused send must leave no sent mark on the stored survey.
        assertFalse(ValrerenContext.getInstance().getSurveyManager().surveyHasSent(survey));

        // Questions are found by order in the container: 0 holds the rating bar, 1 the choices, 2
        // the text field.
        SocialJobs.find(questions.getChildAt(0), RatingBar.class).setRating(4);
        // The first radio button in the choice question is enough to answer it.
        SocialJobs.find(questions.getChildAt(1), RadioButton.class).setChecked(true);
        ((EditText) questions.getChildAt(2).findViewById(R.id.value)).setText("Well organised");
        detail.findViewById(R.id.send_button).performClick();

        // Sending finishes later, so the test waits until the send button is hidden, which marks
        // the survey as answered.
        waitUntil(() -> detail.findViewById(R.id.send_button).getVisibility() == View.GONE);
        assertTrue(ValrerenContext.getInstance().getSurveyManager().surveyHasSent(survey));
        // Once sent the screen turns read-only and shows the finished-survey warning in place of
        // the button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.finish_survey_warning).getVisibility());
    }

    @Test
    public void aChangedChoiceIsTheOneSentAndShownWhenReopened() throws Exception {
        Intent intent = SocialJobs.intent(SurveyDetail2Activity.class, "surveys").putExtra("id", "1751");
        SurveyDetail2Activity detail = Robolectric.buildActivity(SurveyDetail2Activity.class, intent).setup().get();
        ViewGroup questions = detail.findViewById(R.id.question_container);
        RadioGroup choices = SocialJobs.find(questions.getChildAt(1), RadioGroup.class);
        SocialJobs.find(questions.getChildAt(0), RatingBar.class).setRating(4);
        // Clicking choice 0 and then choice 1 checks that the later pick replaces the earlier one
        // in the answer sent.
        choices.getChildAt(0).performClick();
        choices.getChildAt(1).performClick();
        ((EditText) questions.getChildAt(2).findViewById(R.id.value)).setText("Well organised");
        detail.findViewById(R.id.send_button).performClick();
        waitUntil(() -> detail.findViewById(R.id.send_button).getVisibility() == View.GONE);

        // A second activity built from the same intent rebuilds the questions from the stored
        // answer, not from the first screen's views.
        SurveyDetail2Activity reopened = Robolectric.buildActivity(SurveyDetail2Activity.class, intent).setup().get();
        // The first radio button of question 1 is the one the test calls yes; its next sibling in
        // the same parent is the one picked last.
        RadioButton yes = SocialJobs.find(((ViewGroup) reopened.findViewById(R.id.question_container)).getChildAt(1), RadioButton.class);
        ViewGroup shown = (ViewGroup) yes.getParent();
        RadioButton no = (RadioButton) shown.getChildAt(shown.indexOfChild(yes) + 1);
        // The label check confirms that the button after yes is the No choice before its checked
        // state is tested.
        assertEquals("No", no.getText().toString());
        assertTrue(no.isChecked());
        assertFalse(yes.isChecked());
    }
}

/*
 * Shows one survey as a series of swipeable question pages and lets the user answer and submit it.
 * onCreate loads the survey named by the "id" extra, builds one ScreenSlidePageFragment per
 * question, and keeps currentItem in step with the pager through onPageSelected, which also
 * refreshes the header and the buttons. The previous, next and send buttons call the static
 * ScreenSlidePageFragment.saveValues() so that answers held by the pages are stored around
 * navigation and before validation. Sending validates through the survey manager, saves the survey
 * as pending and hands it to apiTaskFragment; processTaskFinish then returns to HomeActivity.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.fragment.ScreenSlidePageFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class SurveyDoActivity extends ValrerenActionBarActivity {
    ViewPager mPager;
    ScreenSlidePagerAdapter mPagerAdapter;
    ArrayList<Survey.Question> questions;
    Button previousButton, nextButton, sendButton;
    Survey survey;
    String survey_id;
    /**
     * Index of the page the pager shows. onPageSelected keeps it current, and the buttons, the
     * header and updateButtons read it.
     */
    int currentItem = 0;
    View header;

    /**
     * Binds the three buttons and sets their first visibility. It must run after mPagerAdapter
     * exists, because updateButtons reads the adapter's count.
     */
    private void initButtonControls() {
        previousButton = (Button) findViewById(R.id.previous_button);
        nextButton = (Button) findViewById(R.id.next_button);
        sendButton = (Button) findViewById(R.id.send_button);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page there is no earlier question, so the button saves the answers
                // and leaves the screen through onBackPressed.
                if (currentItem > 0) {
                    ScreenSlidePageFragment.saveValues();
                    mPager.setCurrentItem(currentItem - 1);
                } else {
                    ScreenSlidePageFragment.saveValues();
                    onBackPressed();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last page. With 4 questions, currentItem 3 is not below 3, so the
                // tap does nothing.
                if (currentItem < mPagerAdapter.getCount() - 1) {
                    mPager.setCurrentItem(currentItem + 1);
                    ScreenSlidePageFragment.saveValues();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We first validate that there is connection
                if (!existsConnectionOrAlertUser()) {
                    return;
                }

                // A survey that was already sent is not submitted again, and the tap is ignored.
                if (surveyHasSent()) {
                    return;
                }

                // Answers are saved first so that validateSurvey sees what the current page holds.
                ScreenSlidePageFragment.saveValues();

                Survey.Error error = valrerenContext.getSurveyManager().validateSurvey(survey);

                // A non-null error stops the send and shows a dialog that can move the user to the
                // question at fault.
                if (error != null) {
                    showErrorDialog(error);
                    return;
                }

                // Save pending survey
                valrerenContext.getSurveyManager().saveSurvey(survey);
                // We send the survey
                apiTaskFragment.sendSurvey(valrerenContext.getCurrentAppEvent(), survey);
            }
        });

        updateButtons();
    }

    /**
     * Shows a validation error with a title styled from alertTitle and coloured with the theme UI
     * colour. Its positive button moves the pager to error.question_id, which is used directly as
     * a page index.
     */
    private void showErrorDialog(final Survey.Error error) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        TextView title = new TextView(new ContextThemeWrapper(this, R.style.alertTitle));
        title.setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        title.setText(error.title);
        alertDialog.setCustomTitle(title);
        Tools.populateFromHTML(title, error.title);
        alertDialog.setMessage(error.getMessage());
        alertDialog.setPositiveButton(getString(R.string.survey_go_response_incorrect), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mPager.setCurrentItem(error.question_id);
            }
        });

        alertDialog.show();
    }

    /**
     * Picks which of next and send are visible from the page position and the sent state; the
     * previous button is left as it is. With several pages, next shows until the last page, where
     * send replaces it unless the survey was already sent. With a single page, next is hidden and
     * send shows only while the survey is unsent.
     */
    private void updateButtons() {
        if ( mPagerAdapter.getCount() > 1 ) {
            nextButton.setVisibility(View.VISIBLE);

            if (currentItem < mPagerAdapter.getCount()-1) {
                sendButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                if (!surveyHasSent()) {
                    sendButton.setVisibility(View.VISIBLE);
                }
                nextButton.setVisibility(View.GONE);
            }

        } else {
            nextButton.setVisibility(View.GONE);
            if (!surveyHasSent()) {
                sendButton.setVisibility(View.VISIBLE);
            }else{
                sendButton.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateNbQuestionTitle() {
        int nbQuestions = mPagerAdapter.getCount();
        Survey.Question question = this.getQuestion(currentItem);

        String pre = "";
        // getQuestion returns null past the end of the list, so this check keeps an empty survey
        // from failing here.
        if ( question != null && question.isRequired()) {
            pre = "(*) ";
        }

        PartUtil.populatePartDetailHeaderType2(
                header,
                pre + String.format(getString(R.string.survey_current_page), currentItem + 1, nbQuestions),
                null
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_do);

        header = findViewById(R.id.headerPart);

        // The survey is identified only by the "id" extra. The result of findOneById is used at
        // once, so the id must match a stored survey.
        survey_id = getIntent().getStringExtra("id");
        survey = valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(survey_id);
        this.setTitle(survey.name);
        questions = survey.getQuestionsList();
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(questions, getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Page changes from swipes and from setCurrentItem both arrive here, so currentItem, the
        // header and the buttons stay in step whichever way the page changed.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                updateNbQuestionTitle();
                updateButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Buttons and header are set up for page 0 only after the adapter is attached, since both
        // read mPagerAdapter.
        initButtonControls();
        updateNbQuestionTitle();
        // if has already sent, we init the old response
        if ( surveyHasSent() ) {
            // For a survey that was already sent, the survey manager loads the earlier responses.
            valrerenContext.getSurveyManager().initResponses(survey);
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        // 7: survey sent
        if ( taskId == ApiTaskFragment.ACTION_SEND_SURVEY ) {
            Toast.makeText(getApplicationContext(), getString(R.string.survey_sent), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException error) {

        // Errors flagged by mustAlertUser are shown in an alert. Other errors are silent, and the
        // survey stays on screen, already saved as pending.
        if (error.mustAlertUser()) {
            UITools.alertUser(this, error.getMessage(), Boolean.TRUE, null, null);
        }
    }

    private boolean surveyHasSent() {
        return valrerenContext.getSurveyManager().surveyHasSent(survey);
    }

    public Survey.Question getQuestion(int current) {
        return mPagerAdapter.getQuestion(current );
    }

    /**
     * Creates a new ScreenSlidePageFragment for each requested position. Each fragment's arguments
     * hold only the survey id and the position, stored under "question_id".
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<Survey.Question> questions;

        public ScreenSlidePagerAdapter(ArrayList<Survey.Question> questions, FragmentManager fm) {
            super(fm);
            this.questions = questions;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putString("object_id", survey_id);
            args.putInt("question_id", position);
            fragment.setArguments(args);
            return fragment;
        }

        public Survey.Question getQuestion(int position) {
            // size() >= position+1 is the same as position < size. For 3 questions, position 3
            // gives null instead of an exception.
            if ( this.questions != null && this.questions.size() >= position+1 ) {
                return this.questions.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return questions.size();
        }
    }

}

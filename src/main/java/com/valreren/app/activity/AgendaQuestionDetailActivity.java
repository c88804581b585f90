/*
 * Shows one question sent to a speaker in full: who asked it, to whom, the question and its
 * votes when the event has voting on.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AgendaQuestion;

public class AgendaQuestionDetailActivity extends ValrerenActionBarActivity {

    /**
     * Key of the Serializable AgendaQuestion extra the caller must supply.
     */
    public static final String ARG_AGENDA_QUESTION_ITEM = "com.valreren.app.activity.AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_question_detail);
        setTitle(R.string.ask_to_the_speaker);

        // If the extra is missing, question is null and the field reads below throw.
        AgendaQuestion question = (AgendaQuestion) getIntent().getSerializableExtra(ARG_AGENDA_QUESTION_ITEM);

        ((TextView) findViewById(R.id.name)).setText(question.fullName);
        TextView nameTo = (TextView) findViewById(R.id.nameTo);
        // A question with no speaker was sent to all speakers.
        if (question.speaker != null)
            nameTo.setText(question.speaker.name);
        else
            nameTo.setText(R.string.to_all_speakers);
        ((TextView) findViewById(R.id.body)).setText(question.body);

        TextView votes = (TextView) findViewById(R.id.voting_num);
        // The count shows only when the current event has voting on and the question has a count.
        // Otherwise the view is set to GONE, which also frees its space in the layout.
        if (valrerenContext.getCurrentAppEvent().questions_to_speaker_with_voting && question.voteNum != null)
            votes.setText(question.voteNum.toString());
        else
            votes.setVisibility(View.GONE);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}

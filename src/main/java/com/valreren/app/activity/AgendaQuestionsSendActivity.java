/*
 * Lets the user send a question about one agenda item, optionally addressed to one of that item's
 * speakers. onCreate reads the agenda item and an optional locked speaker id from the intent,
 * shows the item, fills a horizontal speaker list and hides the name field for logged-in users.
 * The send button checks the required fields and passes the question to apiTaskFragment. The
 * chosen speaker is kept as a list position in selectedSpeaker, which is shared by the click
 * listener, the send handler and the saved instance state. Task results come back through
 * processTaskFinish and processTaskFinishError, which close the screen, show the server's message
 * or alert on errors.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.SelectableSpeakerAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.parser.SendAgendaQuestionParser;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.UITools;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class AgendaQuestionsSendActivity extends ValrerenActionBarActivity {
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_AGENDA_ITEM";
    public static final String ARG_BLOCK_SPEAKER_ID = "com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_BLOCK_SPEAKER_ID";
    ViewGroup agendaItemContainer;
    HListView speakerListView;
    EditText nameEditText;
    TextView nameText;
    EditText questionEditText;
    Button actionButton;
    /**
     * Read once when the activity object is built; onCreate uses it to hide the name input and to
     * decide whether the name is required.
     */
    boolean userLogged = valrerenContext.getUserManager().getUser().getLogged();
    AppEvent currentEvent = valrerenContext.getCurrentAppEvent();
    /**
     * Fields that must not be empty before sending, filled in onCreate: the question always, the
     * name only for users who are not logged in.
     */
    ArrayList<EditText> required = new ArrayList<>();
    /**
     * Request code that onActivityResult matches before reading the response message.
     */
    private static final int SELECT_SPEAKER = 1;
    /**
     * When non-null the speaker is locked: the list gets no click listener, and the position saved
     * in the bundle is ignored on restore.
     */
    private String blockSpeakerId = null;
    /**
     * A position in speakerAdapter, not a speaker id; it starts at 0, so the first listed speaker
     * is sent when the user never taps one.
     */
    private int selectedSpeaker;
    private SelectableSpeakerAdapter speakerAdapter;
    AgendaItem agendaItem;

    private boolean isMultiplesSpeakers(){
        // True only when the agenda item lists two or more speaker ids.
        return agendaItem.getSpeakersIds().size()>1;
    }

    private boolean isValid()
    {
        // Every field is checked rather than stopping at the first empty one, so all missing
        // fields show the error marker at once.
        boolean correct = true;
        for(EditText field : required)
            if(field.getText().toString().isEmpty())
            {
                field.setError(getString(R.string.required));
                correct = false;
            }
        return correct;
    }
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
    @Deprecated
    private void showMessageUser(final String mess)
    {
        // The dialog's OK button closes this activity after the message is read.
        UITools.alertUser(
                this,
                mess,
                true,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }, null, getString(R.string.ok)
        );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==SELECT_SPEAKER)
        {
            // The message is shown only for a successful result of the SELECT_SPEAKER request;
            // other results are ignored.
            if(resultCode==RESULT_OK)
                showMessageUser(data.getStringExtra("com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.RESPONSE_MESSAGE"));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions_send);
        setTitle(R.string.send_question);

        agendaItemContainer = (ViewGroup) findViewById(R.id.agendaItemContainer);
        speakerListView = (HListView) findViewById(R.id.speakerListView);
        Intent intent = getIntent();
        agendaItem = (AgendaItem) intent.getSerializableExtra(ARG_AGENDA_ITEM);
        // Without an agenda item the container is left as the layout defines it.
        if(agendaItem!=null) {
            agendaItemContainer.setVisibility(View.VISIBLE);
            agendaItemContainer.addView(PartUtil.populateAgenda(this, getLayoutInflater(), agendaItemContainer, agendaItem, false));
        }
        this.blockSpeakerId = getIntent().getExtras().getString(ARG_BLOCK_SPEAKER_ID, null);


        ArrayList<Speaker> speakers = (ArrayList<Speaker>) valrerenContext.getDatabaseManager().getSpeakerRepository().findByIds(valrerenContext.getCurrentAppEvent().id, agendaItem.getSpeakersIds(), null);
        speakerAdapter = new SelectableSpeakerAdapter(this, speakers);
        speakerListView.setAdapter(speakerAdapter);

        // Free choice: tapping a speaker moves the highlight and the value that will be sent.
        if(blockSpeakerId==null) {
            speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SelectableSpeakerAdapter adapter = (SelectableSpeakerAdapter) parent.getAdapter();

                    adapter.setCurrentPosition(position);
                    // The position is stored both in the adapter, for highlighting, and in
                    // selectedSpeaker, for sending; notifyDataSetChanged redraws the rows with the
                    // new highlight.
                    selectedSpeaker = position;
                    adapter.notifyDataSetChanged();
                }
            });
        }else{
            // getSpeakerById gives back a list position, which then drives the highlight and the
            // scroll position exactly like a tap would.
            selectedSpeaker = speakerAdapter.getSpeakerById(blockSpeakerId);
            speakerAdapter.setCurrentPosition(selectedSpeaker);
            speakerListView.setSelection(selectedSpeaker);
        }

        actionButton = (Button) findViewById(R.id.action_button);
        nameText = (TextView) findViewById(R.id.nameLabel);
        nameEditText = (EditText) findViewById(R.id.name);
        questionEditText = (EditText) findViewById(R.id.question);

        if(userLogged){
            nameText.setVisibility(View.GONE);
            nameEditText.setVisibility(View.GONE);
        }
        // Logged-in users never see the name field, so only anonymous users have to fill it in.
        if(!userLogged)
            required.add(nameEditText);
        required.add(questionEditText);

        actionButton.setText(R.string.send_question);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValid()){
                    Speaker speaker = null;
                    // With an empty speaker list no speaker is read, and the question is sent
                    // without one.
                    if(speakerListView.getAdapter().getCount() > 0){
                        speaker = (Speaker) speakerListView.getAdapter().getItem(selectedSpeaker);

                    }
                    // The speaker is passed only if it has a non-null id, otherwise null. The name
                    // field's text is sent even when the field is hidden.
                    apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, speaker!= null && speaker.id != null ?speaker : null, nameEditText.getText().toString(), questionEditText.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A locked speaker from the intent takes priority over the saved position; otherwise the
        // saved position is restored, defaulting to the first speaker.
        if(blockSpeakerId==null) {
            selectedSpeaker = savedInstanceState.getInt(BUNDLE_SELECTED_SPEAKER_ID, 0);
            speakerAdapter.setCurrentPosition(selectedSpeaker);
            speakerListView.setSelection(selectedSpeaker);
        }
    }

    private static final String BUNDLE_SELECTED_SPEAKER_ID = "BUNDLE_SELECTED_SPEAKER_ID";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved even in locked mode; onRestoreInstanceState ignores it in that
        // case.
        outState.putInt(BUNDLE_SELECTED_SPEAKER_ID, selectedSpeaker);
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        super.processTaskFinish(taskId, result);
        switch (taskId){
            // When task 28 finishes, the caller gets RESULT_OK and this screen closes.
            case ApiTaskFragment.ACTION_GET_AGENDA_QUESTIONS:
                setResult(RESULT_OK);
                finish();
                break;
            case ApiTaskFragment.ACTION_SEND_AGENDA_QUESTION:
                // The result of task 29 carries a server message. Pressing OK reloads the agenda
                // questions for the same item, and the screen stays open.
                SendAgendaQuestionParser mAgendaQuestionParser = (SendAgendaQuestionParser)result;
                UITools.alertUser(
                        this,
                        mAgendaQuestionParser.getMessage(),
                        true,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
                            }
                        }, null, getString(R.string.ok)
                );
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException apiException) {
        super.processTaskFinishError(taskId, result, apiException);
        // Only exceptions that ask to be shown produce an alert, and closing it finishes the
        // activity; other errors are left to the base class.
        if (apiException != null && apiException.mustAlertUser()) {
            UITools.alertUser(this, apiException.getMessage(), Boolean.TRUE, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, getString(R.string.ok));
        }
    }
}

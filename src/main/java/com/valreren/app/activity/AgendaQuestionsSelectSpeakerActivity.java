/*
 * Lists the speakers of one agenda item and sends the user's question either to a chosen speaker
 * or to all of them. The question text and the asker's full name arrive as intent extras and are
 * read again when the user confirms in a dialog. updateList loads the speakers from the local
 * database, restricted to the item's speaker ids, into a cursor-backed adapter. When the send
 * succeeds, the server's message is returned to the caller with RESULT_OK and the screen closes.
 * On an error that must be shown, the screen closes once the user dismisses the alert.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.parser.SendAgendaQuestionParser;
import com.valreren.app.utils.UITools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;

public class AgendaQuestionsSelectSpeakerActivity extends ValrerenActionBarActivity {

    ListView speakerListView;
    SpeakerListAdapter speakerListAdapter;
    /**
     * Never assigned, so the adapter starts with a null cursor until updateList supplies one.
     */
    Cursor cursor;

    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_AGENDA_ITEM";
    AgendaItem agendaItem;
    /**
     * Read once when the activity object is created; both send paths use this value.
     */
    AppEvent currentEvent = valrerenContext.getCurrentAppEvent();
    View toAllSpeakersButton;

    public static final String ARG_QUESTION = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_QUESTION";
    public static final String ARG_FULLNAME = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_FULLNAME";

    public static final String RESPONSE_MESSAGE = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.RESPONSE_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_speaker);
        setContentView(R.layout.activity_agenda_questions_select_speaker);

        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);

        speakerListView = (ListView) findViewById(R.id.speakerList);
        // Created empty; the updateList call at the end of onCreate fills it.
        speakerListAdapter = new SpeakerListAdapter(this, cursor, 0, false, null);
        speakerListView.setAdapter(speakerListAdapter);

        speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Speaker item = (Speaker) parent.getItemAtPosition(position);
                // A confirmation dialog titled with the speaker's name. Only the positive listener
                // sends; the second listener just lets the dialog close.
                UITools.alertUser(AgendaQuestionsSelectSpeakerActivity.this, item.name, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Full name and question text are read from the launching intent at the
                        // moment of sending.
                        apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, item, getIntent().getStringExtra(ARG_FULLNAME), getIntent().getStringExtra(ARG_QUESTION));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.ok));
            }
        });

        toAllSpeakersButton = findViewById(R.id.to_all_speakers_button);
        toAllSpeakersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.alertUser(AgendaQuestionsSelectSpeakerActivity.this, getString(R.string.to_all_speakers), true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing null as the speaker addresses the question to all speakers.
                        apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, null, getIntent().getStringExtra(ARG_FULLNAME), getIntent().getStringExtra(ARG_QUESTION));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.ok));
            }
        });

        updateList();
    }

    @Override
    protected void processTaskFinish(Integer taskType, Object response) {
        super.processTaskFinish(taskType, response);
        switch (taskType) {
            case ApiTaskFragment.ACTION_SEND_AGENDA_QUESTION:
                SendAgendaQuestionParser parser = (SendAgendaQuestionParser) response;
                Intent resultIntent = new Intent();
                // The server's message goes back to the caller under RESPONSE_MESSAGE.
                resultIntent.putExtra(AgendaQuestionsSelectSpeakerActivity.RESPONSE_MESSAGE, parser.getMessage());
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskType, Object response, ApiException ex) {
        super.processTaskFinishError(taskType, response, ex);

        // Errors that do not require an alert leave the screen open; shown errors close it when OK
        // is pressed.
        if (ex != null && ex.mustAlertUser()) {
            UITools.alertUser(this, ex.getMessage(), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null,
                    getString(R.string.ok));
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the cursor the adapter currently holds.
        speakerListAdapter.changeCursor(null);
        super.onDestroy();
    }

    public void updateList() {
        // Narrows the speaker query to the ids listed on the agenda item.
        Filter filterBySpeakersId = new Filter() {

            @Override
            public void applyFilter(QueryBuilder queryBuilder, Where where) {
            }

            @Override
            public void applyFilter(Where where) {
                try {
                    where.and().in("_id",agendaItem.getSpeakersIds());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getValue() {return null;}
        };

        // The query is scoped to the current event's id, with the filter passed under the key
        // "id_filters".
        Cursor c = valrerenContext.getDatabaseManager()
                .getSpeakerRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, new HashMap<String,Filter>() {{ put("id_filters", filterBySpeakersId); }});
        // changeCursor swaps in the new cursor and closes the one held before, so repeated calls
        // do not leave cursors open.
        speakerListAdapter.changeCursor(c);
    }
}

/*
 * Shows the questions asked about one agenda item, lets the user sort them by date or by votes,
 * vote on them, open one in detail, or go to the screen that sends a new question. onResume,
 * pull-to-refresh and a finished vote all request the list through apiTaskFragment, and each
 * result comes back in processTaskFinish, which stores the questions and voted ids and then sorts
 * them into the adapter with updateList. The sort mode in filterType is shared by the menu
 * listeners, the comparator and the saved instance state. After a question is sent successfully,
 * the next loaded list scrolls to its last row.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.AgendaQuestionListAdapter;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.parser.AgendaQuestionsParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AgendaQuestionsActivity extends ValrerenActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Bundle key for firstlaunch; saving it keeps the automatic jump to the send screen on an
     * empty list from happening again when the activity is recreated.
     */
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";


    /**
     * Bundle key for filterType; FILTER_DATE and FILTER_POPULARITY are its two values, and
     * popularity is the default.
     */
    private static final String FILTER_TYPE = "FILTER_TYPE";
    private static final Integer FILTER_DATE = 1;
    private static final Integer FILTER_POPULARITY = 2;

    ListView asksList;
    View sendQuestionButton;
    AgendaItem agendaItem;
    private List<AgendaQuestion> items;
    /**
     * Ids returned with the list; given to the adapter and sent along with each vote request.
     */
    private ArrayList<String> userVotedIDs;
    AgendaQuestionListAdapter agendaQuestionListAdapter;
    Boolean firstlaunch = true;
    Integer filterType = FILTER_POPULARITY;
    private MenuItem dateMenuItem;
    private MenuItem voteMenuItem;
    /**
     * Set when the send screen returns RESULT_OK; the next non-empty load reads it, scrolls and
     * clears it.
     */
    private boolean flashGoToBottom = false;
    TextView noItemsMessage;
    CustomImageView noitemImage;
    SwipeRefreshLayout swipeRefreshLayout;

    private static final int SEND_QUESTION_REQUEST = 100;

    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM";

    /**
     * Optional extra that is forwarded unchanged to the send screen.
     */
    public static final String ARG_BLOCK_SPEAKER_ID = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions);

        setTitle(R.string.ask_to_the_speaker);

        asksList = (ListView) findViewById(R.id.asksList);
        noItemsMessage = (TextView) findViewById(R.id.no_items_message);
        noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);

        noItemsMessage.setText(String.format(getString(R.string.no_items_info), getString(R.string.ask_to_the_speaker)));


        // The extra may be absent, so the subtitle is set only when an item arrived.
        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);
        if (agendaItem != null)
            getSupportActionBar().setSubtitle(agendaItem.title);

        agendaQuestionListAdapter = new AgendaQuestionListAdapter(this, agendaItem);

        asksList.setAdapter(agendaQuestionListAdapter);

        sendQuestionButton = findViewById(R.id.send_question_button);

        sendQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSendQuestion();
           }
        });

        asksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped question is handed to the detail screen under that screen's own extra
                // key.
                final AgendaQuestion item = (AgendaQuestion) parent.getItemAtPosition(position);
                Intent i = new Intent(AgendaQuestionsActivity.this, AgendaQuestionDetailActivity.class);
                i.putExtra("com.valreren.app.activity.AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM", item);
                startActivity(i);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        UITools.configureSwipeRefresh(this, swipeRefreshLayout);
    }

    private void goSendQuestion() {
        // When sending is closed, the alert appears only if questionsDateTo has already passed; in
        // any other closed case the tap does nothing.
        if (!agendaItem.canSendQuestions()) {
            if (agendaItem.questionsDateTo.compareTo(new Date()) < 0) {
                UITools.alertUser(this, getString(R.string.question_send_closed), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, getString(R.string.ok));
            }
            return;
        }

        Intent i = new Intent(AgendaQuestionsActivity.this, AgendaQuestionsSendActivity.class);
        i.putExtra("com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_AGENDA_ITEM", agendaItem);
        // Forwarded only when the launching intent carried it.
        String blockSpeakerId = getIntent().getStringExtra(ARG_BLOCK_SPEAKER_ID);
        if (blockSpeakerId != null)
            i.putExtra("com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_BLOCK_SPEAKER_ID", blockSpeakerId);
        // The request code lets onActivityResult recognise the return from this screen.
        startActivityForResult(i, SEND_QUESTION_REQUEST);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without voting, no sort menu is built, dateMenuItem and voteMenuItem stay null, and
        // updateList always sorts by date.
        if (!valrerenContext.getCurrentAppEvent().questions_to_speaker_with_voting) {
            return super.onCreateOptionsMenu(menu);
        }

        getMenuInflater().inflate(R.menu.agenda_question_menu, menu);

        MenuItem sortMenu = menu.findItem(R.id.menu);
        // Both sort entries are added at runtime to the submenu of R.id.menu.
        dateMenuItem = sortMenu.getSubMenu().add(R.string.date);
        voteMenuItem = sortMenu.getSubMenu().add(R.string.popularity);

        dateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterType = FILTER_DATE;
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });

        voteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterType = FILTER_POPULARITY;
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });

        // Marks the mode held in filterType, which onRestoreInstanceState may already have set.
        updateSelectedItemMenu();
        return super.onCreateOptionsMenu(menu);
    }

    private void initiateRefresh() {
        // The spinner is hidden at once; the reloaded list arrives later through
        // processTaskFinish.
        swipeRefreshLayout.setRefreshing(false);
        apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
    }


    /**
     * Sorts the stored list in place, then hands it and the voted ids to the adapter.
     */
    private void updateList() {
        if (items == null) return;
        Collections.sort(items, new Comparator<AgendaQuestion>() {
            @Override
            public int compare(AgendaQuestion lhs, AgendaQuestion rhs) {
                int result;
                // Votes sort in descending order, so counts 5, 2, 9 become 9, 5, 2. Equal counts
                // return 0, and because Collections.sort is stable, tied questions keep their
                // received order.
                if (valrerenContext.getCurrentAppEvent().questions_to_speaker_with_voting && !filterType.equals(FILTER_DATE)) {
                  if (lhs.voteNum.equals(rhs.voteNum)) result = 0;
                  else if (lhs.voteNum > rhs.voteNum) result = -1;
                  else result = 1;
                } else {
                  // Negating the date comparison puts the newest question first.
                  result = lhs.createdAt.compareTo(rhs.createdAt) * -1;
                }
                return result;
            }
        });
        agendaQuestionListAdapter.setItems(items);
        agendaQuestionListAdapter.setVotedIds(userVotedIDs);
        agendaQuestionListAdapter.notifyDataSetChanged();
    }

    /**
     * Both menu items must already exist; this is called only from onCreateOptionsMenu and from
     * the listeners it installs.
     */
    private void updateSelectedItemMenu() {
        if (filterType.equals(FILTER_DATE)) {
            dateMenuItem.setIcon(R.drawable.ic_tag_active);
            voteMenuItem.setIcon(null);
        }
        else {
            voteMenuItem.setIcon(R.drawable.ic_tag_active);
            dateMenuItem.setIcon(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so the reload that onResume starts is the one
        // that sees this flag and scrolls.
        if (requestCode == SEND_QUESTION_REQUEST && resultCode == RESULT_OK) {
            flashGoToBottom = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to true when the key is absent, matching the field's initial value.
        firstlaunch = savedInstanceState.getBoolean(FIRST_LAUNCH,true);
        filterType = savedInstanceState.getInt(FILTER_TYPE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the front, including on return from the send and
        // detail screens.
        apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
    }

    /** Save the current variables in case it is killed */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(FIRST_LAUNCH, this.firstlaunch);
        savedInstanceState.putInt(FILTER_TYPE, this.filterType);
    }

    @Override
    protected void processTaskFinish(Integer taskType, Object response) {
        super.processTaskFinish(taskType, response);
        switch (taskType) {
            case ApiTaskFragment.ACTION_GET_AGENDA_QUESTIONS:
                AgendaQuestionsParser parser = (AgendaQuestionsParser) response;
                this.items = parser.getAgendaQuestions();
                this.userVotedIDs = parser.getUserVotedIds();
                // updateList does nothing until a list has loaded, since the sort menu may call it earlier.
                if (items.size() > 0) {
                    updateList();
                    noItemsMessage.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                    if (flashGoToBottom) {
                        // After sorting, the last adapter position is the oldest question when
                        // sorted by date and the least-voted one when sorted by votes.
                        asksList.setSelection(agendaQuestionListAdapter.getCount() - 1);
                        flashGoToBottom = false;
                    }
                }
                else {
                    // no items on first launch it sends question
                    if (firstlaunch) {
                        firstlaunch = false;
                        // Guarded by firstlaunch, so an empty list opens the send screen only
                        // once.
                        goSendQuestion();
                    }
                    noItemsMessage.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                }
                break;
            case ApiTaskFragment.ACTION_VOTE_QUESTION:
                // After a vote, the list is fetched again so that counts and voted ids reflect it;
                // control then falls through to the default break.
                apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
            default:
                break;
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onRefresh() {
        initiateRefresh();
    }

    public void vote(AgendaQuestion question) {
        // The current voted ids go with the request so the vote can be checked against them.
        apiTaskFragment.voteAgendaQuestion(valrerenContext.getCurrentAppEvent(), question, userVotedIDs);
    }

}

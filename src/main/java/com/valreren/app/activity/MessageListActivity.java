/*
 * Shows the messages of one thread, identified by the thread_id extra, and lets the user reply at
 * its bottom. The thread is loaded from the local repository in onCreate, but its messages are
 * bound to the list only in onResume. onResume also asks the API task fragment to mark an unread
 * thread as read. Mark-read and reply results come back through processTaskFinish, where the
 * returned thread is stored through the thread manager and the cursor is reloaded. Tapping a
 * message opens the sender's attendee detail, creating a local attendee record from the message's
 * sender JSON when none exists.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.MessageListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.parser.MessageThreadParser;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public class MessageListActivity extends ValrerenActionBarActivity {
    /**
     * Intent extra key under which callers pass the id of the thread to show.
     */
    public static final String THREAD_ID = "thread_id";
    /**
     * Initialised at construction, so valrerenContext must already be usable when the activity
     * object is created, before onCreate.
     */
    MessageThreadRepository messageThreadRepository = valrerenContext.getDatabaseManager().getMessageThreadRepository();
    MessageThreadManager messageThreadManager = valrerenContext.getMessageThreadManager();
    ListView messageListView;
    MessageListAdapter messageListAdapter;
    /**
     * Never assigned here, so the adapter is built with a null cursor and gets its data from
     * updateMessageList.
     */
    Cursor cursor;
    ViewGroup newMessageButton;
    EditText newMessageTextEdit;
    String messageThreadId;
    MessageThread messageThread;

    private void goDetailAttendee(String attendeeId) {
        Intent attendeeDetailIntent = new Intent(this, AttendeeDetailActivity.class);
        if (getSection() != null) {
            attendeeDetailIntent.putExtra("section_id", getSection().id);
        }
        attendeeDetailIntent.putExtra("id", attendeeId);
        startActivity(attendeeDetailIntent);
    }

    private void updateMessageList () {
        // Queries all messages of the field's thread afresh, swaps them into the adapter and
        // scrolls to the last row.
        messageListAdapter.changeCursor(messageThreadManager.getAllMessagesCursor(messageThread.id));
        messageListAdapter.notifyDataSetChanged();
        moveToBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);
        messageThreadId = getIntent().getStringExtra(THREAD_ID);
        messageThread = (MessageThread) messageThreadRepository.findOneById(messageThreadId);
        // The thread id must match a stored thread, as its recipient's name becomes the title
        // right away.
        this.setTitle(messageThread.getRecipientObject().name);
        messageListView = (ListView) findViewById(R.id.message_list);
        messageListView.setDivider(null);
        messageListView.setDividerHeight(0);
        messageListAdapter = new MessageListAdapter(this, cursor, 0);
        messageListView.setAdapter(messageListAdapter);
        newMessageButton = (ViewGroup) findViewById(R.id.new_message_button);
        newMessageTextEdit = (EditText) findViewById(R.id.new_message_text_edit);
        newMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replies are allowed only when the current user's attendee has
                // canContinueThreadInMessages; otherwise an alert is shown and nothing is sent.
                if (valrerenContext.getUserManager().getUser().getAttendee().canContinueThreadInMessages) {

                    String content = newMessageTextEdit.getText().toString();

                    // Blank input is silently ignored. The field is cleared and the keyboard
                    // closed as soon as the request is dispatched, before any result returns. The
                    // list itself is refreshed only from processTaskFinish.
                    if (!content.trim().equals("")) {
                        apiTaskFragment.sendMessage(valrerenContext.getCurrentAppEvent(), content, messageThread);
                        Tools.closekeyboard(getApplicationContext(), newMessageTextEdit);
                        newMessageTextEdit.setText("");
                    }
                }
                else {
                    UITools.alertUser(MessageListActivity.this, getString(R.string.cannot_reply_private_messages), Boolean.TRUE, null, null);
                }
            }
        });
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = (Message) parent.getAdapter().getItem(position);
                Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(message.getSenderObject().id);
                // A sender missing from the local repository is rebuilt from the raw sender JSON,
                // which Gson parses into a LinkedTreeMap. It is then stored so later taps find it.
                if (attendee == null) {
                    Gson gson = new Gson();
                    attendee = new Attendee();
                    Map s = gson.fromJson(message.sender, Map.class);
                    attendee.parseFromLinkedTreeMap((LinkedTreeMap) s);
                    valrerenContext.getDatabaseManager().getAttendeeRepository().create(attendee);
                    goDetailAttendee(attendee.id);
                }
                else {
                    goDetailAttendee(attendee.id);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMessageList();
        // The read request is sent only for unread threads; its result arrives as
        // ACTION_MESSAGE_MARK_READ.
        if (!messageThread.isRead) {
            apiTaskFragment.markMessageThreadAsRead(this.messageThread);
        }
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        switch (taskId) {
            case ApiTaskFragment.ACTION_MESSAGE_MARK_READ:
            MessageThreadParser messageThreadParser = (MessageThreadParser) data;
            // This local shadows the messageThread field, so the field keeps its earlier object
            // while the updated thread goes to the manager; updateMessageList still queries by the
            // field's id.
            MessageThread messageThread = messageThreadParser.getMessageThread();
            messageThreadManager.updateMessageThread(messageThread);
            updateMessageList();

            break;
        case ApiTaskFragment.ACTION_MESSAGE_REPLY:
            MessageThreadParser messageThreadParserResponse = (MessageThreadParser) data;
            MessageThread messageThreadResponse = messageThreadParserResponse.getMessageThread();
            messageThreadManager.updateMessageThread(messageThreadResponse);
            updateMessageList();
            break;
        default:
            break;
        }
    }

    private void moveToBottom() {
        // Selects the last row: with 12 messages, position 11.
        messageListView.setSelection(messageListView.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
        // The cursor is detached from the adapter before the activity is torn down.
        messageListAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object data, ApiException exception) {
        super.processTaskFinishError(taskId, data, exception);
    }
}

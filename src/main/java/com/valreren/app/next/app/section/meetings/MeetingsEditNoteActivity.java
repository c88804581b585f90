/*
 * Edits the note of one meeting. The note text and the meeting id arrive as intent extras, and the
 * base activity handles the preview, edit mode and menu. This class supplies the server calls
 * behind Save and Delete. Saving sends the field text through saveMeetingNote. Deleting sends an
 * empty string through the same call after a confirmation dialog, and DeleteNoteCallback then
 * closes the screen on success. Saving clears the API controller cache and sets RESULT_OK when a
 * response arrives; deleting does so only on a successful one.
 */
package com.valreren.app.next.app.section.meetings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.valreren.app.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingsEditNoteActivity extends AbstractNoteActivity {

    private String meetingId;

    public static final String EXTRA_TEXT_NOTE = "MeetingsEditNoteActivity.EXTRA_TEXT_NOTE";
    public static final String EXTRA_MEETING_ID = "MeetingsEditNoteActivity.EXTRA_MEETING_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.notes_my_notes));
        // Called after super.onCreate has bound the views, because setNote refreshes both the
        // preview and the edit field at once.
        setNote(getIntent().getStringExtra(EXTRA_TEXT_NOTE));
        this.meetingId = getIntent().getStringExtra(EXTRA_MEETING_ID);
    }

    @Override
    protected void showDeleteConfirmation() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(R.string.warning_delete);

        dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> onDeleteConfirmed(dialog, which));

        dialogBuilder.setNegativeButton(getString(R.string.go_back), null);

        dialogBuilder.show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Deleting is carried out as saving an empty note for meetingId. There is no separate
        // delete call.
        Call<ResponseBody> call = this.getApiController().saveMeetingNote(meetingId, "");

        this.setLoading(true);

        call.enqueue(new DeleteNoteCallback(MeetingsEditNoteActivity.this));
    }

    @Override
    protected void performSave(String text) {

        Call<ResponseBody> call = this.getApiController().saveMeetingNote(meetingId, text);

        this.setLoading(true);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Runs for any HTTP status, since only onFailure sees transport errors. Unlike
                // delete, the activity stays open after saving.
                setLoading(false);
                getApiController().clearCache();
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setLoading(false);
                Toast.makeText(MeetingsEditNoteActivity.this, "The note could not be saved.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected boolean isNoteValid(String text) {
        // Every text passes, including an empty one, so saveNote always goes on to performSave.
        return true; // always valid
    }
}

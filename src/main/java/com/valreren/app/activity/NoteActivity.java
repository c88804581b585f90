/*
 * Shows one note attached to an entity identified by type and id, and lets the user edit, save,
 * delete or share it. One generateIntent overload starts a new note for an entity; the other opens
 * an existing note by id. A ViewSwitcher flips between a read-only linkified preview and an edit
 * field. editNote and saveNote each call showNext and invalidateOptionsMenu, so they must
 * alternate to keep the visible child and the menu in step with editMode. editMode and
 * status_note_id go into the saved-instance bundle, so a recreated activity reloads the same note
 * in the same mode.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

public class NoteActivity extends AppCompatActivity {
    /**
     * Intent extra keys (ENTITY_ID, ENTITY_TYPE, NOTE_ID) and saved-state keys (STATUS_*),
     * prefixed with the class name so they do not collide with other extras.
     */
    private static final String ENTITY_ID                      = "com.valreren.app.activity.NoteActivity.ENTITY_ID";
    private static final String ENTITY_TYPE                    = "com.valreren.app.activity.NoteActivity.ENTITY_TYPE";
    private static final String NOTE_ID                        = "com.valreren.app.activity.NoteActivity.NOTE_ID";
    private static final String STATUS_EDIT_MODE               = "com.valreren.app.activity.NoteActivity.STATUS_EDIT_MODE";
    private static final String STATUS_NOTE_ID                 = "com.valreren.app.activity.NoteActivity.STATUS_NOTE_ID";

    Note                  note;
    TextInputEditText     note_edit;
    TextView              note_preview;
    ViewSwitcher          switcher;
    private FloatingActionButton  editButton;

    /**
     * True while the edit field is showing; it decides menu visibility in onCreateOptionsMenu and
     * whether back presses check for unsaved text.
     */
    private boolean editMode       = false;
    /**
     * Id of the note being shown. It stays null for a new note until the first saveNote, and
     * onCreate uses it to decide between loading and creating.
     */
    private String status_note_id  = null;

    /**
     * The activity finishes only after a successful delete; SQL errors are printed and shown in a toast.
     */
    private void deleteNote(Note note) {
        try {
            NoteRepository.deleteNote(this, note);
            finish();
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the edit button and rebuilds the menu so only save shows, then flips the switcher to
     * the editor. Links are applied now and again after every text change, so URLs typed later
     * become links too. The keyboard opens 100 ms later through a Handler on the current thread,
     * giving the editor time to appear and take focus. The cursor then goes to the end, which
     * needs note.content to be non-null.
     */
    private void editNote() {
        setEditMode(true);

        editButton.hide();
        invalidateOptionsMenu();
        switcher.showNext();

        note_edit.requestFocus();
        Linkify.addLinks(note_edit.getText(), Linkify.WEB_URLS);
        note_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Linkify.addLinks(s, Linkify.WEB_URLS);
            }
        });

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Tools.openKeyboard(getApplicationContext(), note_edit);
            }
        }, 100);

        note_edit.setSelection(note.content.length());
    }

    /**
     * Carries no NOTE_ID, so onCreate builds a fresh Note bound to this entity type and id.
     */
    public static Intent generateIntent(Context context, String entityType, String entityId) {
        Intent intent = new Intent(context, NoteActivity.class);

        intent.putExtra(ENTITY_ID, entityId);
        intent.putExtra(ENTITY_TYPE, entityType);

        return intent;
    }

    /**
     * Matches entity_type against the strings speakers, agenda, sponsors, exhibitor and attendees,
     * and reads the linked record's name, or title for agenda. An unknown type or a record that is
     * not found gives an empty string. For example, type agenda with the id of an existing agenda
     * item returns that item's title. entity_type must be non-null because equals is called on it.
     * The result is used as the toolbar title and the share subject.
     */
    private String getSubjectForShare(Note note) {
        String title = "";

        if(note.entity_type.equals("speakers")){
            Speaker speaker = ValrerenContext.getInstance().getDatabaseManager().getSpeakerRepository().findOneById(note.entity_id);
            if(speaker != null){
                title = speaker.name;
            }
        }

        if(note.entity_type.equals("agenda")){
            AgendaItem agendaItem = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(note.entity_id);
            if(agendaItem != null){
                title = agendaItem.title;
            }
        }

        if(note.entity_type.equals("sponsors")){
            Sponsor sponsor = ValrerenContext.getInstance().getDatabaseManager().getSponsorRepository().findOneById(note.entity_id);
            if(sponsor != null){
                title = sponsor.name;
            }
        }

        if(note.entity_type.equals("exhibitor")){
            Exhibitor exhibitor = ValrerenContext.getInstance().getDatabaseManager().getExhibitorRepository().findOneById(note.entity_id);
            if(exhibitor != null){
                title = exhibitor.name;
            }
        }

        if(note.entity_type.equals("attendees")){
            Attendee attendee = ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().findOneById(note.entity_id);
            if(attendee != null){
                title = attendee.name;
            }
        }

        return title;
    }

    /**
     * The current user's attendee id; saveNote stamps it on a note only when the note is first
     * created.
     */
    private String getUserId_2() {
        return ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id;
    }

    private boolean isEditMode() {
        return editMode;
    }

    /**
     * Compares the editor text with note.content as last loaded or saved; saveNote copies the text
     * into content, so this is false right after a save.
     */
    private boolean isModified() {
        return !note_edit.getEditableText().toString().equals(note.content);
    }

    /**
     * Runs the inherited back handling directly and skips the override below, so the dialog
     * callbacks can exit without prompting again.
     */
    private void onBackPressed2() {
        super.onBackPressed();
    }

    /**
     * Prompts only when in edit mode and the text differs from the stored content; the user can
     * then save and exit, or drop the changes and exit. Every other case exits at once.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode()) {
            if (isModified()) {
                UITools.alertUser(this, getString(R.string.warning_change_without_saving), Boolean.TRUE,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveNote();
                                onBackPressed2();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed2();
                            }
                        }, getString(R.string.save), getString(R.string.lost_changes_and_exit));
            } else {
                onBackPressed2();
            }
        } else {
            onBackPressed2();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note);

        // A saved bundle takes priority over the intent, so NOTE_ID is read only on a fresh start.
        // After a new note has been saved, rotation restores its id and reloads it rather than
        // creating another note.
        if (savedInstanceState != null) {
            editMode       = savedInstanceState.getBoolean(STATUS_EDIT_MODE);
            status_note_id = savedInstanceState.getString(STATUS_NOTE_ID);
        } else {
            status_note_id = getIntent().getStringExtra(NOTE_ID);
        }

        try {
            if (status_note_id == null) {
                note             = new Note();
                note.entity_type = getIntent().getStringExtra(ENTITY_TYPE);
                note.entity_id   = getIntent().getStringExtra(ENTITY_ID);
            } else {
                // If the lookup throws SQLException, the error is printed and the activity closes.
                note = NoteRepository.findNoteById(getApplicationContext(), status_note_id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.action_bar_background_color())));

        Window window = getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.getConfig().theme_ui_color)));
        window.setStatusBarColor(Color.parseColor(ColorFaker.getConfig().theme_ui_color));

        // Must come after note is assigned, since the title is derived from the note's entity.
        setTitle(getSubjectForShare(note));

        note_edit    = (TextInputEditText) findViewById(R.id.note_edit);
        note_preview = (TextView) findViewById(R.id.note_preview);
        switcher     = (ViewSwitcher) findViewById(R.id.switcher);
        editButton   = (FloatingActionButton) findViewById(R.id.editButton);

        editButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editNote();
            }
        });

        note_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editNote();
            }
        });

        note_edit.setText(note.content);
        note_preview.setText(note.content);

        // New notes, and activities restored while editing, go straight to the editor; otherwise
        // only the preview gets its links.
        if(note.isNew() || isEditMode()){
            editNote();
        } else {
            Linkify.addLinks(note_preview, Linkify.WEB_URLS);
        }
    }

    /**
     * Edit mode shows only save; view mode shows delete and share. editNote and saveNote call
     * invalidateOptionsMenu so that this runs again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);

        MenuItem delete = menu.findItem(R.id.delete);
        MenuItem save   = menu.findItem(R.id.save);
        MenuItem share  = menu.findItem(R.id.share);

        if(isEditMode()){
            save.setVisible(true);
            delete.setVisible(false);
            share.setVisible(false);
        } else {
            save.setVisible(false);
            delete.setVisible(true);
            share.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow goes through onBackPressed, so the unsaved-changes prompt
                // applies to it as well.
                onBackPressed();

                return true;

            case R.id.delete:
                // Nothing is deleted until the positive button is pressed; that button deletes the
                // note and closes the screen.
                UITools.alertUser(this, getString(R.string.warning_delete), Boolean.TRUE,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteNote(note);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, getString(R.string.apps_uninstall));

                return true;

            case R.id.save:
                saveNote();

                return true;

            case R.id.share:
                Intent      intent;
                intent      = new Intent(Intent.ACTION_SEND);
                // The intent is typed text/html, while the body is the raw note content placed in
                // EXTRA_TEXT, with the entity name as subject.
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_SUBJECT, getSubjectForShare(note));
                intent.putExtra(Intent.EXTRA_TEXT, note.content);

                startActivity(intent);

                return true;
        }

        // Unmatched menu ids also report the item as handled.
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back by onCreate through the same STATUS_* keys.
        outState.putBoolean(STATUS_EDIT_MODE, editMode);
        outState.putString(STATUS_NOTE_ID, status_note_id);

        super.onSaveInstanceState(outState);
    }

    /**
     * Leaves edit mode and copies the editor text into both the preview and the model before
     * persisting. A note for which isNew() is true first gets a random UUID, a creation time in
     * epoch milliseconds and the user's attendee id. updated_at is set on every save. On an SQL
     * error the previous content is restored and the editor stays open; otherwise status_note_id
     * is set to note.id. The preview is then
     * linkified, the switcher flips back, the menu is rebuilt and the keyboard is closed.
     */
    private void saveNote() {
        setEditMode(false);

        editButton.show();
        note_preview.setText(note_edit.getEditableText().toString());
        String previousContent = note.content;
        note.content = note_edit.getEditableText().toString();
        try {
            if (note.isNew()) {
                note.id         = UUID.randomUUID().toString();
                note.created_at = (new Date()).getTime();
                note.user_id    = getUserId_2();
            }

            note.updated_at = (new Date()).getTime();
            NoteRepository.createOrUpdate(this, note);
        } catch (SQLException e) {
            e.printStackTrace();
            note.content = previousContent;
            setEditMode(true);
            editButton.hide();
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        status_note_id = note.id;

        Linkify.addLinks(note_preview, Linkify.WEB_URLS);
        switcher.showNext();
        invalidateOptionsMenu();
        Tools.closekeyboard(this, note_edit);
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Opens an existing note; onCreate loads it by this id through NoteRepository.
     */
    public static Intent generateIntent(Context context, String noteId) {
        Intent intent = new Intent(context, NoteActivity.class);

        intent.putExtra(NOTE_ID, noteId);

        return intent;
    }
}

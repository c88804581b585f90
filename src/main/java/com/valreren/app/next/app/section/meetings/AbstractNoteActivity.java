/*
 * Base screen for viewing and editing a note. noteText is shown either as a read-only preview with
 * links or in an edit field, and editMode picks which one is visible. Tapping the preview or the
 * FAB switches modes, and the options menu offers Save in edit mode and Delete otherwise. Saving
 * copies the field into noteText, returns to the preview and hands the text to performSave, while
 * deletion goes to showDeleteConfirmation. Subclasses pass the note through setNote after
 * onCreate, and editMode and noteText survive recreation through the saved instance state.
 */
package com.valreren.app.next.app.section.meetings;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.next.activity.ContentLoadingActivity;
import com.valreren.app.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

public abstract class AbstractNoteActivity extends ContentLoadingActivity {
    private static final String STATE_EDIT_MODE = "AbstractNoteActivity.STATE_EDIT_MODE";
    private static final String STATE_NOTE_TEXT = "AbstractNoteActivity.STATE_NOTE_TEXT";

    protected abstract boolean isNoteValid(String text);

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_meetings_edit_note_layout;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    /**
     * Starting at false means a fresh screen opens in preview mode.
     */
    private boolean editMode = false;
    private FloatingActionButton editFab;
    private TextView notePreview;
    private TextInputEditText noteEdit;
    /**
     * Holds the last loaded or saved text. Typing only reaches this field on Save, so it is what
     * both widgets are reset to.
     */
    private String noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored values are only applied by updatePreview below, once the views have been
        // looked up.
        if (savedInstanceState != null) {
            this.editMode = savedInstanceState.getBoolean(STATE_EDIT_MODE, false);
            this.noteText = savedInstanceState.getString(STATE_NOTE_TEXT, null);
        }

        this.notePreview = findViewById(R.id.note_preview);
        this.noteEdit = findViewById(R.id.note_edit);

        this.editFab = findViewById(R.id.editButton);
        // The theme UI color string is parsed by Color.parseColor to tint the FAB.
        this.editFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
        this.editFab.setOnClickListener((View v) -> toggleEditMode());

        notePreview.setOnClickListener(this::onPreviewClicked);

        // Clears loading so that onCreateOptionsMenu inflates the menu items.
        this.setLoading(false);

        updatePreview();

        // Linkifies the field's Editable after each change, so URLs typed in become links.
        noteEdit.addTextChangedListener(createLinkifyWatcher());
    }

    protected void setNote(String note) {
        this.noteText = note;
        updatePreview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While loading, no items are inflated, so Save and Delete can't be tapped while a request
        // is pending.
        if (!this.isLoading()) {
            this.getMenuInflater().inflate(R.menu.menu_note, menu);

            MenuItem deleteActionItem = menu.findItem(R.id.delete);
            MenuItem saveActionItem = menu.findItem(R.id.save);
            MenuItem shareActionItem = menu.findItem(R.id.share);

            // Share is never shown on this screen, in either mode.
            shareActionItem.setVisible(false);
            if (this.editMode) {
                saveActionItem.setVisible(true);
                deleteActionItem.setVisible(false);
            } else {
                saveActionItem.setVisible(false);
                deleteActionItem.setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId") // for the menu resource ids
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                this.onDeleteClicked();
                break;
            case R.id.save:
                this.saveNote();
                break;
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                break;
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_EDIT_MODE, this.editMode);
        outState.putString(STATE_NOTE_TEXT, this.noteText);
    }

    private void onDeleteClicked() {
        this.showDeleteConfirmation();
    }

    private void onPreviewClicked(View view) {
        this.toggleEditMode();
    }

    private void toggleEditMode() {
        this.editMode = !this.editMode;
        updatePreview();
    }

    private void updatePreview() {
        // Both widgets are reset from noteText on every mode switch. Leaving edit mode without
        // Save therefore drops the unsaved edits.
        this.noteEdit.setText(this.noteText);
        this.notePreview.setText(this.noteText);

        if (this.editMode) {
            this.editFab.hide();
            this.noteEdit.setVisibility(View.VISIBLE);
            this.noteEdit.requestFocus();
            this.notePreview.setVisibility(View.GONE);

            // Show the keyboard after a short delay.
            new Handler().postDelayed(() -> showKeyboard(), 100);
            // Puts the cursor after the last character of the restored text.
            this.noteEdit.setSelection(this.noteEdit.getText().toString().length());
        } else {
            this.editFab.show();
            this.noteEdit.setVisibility(View.GONE);
            this.notePreview.setVisibility(View.VISIBLE);

            Tools.closekeyboard(this, this.noteEdit);
        }

        // Add link click support.
        Linkify.addLinks(this.noteEdit.getText(), Linkify.WEB_URLS);
        Linkify.addLinks(this.notePreview, Linkify.WEB_URLS);

        // Rebuilds the options menu, so that Save or Delete matches the new mode.
        invalidateOptionsMenu();
    }

    private void showKeyboard() {
        Tools.openKeyboard(this.getApplicationContext(), this.noteEdit);
    }

    private void saveNote() {
        String text = this.noteEdit.getText().toString();

        // If validation fails, the screen stays in edit mode and the typed text remains in the
        // field.
        if (isNoteValid(text)) {
            this.noteText = text;
            // Switches to the preview before the request starts, so the new text shows at once
            // whatever the server later replies.
            this.toggleEditMode();

            this.performSave(text);
        }
    }

    protected abstract void showDeleteConfirmation();

    protected abstract void performSave(String text);

    private TextWatcher createLinkifyWatcher() {
        return new TextWatcher() {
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
        };
    }
}

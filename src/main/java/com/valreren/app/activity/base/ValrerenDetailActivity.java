/*
 * Base for detail screens: it asks the subclass for an ValrerenDetailFragment once, fills its
 * arguments, and adds it to R.id.detail_fragment only on first creation. Unlike
 * ValrerenDrawerActivity, the drawer is off here unless the intent turns it on, and that choice
 * decides how the home item and up arrow behave.
 */
package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.repository.NoteRepository;

import java.sql.SQLException;

public abstract class ValrerenDetailActivity extends ValrerenDrawerActivity {

	/**
	 * Cached so repeated calls return the same fragment whose arguments were already filled.
	 */
	ValrerenDetailFragment valrerenDetailFragment;

    protected Fragment getObjectDetailFragment() {

        // Arguments are added to any bundle the subclass already set: "section_id" only when a
        // section is known, and SHOW_DETAIL_TAGS copied from the intent, defaulting to true.
        if (valrerenDetailFragment == null) {
        valrerenDetailFragment =  this.getDetailFragment();
        Section section = getSection();

            if (section != null) {
                Bundle arguments = valrerenDetailFragment.getArguments();
                if (arguments == null) {
                 arguments = new Bundle();
                }
                arguments.putString("section_id", section.id);
                valrerenDetailFragment.setArguments(arguments);
            }

            // Re-reading the arguments picks up the bundle from the section step, so both keys end
            // up in one bundle.
            Bundle arguments = valrerenDetailFragment.getArguments();
            if(arguments == null) {
                arguments = new Bundle();
            }

            arguments.putBoolean("com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS", getIntent().getBooleanExtra("com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS", true));
            valrerenDetailFragment.setArguments(arguments);
        }
        return valrerenDetailFragment;
	}

    protected abstract ValrerenDetailFragment getDetailFragment();

    /**
     * The fragment's arguments: the intent's "id" and the category the list was opened with.
     */
    protected Bundle getItemArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        return arguments;
    }

    /**
     * The note type of the shown item; a screen that gives one has a menu item that opens the user's note on the
     * item, a new one if there is none.
     */
    protected String getNoteType() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getNoteType() != null) {
            getMenuInflater().inflate(R.menu.detail_note, menu);
            menu.findItem(R.id.action_note).setVisible(notesActive());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isActiveDrawer() {
        // Defaults to false, whereas the parent defaults to true, so a detail screen shows back
        // navigation unless the intent asks for the drawer.
        return getIntent().getBooleanExtra(ACTIVE_DRAWER, false);
    }

    /**
     * Null when no user is logged in.
     */
    protected Attendee getUserAttendee() {
        if (valrerenContext.getUserManager().getUser().getLogged()) {
            return valrerenContext.getUserManager().getUser().getAttendee();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = this.getSupportFragmentManager();
        // A fragment restored on recreation is found by id and not added again; in that case an
        // empty transaction is committed.
        Fragment detailFragment = fm.findFragmentById(R.id.detail_fragment);
        FragmentTransaction ft = fm.beginTransaction();
        if (detailFragment == null) {
            detailFragment = getObjectDetailFragment();
            ft.add(R.id.detail_fragment, detailFragment);
        }
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_note && getNoteType() != null) {
            String id = getIntent().getStringExtra("id");
            try {
                Note note = NoteRepository.findFirstNote(this, getUserAttendee().id, id);
                startActivity(note != null ? NoteActivity.generateIntent(this, note.id) : NoteActivity.generateIntent(this, getNoteType(), id));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return true;
        }
        // The home item acts as back only without an active drawer, judged by this class's own
        // isActiveDrawer default.
        if (item.getItemId() != android.R.id.home || this.isActiveDrawer()) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }

    @Override
    public void onTaskFinished(Integer what, Object data, ApiException error) {
        super.onTaskFinished(what, data, error);
    }

    /**
     * Notes need the app-level flag and a logged-in attendee; both must hold.
     */
    protected boolean notesActive() {
        return valrerenContext.getApp().hasNotesEnabled() && this.getUserAttendee() != null;
    }
}

/*
 * Shows one attendee: hosts AttendeeDetailFragment, built from the "id" extra and the category the list was opened
 * with.
 * Its menu opens the user's note on the attendee, a new one if there is none. The list filter type travels on to the fragment.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;

import java.sql.SQLException;

public class AttendeeDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		AttendeeDetailFragment fragment = new AttendeeDetailFragment();

		Bundle arguments = new Bundle();
		arguments.putString("id", getIntent().getStringExtra("id"));
		arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		arguments.putInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", getIntent().getIntExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", 0));
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_note, menu);
		menu.findItem(R.id.action_note).setVisible(notesActive());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_note) {
			String id = getIntent().getStringExtra("id");
			try {
				Note note = NoteRepository.findFirstNote(this, getUserAttendee().id, id);
				startActivity(note != null ? NoteActivity.generateIntent(this, note.id) : NoteActivity.generateIntent(this, "attendees", id));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Shows one agenda item and runs its menu actions: add to calendar, toggle it in the user's
 * agenda, and open a note. The detail content comes from AgendaDetailFragment, built from the "id"
 * and category extras. The favourite action checks for time overlaps through the favourite manager
 * and may ask for confirmation in warningToAddFavourite. The menu icon and title are then
 * refreshed by toogleFavourite, which reads the state after the toggle.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.UITools;

import java.sql.SQLException;

public class AgendaDetailActivity extends ValrerenDetailActivity {
	@SuppressLint("StringFormatMatches")
	private void warningToAddFavourite(final String agendaItemId, final MenuItem item) {
		UITools.alertUser(this, String.format(getString(R.string.my_agenda_coincident_item), getSection().name), Boolean.TRUE,
		// OK button
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

						AgendaDetailActivity activity = AgendaDetailActivity.this;
						AgendaDetailActivity.this.valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
						toogleFavourite(item, activity.getIntent().getStringExtra("id"),  "agenda_item");
				}
			},
			// Cancel button
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}, getString(R.string.add));
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		AgendaDetailFragment fragment = new AgendaDetailFragment();

		Bundle arguments = new Bundle();
		arguments.putString("id", getIntent().getStringExtra("id"));
		// Passes on the category id that came with the launch intent, which may be null, under the
		// fragment's own argument key.
		arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.agenda, menu);

		MenuItem favouriteItem = menu.findItem(R.id.action_add_favourite);
		// When the my-agenda feature is off the favourite item is hidden; otherwise its icon and
		// title are set from the current favourite state.
		if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED"))
			favouriteItem.setVisible(false);
		else
			toogleFavourite(menu.findItem(R.id.action_add_favourite), this.getIntent().getStringExtra("id"),  "agenda_item");
		
		MenuItem item = menu.findItem(R.id.action_note);
		if (!notesActive())
			item.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Note note;
		String id;
		
		switch (item.getItemId()) {
		case R.id.action_add_agenda:
			valrerenContext.getAgendaItemManager().addToCalendar(this, getIntent().getStringExtra("id"));
			break;
		// Only adding checks for overlaps; removing an existing favourite always toggles at once.
		case R.id.action_add_favourite:
			id = getIntent().getStringExtra("id");
			//se chqueuea que no tenga actividades superpuestas sino muestra el warning
			if (!valrerenContext.getFavouriteManager().isFavourite("agenda_item", id)) {
				if (!valrerenContext.getFavouriteManager().isAgendaItemOverlap(id)) {
					valrerenContext.getFavouriteManager().toggleFavourite(id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
					toogleFavourite(item, this.getIntent().getStringExtra("id"),  "agenda_item");
				} else
					warningToAddFavourite(id, item);
			} else {
				valrerenContext.getFavouriteManager().toggleFavourite(id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
				toogleFavourite(item, this.getIntent().getStringExtra("id"),  "agenda_item");
			}
			break;
		case R.id.action_note:
			try {
				id = this.getIntent().getStringExtra("id");

				// Opens the user's existing note for this item if there is one; otherwise opens a
				// new note of type "agenda" linked to the item id.
				note = NoteRepository.findFirstNote(this, valrerenContext.getUserManager().getUser().getAttendee().id, id);
				
				if (note != null)
					startActivity(NoteActivity.generateIntent(this, note.id));
				else
					startActivity(NoteActivity.generateIntent(this, "agenda", id));
			} catch (final SQLException e) {
				// A database error is only printed, so the menu tap then does nothing visible.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		// Every branch falls through to the superclass so that shared menu items are still
		// handled.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void processTaskFinishError(Integer taskId, Object result, ApiException exception) {
		super.processTaskFinishError(taskId, result, exception);

		// Only errors from task 32 that ask to be shown to the user produce an alert here, after
		// the base handling.
		if (taskId == ApiTaskFragment.ACTION_RATING_CREATE && exception.mustAlertUser())
			UITools.alertUser(this, exception.getMessage(), Boolean.TRUE, null, null, getString(R.string.ok));
	}
	
	@Override
	@SuppressLint("StringFormatMatches")
	protected void toogleFavourite(final MenuItem item, final String agendaItemId, final String type) {
		final Section section = getSection();
		
		// The icon always follows the favourite state, but the title changes only when a section
		// exists, because it is built from the section name.
		if (!valrerenContext.getFavouriteManager().isFavourite(type, agendaItemId)) {
			if (section!=null) {
				item.setTitle(String.format(getString(R.string.add_to_my_agenda), String.format(getString(R.string.my_agenda), getSection().name)));
			}
			item.setIcon(R.drawable.ic_add_my_agenda_button);
		} else {
			if (section!=null) {
				item.setTitle(String.format(getString(R.string.remove_from_my_agenda), String.format(getString(R.string.my_agenda), getSection().name)));
			}
			item.setIcon(R.drawable.ic_my_agenda_button);
		}
		
	}
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
		super.onTaskFinished(taskId, result, exception);
	}

}

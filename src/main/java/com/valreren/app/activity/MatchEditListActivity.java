/*
 * Edits what the user searches (I_SEARCH true) or offers (I_SEARCH false): every match item of the
 * app, checked where the attendee already has it. Save sends the checked ids with
 * profileUpdateMatches; the screen closes once they are saved.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.List;

public class MatchEditListActivity extends ValrerenActionBarActivity {
	/**
	 * Key of the extra choosing the list; when it is missing the search list is edited.
	 */
	public static final String I_SEARCH = "com.valreren.app.activity.MatchEditListActivity.I_SEARCH";

	private boolean iSearch;
	private ListView listView;
	/**
	 * Held in the same order as the list rows, so a checked position gives the item's id in
	 * save().
	 */
	private List<MatchItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iSearch = getIntent().getBooleanExtra(I_SEARCH, true);
		setTitle(iSearch ? R.string.match_i_search_button : R.string.match_i_offer_button);

		Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
		// Requires a logged attendee; these are the ids the attendee already has on the chosen
		// side.
		ArrayList<String> ownIds = iSearch ? attendee.getMatchSearchIds() : attendee.getMatchOfferIds();
		items = (List<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().getAll();
		ArrayList<String> names = new ArrayList<>();
		for (MatchItem item : items) {
			names.add(item.name);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// Pre-checks each row whose item id the attendee already has; rows not listed start
		// unchecked.
		for (int i = 0; i < items.size(); i++) {
			listView.setItemChecked(i, ownIds.contains(items.get(i).id));
		}
		// Height 0 with weight 1 lets the list take all the space above the save button.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button save = new Button(this);
		save.setText(R.string.save);
		save.setOnClickListener(v -> save());
		layout.addView(save);
		setContentView(layout);
	}

	private void save() {
		ArrayList<String> selectedIds = new ArrayList<>();
		// get(i) is false for any position never checked, so only the checked rows are collected.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < items.size(); i++) {
			if (checked.get(i)) {
				selectedIds.add(items.get(i).id);
			}
		}
		// The request is sent only when existsConnectionOrAlertUser returns true. Otherwise
		// nothing is saved and the screen stays open.
		if (existsConnectionOrAlertUser()) {
			apiTaskFragment.profileUpdateMatches(selectedIds, iSearch);
		}
	}

	@Override
	protected void processTaskFinish(Integer taskCode, Object result) {
		// 37: the profile's matches are saved, and the task has stored the updated attendee
		if (taskCode.intValue() == ApiTaskFragment.ACTION_UPDATE_PROFILE_MATCHES) {
			// Only this task code closes the screen; other finished tasks leave it open.
			finish();
		}
	}

	@Override
	protected void processTaskFinishError(Integer taskCode, Object taskRunner, ApiException ex) {
		// An error is shown only when the exception asks for it, and the screen stays open so the
		// user can save again.
		if (ex.mustAlertUser()) {
			UITools.alertUser(this, ex.getMessage(), Boolean.FALSE, null, null);
		}
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}

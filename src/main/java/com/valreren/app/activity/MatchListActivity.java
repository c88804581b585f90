/*
 * The attendees that match the user: with I_OFFER false, those who offer something the user
 * searches; with I_OFFER true, those who search something the user offers. A tap opens the
 * attendee's detail.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Attendee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatchListActivity extends ValrerenActionBarActivity {
	public static final String I_OFFER = "com.valreren.app.activity.MatchListActivity.I_OFFER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is missing it defaults to false: attendees offering what the user
		// searches.
		boolean iOffer = getIntent().getBooleanExtra(I_OFFER, false);
		setTitle(iOffer ? R.string.match_i_offer_button : R.string.match_i_search_button);

		Attendee me = valrerenContext.getUserManager().getUser().getAttendee();
		// The user's own ids on the chosen side: offers when iOffer is true, searches otherwise.
		ArrayList<String> mine = iOffer ? me.getMatchOfferIds() : me.getMatchSearchIds();
		final ArrayList<Attendee> matches = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		for (Attendee attendee : (List<Attendee>) valrerenContext.getDatabaseManager().getAttendeeRepository().getAll()) {
			// The other attendee's complementary side is used: their searches against the user's
			// offers, or their offers against the user's searches.
			ArrayList<String> theirs = iOffer ? attendee.getMatchSearchIds() : attendee.getMatchOfferIds();
			// The user is skipped. One shared id is enough: if the user searches ["a","b"] and
			// another attendee offers ["b"], disjoint is false and they match.
			if (!attendee.id.equals(me.id) && !Collections.disjoint(mine, theirs)) {
				matches.add(attendee);
				// matches and names grow together, so a row position gives the matching attendee
				// on click.
				names.add(attendee.name);
			}
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, AttendeeDetailActivity.class);
			// The section_id this screen received is passed on to the detail screen.
			intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
			intent.putExtra("id", matches.get(position).id);
			startActivity(intent);
		});
		setContentView(listView);
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}

/*
 * Changes the speaker list so that tapping a speaker opens the question screen for that speaker's
 * agenda items. It reuses the list behaviour of SpeakersListActivity, swapping in
 * AecocSpeakerListFragment and turning tags off.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.fragment.AecocSpeakerListFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Speaker;

import java.util.ArrayList;

public class AecocQuestionsToSpeakersActivity extends SpeakersListActivity {

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AgendaQuestionsActivity.class);

		Speaker speaker = (Speaker) ((SpeakerListAdapter)parent.getAdapter()).getItem(position);
		ArrayList<AgendaItem> agendaItems = (ArrayList<AgendaItem>)valrerenContext.getDatabaseManager().getAgendaRepository().findBySpeaker(speaker, valrerenContext.getCurrentAppEvent().id);
		
		if (agendaItems.size() > 0)
			for (AgendaItem agendaItem : agendaItems)
				if (agendaItem.hasQuestions) {
					intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM", agendaItem);
					intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
					// The speaker id is passed along so the question screen is tied to this
					// speaker.
					intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID", speaker.id);
					startActivity(intent);
					break;
				}
	}
	
	@Override
	protected Fragment getListFragment() {
		return new AecocSpeakerListFragment();	
	}

    @Override public boolean isTagsEnabled() {
        return false;
    }
}

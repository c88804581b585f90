/*
 * Shows the match screen for the current event, rebuilt on every resume and only when the base
 * class has granted access. When the user has matches, two entries open MatchListActivity, one for
 * what the user needs and one for what they offer, each carrying the current section id. Without
 * matches, a button leads to MyAccountActivity instead. The header icon comes from the event's
 * section of type match: a bundled drawable when its icon key is known, otherwise a bitmap handled
 * by BitmapCacheTask, with tinting applied here only when that bitmap is already cached.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

public class MatchActivity extends ValrerenDrawerActivity {
	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_match;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All view setup, listeners included, is redone on each resume, so coming back from
		// editing matches switches between the two containers.
		if (this.grantedAccess) {
			View noMatchesContainer = findViewById(R.id.no_matches_container);
			View matchesContainer = findViewById(R.id.matches_container);
			if (valrerenContext.getUserManager().getUser().hasMatches()) {
				noMatchesContainer.setVisibility(View.GONE);
				matchesContainer.setVisibility(View.VISIBLE);
				View listMatchesINeed = findViewById(R.id.list_matches_i_need);
				View listMatchesIOffer = findViewById(R.id.list_matches_i_offer);
				listMatchesINeed.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent matchListIntent = new Intent(MatchActivity.this, MatchListActivity.class);
						// false selects the needs list; the offer entry below sends true.
						matchListIntent.putExtra("com.valreren.app.activity.MatchListActivity.I_OFFER", false);
						matchListIntent.putExtra("section_id", getSection().id);
						startActivity(matchListIntent);
					}
				});
				listMatchesIOffer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent matchListIntent = new Intent(MatchActivity.this, MatchListActivity.class);
						matchListIntent.putExtra("com.valreren.app.activity.MatchListActivity.I_OFFER", true);
						matchListIntent.putExtra("section_id", getSection().id);
						startActivity(matchListIntent);
					}
				});
			}
			else {
				matchesContainer.setVisibility(View.GONE);
				noMatchesContainer.setVisibility(View.VISIBLE);
				Button editMatches = (Button) findViewById(R.id.edit_matches);
				editMatches.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent myAccountIntent = new Intent(MatchActivity.this, MyAccountActivity.class);
						startActivity(myAccountIntent);
					}
				});
			}
			CustomImageView matchIcon =  (CustomImageView) findViewById(R.id.matchIcon);
            AppEvent currentAppEvent = valrerenContext.getCurrentAppEvent();
            if (currentAppEvent != null) {
                Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("match", currentAppEvent.id);
                if (section != null ) {
                    // Known icon keys map to bundled drawables, which then take the widget's own
                    // colour through applyColor.
                    if ( Section.iconResources.containsKey(section.icon)) {
                        matchIcon.setImageResource(Section.iconResources.get( section.icon));
                        matchIcon.applyColor();
                    }
                    else {
                        BitmapCacheTask toogleTask = new BitmapCacheTask(this, matchIcon, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                        // An uncached bitmap is loaded on the shared thread-pool executor, so
                        // several such tasks can run in parallel; in that branch no tint is
                        // applied here.
                        if (!toogleTask.isCached()) {
                            toogleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else {
                            // For a cached icon, a section with an icon URL is tinted with the
                            // info text colour only if hasColored is true. A section without one
                            // gets the dashboard colour when the MENU_ICON_COLORED flag is on and
                            // the icon is not the custom type.
                            if (section.hasIconUrl()) {
                                if (section.hasColored()) {
                                    Tools.applyColor(matchIcon, getResources().getColor(R.color.info_text_color));
                                }
                            } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                Tools.applyColor(matchIcon, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                            }
                        }
                    }
                }
            }
		}
	}
}

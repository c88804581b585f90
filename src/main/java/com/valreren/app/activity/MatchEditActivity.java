/*
 * Offers the entry point for editing matches: two buttons open MatchEditListActivity, with the
 * I_SEARCH extra true for needs and false for offers. It also shows the event's match section icon
 * by the same rules as the match screen. A known icon key gives a bundled drawable; otherwise the
 * bitmap is loaded in the background when uncached and tinted only when already cached.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

public class MatchEditActivity extends ValrerenActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_match_edit);
		setTitle(R.string.match_action_edit);
		Button searchNeeds = (Button) findViewById(R.id.i_need_button);
		searchNeeds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent i = new Intent(MatchEditActivity.this, MatchEditListActivity.class);
				i.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", true);
				startActivity(i);
			}
		});
		Button addOffers = (Button) findViewById(R.id.i_offer_button);
		addOffers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent i = new Intent(MatchEditActivity.this, MatchEditListActivity.class);
				i.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", false);
				startActivity(i);
			}
		});
		CustomImageView matchIcon =  (CustomImageView) findViewById(R.id.matchIcon);

		AppEvent currentAppEvent = valrerenContext.getCurrentAppEvent();
		// Without a current event no section lookup is made and the icon view is left as the
		// layout defines it.
		if (currentAppEvent != null) {
			Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("match", currentAppEvent.id);
			if (section != null ) {
				if ( Section.iconResources.containsKey(section.icon)) {
					matchIcon.setImageResource(Section.iconResources.get( section.icon));
					matchIcon.applyColor();
				}
				else {
					// The task receives the icon URL and the event id; it is executed only when
					// isCached reports false.
					BitmapCacheTask toogleTask = new BitmapCacheTask(this, matchIcon, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
					if (!toogleTask.isCached()) {
						toogleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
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

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}

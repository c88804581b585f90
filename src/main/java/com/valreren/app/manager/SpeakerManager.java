/*
 * Returns the event's favourite speakers: it collects the item ids of the "speaker" favourites,
 * then asks the speaker repository for those ids with the given filters.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.Speaker;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeakerManager extends BaseManager {

	public SpeakerManager(Context context) {
		super(context);
	}

	public ArrayList<Speaker> getFromFavourites(String appEventId,
			HashMap<String, Filter> filters) {
		ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager()
				.getFavouriteRepository()
				.findAllByTypeAndEvent("speaker", appEventId);
		ArrayList<String> ids = new ArrayList<String>();
		for (Favourite favourite : favourites) {
			ids.add(favourite.itemId);
		}

		// The cast assumes findByIds returns an ArrayList.
		ArrayList<Speaker> speakers = (ArrayList<Speaker>) valrerenContext
				.getDatabaseManager()
				.getSpeakerRepository()
				.findByIds(
						appEventId,
						ids,
						filters
						);
		return speakers;
	}

}

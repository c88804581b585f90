/*
 * Returns the event's favourite sponsors: it collects the item ids of the "sponsor" favourites,
 * then asks the sponsor repository for those ids with the given filters.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;
import java.util.HashMap;

public class SponsorManager extends BaseManager{

	public SponsorManager(Context context) {
		super(context);
	}

	public ArrayList<Sponsor> getFromFavourites(String appEventId,
			HashMap<String, Filter> filters) {
		ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager()
				.getFavouriteRepository()
				.findAllByTypeAndEvent("sponsor", appEventId);
		ArrayList<String> ids = new ArrayList<String>();
		for (Favourite favourite : favourites) {
			ids.add(favourite.itemId);
		}

		// The cast assumes findByIds returns an ArrayList.
		ArrayList<Sponsor> sponsors = (ArrayList<Sponsor>) valrerenContext.getDatabaseManager()
				.getSponsorRepository()
				.findByIds(
						appEventId,
						ids,
						filters
						);
		return sponsors;
	}

}

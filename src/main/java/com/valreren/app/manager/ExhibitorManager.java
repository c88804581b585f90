package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;

import java.util.ArrayList;
import java.util.HashMap;

public class ExhibitorManager extends BaseManager{


    /**
     * Returns the exhibitors of the event that are marked as favourites, narrowed by filters. The
     * filters map is passed through to findByIds unchanged.
     */
    public ArrayList<Exhibitor> getFromFavourites(String eventId, HashMap<String,Filter> filters){
        ArrayList<Exhibitor> exhibitors = null;
        ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager().getFavouriteRepository().findAllByTypeAndEvent("exhibitor",eventId);

        ArrayList<String> favouriteExhibitorsIds = new ArrayList<String>();

        for (Favourite favourite : favourites) {
            favouriteExhibitorsIds.add(favourite.itemId);
        }

        // Raw cast because findByIds returns a list of the repository's general item type. What
        // happens when the id list is empty is up to findByIds.
        exhibitors = (ArrayList) valrerenContext.getDatabaseManager().getExhibitorRepository().findByIds(eventId,favouriteExhibitorsIds,filters);

        return exhibitors;
    }

    public ExhibitorManager(Context context) {
        super(context);

    }
}

/*
 * Restricts an agenda query to the item ids that the favourite repository holds for type
 * agenda_item in the current event. The ids are read again on every apply, so a favourite added
 * after the filter was built still counts.
 */
package com.valreren.app.filter;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.BaseRepository;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Keeps the agenda items the user marked as favourite in the current event (my agenda).
 */
public class MyAgendaFilter extends Filter {

    @Override
    public void applyFilter(Where where) throws SQLException {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        // Requires a current app event in the context, since its id scopes the favourite lookup.
        ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager().getFavouriteRepository()
                .findAllByTypeAndEvent("agenda_item", valrerenContext.getCurrentAppEvent().id);

        ArrayList<String> ids = new ArrayList<String>();
        // A null result from the repository is treated as no favourites and leaves the id list
        // empty.
        if (favourites != null) {
            for (Favourite favourite : favourites) {
                ids.add(favourite.itemId);
            }
        }
        where.and().in(BaseRepository.KEY_ID, ids);
    }
}

package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.FavouriteRepository;
import com.valreren.app.utils.FlurryTools;

import java.util.ArrayList;

/**
 * Favourites are keyed by type string, item id and event id. The type strings used here are
 * "speaker", "exhibitor", "agenda_item", "attendee" and "sponsor".
 */
public class FavouriteManager extends BaseManager{

    FavouriteRepository favouriteRepository;

    public FavouriteManager(Context context) {
        super(context);
        favouriteRepository = valrerenContext.getDatabaseManager().getFavouriteRepository();
    }

    /**
     * Used only for analytics parameters. An unknown type yields null. A favourite whose item no
     * longer exists makes findOneById return null, which also yields null.
     */
    private String getFavouriteTitle(Favourite favourite) {
        String title = null;
        try {
            if(favourite.type.equals("speaker"))
                title = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(favourite.itemId).title;
            else if(favourite.type.equals("exhibitor"))
                title = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(favourite.itemId).name;
            else if(favourite.type.equals("agenda_item"))
                title = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(favourite.itemId).title;
            else if(favourite.type.equals("attendee"))
                title = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(favourite.itemId).title;
            else if(favourite.type.equals("sponsor"))
                title = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(favourite.itemId).name;
        } catch (NullPointerException e) {
            title = null;
        }

        return title;
    }

    public boolean isAgendaItemOverlap(String agendaItemId) {
        return isAgendaItemOverlap(valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaItemId));
    }

    /**
     * The lookup uses the current event's id, but a new favourite is saved under the eventId
     * argument. If these differ, toggling again will not find the record just created. The logged
     * event id falls back to eventIdToSave, which is always null.
     */
    public void toggleFavourite(String itemId,String type,String eventId){
        Favourite favourite = favouriteRepository.findOneByTypeAndItem(type,itemId,
                valrerenContext.getCurrentAppEvent().id);
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        String eventIdToSave = null;
        if (favourite != null) {
            FlurryTools.logEvent("delete Favourite", FlurryTools.getParams(favourite.itemId, favourite.type, getFavouriteTitle(favourite), appEvent != null ? appEvent.id : eventIdToSave));
            favouriteRepository.delete(favourite);
        } else {
            favourite = new Favourite();
            favourite.itemId = itemId;
            favourite.type = type;
            favourite.appEventId = eventId;
            // The favourite is created before its title is fetched, so the title lookup runs
            // whether or not creation succeeded.
            favouriteRepository.create(favourite);
            FlurryTools.logEvent("add Favourite", FlurryTools.getParams(favourite.itemId, favourite.type, getFavouriteTitle(favourite), appEvent != null ? appEvent.id : eventIdToSave));
        }
    }

    /**
     * Returns true if the item's time range overlaps any favourited agenda item of the current
     * event. Ranges that only touch at an endpoint do not overlap, because the comparisons are
     * strict. For example, 10:00–11:00 and 11:00–12:00 do not overlap. If the item itself is a
     * favourite, it overlaps itself and this returns true.
     */
    public boolean isAgendaItemOverlap(AgendaItem item) {
        ArrayList<Favourite> favourites = favouriteRepository.findAllByTypeAndEvent(
                "agenda_item", valrerenContext.getCurrentAppEvent().id);

        ArrayList<String> agendaItemsFavouritesIds = new ArrayList<String>();
        for (Favourite thisFav : favourites) {
            agendaItemsFavouritesIds.add(thisFav.itemId);
        }

        ArrayList<AgendaItem> agendaItemsFav = (ArrayList<AgendaItem>) (ArrayList)
                valrerenContext.getDatabaseManager().getAgendaRepository().findByIds(
                        valrerenContext.getCurrentAppEvent().id,agendaItemsFavouritesIds,null);

        for (AgendaItem agendaItem : agendaItemsFav) {
            if(agendaItem.dateFrom.getTime() < item.dateTo.getTime()
                    && agendaItem.dateTo.getTime() > item.dateFrom.getTime())
                return true;
        }

        return false;
    }

    public boolean isFavourite(String itemId, String type) {
        return favouriteRepository.isFavourite(itemId,type,
                valrerenContext.getCurrentAppEvent().id);
    }
}

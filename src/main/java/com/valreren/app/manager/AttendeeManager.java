/*
 * Keeps attendee records and their links to events in step during sync, and answers lookups on
 * attendees. createAttendee and deleteAttendeeEvents work through the two repositories passed to
 * the constructor. getFromFavourites reaches its repositories through valrerenContext instead.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AttendeeManager extends BaseManager {

    AttendeeRepository attendeeRepository;
    AttendeeEventRepository attendeeEventRepository;

    public AttendeeManager(Context context, AttendeeRepository attendeeRepository, AttendeeEventRepository attendeeEventRepository) {
        super(context);
        this.attendeeEventRepository = attendeeEventRepository;
        this.attendeeRepository = attendeeRepository;
    }

    /**
     * The attendee row is created or updated by id alone. The link to appEvent is added only when
     * none exists for that event and id, so repeated syncs do not duplicate links.
     */
    public void createAttendee(AppEvent appEvent, Attendee attendee)
    {
        Attendee findedAttendee = (Attendee) attendeeRepository.findOneById(attendee.id);
        if(findedAttendee ==null){
            attendeeRepository.create(attendee);
        }else
        {
            attendeeRepository.update(attendee);
        }

        AttendeeEvent findedAttendeeEvent = attendeeEventRepository.findByAttendeeAndAppEvent(appEvent,attendee.id);
        if(findedAttendeeEvent == null){
            AttendeeEvent newAttendeeEvent = new AttendeeEvent();
            newAttendeeEvent.populateByEventAndAttendee(appEvent, attendee);
            attendeeEventRepository.create(newAttendeeEvent);
        }
    }

    /**
     * Returns null when the repository finds no attendee for the event; otherwise it returns
     * updatedAt of the row the repository selects.
     */
    public Date findLastUpdatedAtDate(AppEvent appEvent) {
        Attendee resAttendee =  attendeeRepository.findLastUpdatedAtDate(appEvent.id);

        if(resAttendee == null){
            return null;
        }else
        {
            return resAttendee.updatedAt;
        }
    }


    /**
     * Collects the itemIds of favourites of type "attendee" for the event, then loads those
     * attendees with filters applied. If there are no favourites, an empty id list is passed on.
     */
    public ArrayList<Attendee> getFromFavourites(String appEventID, HashMap<String, Filter> filters ) {
        ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager().getFavouriteRepository().findAllByTypeAndEvent("attendee", appEventID);

        ArrayList<String> favouritedIds = new ArrayList<>();

        for (Favourite favourite : favourites) {
            favouritedIds.add(favourite.itemId);
        }

        return (ArrayList<Attendee>) valrerenContext.getDatabaseManager().getAttendeeRepository().findByIds(appEventID,favouritedIds,filters);
    }


    public void deleteAttendeeEvents(AppEvent appEvent, ArrayList<String> attendeesIds) {
        attendeeEventRepository.deleteByAppEventAndAttendee(appEvent, attendeesIds);
    }
}

/*
 * Synchronises one event's attendee list with the local database. The downloaded attendees are
 * indexed by id and compared against the newest updatedAt stored locally. Only when at least one
 * is newer does the task update known attendees, rebuild the event's tag links and tags inside one
 * transaction, and then insert attendees missing from the attendee table. Whatever the outcome,
 * the event's attendee links are pruned against the received ids and an AttendeeSynEvent is
 * returned.
 */
package com.valreren.app.api;

import android.database.Cursor;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ApiAttendeeSyncTask extends ApiTask {

    AppEvent appEvent;
    public ApiAttendeeSyncTask(ApiTaskListener listener,AppEvent appEvent){
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_SYNC_ATTENDEE;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();
        List<NameValuePair> nameValuePairs = valrerenContext.getBasicData(appEvent);
        String response = token.postResource(oauth,token,String.format("/api/attendee/%s/list",appEvent.id),nameValuePairs);
        Gson gson = new Gson();
        AttendeeListParser parser = gson.fromJson(response, AttendeeListParser.class);
        ArrayList<String> ids = new ArrayList();
        AttendeeManager attendeeManager = valrerenContext.getAttendeeManager();
        AttendeeRepository attendeeRepository = valrerenContext.getDatabaseManager().getAttendeeRepository();
        AttendeeEventRepository attendeeEventRepository = valrerenContext.getDatabaseManager().getAttendeeEventRepository();
        ArrayList<String> idsEdit = new ArrayList();
        HashMap<String, AttendeeListParser.Attendee> attendeeListParse = new HashMap();
        // With no local date the threshold stays 0, so every attendee with a positive timestamp
        // counts as changed. A local date of 1000 ms marks an attendee at 1500 as edited, but not
        // one at 900.
        Date date = attendeeManager.findLastUpdatedAtDate(appEvent);
        Long longdate = 0L;
        if(date != null){
            longdate = date.getTime();
        }
        HashMap<String, AttendeeListParser.Attendee> attendeAdded = new HashMap<>();
        HashMap<String, Tag> tags = new HashMap<>();

        Boolean updated = false;
        // attendeeListParse keeps every parsed attendee until it is handled, ids holds all
        // received ids for the final pruning, and attendeAdded keeps every attendee for the tag
        // rebuild.
        for(AttendeeListParser.Attendee attendee : parser.content){
            attendeeListParse.put(attendee.id,attendee);
            ids.add(attendee.id);
            if(attendee.getUpdatedAtMiliseconds() > longdate){
                idsEdit.add(attendee.id);
                updated = true;
            }
            attendeAdded.put(attendee.id, attendee);
        }
        // Nothing below runs unless some attendee changed, so tags are not refreshed for an
        // unchanged list.
        if(updated){
            ArrayList<Attendee> attendeeList = (ArrayList<Attendee>) attendeeRepository.findByIds(null,idsEdit,null);
            ArrayList<String> inList = new ArrayList<>();
            attendeeRepository.beginTransaction();
            try{
                // Each edited attendee already stored is overwritten from its parsed data and gets
                // an event link if it lacks one. It is also removed from attendeeListParse so the
                // insert pass later skips it.
                for(Attendee attendee :attendeeList){
                    Attendee attendeeNew = new Attendee();
                    attendeeNew.fromAttendeeParsed(attendeeListParse.get(attendee.id));
                    attendeeRepository.update(attendeeNew);
                    AttendeeEvent attendeeEvent = attendeeEventRepository.findByAttendeeAndAppEvent(appEvent,attendeeNew.id);

                    if(attendeeEvent == null){
                        attendeeEvent = new AttendeeEvent();
                        attendeeEvent.populateByEventAndAttendee(appEvent,attendeeNew);
                        attendeeEventRepository.create(attendeeEvent);
                    }else{
                        attendeeEventRepository.update(attendeeEvent);
                    }
                    inList.add(attendee.id);
                    attendeeListParse.remove(attendee.id);

                }

                TagAttendeeRepository tagAttendeeRepository = valrerenContext.getDatabaseManager().getTagAttendeeRepository();
                BaseRepository tagRepository = valrerenContext.getDatabaseManager().getTagRepository();

                // All tag links for this event are dropped and then recreated from every received
                // attendee, not just the edited ones.
                if (attendeAdded.size() > 0){
                    tagAttendeeRepository.deleteInAttendeeIds(appEvent.id);
                }

                for (Map.Entry<String, AttendeeListParser.Attendee> attendee : attendeAdded.entrySet()) {
                    for (Object tagObject : attendee.getValue().tags) {
                        LinkedTreeMap tag_attendee = (LinkedTreeMap) tagObject;
                        Tag tag = new Tag((String) tag_attendee.get("id"), (String) tag_attendee.get("name"), appEvent.id);
                        // Only the id is needed for the link, so an attendee is built with just
                        // that field set.
                        Attendee attendee_parse = new Attendee(){{
                            id = attendee.getValue().id;
                        }};
                        tagAttendeeRepository.create(new TagAttendee(tag,attendee_parse));
                        // Keying by tag id collapses tags shared by several attendees, so each tag
                        // is created once below.
                        tags.put(tag.getId(),tag);
                    }
                }

                for (Map.Entry<String, Tag> tag : tags.entrySet()) {
                    tagRepository.create(tag.getValue());
                }

                // setTransactionSuccessful is reached only if the whole block finished without an
                // exception; endTransaction runs either way.
                attendeeRepository.setTransactionSuccessful();
            }finally {
                attendeeRepository.endTransaction();
            }

            // notInDataBase is filled with every id already in the attendee table, across all
            // events, and those attendees are skipped below rather than created again.
            Cursor cursor = attendeeRepository.getDB().query("attendee", new String[]{"_id"}, null, null, null, null, null);
            ArrayList<String> notInDataBase =  new ArrayList<>();
            while (cursor.moveToNext()){
                notInDataBase.add(cursor.getString(0));
            }
            cursor.close();

            // The remaining entries are attendees not handled above. Those absent from the table
            // are created and linked to this event, outside the transaction.
            for (Map.Entry<String, AttendeeListParser.Attendee> attendeeParse : attendeeListParse.entrySet()) {
                if(notInDataBase.contains(attendeeParse.getValue().id)){
                    continue;
                }
                Attendee attendee = new Attendee();
                attendee.fromAttendeeParsed(attendeeListParse.get(attendeeParse.getValue().id));
                attendeeRepository.create(attendee);
                AttendeeEvent attendeeEvent = new AttendeeEvent();
                attendeeEvent.populateByEventAndAttendee(appEvent,attendee);
                attendeeEventRepository.create(attendeeEvent);
            }


        }
        // Runs even when nothing changed, passing every received id for this event.
        attendeeManager.deleteAttendeeEvents(appEvent,ids);
        return new AttendeeSynEvent();
    }
}

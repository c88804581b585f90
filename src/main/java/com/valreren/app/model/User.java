/*
 * Local user and session state that is stored as one JSON string. create and serialize turn it
 * into JSON and back with Gson, using the field names as keys, so renaming a field drops the
 * stored value. Besides credentials and the linked attendee, it records which tips are shown and
 * which events have already been opened.
 */
package com.valreren.app.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class User {
    public static final String TIP_EDIT_ACCOUNT = "tip_edit_account";
    protected String username;
    protected String password;
    protected Attendee attendee = new Attendee();
    protected String name;
    protected Boolean logged = false;
    protected Boolean isApplicationFistOpen = true;
    protected String globalPassword;
    /**
     * Holds only true entries, because setTipShow removes a key instead of storing false.
     */
    HashMap<String, Boolean> tipsShow = new HashMap<>();
    /**
     * Maps an event id to true once that event has been opened.
     */
    HashMap<String, Boolean> firstLoadEvents = new HashMap<>();
    boolean changedPasswordFirstLogging = false;

    /**
     * Gson returns null for null input, so callers must handle a null User.
     */
    public static User create(String data){
        Gson gson = new Gson();

        return gson.fromJson(data, User.class);
    }

    /**
     * True when the attendee has at least one search or offer match id; both lists must be
     * non-null.
     */
    public boolean hasMatches(){
        ArrayList<String> searchIds = this.getAttendee().getMatchSearchIds();
        ArrayList<String> offerIds  = this.getAttendee().getMatchOfferIds();

        return (searchIds.size() > 0 || offerIds.size() > 0);
    }

    /**
     * An absent key means the tip is not shown.
     */
    public boolean hasTipShown(String type) {
        if(tipsShow.containsKey(type))
            return tipsShow.get(type);
        return false;
    }


    /**
     * Scans the attendee's eventsToAssist for an id equal to the event's id.
     */
    public boolean isAttendEvent(AppEvent appEvent) {
        for(String eventId:this.getAttendee().eventsToAssist) {
            if(eventId.equals(appEvent.id))
                return true;
        }
        return false;
    }

    public String serialize() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }


    /**
     * Passing false removes the key, so hasTipShown then returns false.
     */
    public void setTipShow(String type, boolean show) {
        if(show) {
            tipsShow.put(type, show);
        } else if(tipsShow.containsKey(type)) {
            tipsShow.remove(type);
        }
    }

    public void clearFirstOpenEvent() {
        firstLoadEvents.clear();
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public String getGlobalPassword() {
        return globalPassword;
    }

    public Boolean getIsApplicationFistOpen() {
        return isApplicationFistOpen;
    }

    public Boolean getLogged() {
        return this.logged;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public boolean isChangedPasswordFirstLogging() {
        return changedPasswordFirstLogging;
    }

    /**
     * True until setFirstOpenEvent records the event's id, and true again after
     * clearFirstOpenEvent.
     */
    public boolean isFirstOpenEvent(AppEvent appEvent) {
        return (!firstLoadEvents.containsKey(appEvent.id) || !firstLoadEvents.get(appEvent.id));
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public void setChangedPasswordFirstLogging(boolean changedPasswordFirstLogging) {
        this.changedPasswordFirstLogging = changedPasswordFirstLogging;
    }

    public void setFirstOpenEvent(AppEvent appEvent) {
        firstLoadEvents.put(appEvent.id, true);
    }

    public void setGlobalPassword(String globalPassword) {
        this.globalPassword = globalPassword;
    }

    public void setIsApplicationFistOpen(Boolean isApplicationFistOpen) {
        this.isApplicationFistOpen = isApplicationFistOpen;
    }

    public void setLogged(Boolean logged) {
        this.logged = logged;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

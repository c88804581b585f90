/*
 * Holds a message thread row stored by ORMLite, filled from a parsed JSON tree in which the
 * recipient and the creator are kept as raw JSON text. The recipient is rebuilt into an Attendee
 * the first time it is asked for, and then cached. Messages are gathered in memory through
 * addMessage and are not a database column, so they must be added again after loading from the
 * database.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable
public class MessageThread {

    /**
     * Not a persisted field, so it starts empty on every instance.
     */
    ArrayList<Message> messages = new ArrayList<Message>();

    public @DatabaseField(id = true, columnName = "_id") String id;
    public @DatabaseField(dataType= DataType.DATE_LONG) Date createdAt;
    public @DatabaseField String recipient;   //Attendee
    public @DatabaseField Integer length;
    public @DatabaseField String subject;
    public @DatabaseField Boolean isRead;
    public @DatabaseField(dataType=DataType.DATE_LONG) Date lastMessageDate;
    public @DatabaseField String lastMessage;
    public @DatabaseField String createdBy;  //Attendee
    Attendee recipientObject;
    Attendee createdByObject;

    /**
     * Parses the recipient JSON once and caches the Attendee, so later changes to recipient are
     * not reflected. Gson decodes a JSON object requested as Map into a LinkedTreeMap, which is
     * what the cast relies on.
     */
    public Attendee getRecipientObject(){
        if(this.recipientObject == null){
            Gson g = new Gson();
            this.recipientObject = new Attendee();
            java.util.Map map = g.fromJson(this.recipient, java.util.Map.class);
            this.recipientObject.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) map);
        }
        return this.recipientObject;
    }

    /**
     * Dates go through the parser's date helper and are stored as long values by ORMLite.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> tree){
        this.id = (String) BaseParser.getValue(tree, "id");
        this.createdAt = BaseParser.getDateValue(tree, "created_at");
        this.createdBy = BaseParser.getValueJson(tree, "created_by");
        this.lastMessageDate = BaseParser.getDateValue(tree, "last_message_date");
        this.length = BaseParser.getIntValue(tree, "length");
        this.subject =  (String) BaseParser.getValue(tree, "subject");
        this.isRead =  (Boolean) BaseParser.getValue(tree, "is_read");
        this.recipient = BaseParser.getValueJson(tree, "recipient");
    }

    public void addMessage(Message message){
        this.messages.add(message);
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this thread.
     */
    public ArrayList<Message> getMessages(){
        return this.messages;
    }
}

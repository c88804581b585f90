package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.gson.data.Event;

import java.util.ArrayList;

/**
 * Parses the event list: content is an array of events.
 */
public class EventsParser extends BaseParser {

    public ArrayList<AppEvent> events = new ArrayList<>();

    public EventsParser(String json) {
        super(json);
    }

    /**
     * Binds one event node (a Gson map) to the Event data class.
     */
    public static Event toEvent(Object node) {
        return gson.fromJson(gson.toJsonTree(node), Event.class);
    }

    @Override
    protected void parseContent(Object content) {
        for (Object node : (ArrayList) content) {
            AppEvent appEvent = new AppEvent();
            appEvent.parse(toEvent(node));
            events.add(appEvent);
        }
    }
}

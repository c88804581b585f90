package com.valreren.app.event;

/**
 * Bus event: The attendee list of an event has been synced.
 */
public class AttendeeSynEvent {
}

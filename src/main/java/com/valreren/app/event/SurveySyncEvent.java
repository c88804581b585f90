package com.valreren.app.event;

/**
 * Bus event: The survey list of an event has been synced.
 */
public class SurveySyncEvent {
}

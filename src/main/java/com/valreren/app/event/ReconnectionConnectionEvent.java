package com.valreren.app.event;

/**
 * Bus event: The connection is back.
 */
public class ReconnectionConnectionEvent {
}

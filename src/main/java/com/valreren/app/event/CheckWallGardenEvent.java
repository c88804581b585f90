package com.valreren.app.event;

/**
 * Bus event: The connection is intercepted by a captive portal.
 */
public class CheckWallGardenEvent {
}

package com.valreren.app.event;

/**
 * Bus event: The app password has changed; the user must enter it again.
 */
public class GlobalPasswordChangeEvent {
}

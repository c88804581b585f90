package com.valreren.app.event;

/**
 * Bus event: A rating has been stored for the user.
 */
public class CreateRatingEvent {
}

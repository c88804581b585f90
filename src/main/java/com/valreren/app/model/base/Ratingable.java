package com.valreren.app.model.base;

/**
 * An item the attendee can rate; the type and id are sent with the rating.
 */
public interface Ratingable {
    String getRatingableObjectType();

    String getRatinableId();
}

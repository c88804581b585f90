package com.valreren.app.model.base;

/**
 * An item that lists, selections and favourites address by its string id.
 */
public interface IdInterface {
    String getId();
}

package com.valreren.app.model.base;

/**
 * An item that may belong to a category; its own colour, if any, wins over the category's.
 */
public interface Categorizable {
    String getCategory();

    String getColor();
}

package com.valreren.app.model;

/**
 * A stored item with a _search column; the repositories call setSearchField before each write.
 */
public interface SearchableInterface {
    void setSearchField();
}

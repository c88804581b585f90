package com.valreren.app.repository;

/**
 * A row of a tag link table: which item carries which Tag2.
 */
public interface Tag2EntityInterface {
    String getItemId();

    String getTagId();
}

package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;

/**
 * Repository for the event tags (Tag2) that the tag link tables point at.
 */
public class Tag2Repository extends BaseRepository {

    public Tag2Repository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2.class);
    }
}

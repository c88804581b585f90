package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag;

/**
 * Repository for the attendee tags (the older tag table, filled from the attendees' tags).
 */
public class TagRepository extends BaseRepository {

    public TagRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag.class);
    }
}

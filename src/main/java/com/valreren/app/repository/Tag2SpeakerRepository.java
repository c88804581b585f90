/*
 * Binds the tag join base repository to Tag2Speaker rows and answers its three name hooks with
 * fixed speaker strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Speaker;

/**
 * Tag join repository for speakers.
 */
public class Tag2SpeakerRepository extends Tag2EntityBaseRepository {
    public Tag2SpeakerRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2Speaker.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same speaker field, join table
     * and table names.
     */
    @Override
    protected String getFieldName() {
        return "speaker_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2speaker";
    }

    @Override
    protected String getTableName() {
        return "speaker";
    }
}

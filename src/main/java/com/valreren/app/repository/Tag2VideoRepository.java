/*
 * Binds the tag join base repository to Tag2Video rows and answers its three name hooks with fixed
 * video strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Video;

/**
 * Tag join repository for videos.
 */
public class Tag2VideoRepository extends Tag2EntityBaseRepository {
    public Tag2VideoRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2Video.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same video field, join table and
     * table names.
     */
    @Override
    protected String getFieldName() {
        return "video_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2video";
    }

    @Override
    protected String getTableName() {
        return "video";
    }
}

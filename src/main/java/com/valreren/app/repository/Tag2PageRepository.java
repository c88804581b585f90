/*
 * Binds the tag join base repository to Tag2Page rows and answers its three name hooks with fixed
 * page strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Page;

/**
 * Tag join repository for pages.
 */
public class Tag2PageRepository extends Tag2EntityBaseRepository {
    public Tag2PageRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2Page.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same page field, join table and
     * table names.
     */
    @Override
    protected String getFieldName() {
        return "page_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2page";
    }

    @Override
    protected String getTableName() {
        return "page";
    }
}

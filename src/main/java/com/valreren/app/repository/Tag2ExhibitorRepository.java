/*
 * Binds the tag join base repository to Tag2Exhibitor rows and answers its three name hooks with
 * fixed exhibitor strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Exhibitor;

/**
 * Tag join repository for exhibitors.
 */
public class Tag2ExhibitorRepository extends Tag2EntityBaseRepository {
    public Tag2ExhibitorRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2Exhibitor.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same exhibitor field, join table
     * and table names.
     */
    @Override
    protected String getFieldName() {
        return "exhibitor_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2exhibitor";
    }

    @Override
    protected String getTableName() {
        return "exhibitor";
    }
}

/*
 * Binds the tag join base repository to Tag2Map rows and answers its three name hooks with fixed
 * map strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Map;

/**
 * Tag join repository for maps.
 */
public class Tag2MapRepository extends Tag2EntityBaseRepository {
    public Tag2MapRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2Map.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same map field, join table and
     * table names.
     */
    @Override
    protected String getFieldName() {
        return "map_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2map";
    }

    @Override
    protected String getTableName() {
        return "map";
    }
}

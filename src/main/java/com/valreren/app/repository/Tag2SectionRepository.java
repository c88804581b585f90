/*
 * Binds the tag join base repository to Tag2Section rows and answers its three name hooks with
 * fixed section strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Section;

/**
 * Tag join repository for sections.
 */
public class Tag2SectionRepository extends Tag2EntityBaseRepository {
    public Tag2SectionRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2Section.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same section field, join table
     * and table names.
     */
    @Override
    protected String getFieldName() {
        return "section_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2section";
    }

    @Override
    protected String getTableName() {
        return "section";
    }
}

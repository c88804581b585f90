/*
 * Binds the tag join base repository to Tag2Document rows and answers its three name hooks with
 * fixed document strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2Document;

/**
 * Tag join repository for documents.
 */
public class Tag2DocumentRepository extends Tag2EntityBaseRepository {
    public Tag2DocumentRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2Document.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same document field, join table
     * and table names.
     */
    @Override
    protected String getFieldName() {
        return "document_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2document";
    }

    @Override
    protected String getTableName() {
        return "document";
    }
}

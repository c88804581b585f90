/*
 * Gives document lookups typed results: findOneById casts the base lookup to Document and getAll
 * hands back the base list as List<Document>, with BaseRepository doing each query.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Document;

import java.util.List;

/**
 * Repository for documents with typed lookups.
 */
public class DocumentRepository extends BaseRepository {

    public DocumentRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Document.class);
    }

    @Override
    public Document findOneById(String id) {
        return (Document) super.findOneById(id);
    }

    @Override
    public List<Document> getAll(String id) {
        return super.getAll(id);
    }
}

/*
 * Repository for Page rows over the base repository, narrowing findOneById and getAll to Page
 * types; all querying is done by the base class.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Page;

import java.util.List;

public class PageRepository extends BaseRepository {

    public PageRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Page.class);
    }

    @Override
    public Page findOneById(String id) {
        return (Page) super.findOneById(id);
    }

    @Override
    public List<Page> getAll(String id) {
        return super.getAll(id);
    }

}

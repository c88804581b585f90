/*
 * Narrows a repository list query to the rows whose category id column equals the id given at
 * construction.
 */
package com.valreren.app.filter;

import com.valreren.app.repository.BaseRepository;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Keeps the items of one category.
 */
public class CategoryFilter extends Filter {

    private String categoryId;

    public CategoryFilter(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Joins with and(), so the Where must already hold an earlier condition, such as the event
     * one, to attach to.
     */
    @Override
    public void applyFilter(Where where) throws SQLException {
        where.and().eq(BaseRepository.CATEGORY_ID_FIELD, categoryId);
    }

    @Override
    public String getValue() {
        return categoryId;
    }
}

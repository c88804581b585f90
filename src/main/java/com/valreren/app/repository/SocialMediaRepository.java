/*
 * Repository for SocialMedia rows; it only narrows the base findOneById and getAll to SocialMedia
 * types and leaves all querying to the base class.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.SocialMedia;

import java.util.List;

public class SocialMediaRepository extends BaseRepository {

    public SocialMediaRepository(DatabaseHelper dbHelper) {
        super(dbHelper, SocialMedia.class);
    }

    @Override
    public SocialMedia findOneById(String id) {
        return (SocialMedia) super.findOneById(id);
    }

    @Override
    public List<SocialMedia> getAll(String id) {
        return super.getAll(id);
    }

}

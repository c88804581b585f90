/*
 * Gives video lookups typed results: findOneById casts the base lookup to Video and getAll hands
 * back the base list as List<Video>, with BaseRepository doing each query.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Video;

import java.util.List;

/**
 * Repository for videos with typed lookups.
 */
public class VideoRepository extends BaseRepository {

    public VideoRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Video.class);
    }

    @Override
    public Video findOneById(String id) {
        return (Video) super.findOneById(id);
    }

    @Override
    public List<Video> getAll(String id) {
        return super.getAll(id);
    }
}

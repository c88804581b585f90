/*
 * Repository for Speaker rows; it only narrows the base findOneById and getAll to Speaker types,
 * with all querying done by the base class.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Speaker;

import java.util.List;

public class SpeakerRepository extends BaseRepository {

    public SpeakerRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Speaker.class);
    }

    @Override
    public Speaker findOneById(String id) {
        return (Speaker) super.findOneById(id);
    }

    @Override
    public List<Speaker> getAll(String id) {
        return super.getAll(id);
    }

}

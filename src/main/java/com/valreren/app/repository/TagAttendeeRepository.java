/*
 * Manages the join rows between tags and attendees with raw SQL: bulk deletes by event or for tags
 * that no longer exist, and the tag list of one attendee, read through the tag DAO.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagAttendeeRepository extends BaseRepository {

    public TagAttendeeRepository(DatabaseHelper dbHelper) {
        super(dbHelper, TagAttendee.class);
    }

    /**
     * Deletes join rows whose tag belongs to the event and returns the affected row count from
     * executeRaw; null on error.
     */
    public Integer deleteInAttendeeIds(String eventId) {
        try {
            return dao.executeRaw("delete from tagattendee where id in (select t1.id from tagattendee t1 , tag t2 where t1.tag_id = t2._id and t2.appEventId=?)", eventId);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes join rows whose tag_id has no matching _id in the tag table; returns the affected
     * count, or null on error.
     */
    public Integer deleteTagsNotExists() {
        try {
            return dao.executeRaw("delete from tagattendee where tag_id not in (select _id from tag)");
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * event must not be null, since its id is read outside the try. The WHERE on ta.attendee_id
     * drops tags without a join row, so only the attendee's tags are returned. The copy widens
     * List<Tag> to the adapter interface type. Returns null on error.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(AppEvent event, String attendeeId) {
        Dao<Tag, String> tagDao = ValrerenContext.getInstance().getDatabaseManager().getTagRepository().getDao();

        String query = "select t.* from tag t LEFT JOIN tagAttendee ta ON ta.tag_id = t._id where ta.attendee_id = ? and t.appEventId = ?";
        String appEventId = event.id;

        try {
            GenericRawResults<Tag> rawResults =
                    tagDao.queryRaw(query,
                            tagDao.getRawRowMapper(), attendeeId, appEventId);
            List<Tag> results = rawResults.getResults();
            rawResults.close();
            ArrayList<TagMenuAdapter.TagMenuAdapterInterface> copyResults = new ArrayList<TagMenuAdapter.TagMenuAdapterInterface>();
            for (Tag tag : results) {
                copyResults.add(tag);
            }
            return copyResults;
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}

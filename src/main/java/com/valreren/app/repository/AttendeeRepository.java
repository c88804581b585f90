package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repository for attendees. An attendee row is shared by every event it attends, so the event is
 * reached through AttendeeEvent rows, not through a column of its own.
 */
public class AttendeeRepository extends BaseRepository<Attendee> {

    public AttendeeRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Attendee.class);
    }

    @Override
    public Attendee findOneById(String id) {
        return (Attendee) super.findOneById(id);
    }

    /**
     * Attendees with these ids, whatever event they attend; each filter narrows the result.
     */
    @Override
    public List findByIds(String appEventId, ArrayList<String> ids, HashMap<String, Filter> filters) {
        try {
            QueryBuilder builder = dao.queryBuilder();
            Where where = builder.where().in(KEY_ID, ids);

            if (filters != null) {
                for (Map.Entry<String, Filter> filter : filters.entrySet()) {
                    filter.getValue().applyFilter(where);
                }
            }
            builder.setWhere(where);

            return dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * The attendee of the event updated last, or null when the event has none or on error.
     */
    public Attendee findLastUpdatedAtDate(String appEventId) {
        try {
            QueryBuilder attendeeEventBuilder = db.getDao(AttendeeEvent.class).queryBuilder();
            attendeeEventBuilder.where().eq(APP_EVENT_ID_FIELD, appEventId);

            QueryBuilder builder = dao.queryBuilder();
            builder.join(attendeeEventBuilder);
            builder.orderBy(Attendee.KEY_UPDATED_AT, false);

            return (Attendee) builder.queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }
}

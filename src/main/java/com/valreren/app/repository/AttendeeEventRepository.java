/*
 * Queries and deletes AttendeeEvent rows, which carry an appEventId and an attendeeId, through the
 * inherited ORMLite DAO. Listing returns a raw cursor built from an event filter plus
 * caller-supplied Filter objects. Deletion prunes an event's rows against a list of attendee ids.
 * The tag lookup joins across the tag, tag-attendee and attendee repositories, which it reaches
 * through the database manager of the ValrerenContext singleton.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeEventRepository extends BaseRepository {

    public AttendeeEventRepository(DatabaseHelper helper) {
        super(helper, AttendeeEvent.class);
    }

    /**
     * Starts the where clause with the event id, then lets each Filter add to the same builder and
     * where. HashMap iteration order decides the order in which filters are applied. A null
     * filters map means only the event condition applies.
     */
    public Cursor getAllByFilterCursor(String appEventId, HashMap<String, Filter> filters, Integer order) {

        try {
            QueryBuilder<AttendeeEvent, String> qb = dao.queryBuilder();
            Where where = qb.where();
            where.eq("appEventId", appEventId);

            if (filters != null) {
                for (Map.Entry<String, Filter> filter : filters.entrySet()) {
                    filter.getValue().applyFilter(qb, where);
                }
            }

            qb.setWhere(where);
            // 1 sorts by company first
            if (order.intValue() == 1) {
                // NOCASE applies only to _search here, so company is sorted with the default
                // case-sensitive collation.
                qb.orderByRaw("company, _search COLLATE NOCASE");
            } else {
                qb.orderByRaw("_search COLLATE NOCASE");
            }

            // Logs the final SQL text through the error logger before running it.
            Tools.logErrorMessage(qb.prepareStatementString());
            CloseableIterator<AttendeeEvent> iterator = dao.iterator(qb.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            return results.getRawCursor();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    /**
     * Keeps only the listed attendees for the event: with ids [a, b] and rows for a, b and c, only
     * c's row is deleted and 1 is returned.
     */
    public Integer deleteByAppEventAndAttendee(AppEvent appEvent, ArrayList<String> attendeeIds) {
        try {
            DeleteBuilder<AttendeeEvent, String> builder = dao.deleteBuilder();
            Where where = builder.where();
            where.eq("appEventId", appEvent.id);
            where.and();
            where.notIn("attendeeId", attendeeIds);
            builder.setWhere(where);
            Integer deleted = dao.delete(builder.prepare());
            Tools.logMessage(String.format("borrados %s attendeeEvents", deleted));
            return deleted;
        } catch (SQLException e) {
            e.printStackTrace();
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    /**
     * Returns null both when no row matches the pair and when the query fails.
     */
    public AttendeeEvent findByAttendeeAndAppEvent(AppEvent appEvent, String attendeeId) {
        try {
            QueryBuilder<AttendeeEvent, String> builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq("appEventId", appEvent.id);
            where.and();
            where.eq("attendeeId", attendeeId);
            builder.setWhere(where);
            builder.limit(1L);
            List<AttendeeEvent> list = dao.query(builder.prepare());
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    public List<?> getAllTagsForFilter(AppEvent appEvent) {
        try {
            QueryBuilder tagBuilder;
            QueryBuilder tagAttendeeBuilder;
            QueryBuilder attendeeBuilder;
            QueryBuilder attendeeEventBuilder;

            tagAttendeeBuilder = ValrerenContext.getInstance().getDatabaseManager().getTagAttendeeRepository().getDao().queryBuilder();
            tagBuilder = ValrerenContext.getInstance().getDatabaseManager().getTagRepository().getDao().queryBuilder();
            attendeeBuilder = ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().getDao().queryBuilder();
            attendeeEventBuilder = this.dao.queryBuilder();

            // The joins are nested innermost first: attendee-event rows limited to this event are
            // joined into attendees, those into tag-attendee links, and those into tags.
            attendeeEventBuilder.where().eq("appEventId", appEvent.id);
            attendeeBuilder.leftJoin(attendeeEventBuilder);
            tagAttendeeBuilder.leftJoin(attendeeBuilder);
            tagBuilder.leftJoin(tagAttendeeBuilder);

            // Selects the distinct name, _id and appEventId columns of tags whose appEventId is
            // this event's, so a tag reached through several attendees appears once.
            tagBuilder.distinct().selectColumns("name", "_id", "appEventId").where().eq("appEventId", appEvent.id);

            return dao.query(tagBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}

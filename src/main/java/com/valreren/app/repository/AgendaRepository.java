/*
 * Reads agenda items for an event through the ORMLite DAO inherited from BaseRepository, narrowing
 * the base class's untyped results to AgendaItem types. Lookups either scan the event's full list
 * in memory or build LIKE queries over stored columns, combined with an appEventId equality.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Speaker;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgendaRepository extends BaseRepository<AgendaItem> {

    public static final String KEY_TITLE = "title";
    private static final String KEY_DATE_FROM = "dateFrom";
    private static final String KEY_DATE_TO = "dateTo";

    public AgendaRepository(DatabaseHelper helper) {
        super(helper, AgendaItem.class);
    }

    @Override
    public List<AgendaItem> getAll(String appEventId) {
        return (List<AgendaItem>) super.getAll(appEventId);
    }

    @Override
    public AgendaItem findOneById(String id) {
        return (AgendaItem) super.findOneById(id);
    }

    /**
     * Scans the event's items in list order and returns the first whose voting track has an id
     * equal to votingTrackId. Items with no track or a null track id are skipped, and null is
     * returned when none match or when votingTrackId is null.
     */
    public AgendaItem findAgendaItemByVotingTrack(String appEventId, String votingTrackId) {
        List<AgendaItem> list = getAll(appEventId);

        for (AgendaItem i : list) {
            if ((i.getVotingTrack() != null)
                    && (i.getVotingTrack().getId() != null)
                    && (i.getVotingTrack().getId().equals(votingTrackId))) {
                return i;
            }
        }
        return null;
    }

    @Override
    public ArrayList<AgendaItem> getAllByFilter(String eventId, HashMap<String, Filter> filters) {
        return (ArrayList<AgendaItem>) super.getAllByFilter(eventId, filters);
    }

    public List findBySpeaker(Speaker speaker, String appEventId) {
        try {
            QueryBuilder<AgendaItem, String> qb = dao.queryBuilder();
            Where where = qb.where();
            where.like("session", "%" + speaker.id + "%");
            where.and();
            where.eq("appEventId", appEventId);
            qb.setWhere(where);
            return dao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            // Returns null rather than an empty list when the SQL fails, so callers must check for
            // both.
            return null;
        }
    }

    /**
     * Matches the map's "id" entry in the mapDocument JSON, so a longer id that contains it does
     * not match; returns null on SQL failure.
     */
    public List findByMap(Map map, String appEventId) {
        try {
            QueryBuilder<AgendaItem, String> qb = dao.queryBuilder();
            Where where = qb.where();
            where.like("mapDocument", "%\"id\":\"" + map.id + "\"%");
            where.and();
            where.eq("appEventId", appEventId);
            qb.setWhere(where);
            return dao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}

/*
 * Queries the sponsors of an event in three ways: by id, by the map they appear on through a text
 * match on their stored mapDocument, and all of them for the home screen in either position or
 * random order.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;
import com.valreren.app.model.Sponsor;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SponsorRepository extends BaseRepository {

    public SponsorRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Sponsor.class);
    }

    @Override
    public Sponsor findOneById(String id) {
        return (Sponsor) super.findOneById(id);
    }

    @Override
    public List<Sponsor> getAll(String id) {
        return super.getAll(id);
    }

    /**
     * LIKE match on the map's "id" entry in mapDocument, so an id that is contained in a longer id
     * does not match. Null on query error.
     */
    public List findByMap(Map map, String appEventId) {
        try {
            QueryBuilder<Sponsor, String> queryBuilder = dao.queryBuilder();
            Where<Sponsor, String> where = queryBuilder.where();

            where.like("mapDocument", "%\"id\":\"" + map.id + "\"%").and().eq("appEventId", appEventId);
            queryBuilder.setWhere(where);

            return dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * orderByPosition must not be null, since it is unboxed. False orders rows with SQL RANDOM(),
     * so each call can give a new order; true sorts by position ascending. Returns null on a query
     * error.
     */
    public List<?> getAllForHome(String appEventId, Boolean orderByPosition) {
        try {
            QueryBuilder<Sponsor, String> queryBuilder = dao.queryBuilder();
            Where<Sponsor, String> where = queryBuilder.where();
            where.eq("appEventId", appEventId);

            queryBuilder.setWhere(where);

            if (!orderByPosition) {
                queryBuilder.orderByRaw("RANDOM()");
            } else {
                queryBuilder.orderBy("position", true);
            }

            return dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}

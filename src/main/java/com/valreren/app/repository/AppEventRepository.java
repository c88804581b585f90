/*
 * Queries and deletes AppEvent rows through the inherited ORMLite DAO, keyed either by the row id
 * or by the app_id column. Every method catches SQLException and falls back to false or null, so
 * callers of the single-row lookups cannot tell a failure from no match.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AppEventRepository extends BaseRepository {

    public AppEventRepository(DatabaseHelper helper) {
        super(helper, AppEvent.class);
    }

    @Override
    public AppEvent findOneById(String id) {
        return (AppEvent) super.findOneById(id);
    }

    public boolean hasEventsDownloaded() {
        try {
            QueryBuilder<AppEvent, String> queryBuilder = dao.queryBuilder();
            Where<AppEvent, String> where = queryBuilder.where();
            where.eq("downloaded", true);
            // countOf runs with the where clause attached to this builder, so only rows flagged
            // downloaded are counted.
            return queryBuilder.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public AppEvent findOneByAppId(String appId) {
        try {
            QueryBuilder<AppEvent, String> queryBuilder = dao.queryBuilder();
            // No ordering is set, so if several rows share an app_id, the database decides which
            // one comes back.
            queryBuilder.limit(1L);
            Where<AppEvent, String> where = queryBuilder.where();
            where.eq("app_id", appId);
            List<AppEvent> events = dao.query(queryBuilder.prepare());
            if (events.size() == 0) {
                return null;
            }

            return events.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Object findOne() {
        try {
            QueryBuilder<AppEvent, String> queryBuilder = dao.queryBuilder();
            // Returns an arbitrary first row of the table, with no filter or order.
            queryBuilder.limit(1L);

            List<AppEvent> events = dao.query(queryBuilder.prepare());
            if (events.size() == 0) {
                return null;
            }

            return events.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<?> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the number of rows removed, or 0 when none share the app_id. It returns null on SQL
     * failure, which is logged through Tools instead of as a stack trace.
     */
    public Integer deleteAllForAppId(String appId) {

        try {
            DeleteBuilder<AppEvent, String> deleteBuilder = dao.deleteBuilder();
            Where<AppEvent, String> where = deleteBuilder.where();
            where.eq("app_id", appId);
            return dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }
}

/*
 * Reads App rows through the inherited ORMLite DAO, mostly as raw Android cursors rather than
 * objects. The listing methods share one pattern: build a where clause from the downloaded and
 * show_in_container flags and from event dates compared with the current time, order it, open a
 * DAO iterator and hand back the iterator's underlying cursor. Whoever receives a cursor owns it
 * and has to close it, as countMyApps does. On SQL failure these methods return null.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppRepository extends BaseRepository {

    public AppRepository(DatabaseHelper helper) {
        super(helper, App.class);
    }

    @Override
    public App findOneById(String id) {
        return (App) super.findOneById(id);
    }

    /**
     * Lists apps flagged downloaded_by_code; the cast assumes the DAO's query returns an
     * ArrayList.
     */
    public ArrayList<App> findDownloadedByCode() {
        QueryBuilder<App, String> qb = dao.queryBuilder();
        try {
            Where where = qb.where();
            where.eq("downloaded_by_code", true);
            qb.setWhere(where);
            return (ArrayList<App>) dao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Apps running now are those whose event_date_from is at or before the current time and whose
     * event_date_to is at or after it. An app starting on day 10 and ending on day 12 is listed
     * when checked on day 11. Results are ordered by start date, then title.
     */
    public Cursor findCurrentApps() {
        try {
            QueryBuilder<App, String> builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq("downloaded", false);
            where.and();
            where.eq("show_in_container", true);
            where.and();
            where.le("event_date_from", new Date());
            where.and();
            where.ge("event_date_to", new Date());
            builder.setWhere(where);
            builder.orderBy("event_date_from", true);
            builder.orderBy("title", true);

            // The iterator is not closed here; the cursor returned from its raw results is what
            // the caller closes to release the query.
            CloseableIterator iterator = dao.iterator(builder.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            return results.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Upcoming apps are those whose event_date_from is at or after now; the end date is not
     * checked.
     */
    public Cursor findCommingApps() {
        try {
            QueryBuilder<App, String> builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq("downloaded", false);
            where.and();
            where.eq("show_in_container", true);
            where.and();
            where.ge("event_date_from", new Date());
            builder.setWhere(where);
            builder.orderBy("event_date_from", true);
            builder.orderBy("title", true);

            CloseableIterator iterator = dao.iterator(builder.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            return results.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Apps whose event_date_to has passed, listed with the most recent start date first and title
     * ascending as the tiebreak.
     */
    public Cursor findFinishedApps() {
        try {
            QueryBuilder<App, String> builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq("downloaded", false);
            where.and();
            where.eq("show_in_container", true);
            where.and();
            where.lt("event_date_to", new Date());
            builder.setWhere(where);
            builder.orderBy("event_date_from", false);
            builder.orderBy("title", true);

            CloseableIterator iterator = dao.iterator(builder.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            return results.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * How many apps are downloaded; the cursor of findMyApps is closed after counting.
     */
    public int countMyApps() {
        Cursor myApps = findMyApps();
        int count = myApps.getCount();
        myApps.close();
        return count;
    }

    /**
     * Downloaded apps, most recently opened first, then by start date and title; this cursor also
     * feeds countMyApps.
     */
    public Cursor findMyApps() {
        QueryBuilder<App, String> qb = dao.queryBuilder();
        try {
            Where where = qb.where();
            where.eq("downloaded", true);
            qb.setWhere(where);
            qb.orderBy("last_opened", false);
            qb.orderBy("event_date_from", true);
            qb.orderBy("title", true);

            CloseableIterator<App> iterator = dao.iterator(qb.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();

            return results.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Cursor searchApps(String query) {
        // A null or blank query returns null without touching the database.
        if ((query == null) || (query.trim().equals(""))) {
            return null;
        }

        QueryBuilder<App, String> qb = dao.queryBuilder();
        try {
            Where where = qb.where();
            where.like("_search", "%" + query + "%");
            where.and();
            where.eq("show_in_container", true);
            qb.setWhere(where);


            CloseableIterator<App> iterator = dao.iterator(qb.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();

            return results.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public App findOneByName(String appName) {
        QueryBuilder<App, String> qb = dao.queryBuilder();
        try {
            Where where = qb.where();
            where.eq("name", appName);
            qb.setWhere(where);
            // Only the first row with a matching name is fetched; when nothing matches the result
            // is null, the same as on SQL failure.
            qb.limit(1L);
            List apps = dao.query(qb.prepare());
            if (apps.size() > 0) {
                return (App) apps.get(0);
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}

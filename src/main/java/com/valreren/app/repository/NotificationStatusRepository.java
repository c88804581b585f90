/*
 * Keeps one read-status row per notification id, looked up by the notificationId column, and
 * answers whether a given notification is marked read.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class NotificationStatusRepository extends BaseRepository {

    private final static String KEY_NOTIFICATION_ID = "notificationId";

    public NotificationStatusRepository(DatabaseHelper dbHelper) {
        super(dbHelper, NotificationStatus.class);
    }

    /**
     * Inserts only when no status exists for the notification id, so repeated calls keep the first
     * row and return 0. Otherwise it returns the base create result.
     */
    @Override
    public int create(Object newNS) {
        NotificationStatus oldNS = null;
        NotificationStatus ns = (NotificationStatus) newNS;

        oldNS = (NotificationStatus) this.findOneByNotificationId(ns.notificationId);

        if (oldNS == null) {
            return super.create(newNS);
        }
        return 0;
    }

    /**
     * Null when absent or on a query error.
     */
    public NotificationStatus findOneByNotificationId(String notificationId) {
        try {
            QueryBuilder<NotificationStatus, String> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<NotificationStatus, String> where = queryBuilder.where();
            where.eq(KEY_NOTIFICATION_ID, notificationId);

            queryBuilder.setWhere(where);
            // Only the first match is needed. If an id has more than one row, which one comes back
            // is not fixed, because no order is set.
            queryBuilder.limit(1L);

            List<NotificationStatus> lista = dao.query(queryBuilder.prepare());

            if (lista.size() > 0) {
                return lista.get(0);
            }

            return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when a row for the id has read set to true; a missing row, a false flag or a query
     * error all give false.
     */
    public boolean isRead(String notificationId) {
        try {
            QueryBuilder<NotificationStatus, String> queryBuilder = dao.queryBuilder();
            Where<NotificationStatus, String> where = queryBuilder.where();
            where.eq(KEY_NOTIFICATION_ID, notificationId).and().eq("read", true);
            queryBuilder.setWhere(where);

            return queryBuilder.countOf() > 0l;

        } catch (SQLException e) {
            Tools.logExceptionMessage(e);
        }
        return false;
    }

}

/*
 * Stores notifications through the base repository and keeps a read-status row beside each one in
 * NotificationStatusRepository. A notification is inserted only when its id is new, and an unread
 * status is then added for it. Lookups return the newest notification for an event and a count of
 * unread rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class NotificationRepository extends BaseRepository {

    NotificationStatusRepository notificationStatusRepository;

    public NotificationRepository(DatabaseHelper dbHelper, NotificationStatusRepository nsr) {
        super(dbHelper, Notification.class);
        notificationStatusRepository = nsr;
    }

    /**
     * Returns 0 and writes nothing when a notification with this id already exists. Otherwise it
     * returns the base create result and adds a status with read false; the status repository
     * itself skips that insert if a status already exists for the id.
     */
    @Override
    public int create(Object newNotification) {
        Notification n = (Notification) newNotification;
        Notification oldNotification = this.findOneById(n.id);

        if (oldNotification == null) {
            int result = super.create(newNotification);
            NotificationStatus ns = new NotificationStatus();
            ns.notificationId = n.id;
            ns.appEventId = n.appEventId;
            ns.read = false;
            notificationStatusRepository.create(ns);
            return result;
        }
        return 0;
    }

    /**
     * Newest notification by dateSend for the event, or for notifications with no appEventId when
     * appEvent is null. Returns null when nothing matches or the query fails.
     */
    public Notification getLastNotification(AppEvent appEvent) {
        try {
            QueryBuilder<Notification, String> queryBuilder = dao.queryBuilder();
            Where<Notification, String> where = queryBuilder.where();

            if (appEvent != null) {
                where.eq("appEventId", appEvent.id);
            } else {
                where.isNull("appEventId");
            }

            queryBuilder.setWhere(where);
            queryBuilder.orderBy("dateSend", false);
            queryBuilder.limit(1L);

            List<Notification> lista = dao.query(queryBuilder.prepare());

            if (lista.size() > 0) {
                return lista.get(0);
            }

            return null;
        } catch (SQLException e) {
            Tools.logExceptionMessage(e);
        }

        return null;
    }

    @Override
    public Notification findOneById(String id) {
        return (Notification) super.findOneById(id);
    }

    @Override
    public List<Notification> getAll(String id) {
        return super.getAll(id);
    }

    @Override
    protected void getAllByFilterCustomPost(QueryBuilder queryBuilder) {
        queryBuilder.orderBy("dateSend", false);
    }

    @Override
    public List<Notification> getAllWithOutEvent() {
        return super.getAllWithOutEvent();
    }

    /**
     * Counts rows whose isRead column is false; a query error leaves the count at 0.
     */
    public int countNotRead() {
        long count = 0;
        QueryBuilder<Notification, String> queryBuilder = dao.queryBuilder();

        try {
            queryBuilder.setWhere(queryBuilder.where().eq("isRead", false));
            count = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return (int)count;
    }
}

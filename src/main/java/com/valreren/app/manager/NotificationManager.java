package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Read state lives on the Notification itself for logged-in users. For anonymous users it is kept
 * in separate NotificationStatus rows.
 */
public class NotificationManager extends BaseManager {

    private NotificationStatusRepository notificationStatusRepository;
    private NotificationRepository notificationRepository;

    public NotificationManager(Context context) {
        super(context);
        notificationStatusRepository = valrerenContext.getDatabaseManager().getNotificationStatusRepository();
        notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
    }

    /**
     * Returns the last notification's send time in epoch seconds, or 0 when there is none.
     * dateSend is treated as stored in Madrid time and shifted to the event's timezone, or to the
     * app's timezone when there is no event. For example, a Madrid offset of +1h and a target
     * offset of −5h move the value back by 6 hours. Both offsets are taken at the stored instant,
     * so DST is judged at that time.
     */
    public long getLastCheck(AppEvent appEvent) {
        Notification lastNotification = notificationRepository.getLastNotification(appEvent);
        if (lastNotification != null) {
            App app = ValrerenContext.getInstance().getApp();
            Long dateSend = lastNotification.dateSend.getTime();
            if (appEvent != null) {
                if (appEvent.timezone != null) {
                    TimeZone tzFrom = TimeZone.getTimeZone("Europe/Madrid");
                    TimeZone tzTo = TimeZone.getTimeZone(appEvent.timezone);
                    dateSend -= tzFrom.getOffset(lastNotification.dateSend.getTime());
                    dateSend += tzTo.getOffset(lastNotification.dateSend.getTime());
                }
                // Milliseconds to seconds, truncating toward zero.
                dateSend = dateSend / 1000;
                return dateSend;
            } else {
                if (app.timezone != null) {
                    TimeZone tzFrom = TimeZone.getTimeZone("Europe/Madrid");
                    TimeZone tzTo = TimeZone.getTimeZone(app.timezone);
                    dateSend -= tzFrom.getOffset(lastNotification.dateSend.getTime());
                    dateSend += tzTo.getOffset(lastNotification.dateSend.getTime());
                }
                dateSend = dateSend / 1000;
                return dateSend;
            }

        }
        return 0;
    }

    /**
     * Anonymous path: counts notifications that have no status row marked read. Any SQL error is
     * printed and makes the method return 0.
     */
    public int getNotificationsNotReadNb() {
        if (userIsLogged()) {
            return notificationRepository.countNotRead();
        } else {
            ArrayList<String> notificationIds = new ArrayList<String>();
            QueryBuilder statusBuilder = notificationStatusRepository.getDao().queryBuilder();
            try {
                statusBuilder.setWhere(statusBuilder.where().eq("read", true));
                List<NotificationStatus> list = notificationStatusRepository.getDao().query(statusBuilder.prepare());

                if (list != null) {
                    for (NotificationStatus status : list) {
                        notificationIds.add(status.notificationId);
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            QueryBuilder notificationBuilder = notificationRepository.getDao().queryBuilder();
            notificationBuilder.setCountOf(true);
            try {
                // notIn is skipped when no ids were collected, so every notification is counted in
                // that case.
                if (notificationIds.size() > 0)
                    notificationBuilder.setWhere(notificationBuilder.where().notIn("_id", notificationIds));
                return (int) notificationRepository.getDao().countOf(notificationBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    public boolean isRead(Notification notification) {
        if (userIsLogged()) {
            return notification.getRead();
        } else {
            return notificationStatusRepository.isRead(notification.id);
        }
    }

    /**
     * Throws if the user manager has no user.
     */
    private boolean userIsLogged() {
        return valrerenContext.getUserManager().getUser().getLogged();
    }

}

/*
 * Checks the server for notifications, either for one event or globally when no event is given.
 * Each returned notification is created when its id is unknown and updated otherwise. The parser
 * is wrapped in the returned SynCheckNotificationEvent, and the task id is derived from the action
 * and the event.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SyncCheckNotificationParser;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.utils.Tools;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCheckNotificationsTask extends ApiTask{

    AppEvent appEvent;

    public ApiCheckNotificationsTask(ApiTaskFragment listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
        // appEvent is assigned first because generateId appends its id.
        setId( generateId());
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_CHECK_NOTIFICATION;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();
        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);

        // The last_check time is sent only when the user is not logged in.
        if (!valrerenContext.getUserManager().getUser().getLogged()) {
            data.add(new BasicNameValuePair("last_check",
                            String.valueOf( valrerenContext.getNotificationManager().getLastCheck(appEvent))));
        }

        // A null event selects the global check path; otherwise the event id is appended to the
        // path.
        String response = token.postResource(oauth,token,(appEvent == null ? "/api/notification/check" : String.format("/api/notification/check/%s",appEvent.id)),data);

        SyncCheckNotificationParser parser = new SyncCheckNotificationParser(response,appEvent);
        parser.parser();

        NotificationRepository notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
        for(Notification notification : parser.notifications){
            if(notificationRepository.findOneById(notification.id) == null) {
                notificationRepository.create(notification);
            }else{
                notificationRepository.update(notification);
            }
        }
        return new SynCheckNotificationEvent(parser);
    }

    @Override
    public String generateId() {
        // For an action value A and event id E the result is "task_" followed by A and then E. A
        // null action is logged and still appended, giving "task_null".
        String generatedId ="task_";

        if (getAction() == null) {
            Tools.logErrorMessage("la tarea "+this.getClass()+" no se le asigna Id");
        }
        generatedId+= getAction();
        if (appEvent != null) {
            generatedId+= appEvent.id;
        }

        return generatedId;
    }
}

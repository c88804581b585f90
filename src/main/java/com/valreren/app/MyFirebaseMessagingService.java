/*
 * Receives Firebase Cloud Messaging data messages and shows each valid one either inside the app
 * or in the system tray. onMessageReceived copies the data keys into a Notification. If an
 * activity is visible, it posts that Notification on the application bus. Otherwise
 * createNewNotificationSystem builds a tray entry, and tapping it opens the app list or the main
 * activity. To look up the sending app, that method may switch the shared ValrerenContext to
 * global mode for a moment and then restore the previous app.
 */
package com.valreren.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.NotificationEvent;
import com.valreren.app.model.App;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.Tools;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FIREBASE CLOUD MESSAGING SERVICE
 *
 * Handles received Firebase notifications
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fallback used both as the PendingIntent request code and as the notification id when a
     * message has no notification_id, so such messages replace one another in the tray.
     */
    public static final int NOTIFICATION_ID = 1;

    private void createNewNotificationSystem(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;


        ValrerenContext valrerenContext = ValrerenContext.getInstance();

        // An empty configured name is passed on as a null load_app extra.
        String loadAppName = valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");
        if (loadAppName.equals("")) {
            loadAppName = null;
        } else {
            loadAppName = valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");
        }


        if(!ValrerenContext.getInstance().isSingleApp()) {
            intent = new Intent(this, AppListActivity.class);
        }
        else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("load_app", loadAppName);
        }

        notification.populateIntent(intent);

        // If the target activity is already in the task, the activities above it are closed and
        // that instance receives the intent instead of a new copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String notification_id = notification.notificationId;
        // Request codes follow the notification_id hash, so messages with different ids keep their
        // own extras, while a repeated id reuses and replaces the earlier intent. Android 12
        // requires a mutability flag here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this , notification_id != null ? notification_id.hashCode() : NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationChannel notificationChannel = null;
        // Channels exist only from Android 8.0. Creating a channel that already exists does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            notificationChannel = new NotificationChannel("valreren_channel_1", "channel", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        String app_id = notification.appId;


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.notifications))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                .setContentText(notification.message);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // From Android 8.0 the channel's low importance decides sound, so these defaults matter
        // only on older versions.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);


        if (notificationChannel!=null){
            notificationBuilder.setChannelId("valreren_channel_1");
        }
        boolean smallIconSet = false;
        if (app_id != null) {
            boolean wasGlobalModeOff = !valrerenContext.isGlobalMode();
            String currentAppName = wasGlobalModeOff ? valrerenContext.getApp().name : null;
            // The lookup runs in global mode. The app name is read before the switch so that the
            // earlier app context can be restored after it. A context that was already global is
            // left alone.
            if (wasGlobalModeOff)
                valrerenContext.resetContextToGlobalMode();
            App currentApp =  valrerenContext.getDatabaseManager().getAppRepository().findOneById(app_id);
            if (currentAppName != null)
                valrerenContext.resetContextForApp(currentAppName);
            if (currentApp != null){
                notificationBuilder.setContentTitle(currentApp.title);
            }

            // The entry is posted here only when the app and its icon both exist. smallIconSet
            // then blocks the second post below, so each call posts exactly once. A missing cached
            // bitmap leaves no large icon but still counts.
            if (currentApp !=null && currentApp.icon != null){
                Bitmap bitmap = valrerenContext.getPhotoManager().getBitMapCache(currentApp.icon,null );
                if (bitmap!=null){
                    notificationBuilder.setLargeIcon(BitmapTools.getResizedBitmap(bitmap, Tools.dpToPx(getBaseContext(), 64)));
                }
                smallIconSet = true;
                if (notification_id!= null){
                    notificationManager.notify(notification_id.hashCode(), notificationBuilder.build());
                }
                else {
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }
            }
        }
        if (!smallIconSet){
            if (notification_id!= null){
                notificationManager.notify(notification_id.hashCode(), notificationBuilder.build());
            }
            else {
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("FIREBASE", "onMessageReceived");

        Map<String, String> data = remoteMessage.getData();

        // Messages that carry only a notification payload have empty data and are ignored.
        if (!data.isEmpty()) {
            // Discard push notifications while the app is updating
            if (ValrerenContext.getIsUpdating()) return;

            Notification notification = new Notification();
            notification.message = data.get("message");
            notification.notificationId = data.get("notification_id");
            notification.eventId = data.get("app_event_id");
            notification.itemType = data.get("item_type");
            notification.appId = data.get("app_id");

            if (notification.hasValidType()) {
                if (ValrerenApplication.isActivityVisible()) {
                    // Notification active
                    ValrerenApplication.bus.post(new NotificationEvent(notification));
                }
                else {
                    // Notification into System Tray
                    createNewNotificationSystem(notification);
                }
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        ValrerenApplication.firebaseToken = s;
        Log.d("TOKEN_REFRESH", "Refreshed token");
    }


    /**
     * Single-app builds show the launcher icon, and multi-app builds use the silhouette drawable.
     */
    private int getNotificationIcon() {
        if (ValrerenContext.getInstance().isSingleApp() ) {
            return R.mipmap.ic_launcher;
        } else{
            return R.drawable.ic_launcher_silhouette;
        }

    }

}

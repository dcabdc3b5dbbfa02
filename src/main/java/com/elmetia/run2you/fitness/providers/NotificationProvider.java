package com.elmetia.run2you.fitness.providers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elmetia.run2you.R;
import com.elmetia.run2you.activities.MainActivity;

/**
 * Resolves getString, getSystemService and getApplicationContext through the wrapped context. It
 * keeps one builder and posts under one fixed id, so each notify replaces the previous status
 * notification.
 */
public class NotificationProvider extends ContextWrapper {
    /**
     * A unique number that identifies this application's notification
     */
    public static final int NOTIFICATION_UNIQUE_ID = 1;

    /**
     * Activity chanel, all notifications are sent inside that chanel
     */
    private static final String NOTIFICATIONS_ACTIVITY_CHANEL_ID = "com.fitzeee.fitzeeewalk.activity_chanel_id";

    private NotificationManager manager;

    private NotificationCompat.Builder notification;

    /**
     * Notifications providers constructor
     *
     * @param base the context of the application
     */
    public NotificationProvider(Context base) {
        super(base);
        // The channel is created here so it exists before the first notify. From Android 8, a
        // notification posted to a missing channel is not shown.
        createNotificationChanel();
    }

    /**
     * Create a notification chanel for android 8+
     */
    public void createNotificationChanel() {
        // Channels exist only from API 26. Older versions skip this, and the channel id given to
        // the builder has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound. Creating a channel that already
            // exists keeps the user's settings for it.
            NotificationChannel activityChanel = new NotificationChannel(NOTIFICATIONS_ACTIVITY_CHANEL_ID,
                    this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

            // Create the notification chanel
            getManager().createNotificationChannel(activityChanel);
        }
    }

    /**
     * Get the notification or create if needed
     *
     * @param notificationText The default text of the notification
     * @return the notification
     */
    public NotificationCompat.Builder getNotification(final String notificationText) {
        // The builder is made once; later calls reuse it and only replace the text.
        if (notification == null) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Together these flags bring an existing MainActivity to the front instead of stacking
            // a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // Build notification
            notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATIONS_ACTIVITY_CHANEL_ID)
                    .setContentTitle(getString(R.string.application_name))
                    .setSmallIcon(R.drawable.ic_directions_run_white_24dp)
                    .setContentIntent(intent)
                    .setAutoCancel(true);
        }

        // This runs on every call, so the text is refreshed even when the builder is reused.
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

        return notification;
    }

    /**
     * Get the notification manager
     *
     * @return the notification manager
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return manager;
    }

    /**
     * Update the status notification
     */
    public void notify(String title) {
        // The same id is used every time, so the shown notification is updated in place.
        getManager().notify(NOTIFICATION_UNIQUE_ID, getNotification(title).build());
    }


    /**
     * Cancel the status notification
     */
    public void cancelNotifications() {
        getManager().cancel(NOTIFICATION_UNIQUE_ID);
    }
}

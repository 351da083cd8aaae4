/*
 * Sets up process-wide state when the app starts. onCreate applies the saved night mode before any
 * activity is created, so the first screen already uses it, and then registers the channel for
 * recalled notifications.
 */
package rk.android.app.notificationhistory.common;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import rk.android.app.notificationhistory.database.MySharedPreferences;

public class NotificationHistory extends Application {

    public static final String REVIVE_CHANNEL_ID = "revive_notification";

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(new MySharedPreferences(getApplicationContext()).getNightMode());
        createNotificationChannel();
    }


    /**
     * Notification channels exist only from Android 8, hence the version check; creating a channel
     * whose id already exists adds no second channel, so repeating this on each launch changes
     * nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    REVIVE_CHANNEL_ID,
                    "Recall Notification",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("Notification channel for bringing back dismissed notification.");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}

/*
 * Listens to the system's notification stream and logs notifications into the SQLite tables. On
 * each post, it first purges old entries when the purge date has changed, then keeps a snapshot if
 * the notification has a large icon, then resyncs the snoozed table. After that, it replaces
 * notifications from apps whose ignore value is 2 with a generic locked notice. On removal, it
 * writes the post-time snapshot, or the removed notification's own data, to notification_table
 * unless the app's ignore value is 1 or the row already exists. Each callback opens its own
 * database and helper and closes the database before returning.
 */
package rk.android.app.notificationhistory.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.HashMap;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.MySharedPreferences;
import rk.android.app.notificationhistory.database.NotificationsDb;
import rk.android.app.notificationpreview.adapters.NotificationObject;

public class NotificationService extends NotificationListenerService {

    /**
     * Keyed by the notification's key, so an update replaces the snapshot of the version before
     * it. An entry is dropped when its removal arrives.
     */
    public HashMap<String, NotificationObject> notificationObjects = new HashMap<>();
    Context context;
    /**
     * Replaced at the start of each callback. The helper methods below use it, so they work only
     * after that assignment.
     */
    DatabaseHelper dbHelper;
    MySharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        sharedPreferences = new MySharedPreferences(context);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationRemoved(sbn, rankingMap);
        // A fresh connection is opened for every event and closed at the end of this method.
        SQLiteDatabase database = (new NotificationsDb(getApplicationContext())).getReadableDatabase();
        dbHelper = new DatabaseHelper(database, context);

        // This app's own notifications, such as the locked notice posted below, are never logged.
        if (!sbn.getPackageName().equals("rk.android.app.notificationhistory")) {
            NotificationObject object = CommonMethods.getDataFromNotification(sbn, context);
            // A snapshot taken at post time takes priority over the removed notification's data.
            // Its map entry is dropped here so the map does not keep it.
            if (notificationObjects.containsKey(sbn.getKey())) {
                object = notificationObjects.get(sbn.getKey());
                notificationObjects.remove(sbn.getKey());
            }
            // An ignore value of 1 means the app is not logged at all. The presence check keeps a
            // second row from being added for the same notification.
            if (!(dbHelper.getAppIgnore(object.getPackageName()) == 1)) {
                if (!dbHelper.notificationIsPresent(object, "notification_table")) {
                    dbHelper.addNotificationToDatabase(object, "notification_table");
                }
            }
        }
        if (database.isOpen())
            database.close();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        SQLiteDatabase database = (new NotificationsDb(getApplicationContext())).getReadableDatabase();
        dbHelper = new DatabaseHelper(database, context);

        // The purge, the snapshot and the snoozed resync all run before the ignore check, so they
        // happen even for apps whose notifications get cancelled below.
        checkIfDateIsChanged();
        saveLargeIconsToNotifications(sbn);
        getSnoozedNotificationsData();

        // An ignore value of 2 hides the app's clearable notifications: the original is cancelled
        // and a generic locked notice is posted in its place.
        if ((dbHelper.getAppIgnore(sbn.getPackageName()) == 2)) {
            if (!sbn.getPackageName().equals("rk.android.app.notificationhistory") && sbn.isClearable())
            {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if(notificationManager != null)
                {
                    Notification noti = new NotificationCompat.Builder(context, "revive_notification")
                            .setSmallIcon(R.drawable.outline_lock_24)
                            .setColor(CommonMethods.getAttrColorFromTheme(context, R.attr.colorPrimary))
                            .setContentTitle("New Notification")
                            .setContentText("Notification received from secured app")
                            .setAutoCancel(true)
                            .build();

                    // The notice is posted by this app under the original notification's id, so a
                    // later notice with the same id replaces it instead of stacking.
                    notificationManager.notify(sbn.getId(), noti);

                }
                // The original is cancelled even when the NotificationManager could not be
                // obtained.
                cancelNotification( sbn.getKey());

            }
        }
        if (database.isOpen())
            database.close();
    }

    public void checkIfDateIsChanged()
    {
        Calendar calendar = Calendar.getInstance();
        // Steps back by the retention days; with the default 7, the date 7 days before today is
        // the one formatted below.
        calendar.add(Calendar.DATE, -sharedPreferences.getAutoDeleteDate()); // check previous date for deletion purpose

        String lastDate = sharedPreferences.getLastDate();
        String date = CommonMethods.getDateForNotification(calendar.getTimeInMillis());

        // The new date is stored before the delete, so each computed date triggers the purge only
        // once.
        if (!lastDate.equals(date))
        {
            sharedPreferences.setLastDate(date);
            dbHelper.deleteNotification(date);
        }
    }

    public void saveLargeIconsToNotifications(StatusBarNotification sbn)
    {
        NotificationObject object = CommonMethods.getDataFromNotification(sbn, context);
        // An update drops the snapshot of the version it replaces, even when it has no large icon.
        notificationObjects.remove(sbn.getKey());
        // Only notifications with a large icon are kept here, and only for apps whose ignore value
        // is not 1; onNotificationRemoved later stores this snapshot.
        if (object.ifNotificationHasLargeIcon())
        {
            if(!(dbHelper.getAppIgnore(object.getPackageName()) == 1))
            {
                notificationObjects.put(sbn.getKey(), object);
            }
        }
    }

    public void getSnoozedNotificationsData()
    {
        // getSnoozedNotifications needs API level 26 (O) or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            StatusBarNotification[] snoozedNotifications = getSnoozedNotifications();
            // The table is rebuilt only when the number of snoozed notifications differs from its
            // row count; it is then emptied and refilled from the current list.
            if (snoozedNotifications.length != dbHelper.getNotificationCount("snoozed_notification_table"))
            {
                dbHelper.deleteTable("snoozed_notification_table");
                for (StatusBarNotification statusBarNotification : snoozedNotifications)
                {
                    NotificationObject object = CommonMethods.getDataFromNotification(statusBarNotification, context);
                    if(object != null)
                    {
                        if (!dbHelper.notificationIsPresent(object, "snoozed_notification_table"))
                        {
                            dbHelper.addNotificationToDatabase(object, "snoozed_notification_table");
                        }
                    }
                }
            }
        }
    }

}

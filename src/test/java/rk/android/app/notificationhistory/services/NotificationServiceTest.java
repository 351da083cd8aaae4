/*
 * Feeds NotificationService real StatusBarNotification objects through its posted and removed
 * callbacks, then reads what landed in notification_table and snoozed_notification_table. Helpers
 * from TestNotifications build notifications and reach the database. posted hands over the full
 * notification with the current ranking, while removed hands over a light clone, so anything the
 * service keeps from a heavy notification must come from its posting. SystemListener adds a
 * settable snoozed list to the stock listener shadow. Before each test that list is emptied, the
 * Chat app is installed and a new service is created.
 */
package rk.android.app.notificationhistory.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static rk.android.app.notificationhistory.TestNotifications.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rk.android.app.notificationhistory.database.MySharedPreferences;
import rk.android.app.notificationpreview.adapters.AppObject;
import rk.android.app.notificationpreview.adapters.NotificationObject;

/** The system's calls into the listener service, with real notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationServiceTest.SystemListener.class)
public class NotificationServiceTest {

    /** The stock listener shadow (active list, cancel, ranking) plus the system's snoozed list. */
    @Implements(NotificationListenerService.class)
    public static class SystemListener extends ShadowNotificationListenerService {
        /**
         * Static because Robolectric creates the shadow instances itself; setUp sets it to an
         * empty array, not null.
         */
        static StatusBarNotification[] snoozed;

        @Implementation
        protected StatusBarNotification[] getSnoozedNotifications() {
            return snoozed;
        }
    }

    /**
     * APP is installed as "Chat" in setUp; MAIL is never installed.
     */
    static final String APP = "com.example.chat", MAIL = "com.example.mail";
    NotificationService service;
    /**
     * Tests add small offsets to this to give each notification a distinct, ordered post time.
     */
    final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        SystemListener.snoozed = new StatusBarNotification[0];
        installApp(APP, "Chat");
        // create() runs onCreate, after the app is installed.
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    void posted(StatusBarNotification sbn) {
        service.onNotificationPosted(sbn, service.getCurrentRanking());
    }

    /** The system hands removals over without the heavy parts (large icon, pictures). */
    void removed(StatusBarNotification sbn) {
        // The service keeps the heavy parts from posting, which
        // largeIconNotificationIsStoredFromItsPostedSnapshot depends on.
        service.onNotificationRemoved(sbn.cloneLight(), service.getCurrentRanking());
    }

    static long daysAgo(int days) {
        // Subtracts calendar days and keeps the time of day, so daysAgo(7) is seven calendar days
        // back at the current clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar.getTimeInMillis();
    }

    static List<String> titles(String table) {
        List<String> titles = new ArrayList<>();
        // Reads only the JSON "notification" column, oldest postTime first, and parses each row to
        // get its title.
        try (Cursor c = database().getDatabase().query(table, new String[]{"notification"}, null, null, null, null, "postTime")) {
            while (c.moveToNext()) titles.add(new NotificationObject(c.getString(0)).getNotificationTitle());
        }
        return titles;
    }

    static List<Long> postTimes() {
        List<Long> times = new ArrayList<>();
        for (NotificationObject n : database().getNotificationsForPackage(APP)) times.add(n.getPostTime());
        return times;
    }

    static AppObject app(String packageName) {
        // Gives null when the package has no row, so callers that chain a getter fail with a
        // NullPointerException.
        for (AppObject app : database().getApps(true)) if (app.getPackageName().equals(packageName)) return app;
        return null;
    }

    @Test
    public void job3_removedNotificationIsLoggedWithItsAppRow() {
        // Logging happens on removal; group and action count survive in the stored JSON.
        removed(sbn(APP, 1, builder("Ann", "Hi").setGroup("friends")
                .addAction(new Notification.Action.Builder(null, "Reply", null).build()).build(), now - 5000));
        NotificationObject stored = database().getNotificationsForPackage(APP).get(0);
        assertEquals("Ann", stored.getNotificationTitle());
        assertEquals("chat", stored.getChannelId());
        assertEquals("friends", stored.getNotification().optString("group"));
        assertEquals(1, stored.getNumberOfActions());
        assertEquals("Chat", app(APP).getAppName());
        assertEquals(1, app(APP).getNotificationCount());

        // A second removal raises the count to 2 and moves the app's post time to the newest
        // notification.
        removed(sbn(APP, 2, "Bob", "Yo", now));
        assertEquals(2, app(APP).getNotificationCount());
        assertEquals(now, app(APP).getPostTime());
    }

    @Test
    public void job4_postedNotificationPurgesOldRowsOncePerCutoffDate() {
        // Rows written straight to the table, so only the purge decides which survive.
        store(sbn(APP, 1, "Old", "x", daysAgo(8)), "notification_table");
        store(sbn(APP, 2, "Edge", "x", daysAgo(7)), "notification_table");
        store(sbn(APP, 3, "Keep", "x", daysAgo(6)), "notification_table");
        store(sbn("com.example.gone", 4, "Gone", "x", daysAgo(9)), "notification_table");
        posted(sbn(APP, 5, "New", "x", now));
        // With the default cutoff, the 8-day, 7-day and other package's 9-day rows go and the
        // 6-day row stays; the posted "New" is not logged since it was never removed, leaving a
        // count of 1.
        assertEquals(List.of("Keep"), titles("notification_table"));
        assertEquals(1, app(APP).getNotificationCount());

        // A second post with the same cutoff date does not purge again, so "Late" at 7 days
        // survives and sorts before "Keep".
        store(sbn(APP, 6, "Late", "x", daysAgo(7)), "notification_table");
        posted(sbn(APP, 7, "New", "x", now));
        assertEquals(List.of("Late", "Keep"), titles("notification_table"));
        // Changing the auto-delete setting to 5 gives a new cutoff date, so the next post purges
        // again and removes both the 6-day and the 7-day rows.
        new MySharedPreferences(context()).setAutoDeleteDate(5);
        posted(sbn(APP, 8, "New", "x", now));
        assertEquals(List.of(), titles("notification_table"));
    }

    @Test
    public void ownIgnoredAndEmptyNotificationsAreNotStored() {
        // Stored before the app is ignored, so it stays while the later removal from the same
        // package is dropped.
        store(sbn("com.example.muted", 1, "Before", "x", now - 5000), "notification_table");
        database().updateAppIgnore("com.example.muted", 1);
        removed(sbn("com.example.muted", 2, "Muted", "x", now));
        // The app's own notifications are not logged.
        removed(sbn(context().getPackageName(), 3, "Own", "x", now));
        // No title and no text: dropped; the next one is kept with its ticker "Tick" as the title.
        removed(sbn(APP, 4, builder(null, null).build(), now));
        removed(sbn(APP, 5, builder(null, null).setTicker("Tick").build(), now + 1));
        assertEquals(List.of("Before", "Tick"), titles("notification_table"));
    }

    @Test
    public void sameNotificationOfTodayIsReplacedOnlyWithTheSettingOn() {
        // The same title and text removed twice today keeps one row with the later time, now -
        // 2000, and the count stays 1.
        removed(sbn(APP, 1, "Ann", "Hi", now - 3000));
        removed(sbn(APP, 2, "Ann", "Hi", now - 2000));
        assertEquals(List.of(now - 2000), postTimes());
        assertEquals(1, app(APP).getNotificationCount());

        // With the setting off, the third removal adds a row instead of replacing, giving two
        // "Ann" rows.
        new MySharedPreferences(context()).setLogDeleteSameNotification(false);
        removed(sbn(APP, 4, "Ann", "Hi", now));
        assertEquals(List.of("Ann", "Ann"), titles("notification_table"));
    }

    @Test
    public void largeIconNotificationIsStoredFromItsPostedSnapshot() {
        // The 48 by 48 bitmap must be stored from the posting, since removed passes a clone
        // without it.
        StatusBarNotification photo = sbn(APP, 1, builder("Ann", "photo")
                .setLargeIcon(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)).build(), now);
        posted(photo);
        removed(photo);
        assertEquals(List.of("Ann"), titles("notification_table"));
        assertEquals(48, largeIcon(APP).getWidth());

        // A large icon that loads as another drawable (here an adaptive icon) is drawn, not cast.
        StatusBarNotification avatar = sbn(MAIL, 2, builder("Bob", "avatar").setLargeIcon(
                Icon.createWithAdaptiveBitmap(Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888))).build(), now + 1);
        posted(avatar);
        removed(avatar);
        assertNotNull(largeIcon(MAIL));

        // Updates of one notification keep one snapshot, the latest, until it is removed.
        StatusBarNotification update = null;
        // Three posts with id 3 and post times now + 10 to now + 12.
        for (int i = 0; i < 3; i++) {
            update = sbn(APP, 3, builder("Upload", i + " of 3")
                    .setLargeIcon(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)).build(), now + 10 + i);
            posted(update);
        }
        // One entry per notification id, replaced on each update.
        assertEquals(1, service.notificationObjects.size());
        removed(update);
        assertEquals(0, service.notificationObjects.size());
        // The stored row is the latest update, found by its post time now + 12.
        assertEquals("2 of 3", database().getNotification(now + 12, "notification_table").getNotificationText());
    }

    static Bitmap largeIcon(String packageName) {
        try (Cursor c = database().getDatabase().query("notification_table", new String[]{"largeIcon"},
                "package=?", new String[]{packageName}, null, null, null)) {
            // Takes the first row of the package; decodeByteArray gives null if the blob is not an
            // image.
            c.moveToFirst();
            return BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length);
        }
    }

    @Test
    public void privateAppNotificationIsCancelledAndReplacedByPlaceholder() {
        store(sbn(APP, 1, "Before", "x", now - 5000), "notification_table");
        database().updateAppIgnore(APP, 2);
        StatusBarNotification secret = sbn(APP, 7, "Secret", "x", now);
        StatusBarNotification ongoing = sbn(APP, 8, builder("Call", "x").setOngoing(true).build(), now);
        // Put in the shadow's active list so the service's cancel has something to remove.
        shadowOf(service).addActiveNotification(secret);
        shadowOf(service).addActiveNotification(ongoing);
        posted(secret);
        posted(ongoing);

        StatusBarNotification[] active = service.getActiveNotifications();
        // Only the ongoing notification, id 8, is still active.
        assertEquals(1, active.length);
        assertEquals(8, active[0].getId());
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        // The placeholder is posted under the cancelled notification's id, 7, on the
        // "revive_notification" channel.
        Notification placeholder = shadowOf(manager).getNotification(7);
        assertEquals("New Notification", placeholder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("revive_notification", placeholder.getChannelId());
        assertNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void snoozedTableIsRebuiltWhenCountsDiffer() {
        // One stale row against two snoozed notifications from the system: the counts differ, so
        // the table is rebuilt from the system's list.
        store(sbn(APP, 1, "Stale", "x", now - 5000), "snoozed_notification_table");
        SystemListener.snoozed = new StatusBarNotification[]{
                sbn(APP, 2, builder("Later", "x").setGroup("g").build(), now - 2000),
                sbn("com.example.mail", 3, "Mail", "x", now - 1000)};
        // A posted notification is what triggers the snoozed check; the rebuilt rows sort by post
        // time.
        posted(sbn(APP, 4, "New", "x", now));
        assertEquals(List.of("Later", "Mail"), titles("snoozed_notification_table"));
    }
}

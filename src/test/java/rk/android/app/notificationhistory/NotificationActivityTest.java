/*
 * Tests for the notification detail screen, opened exactly as Home opens it. setUp stores
 * HomeActivityTest.fill()'s rows and turns access on. open() builds Home, taps a preview row and
 * starts NotificationActivity with the resulting intent, which carries the row's post time and
 * table. text() and visibility() read views inside the rebuilt notification layout. After menu
 * actions the tests check the database through TestNotifications.database() or the shadow
 * NotificationManager. Row indexes follow fill(): recent row 0 is Chat's "Lunch?", row 1 is Mail's
 * "Invoice", and snoozed row 0 is Mail's "Later".
 */
package rk.android.app.notificationhistory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rk.android.app.notificationhistory.TestNotifications.*;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rk.android.app.notificationhistory.activities.NotificationsActivity;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationpreview.NotificationDetails;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Shared with HomeActivityTest so the post times fill() stored match the values asserted here.
     */
    static final String CHAT = HomeActivityTest.CHAT, MAIL = HomeActivityTest.MAIL;
    static final long NOW = HomeActivityTest.NOW;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installApp(CHAT, "Chat");
        installApp(MAIL, "Mail");
        HomeActivityTest.fill();
        setNotificationAccess(true);
    }

    /** Opens the detail the way Home does: a tap on a row of the recent or snoozed preview. */
    static NotificationActivity open(int preview, int row) {
        HomeActivity home = HomeActivityTest.home();
        Intent intent = HomeActivityTest.click(home, HomeActivityTest.list(home, preview, R.id.rv_list).getChildAt(row));
        // The detail screen is built from the intent the tap produced, not from a hand-made one,
        // so it sees the same extras Home sends.
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    static String text(NotificationActivity detail, int id) {
        return ((TextView) detail.findViewById(R.id.notification).findViewById(id)).getText().toString();
    }

    static int visibility(NotificationActivity detail, int id) {
        return detail.findViewById(R.id.notification).findViewById(id).getVisibility();
    }

    @Test
    public void rebuildsNotificationAndDetailRowsOpenFilteredLists() {
        NotificationActivity detail = open(R.id.preview_recent, 0);
        assertEquals("Lunch?", text(detail, R.id.title));
        assertEquals("At noon", text(detail, R.id.text));
        // The app name comes from the label installApp gave Chat, followed by a separator and more
        // text.
        assertTrue(text(detail, R.id.app_name).startsWith("Chat • "));
        assertEquals("Reply", text(detail, R.id.action1));
        assertEquals(View.VISIBLE, visibility(detail, R.id.actions));
        // The notification has one action, so only the first slot is filled and the second stays
        // hidden.
        assertEquals(View.GONE, visibility(detail, R.id.action2));
        assertEquals(View.GONE, visibility(detail, R.id.media_actions));
        assertEquals(View.GONE, visibility(detail, R.id.large_icon));
        assertEquals(View.GONE, visibility(detail, R.id.big_picture));
        assertEquals(View.GONE, visibility(detail, R.id.progress));
        // Colorized: the card takes the notification's colour.
        assertEquals(0xff3366cc, ((MaterialCardView) detail.findViewById(R.id.notification_case))
                .getCardBackgroundColor().getDefaultColor());

        // Each pair is the "feature" extra a detail row sends and the value expected under the
        // extra of the same name. The package row has null, so it checks only the shared package
        // and table extras.
        String[][] rows = {{"package", null}, {"date", CommonMethods.getDateForNotification(NOW - 1000)},
                {"channel", "chat"}, {"group_key", sbn(CHAT, 1, "", "", 0).getGroupKey()}};
        int[] ids = {R.id.details_app, R.id.details_post_time, R.id.details_channel, R.id.details_group};
        for (int i = 0; i < ids.length; i++) {
            ((NotificationDetails) detail.findViewById(ids[i])).getRlDetails().performClick();
            Intent list = shadowOf(detail).getNextStartedActivity();
            assertEquals(NotificationsActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(rows[i][0], list.getStringExtra("feature"));
            assertEquals(CHAT, list.getStringExtra("package"));
            assertEquals("notification_table", list.getStringExtra("table"));
            // Every detail row filters within Chat and the table the row came from.
            if (rows[i][1] != null) assertEquals(rows[i][1], list.getStringExtra(rows[i][0]));
        }
    }

    @Test
    public void plainNotificationHidesActions() {
        // Row 1 is Mail's invoice, which has no actions, so the whole actions container is gone
        // rather than showing empty slots.
        NotificationActivity detail = open(R.id.preview_recent, 1);
        assertEquals("Invoice", text(detail, R.id.title));
        assertEquals(View.GONE, visibility(detail, R.id.actions));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRowAndCloses() {
        NotificationActivity detail = open(R.id.preview_snoozed, 0);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no must keep both the screen and the stored row.
        dialog.findViewById(R.id.button_no).performClick();
        assertFalse(detail.isFinishing());
        assertNotNull(database().getNotification(NOW - 2000, "snoozed_notification_table"));

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_Yes).performClick();
        assertTrue(detail.isFinishing());
        assertNull(database().getNotification(NOW - 2000, "snoozed_notification_table"));
        // Only the snoozed row is removed; the Chat row with the same app data in the main table
        // stays.
        assertNotNull(database().getNotification(NOW - 1000, "notification_table"));

        // Deleting Mail's only stored notification takes Mail off the app lists.
        detail = open(R.id.preview_recent, 1);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_Yes).performClick();
        // After Mail's last row is deleted, the app list holds only Chat.
        assertEquals(1, database().getApps(false).size());
        assertEquals(CHAT, database().getApps(false).get(0).getPackageName());
    }

    @Test
    public void appInfoAndReviveMenuItems() {
        // Posted at NOW - 500, this row is newer than fill()'s Chat row, so it becomes recent row
        // 0 for the menu tests.
        store(sbn(CHAT, 4, builder("Upload", "30%").setProgress(100, 30, false)
                .addAction(new Notification.Action.Builder(null, "Cancel", null).build()).build(), NOW - 500), "notification_table");
        NotificationActivity detail = open(R.id.preview_recent, 0);
        shadowOf(detail).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // App info opens the system details screen for the row's package, given as a "package:"
        // URI.
        assertEquals("package:" + CHAT, info.getDataString());

        shadowOf(detail).clickMenuItem(R.id.action_revive);
        // Revive posts a new notification, read back from the shadow manager under id 2. It goes
        // on the revive_notification channel and copies the stored title, first action and the
        // progress 30 of 100.
        Notification revived = shadowOf(detail.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("revive_notification", revived.getChannelId());
        assertEquals("Upload", revived.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cancel", revived.actions[0].title.toString());
        assertEquals(30, revived.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, revived.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }
}

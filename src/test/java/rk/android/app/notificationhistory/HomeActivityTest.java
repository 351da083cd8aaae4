/*
 * Robolectric tests that start the home screen against notifications stored through
 * TestNotifications, then check what it shows and which screen each tap opens. setUp makes
 * AsyncTasks run inline and installs two labelled apps. Each test stores rows and sets
 * notification access before home() builds the activity. click() taps a view and returns the next
 * intent the activity's shadow recorded, so assertions compare component names and extras.
 * tearDown resets the static default night mode that the theme test changes.
 */
package rk.android.app.notificationhistory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rk.android.app.notificationhistory.TestNotifications.*;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import rk.android.app.notificationhistory.activities.*;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationhistory.database.MySharedPreferences;
import rk.android.app.notificationpreview.adapters.NotificationAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * NotificationActivityTest reuses these two package names, so the apps and rows it expects
     * match the ones installed and stored here.
     */
    static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    /**
     * Read once at class load. Every stored post time is an offset from it, so a test can assert
     * an exact value such as NOW - 900 + 6.
     */
    static final long NOW = System.currentTimeMillis();

    @Before
    public void setUp() {
        // The background part of each AsyncTask runs on the calling thread. Its results still
        // reach the screen only when the main looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installApp(CHAT, "Chat");
        installApp(MAIL, "Mail");
    }

    @After
    public void tearDown() {
        // AppCompatDelegate keeps the default night mode in a static field that outlives one test.
        // Setting it directly undoes MODE_NIGHT_YES from the theme test, so later tests start
        // unspecified.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /** The data the issue asks for: two apps, today and an earlier day, actions, colorized, snoozed. */
    static void fill() {
        // 86_400_000 ms is one day, so the invoice is three days old. It stays out of today's
        // preview but counts for Mail in the recent and app lists.
        store(sbn(MAIL, 2, "Invoice", "Due", NOW - 3 * 86_400_000L), "notification_table");
        // Colorized, with a single Reply action. NotificationActivityTest expects the card to take
        // 0xff3366cc and to show only the first action slot.
        Notification chat = builder("Lunch?", "At noon").setColor(0xff3366cc).setColorized(true)
                .addAction(new Notification.Action.Builder(null, "Reply", null).build()).build();
        // At NOW - 1000 this is the newest row fill() stores, so it is row 0 of the recent preview
        // and row 1 is the invoice.
        store(sbn(CHAT, 1, chat, NOW - 1000), "notification_table");
        // Goes to the separate snoozed table. Its post time NOW - 2000 is the key the delete test
        // looks it up by.
        store(sbn(MAIL, 3, "Later", "Snoozed", NOW - 2000), "snoozed_notification_table");
    }

    static HomeActivity home() {
        // setup() runs the activity through create, start and resume. Idling the main looper for
        // 300 ms then delivers the loaded lists to the previews.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context(), HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    static Intent click(HomeActivity home, View view) {
        view.performClick();
        // Removes the intent from the shadow's queue and returns null if the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    static ViewGroup list(HomeActivity home, int preview, int list) {
        // Each preview is the same included layout, so ids such as rv_list repeat. The lookup is
        // scoped to one preview first.
        return home.findViewById(preview).findViewById(list);
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void accessOffShowsOffStateAndSwitchOpensListenerSettings() {
        fill();
        // Access is off although rows are stored. The screen must show the off message and hide
        // the previews rather than the stored data.
        setNotificationAccess(false);
        HomeActivity home = home();
        assertFalse(((Switch) home.findViewById(R.id.switch_turn_on_off)).isChecked());
        assertEquals(home.getString(R.string.turn_on_history), text(home, R.id.text_turn_on_off));
        assertEquals(CommonMethods.getAttrColorFromTheme(home, R.attr.colorSecondary),
                ((ColorDrawable) home.findViewById(R.id.rl_turn_on_off).getBackground()).getColor());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
        assertEquals(home.getString(R.string.off_short_message), text(home, R.id.empty_text_short));
        assertEquals(View.GONE, home.findViewById(R.id.preview_recent).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.preview_apps).getVisibility());

        // Both the switch and the row around it must open the listener settings screen and show
        // the same toast.
        for (int id : new int[]{R.id.switch_turn_on_off, R.id.rl_turn_on_off}) {
            Intent settings = click(home, home.findViewById(id));
            assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
            assertEquals(home.getString(R.string.turn_on_notification_access), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void accessOnWithoutRowsShowsOnMessage() {
        setNotificationAccess(true);
        HomeActivity home = home();
        assertTrue(((Switch) home.findViewById(R.id.switch_turn_on_off)).isChecked());
        assertEquals(home.getString(R.string.turn_off_history), text(home, R.id.text_turn_on_off));
        assertEquals(CommonMethods.getAttrColorFromTheme(home, R.attr.colorPrimary),
                ((ColorDrawable) home.findViewById(R.id.rl_turn_on_off).getBackground()).getColor());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
        assertEquals(home.getString(R.string.on_short_message), text(home, R.id.empty_text_short));
        // With access on, a tap on the switch shows the turn-off toast instead.
        click(home, home.findViewById(R.id.switch_turn_on_off));
        assertEquals(home.getString(R.string.turn_off_notification_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewsShowStoredDataAndOpenTheirScreens() {
        fill();
        for (int i = 0; i < 7; i++)  // 9 recent rows: 3 in the list, 4 in the tray, then "more"
            store(sbn(CHAT, 10 + i, "Msg " + i, "x", NOW - 900 + i), "notification_table");
        for (int i = 0; i < 3; i++)
            store(sbn(MAIL, 20 + i, "Snz " + i, "y", NOW - 1900 + i), "snoozed_notification_table");
        setNotificationAccess(true);
        HomeActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());
        assertEquals(3, list(home, R.id.preview_recent, R.id.rv_list).getChildCount());
        RecyclerView tray = (RecyclerView) list(home, R.id.preview_recent, R.id.rv_list_horizontal);
        // Five items are the four tray icons plus one more entry after them.
        assertEquals(5, tray.getAdapter().getItemCount());
        // That fifth entry has no package name; it is the "more" entry the comment above counts.
        assertEquals("", ((NotificationAdapter) tray.getAdapter()).getItem(4).getPackageName());

        ViewGroup recent = list(home, R.id.preview_recent, R.id.rv_list);
        // The list is newest first, so child 0 is Msg 6. The detail intent carries its post time
        // and table, which together identify the stored row.
        assertEquals("Msg 6", ((TextView) recent.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
        Intent detail = click(home, recent.getChildAt(0));
        assertEquals(NotificationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(NOW - 900 + 6, detail.getLongExtra("postTime", 0));
        assertEquals("notification_table", detail.getStringExtra("table"));

        // Row 0 of the snoozed preview is Snz 2, the newest snoozed row, and its intent names the
        // snoozed table.
        detail = click(home, list(home, R.id.preview_snoozed, R.id.rv_list).getChildAt(0));
        assertEquals(NOW - 1900 + 2, detail.getLongExtra("postTime", 0));
        assertEquals("snoozed_notification_table", detail.getStringExtra("table"));

        // Both the tray area and a tray icon open the list of the table the preview shows.
        Intent trayArea = click(home, home.findViewById(R.id.preview_snoozed).findViewById(R.id.rl_tray));
        Intent trayIcon = click(home, list(home, R.id.preview_snoozed, R.id.rv_list_horizontal).getChildAt(0));
        for (Intent snoozed : new Intent[]{trayArea, trayIcon}) {
            assertEquals(NotificationsActivity.class.getName(), snoozed.getComponent().getClassName());
            assertEquals("Snoozed notifications", snoozed.getStringExtra("title"));
            assertEquals("snoozed_notification_table", snoozed.getStringExtra("table"));
        }

        ExpandableListView today = (ExpandableListView) list(home, R.id.preview_today, R.id.rv_list);
        // Every row posted today belongs to Chat, because Mail's only recent row is three days
        // old, so the adapter reports a single group.
        assertEquals(1, today.getExpandableListAdapter().getGroupCount());
        today.expandGroup(0);
        // Expanding only requests the children. Idling lets them lay out before the flat position
        // is computed.
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick takes a flat list position, so the packed position of group 0, child 0
        // is converted first. That child is Msg 6, the newest Chat row.
        int flat = today.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        today.performItemClick(null, flat, 0);
        detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(NOW - 900 + 6, detail.getLongExtra("postTime", 0));
        Intent date = click(home, home.findViewById(R.id.preview_today).findViewById(R.id.rl_tray));
        assertEquals(DateNotificationsActivity.class.getName(), date.getComponent().getClassName());
        // The date extra must equal CommonMethods.getToday(), so the date screen opens on the same
        // day the preview shows.
        assertEquals(CommonMethods.getToday(), date.getStringExtra("date"));

        ExpandableListView apps = (ExpandableListView) list(home, R.id.preview_apps, R.id.rv_list);
        assertEquals(2, apps.getExpandableListAdapter().getGroupCount());
        // All groups are collapsed, so flat position 1 is the second group, which is Mail here.
        apps.performItemClick(null, 1, 1);
        Intent app = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(MAIL, app.getStringExtra("package"));
        // The "package" feature makes NotificationsActivity list only the rows of the package
        // extra.
        assertEquals("package", app.getStringExtra("feature"));
        Intent all = click(home, home.findViewById(R.id.preview_apps).findViewById(R.id.rl_tray));
        assertEquals(AllAppsActivity.class.getName(), all.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity home = home();
        home.onBackPressed();
        assertEquals(home.getString(R.string.back_again_message), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Waiting 2000 ms lets the first press expire, so the next press counts as a first press
        // again. Only the third press, made right after it, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndThemeDialogSavesOrCancels() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // This pops the settings intent, which is why the queue is empty at the null check below.
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.action_theme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.radio_dark).performClick();
        // Cancel after picking dark must leave the night mode unspecified, keep the activity open
        // and start nothing.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED, AppCompatDelegate.getDefaultNightMode());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.action_theme);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.radio_dark).performClick();
        dialog.findViewById(R.id.button_ok).performClick();
        // OK saves the choice in shared preferences, applies it as the default night mode, then
        // finishes and starts HomeActivity again.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, new MySharedPreferences(home).getNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

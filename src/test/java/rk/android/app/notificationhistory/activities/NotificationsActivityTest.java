/*
 * Robolectric tests for NotificationsActivity, a RecyclerView of stored notifications chosen by
 * its intent extras. A tray intent lists a whole table, while an app intent lists one package's
 * rows, narrowed by a "feature" extra of package, date, channel or group_key. setUp installs Chat
 * and Mail, stores four rows in notification_table and one in snoozed_notification_table, and
 * gives them distinct post times so newest-first order is fixed. Tests build intents with tray()
 * or app(), start them, and read titles through shown(). They also check search, the toolbar's
 * ignore and private toggles with their icons, stored values and toasts, and delete-all behind a
 * confirm dialog.
 */
package rk.android.app.notificationhistory.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rk.android.app.notificationhistory.TestNotifications.*;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationpreview.adapters.NotificationAdapter;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    /**
     * Package names used to install the apps and as the source package of the stored rows.
     */
    static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    /**
     * Group key shared by the "family" rows, used as the value of the group_key feature.
     */
    String groupKey;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline, so loads finish before the adapter is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installApp(CHAT, "Chat");
        installApp(MAIL, "Mail");
        long now = System.currentTimeMillis();
        // Bob is two days old and the only row on channel "news", so only the channel filter picks
        // him and today's date excludes him.
        store(sbn(CHAT, 1, builder("Bob", "Lunch?").setChannelId("news").build(), now - 2 * 86_400_000L), "notification_table");
        store(sbn(MAIL, 2, "Invoice", "Pay now", now), "notification_table");
        // Ann and Cid share the group "family", which makes them the two rows the group_key filter
        // expects.
        store(sbn(CHAT, 3, builder("Ann", "Hi there").setGroup("family").build(), now + 1), "notification_table");
        store(sbn(CHAT, 4, builder("Cid", "See you").setGroup("family").build(), now + 2), "notification_table");
        // Stored only in the snoozed table, so it shows up only when that table is requested.
        store(sbn(MAIL, 5, "Later", "Snoozed", now + 3), "snoozed_notification_table");
        // Built from a throwaway notification in the same package and group, so its key equals
        // that of the stored Ann and Cid rows.
        groupKey = sbn(CHAT, 3, builder("Ann", "").setGroup("family").build(), now).getGroupKey();
    }

    /** The extras of Home's tray (title, table). */
    static Intent tray(String table) {
        return new Intent(context(), NotificationsActivity.class).putExtra("title", "Recent").putExtra("table", table);
    }

    /** The extras AllAppsActivity, Home's app list and the detail rows put. */
    static Intent app(String feature, String key, String value) {
        // Adds sub_title, the Chat package and the feature; the extra key/value is added only when
        // key is non-null, as for "package", where the package extra alone selects the rows.
        Intent intent = tray("notification_table").putExtra("sub_title", "x").putExtra("package", CHAT).putExtra("feature", feature);
        return key == null ? intent : intent.putExtra(key, value);
    }

    static NotificationsActivity start(Intent intent) {
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        settle();
        return a;
    }


    static List<String> shown(NotificationsActivity a) {
        // Reads titles in adapter order, which is the order shown on screen.
        NotificationAdapter adapter = (NotificationAdapter) ((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(adapter.getItem(i).getNotificationTitle());
        return out;
    }

    static boolean empty(NotificationsActivity a) {
        return a.findViewById(R.id.emptyView1).getVisibility() == View.VISIBLE;
    }

    /**
     * Items are read from the Toolbar's own menu; the ignore and private items are looked up
     * there.
     */
    static Menu menu(NotificationsActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }


    /** Taps the menu item and a button of the confirm dialog it shows. */
    static void answer(NotificationsActivity a, int item, int button) {
        // performIdentifierAction runs the item's handler, which shows a confirm dialog; the
        // button click and settle() follow so the result is applied.
        menu(a).performIdentifierAction(item, 0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    static int icon(NotificationsActivity a, int item) {
        // getCreatedFromResId gives the resource the icon was loaded from, compared with the
        // expected drawable id.
        return shadowOf(menu(a).findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void job8_eachFeatureListsItsRowsNewestFirst() {
        // Newest first throughout: package gives all three Chat rows, today's date drops Bob,
        // "news" gives only Bob, the group key gives Cid and Ann, and the full table puts Mail's
        // Invoice (now) between Ann (now + 1) and Bob (two days back).
        assertEquals(List.of("Cid", "Ann", "Bob"), shown(start(app("package", null, null))));
        assertEquals(List.of("Cid", "Ann"), shown(start(app("date", "date", CommonMethods.getToday()))));
        assertEquals(List.of("Bob"), shown(start(app("channel", "channel", "news"))));
        assertEquals(List.of("Cid", "Ann"), shown(start(app("group_key", "group_key", groupKey))));
        assertEquals(List.of("Cid", "Ann", "Invoice", "Bob"), shown(start(tray("notification_table"))));
        assertEquals(List.of("Later"), shown(start(tray("snoozed_notification_table"))));
    }

    @Test
    public void job8_searchFiltersByAppTitleAndText() {
        NotificationsActivity a = start(tray("notification_table"));
        // Search matches the app name ("mail" finds Invoice), the title ignoring case ("ANN") and
        // the text ("see you" finds Cid's "See you").
        search(a, "mail");
        assertEquals(List.of("Invoice"), shown(a));
        search(a, "ANN");
        assertEquals(List.of("Ann"), shown(a));
        search(a, "see you");
        assertEquals(List.of("Cid"), shown(a));
        search(a, "zzz");
        assertEquals(List.of(), shown(a));
        assertTrue(empty(a));
        // Back closes the search first and brings the whole list back.
        a.onBackPressed();
        // After back and settle() the activity is still open, the empty view is gone and all four
        // rows are back.
        settle();
        assertFalse(a.isFinishing() || empty(a));
        assertEquals(4, shown(a).size());
    }

    @Test
    public void job8_ignoreAndPrivateToggleValueIconAndSaySo() {
        NotificationsActivity a = start(app("package", null, null));
        // Each Yes switches between one value and 0: ignore stores 1 and private stores 2; the
        // icon changes to show the action that would undo it, and a toast names the new state.
        answer(a, R.id.action_ignore, R.id.button_Yes);
        assertEquals(1, database().getAppIgnore(CHAT));
        assertEquals(R.drawable.outline_notifications_active_24, icon(a, R.id.action_ignore));
        assertEquals("This apps upcoming notifications will be ignored.", ShadowToast.getTextOfLatestToast());
        answer(a, R.id.action_ignore, R.id.button_Yes);
        assertEquals(0, database().getAppIgnore(CHAT));
        assertEquals(R.drawable.outline_block_24, icon(a, R.id.action_ignore));
        assertEquals("This apps upcoming notifications will be recorded.", ShadowToast.getTextOfLatestToast());
        // Private stores 2 and shows the lock_open icon; a second Yes goes back to 0 and the lock
        // icon.
        answer(a, R.id.action_private, R.id.button_Yes);
        assertEquals(2, database().getAppIgnore(CHAT));
        assertEquals(R.drawable.outline_lock_open_24, icon(a, R.id.action_private));
        answer(a, R.id.action_private, R.id.button_Yes);
        assertEquals(0, database().getAppIgnore(CHAT));
        assertEquals(R.drawable.outline_lock_24, icon(a, R.id.action_private));
        assertEquals("This app's upcoming notifications will be shown in notification panel.", ShadowToast.getTextOfLatestToast());
        // No leaves the value as it is.
        answer(a, R.id.action_private, R.id.button_no);
        assertEquals(0, database().getAppIgnore(CHAT));
    }

    @Test
    public void job8_deleteAllAsksFirst() {
        NotificationsActivity a = start(app("package", null, null));
        // No keeps all three Chat rows and leaves the screen open.
        answer(a, R.id.action_delete, R.id.button_no);
        assertEquals(3, database().getNotificationsCount(CHAT));
        assertFalse(a.isFinishing());
        // Yes deletes only Chat's rows, so Mail's count stays at 1; it then shows a toast and
        // finishes the activity.
        answer(a, R.id.action_delete, R.id.button_Yes);
        assertEquals(0, database().getNotificationsCount(CHAT));
        assertEquals(1, database().getNotificationsCount(MAIL));
        assertEquals("Notifications deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuFollowsPackageAndStoredValue() {
        // A tray intent carries no package, so the menu has no ignore item.
        assertNull(menu(start(tray("notification_table"))).findItem(R.id.action_ignore));
        // With a stored 2 at start, the icons follow the stored value: block for ignore and
        // lock_open for private.
        database().updateAppIgnore(CHAT, 2);
        NotificationsActivity a = start(app("package", null, null));
        assertEquals(R.drawable.outline_block_24, icon(a, R.id.action_ignore));
        assertEquals(R.drawable.outline_lock_open_24, icon(a, R.id.action_private));
    }

    @Test
    public void noRowsShowsEmptyView() {
        // A channel with no rows shows the empty view while the list itself stays visible.
        NotificationsActivity a = start(app("channel", "channel", "none"));
        assertTrue(empty(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_list).getVisibility());
        // The "chat" channel has stored rows, so the empty view stays hidden.
        assertFalse(empty(start(app("channel", "channel", "chat"))));
    }
}

/*
 * Robolectric tests for DateNotificationsActivity, which shows one date's stored notifications
 * grouped by app in an ExpandableListView. setUp installs two apps and stores four notifications:
 * one two days back and three at or just after now. Each test builds the screen through start()
 * with the title, table and date extras, then reads it back through shown(), tap() and empty().
 * The tests check which apps and titles appear and in what order, expanding a group on tap, search
 * filtering, the empty view, and that tapping a child opens the detail screen for that exact
 * notification.
 */
package rk.android.app.notificationhistory.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rk.android.app.notificationhistory.TestNotifications.*;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rk.android.app.notificationhistory.NotificationActivity;
import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationpreview.adapters.AppObject;
import rk.android.app.notificationpreview.adapters.NotificationObject;

@RunWith(RobolectricTestRunner.class)
public class DateNotificationsActivityTest {
    /**
     * Package names used both to install the apps and as the source package of every stored
     * notification.
     */
    static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    /**
     * Captured once in setUp; tests reuse it to derive the earlier date and the post time expected
     * from a tap.
     */
    long now;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so any load the activity starts has
        // finished before the list is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installApp(CHAT, "Chat");
        installApp(MAIL, "Mail");
        now = System.currentTimeMillis();
        // Two days (2 * 86,400,000 ms) before now, so Bob falls on an earlier date and must stay
        // out of today's list.
        store(sbn(CHAT, 1, "Bob", "Lunch?", now - 2 * 86_400_000L), "notification_table");
        store(sbn(MAIL, 2, "Invoice", "Pay now", now), "notification_table");
        // now + 1 and now + 2 give Ann and Cid distinct post times, so Cid is the newer; now + 1
        // is also the key used to look Ann up again after a tap.
        store(sbn(CHAT, 3, "Ann", "Hi there", now + 1), "notification_table");
        store(sbn(CHAT, 4, "Cid", "See you", now + 2), "notification_table");
    }

    /** Starts the screen with the extras of Home's "today" tray. */
    static DateNotificationsActivity start(String date) {
        Intent intent = new Intent(context(), DateNotificationsActivity.class).putExtra("title", "Today")
                .putExtra("table", "notification_table").putExtra("date", date);
        // setup() takes the activity through create, start and resume, so its views and adapter
        // exist before settle() runs.
        DateNotificationsActivity a = Robolectric.buildActivity(DateNotificationsActivity.class, intent).setup().get();
        settle();
        return a;
    }


    /** Apps ("+" when expanded) with their notifications' titles. */
    static String shown(DateNotificationsActivity a) {
        // Renders the list as text, for example "Chat+:Cid,Ann, Mail:Invoice,": each group gives
        // its app name, "+:" if expanded or ":" if not, each child title followed by a comma, then
        // a space; trim() drops the final space.
        ExpandableListView list = a.findViewById(R.id.rv_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(((AppObject) adapter.getGroup(g)).getAppName()).append(list.isGroupExpanded(g) ? "+:" : ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                out.append(((NotificationObject) adapter.getChild(g, c)).getNotificationTitle()).append(",");
            out.append(" ");
        }
        return out.toString().trim();
    }


    /**
     * A flat position counts group headers and visible children together; subtracting the first
     * visible position turns it into the index of an attached child view, so the row must be on
     * screen.
     */
    static void tap(ExpandableListView list, int flatPosition) {
        list.performItemClick(list.getChildAt(flatPosition - list.getFirstVisiblePosition()), flatPosition, 0);
        settle();
    }

    static boolean empty(DateNotificationsActivity a) {
        return a.findViewById(R.id.emptyView1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void job9_appsOfTodayAndOfAnEarlierDate() {
        DateNotificationsActivity a = start(CommonMethods.getToday());
        // Chat sorts before Mail, and inside Chat Cid (now + 2) comes before Ann (now + 1); Bob is
        // left out because he belongs to the earlier date.
        assertEquals("Chat:Cid,Ann, Mail:Invoice,", shown(a));
        // Flat position 0 is Chat's group header, so the tap expands Chat without changing which
        // rows are shown.
        tap(a.findViewById(R.id.rv_list), 0);
        assertEquals("Chat+:Cid,Ann, Mail:Invoice,", shown(a));
        assertEquals("Chat:Bob,", shown(start(CommonMethods.getDateForNotification(now - 2 * 86_400_000L))));
    }

    @Test
    public void job9_searchExpandsAppsWithMatchingTitles() {
        DateNotificationsActivity a = start(CommonMethods.getToday());
        // Upper-case "ANN" still matches the title "Ann", so matching ignores case; the app that
        // matched by title is expanded and keeps only its matching child.
        search(a, "ANN");
        assertEquals("Chat+:Ann,", shown(a));
        // An app matched by name stays whole and closed.
        search(a, "mail");
        assertEquals("Mail:Invoice,", shown(a));
        // A query that matches nothing switches on the empty view; the empty query after it
        // restores every row with all groups closed.
        search(a, "zzz");
        assertTrue(empty(a));
        search(a, "");
        assertEquals("Chat:Cid,Ann, Mail:Invoice,", shown(a));
    }

    @Test
    public void job9_tapOpensDetailOfThatNotification() {
        DateNotificationsActivity a = start(CommonMethods.getToday());
        ExpandableListView list = a.findViewById(R.id.rv_list);
        // Expanding group 0 first gives Chat's children flat positions and views that can be
        // tapped.
        list.expandGroup(0);
        settle();
        // The packed position (group 0, child 1) is Ann, since Cid comes first; as a flat position
        // it is 2: header 0, Cid 1, Ann 2.
        tap(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries the tapped row's post time and table name; the next line uses
        // both to fetch that row from the database and confirm it is Ann.
        assertEquals(now + 1, next.getLongExtra("postTime", 0));
        assertEquals("Ann", database().getNotification(now + 1, next.getStringExtra("table")).getNotificationTitle());
    }

    @Test
    public void dateWithoutNotificationsShowsEmptyView() {
        // A date with nothing stored shows the empty view, while today's date, which has rows,
        // keeps it hidden.
        assertTrue(empty(start("01-01-2001")));
        assertFalse(empty(start(CommonMethods.getToday())));
    }
}

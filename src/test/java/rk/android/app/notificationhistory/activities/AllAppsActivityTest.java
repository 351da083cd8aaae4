/*
 * Tests for the screen that lists apps with their notification counts. setUp installs three apps,
 * but only Chat (two rows) and Mail (one row) have stored notifications, so Idle shows only where
 * the screen lists apps without rows. rows() idles the main looper so AsyncTask results reach the
 * list, then reads each laid-out row as "name count". tapRow taps a row by adapter position and
 * idles again. The tests cover the first-run scan, a scan interrupted by leaving the screen, a
 * stale-count refresh, search, and picker mode.
 */
package rk.android.app.notificationhistory.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.TestNotifications;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.MySharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {

    @Before
    public void setUp() {
        // AsyncTasks run their background part at once; results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestNotifications.installApp("com.chat", "Chat");
        TestNotifications.installApp("com.mail", "Mail");
        TestNotifications.installApp("com.idle", "Idle");
        TestNotifications.store(TestNotifications.sbn("com.chat", 1, "Ann", "Hi", 1000), "notification_table");
        TestNotifications.store(TestNotifications.sbn("com.chat", 2, "Bob", "Yo", 2000), "notification_table");
        TestNotifications.store(TestNotifications.sbn("com.mail", 3, "Invoice", "Due", 3000), "notification_table");
    }

    /** The intent Home's all-apps tray builds. */
    static Intent fromHome() {
        // Same extras as Home's tray intent; the date value is just a fixed string.
        return new Intent(TestNotifications.context(), AllAppsActivity.class)
                .putExtra("title", "Apps").putExtra("table", "notification_table").putExtra("date", "01-01-2021");
    }

    static List<String> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        List<String> rows = new ArrayList<>();
        // Counts only the rows that are laid out, which here includes every app.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " " + ((TextView) row.findViewById(R.id.app_notification_count)).getText());
        }
        return rows;
    }

    static void tapRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunScansThenListsAppsAndTapOpensNotifications() {
        // An app whose label is styled text, not a String.
        TestNotifications.installApp("com.styled", "Styled");
        // The bold span covers all six characters, so the label is a spanned CharSequence rather
        // than a plain String.
        SpannableString styled = new SpannableString("Styled");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, 0);
        shadowOf(TestNotifications.context().getPackageManager()).getInternalMutablePackageInfo("com.styled").applicationInfo.nonLocalizedLabel = styled;
        Activity activity = Robolectric.buildActivity(AllAppsActivity.class, fromHome()).setup().get();
        // Idle and Styled have no rows, so they are left out. The counts show singular and plural
        // wording.
        assertEquals(Arrays.asList("Chat 2 notifications", "Mail 1 notification"), rows(activity));
        // After the first scan the refresh flag is cleared, so the next start does not scan again.
        assertFalse(new MySharedPreferences(activity).getRefreshApps());
        // The scan stores every installed app, including ones with no notifications.
        assertNotNull(TestNotifications.database().getApp("com.idle"));
        assertEquals("Styled", TestNotifications.database().getApp("com.styled").getAppName());

        // Position 1 is Mail, the second row asserted above.
        tapRow(activity, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.mail", next.getStringExtra("package"));
        assertEquals("package", next.getStringExtra("feature"));
    }

    @Test
    public void leavingDuringTheFirstScanLetsItStoreEveryAppBeforeTheDatabaseCloses() throws Exception {
        // Real background threads: the scan is held while it reads Idle's icon, and the user leaves.
        ShadowPausedAsyncTask.overrideExecutor(null);
        CountDownLatch reading = new CountDownLatch(1), left = new CountDownLatch(1);
        shadowOf(TestNotifications.context().getPackageManager()).setApplicationIcon("com.idle",
                new ColorDrawable(Color.GRAY) {
                    @Override
                    public int getIntrinsicWidth() {
                        reading.countDown();
                        Uninterruptibles.awaitUninterruptibly(left);
                        return 8;
                    }
                });
        ActivityController<AllAppsActivity> controller = Robolectric.buildActivity(AllAppsActivity.class, fromHome()).setup();
        // Wait until the scan is inside Idle's icon, then destroy the activity while the scan is
        // still held.
        assertTrue(reading.await(10, TimeUnit.SECONDS));
        controller.pause().stop().destroy();
        // Releasing the latch lets the scan finish after the activity is gone.
        left.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        // This runnable goes to AsyncTask's serial executor, so it runs only after tasks queued
        // there earlier. Its latch marks the point where the scan has finished.
        AsyncTask.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        // Idle, the app being read when the user left, is still stored.
        assertNotNull(TestNotifications.database().getApp("com.idle"));
    }

    @Test
    public void refreshRecountsStaleCounts() {
        // A count left stale in the apps table (as by an older version of the app).
        ContentValues stale = new ContentValues();
        // Writes a count of 9 for Chat straight into the apps table, while its notification rows
        // still number two.
        stale.put("notificationCount", 9);
        TestNotifications.database().getDatabase().update("apps_notification_table", stale, "package=?", new String[]{"com.chat"});
        Activity activity = Robolectric.buildActivity(AllAppsActivity.class, fromHome()).setup().get();
        // Until a refresh, the list shows the count stored in the apps table, not a count of rows.
        assertEquals("Chat 9 notifications", rows(activity).get(0));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh counts the notification rows again, giving Chat 2 and Mail 1.
        assertEquals(Arrays.asList("Chat 2 notifications", "Mail 1 notification"), rows(activity));
    }

    @Test
    public void searchFiltersByNameAndShowsEmptyView() {
        Activity activity = Robolectric.buildActivity(AllAppsActivity.class, fromHome()).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText search = activity.findViewById(activity.getResources().getIdentifier("searchTextView", "id", activity.getPackageName()));
        // "MAI" matches Mail although the case differs.
        search.setText("MAI");
        assertEquals(Arrays.asList("Mail 1 notification"), rows(activity));
        // The empty view is hidden while anything matches and shown once "zzz" leaves no rows.
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView1).getVisibility());
        search.setText("zzz");
        assertEquals(0, rows(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView1).getVisibility());
    }

    @Test
    public void pickerListsUnsetAppsAndTapSetsValue() {
        DatabaseHelper db = TestNotifications.database();
        // Chat already has value 2 for the ignore column, the same value the IgnoredAppsActivity
        // below is opened with.
        db.updateAppIgnore("com.chat", 2);
        Activity ignored = Robolectric.buildActivity(IgnoredAppsActivity.class, new Intent()
                .putExtra("title", "Private").putExtra("feature", 2)).setup().get();
        shadowOf(ignored).clickMenuItem(R.id.action_add);
        // The add item starts AllAppsActivity for a result. That intent is reused so the picker
        // opens exactly as the ignored list launches it.
        Intent picker = shadowOf(ignored).getNextStartedActivityForResult().intent;

        Activity activity = Robolectric.buildActivity(AllAppsActivity.class, picker).setup().get();
        List<String> rows = rows(activity);
        // Chat already has the value, so the picker leaves it out. Idle appears although it has no
        // notifications.
        assertFalse(rows.toString(), rows.toString().contains("Chat"));
        assertTrue(rows.toString(), rows.contains("Idle 0 notifications"));
        // The row is found by its text rather than by a fixed position.
        int mail = rows.indexOf("Mail 1 notification");
        tapRow(activity, mail);
        // The tap writes value 2 for Mail, returns RESULT_OK and finishes the picker.
        assertEquals(2, db.getAppIgnore("com.mail"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

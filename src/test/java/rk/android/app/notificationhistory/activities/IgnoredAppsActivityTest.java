/*
 * Tests for IgnoredAppsActivity opened with feature 1. Here it lists the apps whose stored ignore
 * value is 1, removes one after a Yes in a Yes/No dialog, and adds apps picked in AllAppsActivity.
 * setUp installs two apps, stores one notification for each and marks com.chat as ignored. Rows
 * are read and tapped through AllAppsActivityTest's helpers, which render each row as its app name
 * and notification count. The tests cover No keeping the app, Yes removing it, removal while a
 * search filter is active, and the round trip through the picker.
 */
package rk.android.app.notificationhistory.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.TestNotifications;
import rk.android.app.notificationhistory.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class IgnoredAppsActivityTest {

    /**
     * Same database the activity uses, read directly to check the stored ignore value after each
     * dialog answer.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline, so list loads are done before rows are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestNotifications.installApp("com.chat", "Chat");
        TestNotifications.installApp("com.mail", "Mail");
        TestNotifications.store(TestNotifications.sbn("com.chat", 1, "Ann", "Hi", 1000), "notification_table");
        TestNotifications.store(TestNotifications.sbn("com.mail", 2, "Invoice", "Due", 2000), "notification_table");
        db = TestNotifications.database();
        // Ignore value 1 on com.chat puts Chat on this list; com.mail stays 0 unless a test sets
        // it.
        db.updateAppIgnore("com.chat", 1);
    }

    /** The intent Settings builds for its "Ignored" (feature 1) entry. */
    private ActivityController<IgnoredAppsActivity> openIgnored() {
        // Entry 3 of settings_array is the title Settings passes with feature 1, matching
        // names[feature + 2] in SettingsActivityTest.
        String title = TestNotifications.context().getResources().getStringArray(R.array.settings_array)[3];
        return Robolectric.buildActivity(IgnoredAppsActivity.class,
                new Intent(TestNotifications.context(), IgnoredAppsActivity.class).putExtra("title", title).putExtra("feature", 1)).setup();
    }

    /**
     * Clicks a button by id in the most recent dialog, so it has to follow the tap that shows the
     * confirm dialog.
     */
    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void tapAsksThenYesRemovesApp() {
        Activity activity = openIgnored().get();
        assertEquals(Collections.singletonList("Chat 1 notification"), AllAppsActivityTest.rows(activity));

        AllAppsActivityTest.tapRow(activity, 0);
        // No keeps the stored value at 1 and the row on screen.
        answer(R.id.button_no);
        assertEquals(1, db.getAppIgnore("com.chat"));
        assertEquals(1, AllAppsActivityTest.rows(activity).size());

        AllAppsActivityTest.tapRow(activity, 0);
        // Yes writes 0, drops the row and shows a toast naming the app.
        answer(R.id.button_Yes);
        assertEquals(0, db.getAppIgnore("com.chat"));
        assertEquals(0, AllAppsActivityTest.rows(activity).size());
        assertEquals("Chat removed from ignored apps.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yesDuringSearchRemovesTheTappedApp() {
        db.updateAppIgnore("com.mail", 1);
        IgnoredAppsActivity activity = openIgnored().get();
        // With both apps ignored, the search leaves Mail as row 0, while row 0 of the full list
        // would be Chat; the later asserts show the removed app is the filtered row that was
        // tapped.
        TestNotifications.search(activity, "mail");
        assertEquals(Collections.singletonList("Mail 1 notification"), AllAppsActivityTest.rows(activity));

        AllAppsActivityTest.tapRow(activity, 0);
        answer(R.id.button_Yes);
        assertEquals(0, db.getAppIgnore("com.mail"));
        assertEquals(1, db.getAppIgnore("com.chat"));
        assertEquals(0, AllAppsActivityTest.rows(activity).size());
        // Back closes the search; after settle() the full list returns with only Chat still
        // ignored.
        activity.onBackPressed();
        TestNotifications.settle();
        assertEquals(Collections.singletonList("Chat 1 notification"), AllAppsActivityTest.rows(activity));
    }

    @Test
    public void addOpensPickerAndNewAppShowsOnReturn() {
        ActivityController<IgnoredAppsActivity> controller = openIgnored();
        Activity activity = controller.get();
        // The add item starts AllAppsActivity for a result, and the test reuses that same intent
        // for the picker.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AllAppsActivity.class.getName(), picker.getComponent().getClassName());

        // Pausing and stopping mimics leaving the screen; restarting and resuming after the pick
        // makes the list reload, now showing Chat then Mail.
        controller.pause().stop();
        Activity allApps = Robolectric.buildActivity(AllAppsActivity.class, picker).setup().get();
        // Mail's row is found by its text, not by a fixed index in the picker.
        AllAppsActivityTest.tapRow(allApps, AllAppsActivityTest.rows(allApps).indexOf("Mail 1 notification"));
        controller.restart().start().resume();
        assertEquals(Arrays.asList("Chat 1 notification", "Mail 1 notification"), AllAppsActivityTest.rows(activity));
    }
}

/*
 * Tests for SettingsActivity, a RecyclerView whose row titles and icons come from settings_array
 * and settings_icon_array; each tap starts another screen or opens a dialog. start() builds the
 * activity and drains the main looper, and tap(position) clicks a row, drains again and returns
 * the intent that was started, or null. The h1000dp qualifier gives a tall screen, so every row is
 * laid out and has a view holder. The theme dialog changes AppCompatDelegate's static default
 * night mode, so @After puts it back to unspecified before the next test.
 */
package rk.android.app.notificationhistory.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.billing.BillingActivity;
import rk.android.app.notificationhistory.database.MySharedPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsActivityTest {

    /**
     * Set by start(); tap() and the asserts all read from it.
     */
    private SettingsActivity activity;

    @After
    public void resetNightMode() {
        // Writes the static field directly to restore MODE_NIGHT_UNSPECIFIED, since the applied
        // mode would otherwise carry into later tests.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void listsEntriesWithIconsAndOpensLogSettings() {
        RecyclerView list = start();
        String[] names = activity.getResources().getStringArray(R.array.settings_array);
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.settings_icon_array);
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(names[i], ((TextView) row.itemView.findViewById(R.id.text_setting)).getText());
            ImageView icon = row.itemView.findViewById(R.id.image_setting);
            // Compares the resource each row's drawable was loaded from with the same index of the
            // icon array.
            assertEquals(icons.getResourceId(i, 0), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // The intent from row 0 is built into NotificationLogActivity to check it opens with the
        // log settings title in its toolbar.
        NotificationLogActivity log = Robolectric.buildActivity(NotificationLogActivity.class, tap(0)).setup().get();
        assertEquals(activity.getString(R.string.settings_notification_log),
                ((TextView) log.findViewById(R.id.text_toolbar)).getText());
    }

    @Test
    public void themeOkSavesAppliesAndRestarts() {
        // Activities left by earlier tests in this sandbox would be recreated by the mode change too.
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        start();
        // Row 1 starts no activity; it opens the theme dialog instead.
        assertNull(tap(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_dark).performClick();
        dialog.findViewById(R.id.button_ok).performClick();
        // Runs the work posted by OK, which applies the mode and restarts the screen.
        idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        resetNightMode(); // so the stored mode is read, not the applied one
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, new MySharedPreferences(activity).getNightMode());
        // OK finishes the activity and starts SettingsActivity again, so the new theme takes
        // effect.
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeCancelChangesNothing() {
        start();
        // Saved before the dialog so Cancel can be shown to leave both the applied and the stored
        // mode unchanged.
        int mode = AppCompatDelegate.getDefaultNightMode();
        tap(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_dark).performClick();
        dialog.findViewById(R.id.button_cancel).performClick();
        idle();

        assertTrue(!dialog.isShowing() && !activity.isFinishing());
        assertEquals(mode, AppCompatDelegate.getDefaultNightMode());
        assertEquals(mode, new MySharedPreferences(activity).getNightMode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachEntryRoutes() {
        start();
        // Row 2 opens the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, tap(2).getAction());
        String[] names = activity.getResources().getStringArray(R.array.settings_array);
        // Rows 3 and 4 both open IgnoredAppsActivity with feature 1 and 2, each titled with its
        // own entry of settings_array.
        for (int feature = 1; feature <= 2; feature++) {
            Intent apps = tap(feature + 2);
            assertEquals(IgnoredAppsActivity.class.getName(), apps.getComponent().getClassName());
            assertEquals(feature, apps.getIntExtra("feature", 0));
            assertEquals(names[feature + 2], apps.getStringExtra("title"));
        }
        assertEquals(BillingActivity.class.getName(), tap(5).getComponent().getClassName());
        // Row 6 starts nothing while no app handles a mailto: ACTION_SENDTO intent.
        assertNull(tap(6));
        // Row 7 opens the app's store page through a market URI.
        assertEquals(Uri.parse("market://details?id=rk.android.app.notificationhistory"), tap(7).getData());

        // Registering a handler for the mailto: intent with the shadow package manager makes row 6
        // start ACTION_SENDTO.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent mail = tap(6);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
    }

    private RecyclerView start() {
        // The executor override sits here because the class has no @Before.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity.findViewById(R.id.rv_list);
    }

    /** Taps the row at that position and returns the intent it started, if any. */
    private Intent tap(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out; the tall
        // screen keeps every row present.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // getNextStartedActivity takes the intent off the queue, so each tap sees only what it
        // started itself.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Tests for NotificationLogActivity, whose rows each tie a switch or a label to a value in
 * MySharedPreferences. Each test writes preferences first and then starts a new activity through
 * start(), so the screen reads what was just stored. Clicking a row's container flips its switch
 * and saves the new value. The tests cover the tray and duplicate toggles, when the fingerprint
 * row is visible, and the auto-delete days dialog with its OK and Cancel buttons.
 */
package rk.android.app.notificationhistory.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.database.MySharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class NotificationLogActivityTest {

    /**
     * Built on the application context, so values written here are the ones an activity started
     * later in the same test reads.
     */
    private final MySharedPreferences preferences = new MySharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void rowsShowAndSaveTrayAndDuplicateSettings() {
        // The tray switch starts unchecked because false was stored; duplicate is never set, so
        // its checked state is the default.
        preferences.setNotificationsTray(false);
        NotificationLogActivity activity = start();
        CompoundButton tray = activity.findViewById(R.id.tray_checkbox);
        CompoundButton duplicate = activity.findViewById(R.id.duplicate_switch);
        assertFalse(tray.isChecked());
        assertTrue(duplicate.isChecked());

        // The clicks go to the row layouts, not the switches; each flips its switch and stores the
        // new value.
        activity.findViewById(R.id.rl_setting_tray).performClick();
        activity.findViewById(R.id.rl_duplicate).performClick();
        assertTrue(tray.isChecked() && preferences.getNotificationsTray());
        assertFalse(duplicate.isChecked() || preferences.getLogDeleteSameNotification());
    }

    @Test
    public void fingerprintRowNeedsApi28AndHardware() {
        // Without the fingerprint system feature the security row stays hidden.
        assertEquals(View.GONE, start().findViewById(R.id.rl_security).getVisibility());

        // Declaring FEATURE_FINGERPRINT and storing true makes the row visible with its switch
        // checked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        preferences.setFingerprintAuth(true);
        NotificationLogActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_security).getVisibility());
        CompoundButton fingerprint = activity.findViewById(R.id.security_switch);
        assertTrue(fingerprint.isChecked());
        // Clicking the row turns the switch off and clears the stored value.
        activity.findViewById(R.id.rl_security_fp).performClick();
        assertFalse(fingerprint.isChecked() || preferences.getFingerprintAuth());

        // Saves the real SDK level, forces O_MR1 (API 27, below 28) and restores it in finally so
        // later tests see the real value; the fingerprint feature is still declared, so the row is
        // hidden only because of the API level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            assertEquals(View.GONE, start().findViewById(R.id.rl_security).getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void daysDialogLabelsOkSavesCancelKeeps() {
        // With nothing stored the label reads "7 days"; a stored 1 gives the singular "1 day".
        assertEquals("7 days", label(start()));
        preferences.setAutoDeleteDate(1);
        NotificationLogActivity activity = start();
        assertEquals("1 day", label(activity));

        Dialog dialog = openDays(activity);
        TextView preview = dialog.findViewById(R.id.alertDays);
        assertEquals("1 day", preview.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.date_progressbar)).setProgress(4);
        assertEquals("5 days", preview.getText().toString());
        // Cancel throws away the moved slider, so the label and the stored value both stay at 1.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertEquals("1 day", label(activity));
        assertEquals(1, preferences.getAutoDeleteDate());

        dialog = openDays(activity);
        // Reopening starts at progress 0, which is the stored 1 day, not the 4 left by the
        // cancelled dialog.
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.date_progressbar)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.date_progressbar)).setProgress(2);
        // OK at progress 2 closes the dialog, saves 3 and updates the label to "3 days".
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3 days", label(activity));
        assertEquals(3, preferences.getAutoDeleteDate());
    }

    private static NotificationLogActivity start() {
        return Robolectric.buildActivity(NotificationLogActivity.class).setup().get();
    }

    private static String label(NotificationLogActivity activity) {
        return ((TextView) activity.findViewById(R.id.auto_delete_text)).getText().toString();
    }

    /**
     * Clicks the row, runs the main looper so the dialog gets shown, then returns the newest
     * dialog.
     */
    private static Dialog openDays(NotificationLogActivity activity) {
        activity.findViewById(R.id.rl_auto_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}

/*
 * Checks the application class at start-up: that it creates the "revive_notification" channel, and
 * that a later onCreate applies the night mode saved in MySharedPreferences to AppCompatDelegate.
 * The default night mode is process-wide static state, so the test records it when created and
 * puts it back after each test.
 */
package rk.android.app.notificationhistory.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rk.android.app.notificationhistory.database.MySharedPreferences;

/** The application class the manifest names, as Android creates it before the first screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest {

    /**
     * Read when JUnit builds the test instance for a method, so it is the value from before the
     * test changes it.
     */
    private final int startMode = AppCompatDelegate.getDefaultNightMode();

    @After
    public void restoreProcessNightMode() {
        // Without this, the MODE_NIGHT_YES set by the test would still be in place for tests run
        // later in the same process.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", startMode);
    }

    @Test
    public void job2_setUpAppliesSavedNightModeAndCreatesChannel() {
        NotificationHistory app = (NotificationHistory) RuntimeEnvironment.getApplication();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("revive_notification"));

        new MySharedPreferences(app).setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        // Running onCreate again on the same object re-reads the preferences, so the saved mode
        // must be applied there, not only on the first start.
        app.onCreate(); // the next start of the process
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}

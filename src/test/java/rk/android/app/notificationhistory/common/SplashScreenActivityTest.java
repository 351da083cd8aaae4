/*
 * Drives SplashScreenActivity with the fingerprint setting on through Robolectric's
 * BiometricPrompt shadow. Each start builds the splash from the package's launch intent and checks
 * that the prompt keeps it open past a one-second idle. The test then feeds the prompt a success,
 * an error or a negative-button cancel. Because those callbacks run on the executor the activity
 * handed to the prompt, the test reaches that executor by reflection through the negative button
 * info and waits on it before idling the main looper and checking what started.
 */
package rk.android.app.notificationhistory.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import rk.android.app.notificationhistory.HomeActivity;
import rk.android.app.notificationhistory.TestNotifications;
import rk.android.app.notificationhistory.database.MySharedPreferences;

/** Start with the fingerprint setting on: the prompt decides whether Home opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Negative button info of the prompt from the latest startWithFingerprint; its executor and
     * listener fields are read by reflection, so each start overwrites it.
     */
    private Object negativeButton;

    private Activity startWithFingerprint() {
        Context context = TestNotifications.context();
        new MySharedPreferences(context).setFingerprintAuth(true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // Read right after setup, while the prompt just shown is still the current one.
        negativeButton = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        // The prompt holds the splash: nothing opens on the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
        return splash;
    }

    /** Waits until the prompt's executor thread has run every callback handed to it. */
    private void awaitCallbacks() throws Exception {
        ExecutorService executor = ReflectionHelpers.getField(negativeButton, "executor");
        // The empty task finishes only after the tasks queued before it, as long as the executor
        // runs them in order on one thread; get gives up after ten seconds instead of hanging the
        // test.
        executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        // Work the callbacks posted to the main thread, such as starting Home or finishing, runs
        // here before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successOpensHome() throws Exception {
        Activity splash = startWithFingerprint();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        awaitCallbacks();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void errorOrCancelFinishesWithoutHome() throws Exception {
        Activity splash = startWithFingerprint();
        // A lockout error must finish the splash without opening Home.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        awaitCallbacks();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // Cancel: the system runs the negative button's listener on its executor.
        final Activity cancelled = startWithFingerprint();
        final DialogInterface.OnClickListener listener = ReflectionHelpers.getField(negativeButton, "listener");
        ExecutorService executor = ReflectionHelpers.getField(negativeButton, "executor");
        // The listener gets a null dialog, which is enough for this check.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        awaitCallbacks();
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertTrue(cancelled.isFinishing());
    }
}

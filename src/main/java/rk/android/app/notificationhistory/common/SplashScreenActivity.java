/*
 * Acts as the entry screen: it either asks for a biometric unlock or forwards straight to
 * HomeActivity. On Android 9 and above with the fingerprint setting on, it shows a BiometricPrompt
 * whose callbacks run on a single-thread executor; success opens the home screen at once, while
 * cancel or an error closes the activity. Otherwise it waits 300 ms on a Handler and then opens
 * the home screen. Both paths that open the home screen also finish the splash.
 */
package rk.android.app.notificationhistory.common;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rk.android.app.notificationhistory.HomeActivity;
import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.database.MySharedPreferences;

public class SplashScreenActivity extends AppCompatActivity {

    MySharedPreferences sharedPreferences;
    // The prompt's executor, shut down in onDestroy so its thread ends with the activity.
    ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        sharedPreferences = new MySharedPreferences(this);



        // BiometricPrompt in android.hardware.biometrics exists only from API 28, so older devices
        // go straight to StartApp with no lock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (sharedPreferences.getFingerprintAuth()) {

                executor = Executors.newSingleThreadExecutor();
                BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(this)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setSubtitle(getResources().getString(R.string.fingerprint_auth))
                        .setDescription(getResources().getString(R.string.fingerprint_desc))
                        .setNegativeButton(getResources().getString(R.string.button_cancel), executor,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).build();
                CancellationSignal cancellationSignal = new CancellationSignal();
                // The callbacks below run on the executor's thread, not on the main thread.
                biometricPrompt.authenticate(cancellationSignal, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        StartAppWithoutDelay();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        System.out.println("Error");
                        finish();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        System.out.println("Failed");
                    }
                });

            } else {
                StartApp();
            }
        } else {
            StartApp();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // executor is set only on the biometric path, so it is null when the prompt was skipped.
        if (executor != null)
            executor.shutdown();
    }

    private void StartApp() {
        // new Handler() binds to the looper of the calling thread, which is the main thread here
        // because onCreate runs on it; the 300 ms delay keeps the splash visible briefly before
        // the fade.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = ActivityOptions.makeCustomAnimation(SplashScreenActivity.this, android.R.anim.fade_in, R.anim.fade_out).toBundle();
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                startActivity(intent, bundle);
                // Calling finish after startActivity drops the splash from the back stack, so
                // pressing Back on the home screen does not return here.
                finish();
            }
        }, 300);
    }

    /**
     * Does the same launch as StartApp but without the Handler delay; it is called after a
     * successful authentication.
     */
    private void StartAppWithoutDelay() {
        Bundle bundle = ActivityOptions.makeCustomAnimation(SplashScreenActivity.this, android.R.anim.fade_in, R.anim.fade_out).toBundle();
        Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
        startActivity(intent, bundle);
        finish();

    }
}

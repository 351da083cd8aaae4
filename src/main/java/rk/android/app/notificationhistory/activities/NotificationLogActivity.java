/*
 * Settings screen for the notification log in which each row mirrors one value held by
 * MySharedPreferences. onCreate loads the preferences, finds the views, fills them from the stored
 * values, and only then attaches listeners, so setting the initial states does not trigger the
 * write-back listeners. Tapping a row clicks its switch or checkbox, and that control's change
 * listener saves the new value. The auto-delete row instead opens a seek-bar dialog that saves a
 * day count.
 */
package rk.android.app.notificationhistory.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import java.util.Objects;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.database.MySharedPreferences;

/**
 * Settings for the notification log
 */
public class NotificationLogActivity extends AppCompatActivity {

    private ImageView imageToolbar;

    /**
     * Each setting has a row layout that takes taps and a control that holds the state;
     * securityLayout wraps the fingerprint row so the whole section can be hidden.
     */
    private RelativeLayout trayLayout, duplicateLayout, autoDeleteLayout, securityLayout, fpLayout;
    private TextView autoDeleteText;
    private Switch duplicateSwitch, fpSwitch;
    private CheckBox trayCheckbox;

    private Context thisActivity = this;
    private MySharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        sharedPreferences = new MySharedPreferences(thisActivity);

        InitViews();
        InitSettings();
        InitOnClickListeners();
    }

    public void InitViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.text_toolbar);
        imageToolbar = findViewById(R.id.image_toolbar);

        imageToolbar.setImageResource(R.drawable.round_arrow_back_24);
        imageToolbar.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.settings_notification_log));
        setSupportActionBar(toolbar);

        trayLayout = findViewById(R.id.rl_setting_tray);
        trayCheckbox = findViewById(R.id.tray_checkbox);
        duplicateLayout = findViewById(R.id.rl_duplicate);
        duplicateSwitch = findViewById(R.id.duplicate_switch);
        autoDeleteLayout = findViewById(R.id.rl_auto_delete);
        autoDeleteText = findViewById(R.id.auto_delete_text);
        securityLayout = findViewById(R.id.rl_security);
        fpLayout = findViewById(R.id.rl_security_fp);
        fpSwitch = findViewById(R.id.security_switch);
    }

    private void InitSettings() {
        trayCheckbox.setChecked(sharedPreferences.getNotificationsTray());
        duplicateSwitch.setChecked(sharedPreferences.getLogDeleteSameNotification());

        // The label uses the plural word above 1. For example, 7 becomes "7 " plus the days
        // string, while 1, and also 0 or a negative value, take the singular day string.
        int days = sharedPreferences.getAutoDeleteDate();
        String dateS;
        if(days > 1) {
            dateS = days + " " + getResources().getString(R.string.settings_date_days);
        }
        else {
            dateS = days + " " + getResources().getString(R.string.settings_date_day);
        }
        autoDeleteText.setText(dateS);

        // The fingerprint section appears only on API 28 or newer and when the device reports
        // fingerprint hardware. Otherwise it is hidden and fpSwitch is never loaded from
        // preferences.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            securityLayout.setVisibility(View.VISIBLE);
            fpSwitch.setChecked(sharedPreferences.getFingerprintAuth());
        }
        else {
            securityLayout.setVisibility(View.GONE);
        }
    }

    public void InitOnClickListeners() {
        imageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the switch and fires its change listener, so a tap on the
                // row and a tap on the switch go through the same save path.
                fpSwitch.performClick();
            }
        });

        fpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPreferences.setFingerprintAuth(isChecked);
            }
        });

        trayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trayCheckbox.performClick();
            }
        });

        trayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPreferences.setNotificationsTray(isChecked);
            }
        });

        duplicateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                duplicateSwitch.performClick();
            }
        });

        duplicateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPreferences.setLogDeleteSameNotification(isChecked);
            }
        });

        autoDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAutoDeleteDateSelectDialog();
            }
        });
    }

    public void ShowAutoDeleteDateSelectDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_date, null);
        alertDialog.setView(dialogLayout);

        SeekBar seekBar = dialogLayout.findViewById(R.id.date_progressbar);
        final TextView sampleTextView = dialogLayout.findViewById(R.id.alertDays);
        MaterialButton buttonCancel = dialogLayout.findViewById(R.id.button_cancel);
        MaterialButton buttonOk = dialogLayout.findViewById(R.id.button_ok);

        // The preview starts from the label already on screen, so it matches the stored value
        // before the bar moves.
        sampleTextView.setText(autoDeleteText.getText().toString());
        // Progress is zero-based while stored days start at 1, so 1 is subtracted; a stored 30
        // places the thumb at progress 29.
        seekBar.setProgress(sharedPreferences.getAutoDeleteDate()-1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String dateS;
                int days = progress + 1;
                if(days > 1) {
                    dateS = days + " " + getResources().getString(R.string.settings_date_days);
                }
                else {
                    dateS = days + " " + getResources().getString(R.string.settings_date_day);
                }

                sampleTextView.setText(dateS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dateS;
                // Uses the same progress-plus-one mapping, so progress 0 saves 1 day.
                int days = seekBar.getProgress() + 1;
                if(days > 1) {
                    dateS = days + " " + getResources().getString(R.string.settings_date_days);
                }
                else {
                    dateS = days + " " + getResources().getString(R.string.settings_date_day);
                }
                autoDeleteText.setText(dateS);

                // The preference is written only here; Cancel or a tap outside the dialog leaves
                // the stored day count and the label unchanged.
                sharedPreferences.setAutoDeleteDate(days);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}

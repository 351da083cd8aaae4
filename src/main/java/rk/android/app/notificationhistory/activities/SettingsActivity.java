/*
 * Shows the settings screen as a list whose rows are built from three resource arrays that run in
 * parallel by index: display names, id strings and icons. Each time the activity resumes,
 * GetSettings hides the list, refills the shared settingObjects list in the background, then tells
 * the adapter to redraw and shows the list again. A row click is dispatched on the row's id string
 * to open a screen, a system page, an email app, the store listing or the theme dialog. The theme
 * dialog saves the chosen night mode, applies it and restarts this activity with a fade.
 */
package rk.android.app.notificationhistory.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Objects;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.adapters.SettingObject;
import rk.android.app.notificationhistory.adapters.SettingsAdapter;
import rk.android.app.notificationhistory.billing.BillingActivity;
import rk.android.app.notificationhistory.common.Constants;
import rk.android.app.notificationhistory.database.MySharedPreferences;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView imageToolbar;
    private RecyclerView recyclerView;
    /**
     * Set when the activity object is constructed, before onCreate, so the field initializer below
     * can already pass it to the layout manager.
     */
    private Context thisActivity = this;
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisActivity, RecyclerView.VERTICAL, false);

    private SettingsAdapter adapter;
    /**
     * The adapter is given this same list instance, so GetSettings must refill it in place rather
     * than assign a new list, or the adapter would keep showing the old rows.
     */
    private ArrayList<SettingObject> settingObjects = new ArrayList<>();
    /**
     * Holds the most recent loader; onResume replaces it each time and onDestroy cancels it if it
     * is still running.
     */
    AsyncTask<String, String, String> RunningTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        // InitViews must run first, because InitAdapters and InitOnClickListeners use the
        // recyclerView and imageToolbar fields it assigns.
        InitViews();
        InitAdapters();
        InitOnClickListeners();
    }

    private void InitViews() {
        toolbar = findViewById(R.id.toolbar);
        imageToolbar = toolbar.findViewById(R.id.image_toolbar);
        TextView textToolbar = toolbar.findViewById(R.id.text_toolbar);
        recyclerView = findViewById(R.id.rv_list);

        textToolbar.setText(getResources().getString(R.string.settings));
        imageToolbar.setImageResource(R.drawable.round_arrow_back_24);
        imageToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        // The toolbar is raised while the list can still scroll up, that is, while it is scrolled
        // away from its top, and goes flat again once the top row is reached.
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (recyclerView.canScrollVertically(Constants.SCROLL_DIRECTION_UP)) {
                    toolbar.setElevation(Constants.TOOLBAR_SCROLL_ELEVATION);
                } else {
                    toolbar.setElevation(Constants.TOOLBAR_DEFAULT_ELEVATION);
                }
            }
        });
    }

    private void InitAdapters() {
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SettingsAdapter(settingObjects, new SettingsAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Ids come from settings_id_array and must match these literal strings exactly; an
                // id with no case falls to default, and the click does nothing.
                switch (adapter.getItem(position).getSettingId()) {
                    case "Notification log": {
                        Intent intent = new Intent(thisActivity, NotificationLogActivity.class);
                        startActivity(intent);
                        break;
                    }

                    case "Theme": {
                        ShowChooseThemeDialog();
                        break;
                    }

                    case "Notification access": {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                        break;
                    }

                    case "Ignored apps": {
                        Intent intent = new Intent(thisActivity, IgnoredAppsActivity.class);
                        // The title is taken by fixed index from the display-name array, so that
                        // array's order must keep this row at index 3. The same activity serves
                        // this row and the next, told apart by the feature extra, 1 here and 2
                        // below.
                        intent.putExtra("title", getResources().getStringArray(R.array.settings_array)[3]);
                        intent.putExtra("feature", 1);
                        startActivity(intent);
                        break;
                    }

                    case "Private notification apps": {
                        Intent intent = new Intent(thisActivity, IgnoredAppsActivity.class);
                        intent.putExtra("title", getResources().getStringArray(R.array.settings_array)[4]);
                        intent.putExtra("feature", 2);
                        startActivity(intent);
                        break;
                    }

                    case "Contact me": {
                        // SENDTO with a bare mailto: URI limits the chooser to email apps. The
                        // resolveActivity check means a device with no such app simply ignores the
                        // click instead of throwing ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_body));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        break;
                    }

                    case "Donate me": {
                        final Intent intent = new Intent(thisActivity, BillingActivity.class);
                        startActivity(intent);
                        break;
                    }

                    case "About app": {
                        // Opens this app's own store listing through the market: scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=rk.android.app.notificationhistory")));
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void InitOnClickListeners() {
        imageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a task that is still running is cancelled; cancel(true) also interrupts its
        // background thread.
        if (RunningTask != null && RunningTask.getStatus() == AsyncTask.Status.RUNNING)
            RunningTask.cancel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the rows are rebuilt
        // whenever the screen comes back into view.
        RunningTask = new GetSettings().execute();
    }

    public void ShowChooseThemeDialog() {
        // The dialog supplies no buttons of its own; the inflated layout's OK and Cancel buttons
        // are wired below.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_theme, null);
        alertDialog.setView(dialogView);

        final RadioButton radioLight, radioDark, radioSystem, radioBattery;
        MaterialButton buttonCancel, buttonOk;

        radioLight = dialogView.findViewById(R.id.radio_light);
        radioDark = dialogView.findViewById(R.id.radio_dark);
        radioSystem = dialogView.findViewById(R.id.radio_system);
        radioBattery = dialogView.findViewById(R.id.radio_battery);
        buttonCancel = dialogView.findViewById(R.id.button_cancel);
        buttonOk = dialogView.findViewById(R.id.button_ok);

        // Preselects the radio for the current mode. Any other value, such as
        // MODE_NIGHT_UNSPECIFIED before a mode has ever been set, falls back to the system option.
        switch (AppCompatDelegate.getDefaultNightMode()) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                radioLight.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                radioDark.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                radioSystem.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                radioBattery.setChecked(true);
                break;
            default:
                radioSystem.setChecked(true);
                break;
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch stores the mode in preferences and also applies it now. If no radio
                // is checked, nothing is saved, but the activity below still restarts.
                if (radioDark.isChecked()) {
                    new MySharedPreferences(thisActivity).setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (radioLight.isChecked()) {
                    new MySharedPreferences(thisActivity).setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (radioBattery.isChecked()) {
                    new MySharedPreferences(thisActivity).setNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                } else if (radioSystem.isChecked()) {
                    new MySharedPreferences(thisActivity).setNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                // The activity restarts with a fade so the screen is redrawn under the new mode;
                // finish() comes before startActivity, so the old instance closes as the new one
                // opens.
                Bundle bOptions = ActivityOptions.makeCustomAnimation(thisActivity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                Intent i = new Intent(thisActivity, SettingsActivity.class);
                finish();
                startActivity(i, bOptions);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        // Throws if the dialog has no window. The transparent background lets the inflated
        // layout's own background show in place of the default dialog frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Lifecycle order: onPreExecute hides the list on the UI thread, doInBackground rebuilds the
     * rows, and onPostExecute notifies the adapter and shows the list again.
     */
    private class GetSettings extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Clearing first keeps repeated resumes from appending. With 8 settings, a second
            // resume would otherwise leave 16 rows.
            settingObjects.clear();
            String[] settings = getResources().getStringArray(R.array.settings_array);
            TypedArray icons = getResources().obtainTypedArray(R.array.settings_icon_array);
            String[] settings_ids = getResources().getStringArray(R.array.settings_id_array);

            // The loop length comes from the names array, so the id array must be at least as long
            // or the loop throws ArrayIndexOutOfBoundsException. A missing icon entry falls back
            // to outline_settings_24.
            for (int i = 0; i < settings.length; i++) {
                settingObjects.add(new SettingObject(settings[i], settings_ids[i], icons.getResourceId(i, R.drawable.outline_settings_24)));
            }

            // A TypedArray must be recycled after use so the system can reuse it.
            icons.recycle();
            return null;
        }
    }
}

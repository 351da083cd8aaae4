/*
 * Home screen that shows four previews of stored notifications (recent, snoozed, today grouped by
 * app, and apps) and a bar for turning the app's notification-listener access on or off. onCreate
 * opens a readable database, wraps it in DatabaseHelper and wires the views and click handlers.
 * Every onResume re-syncs the access bar with the real system setting and starts a GetApps task.
 * That task fills the four list fields in the background, only when access is on, then hands them
 * to the previews on the UI thread and sets the empty-state text. Clicks open detail or list
 * screens, passing the table name and ids as intent extras. The options menu opens settings or a
 * theme dialog that saves the night mode and restarts this activity.
 */
package rk.android.app.notificationhistory;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Objects;

import rk.android.app.notificationhistory.activities.AllAppsActivity;
import rk.android.app.notificationhistory.activities.DateNotificationsActivity;
import rk.android.app.notificationhistory.activities.NotificationsActivity;
import rk.android.app.notificationhistory.activities.SettingsActivity;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationhistory.common.Constants;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.MySharedPreferences;
import rk.android.app.notificationhistory.database.NotificationsDb;
import rk.android.app.notificationpreview.AppPreview;
import rk.android.app.notificationpreview.NotificationPreview;
import rk.android.app.notificationpreview.adapters.AppObject;
import rk.android.app.notificationpreview.adapters.NotificationAdapter;
import rk.android.app.notificationpreview.adapters.NotificationObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Holds the activity as a Context so the anonymous listeners and the task below can use it
     * where `this` would mean the inner class.
     */
    Context thisActivity = this;

    /**
     * Read on each load for the tray setting passed to every preview's setNotifications.
     */
    private MySharedPreferences sharedPreferences;

    Toolbar toolbar;
    TextView toolbarText;
    ImageView toolbarImage;
    RelativeLayout splashScreen;
    private NestedScrollView scrollView;
    RelativeLayout emptyView;
    ImageView emptyIcon;
    TextView emptyTextShort;
    TextView emptyTextLong;
    Switch permissionSwitch;
    RelativeLayout permissionRelative;
    TextView permissionText;
    NotificationPreview recentPreview;
    NotificationPreview snoozedPreview;
    AppPreview todayPreview;
    AppPreview appPreview;

    /**
     * These four lists are replaced wholesale by GetApps: reset to empty in onPreExecute, refilled
     * in doInBackground, then handed to the previews in onPostExecute. They stay empty while
     * access is off.
     */
    ArrayList<NotificationObject> recentList = new ArrayList<>();
    ArrayList<NotificationObject> snoozedList = new ArrayList<>();
    ArrayList<AppObject> todayList = new ArrayList<>();
    ArrayList<AppObject> appList = new ArrayList<>();

    /**
     * Wraps the database opened in onCreate; GetApps queries through it and onDestroy closes it.
     */
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        NotificationsDb database = new NotificationsDb(getApplicationContext());
        SQLiteDatabase db = database.getReadableDatabase();
        dbHelper = new DatabaseHelper(db, thisActivity);

        sharedPreferences = new MySharedPreferences(thisActivity);

        // InitAdapters and InitOnClickListeners use the preview and permission fields that
        // InitViews assigns, so they must run after it or they would dereference null.
        InitViews();
        InitAdapters();
        InitOnClickListeners();
    }

    public void InitViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarText = findViewById(R.id.text_toolbar);
        toolbarImage = findViewById(R.id.image_toolbar);
        splashScreen = findViewById(R.id.rl_splash_screen);
        scrollView = findViewById(R.id.scrollView);
        emptyView = findViewById(R.id.empty_view);
        emptyIcon = findViewById(R.id.empty_icon);
        emptyTextShort = findViewById(R.id.empty_text_short);
        emptyTextLong = findViewById(R.id.empty_text_long);
        permissionRelative = findViewById(R.id.rl_turn_on_off);
        permissionText = findViewById(R.id.text_turn_on_off);
        permissionSwitch = findViewById(R.id.switch_turn_on_off);
        recentPreview = findViewById(R.id.preview_recent);
        snoozedPreview = findViewById(R.id.preview_snoozed);
        todayPreview = findViewById(R.id.preview_today);
        appPreview = findViewById(R.id.preview_apps);

        // Makes the toolbar the action bar, so the items inflated in onCreateOptionsMenu appear on
        // it.
        setSupportActionBar(toolbar);

        // Raise the toolbar only while the content is scrolled away from the top
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(
                    View view, int scX, int scY, int oScX, int oScY) {
                if(scrollView.canScrollVertically(Constants.SCROLL_DIRECTION_UP))
                    toolbar.setElevation(Constants.TOOLBAR_SCROLL_ELEVATION);
                else
                    toolbar.setElevation(Constants.TOOLBAR_DEFAULT_ELEVATION);
            }
        });

    }

    /**
     * Item clicks in the two flat lists and in today's child rows open NotificationActivity with a
     * post time and a table name; a click on an app group opens NotificationsActivity for that
     * package.
     */
    public void InitAdapters() {
        recentPreview.getAdapterList().setListener(new NotificationAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The item is read back from the adapter at the clicked position rather than from
                // recentList.
                NotificationObject notificationObject = recentPreview.getAdapterList().getItem(position);
                Intent intent = new Intent(thisActivity, NotificationActivity.class);
                intent.putExtra("postTime", notificationObject.getPostTime());
                // The table name tells the detail screen which table the post time belongs to; the
                // snoozed list below sends "snoozed_notification_table" instead.
                intent.putExtra("table", "notification_table");
                startActivity(intent);
            }
        });

        snoozedPreview.getAdapterList().setListener(new NotificationAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                NotificationObject notificationObject = snoozedPreview.getAdapterList().getItem(position);
                Intent intent = new Intent(thisActivity, NotificationActivity.class);
                intent.putExtra("postTime", notificationObject.getPostTime());
                intent.putExtra("table", "snoozed_notification_table");
                startActivity(intent);
            }
        });

        todayPreview.getListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                NotificationObject notificationObject = (NotificationObject) todayPreview.getListAdapter().getChild(groupPosition, childPosition);
                Intent intent = new Intent(thisActivity, NotificationActivity.class);
                intent.putExtra("postTime", notificationObject.getPostTime());
                intent.putExtra("table", "notification_table");
                startActivity(intent);
                // Returning false reports the click as unhandled, so ExpandableListView still runs
                // its own default handling.
                return false;
            }
        });

        appPreview.getListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The cast relies on the app preview's adapter returning AppObject groups.
                AppObject appObject = (AppObject) parent.getExpandableListAdapter().getGroup(groupPosition);
                Intent intent = new Intent(thisActivity, NotificationsActivity.class);
                intent.putExtra("title", appObject.getAppName());
                intent.putExtra("sub_title", appObject.getNotificationCountStr());
                intent.putExtra("table", "notification_table");
                intent.putExtra("package", appObject.getPackageName());
                intent.putExtra("feature", "package");
                startActivity(intent);
                // Returning false lets the group still expand or collapse after the new screen is
                // started.
                return false;
            }
        });

    }

    /**
     * Tray clicks open the full list screens; the today and app trays also pass today's date from
     * CommonMethods.getToday().
     */
    public void InitOnClickListeners() {
        recentPreview.onTrayOnClickListener(new Intent(thisActivity, NotificationsActivity.class), "notification_table");

        snoozedPreview.onTrayOnClickListener(new Intent(thisActivity, NotificationsActivity.class), "snoozed_notification_table");

        todayPreview.onTrayOnClickListener(new Intent(thisActivity, DateNotificationsActivity.class), "notification_table", CommonMethods.getToday());

        appPreview.onTrayOnClickListener(new Intent(thisActivity, AllAppsActivity.class), "notification_table", CommonMethods.getToday());

        // The row and the switch both only open the system settings; tapping the switch never
        // changes access itself, and its checked state is reset from the real setting by
        // changeSwitchLayout on the next onResume.
        permissionRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeNotificationAccess();
            }
        });

        permissionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeNotificationAccess();
            }
        });
    }

    /**
     * Mirrors the real listener permission onto the bar. On: "turn off" text, checked switch,
     * primary color, empty view hidden. Off: "turn on" text, unchecked switch, secondary color,
     * and the empty view showing the history-off message.
     */
    private void changeSwitchLayout() {
        boolean isSettingEnabled = isNotificationSettingEnabled();

        if(isSettingEnabled) {
            permissionText.setText(getResources().getString(R.string.turn_off_history));
            permissionSwitch.setChecked(true);
            permissionRelative.setBackgroundColor(CommonMethods.getAttrColorFromTheme
                    (thisActivity, R.attr.colorPrimary));
            emptyView.setVisibility(View.GONE);
        }
        else {
            permissionText.setText(getResources().getString(R.string.turn_on_history));
            permissionSwitch.setChecked(false);
            permissionRelative.setBackgroundColor(CommonMethods.getAttrColorFromTheme
                    (thisActivity, R.attr.colorSecondary));
            emptyIcon.setImageResource(R.drawable.round_history_24);
            emptyTextShort.setText(getResources().getString(R.string.off_short_message));
            emptyTextLong.setText(getResources().getString(R.string.off_long_message));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void ChangeNotificationAccess() {
        // The toast tells the user which way to flip the toggle on the settings screen opened
        // below.
        if(isNotificationSettingEnabled())
            Toast.makeText(thisActivity, R.string.turn_off_notification_access, Toast.LENGTH_SHORT)
                .show();
        else
            Toast.makeText(thisActivity, R.string.turn_on_notification_access, Toast.LENGTH_SHORT)
                .show();
        // Opens the system notification-listener settings by its action string; the actual grant
        // or revoke happens there, and onResume picks up the result.
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    /**
     * Reads the secure setting "enabled_notification_listeners", a single string of enabled
     * listener component names, and counts access as on when that string contains this package
     * name anywhere. A null value, when no listener is enabled, gives false.
     */
    private boolean isNotificationSettingEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    /**
     * Holds only the most recent task started by onResume, so onDestroy can cancel it.
     */
    AsyncTask<String, String, String> RunningTask;

    /**
     * Loads the preview lists off the main thread. The String type parameters carry nothing:
     * doInBackground ignores its arguments and returns null.
     */
    private class GetApps extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starting from empty lists means that when access is off, onPostExecute still sets
            // every preview, with no items.
            recentList = new ArrayList<>();
            snoozedList = new ArrayList<>();
            todayList = new ArrayList<>();
            appList = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The fade runs only on the first load, while the splash is still showing. The 200 ms
            // animation is followed by hiding at 225 ms, just after it ends; AlphaAnimation does
            // not keep its end state by default, so without setVisibility the splash would snap
            // back to full opacity.
            if (splashScreen.getVisibility() == View.VISIBLE) {
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(200);
                anim.setRepeatMode(Animation.REVERSE);
                splashScreen.startAnimation(anim);
            }

            // This also runs on every later resume, when these views already have these
            // visibilities, so nothing visible changes then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashScreen.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                }
            }, 225);

            // The tray preference is read afresh on every load, so a value changed in
            // SettingsActivity applies once this screen resumes.
            recentPreview.setNotifications(recentList, R.layout.list_notification,
                    R.layout.list_notification_tray, sharedPreferences.getNotificationsTray());
            snoozedPreview.setNotifications(snoozedList, R.layout.list_notification,
                    R.layout.list_notification_tray, sharedPreferences.getNotificationsTray());
            todayPreview.setNotifications(todayList, R.layout.list_app_expand,
                    R.layout.list_app_notification, R.layout.list_notification_tray,
                    sharedPreferences.getNotificationsTray());
            appPreview.setNotifications(appList, R.layout.list_app,
                    R.layout.list_app_notification, R.layout.list_notification_tray,
                    sharedPreferences.getNotificationsTray());

            // With access off, only the icon and text are set here; changeSwitchLayout has already
            // made the empty view visible in onResume. With access on, only an empty recent list
            // brings the empty view back, so snoozed or app entries alone still show the "on"
            // empty message.
            if (!isNotificationSettingEnabled()) {
                emptyIcon.setImageResource(R.drawable.round_history_24);
                emptyTextShort.setText(getResources().getString(R.string.off_short_message));
                emptyTextLong.setText(getResources().getString(R.string.off_long_message));
            } else if (recentList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyIcon.setImageResource(R.drawable.outline_notifications_active_24);
                emptyTextShort.setText(getResources().getString(R.string.on_short_message));
                emptyTextLong.setText(getResources().getString(R.string.on_long_message));
            }

        }

        @Override
        protected String doInBackground(String... args) {

            // The queries run only while access is on; each result is copied into a new ArrayList,
            // and Constants.DEFAULT_RECENT_NOTIFICATIONS_PREVIEW is passed to all four queries.
            if (isNotificationSettingEnabled()) {
                recentList = new ArrayList<>(dbHelper.getNotifications(Constants.DEFAULT_RECENT_NOTIFICATIONS_PREVIEW,
                        "notification_table"));
                snoozedList = new ArrayList<>(dbHelper.getNotifications(Constants.DEFAULT_RECENT_NOTIFICATIONS_PREVIEW,
                        "snoozed_notification_table"));
                todayList = new ArrayList<>(dbHelper.getAppsForToday(Constants.DEFAULT_RECENT_NOTIFICATIONS_PREVIEW));
                appList = new ArrayList<>(dbHelper.getApps(Constants.DEFAULT_RECENT_NOTIFICATIONS_PREVIEW));
            }

            return null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return to this screen, so the access bar is
        // re-synced and the lists reload each time.
        changeSwitchLayout();
        RunningTask = new GetApps().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Both branches fall through to the superclass call, whose result is returned.
        if (id == R.id.action_settings) {
            startActivity(new Intent(thisActivity, SettingsActivity.class));
        }
        else if (id == R.id.action_theme) {
            ShowChooseThemeDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts doInBackground, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so the views are not updated after the activity is gone.
        if(RunningTask != null && RunningTask.getStatus() == AsyncTask.Status.RUNNING)
            RunningTask.cancel(true);
        // Drops a pending back-press reset so it does not run after destruction.
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
        // Closes the database opened in onCreate, once the load task is done with it. It is
        // opened once per activity instance.
        dbHelper.closeAfterTasks();
    }

    /**
     * Stays true for two seconds after a first back press. For example, back at 0 ms shows the
     * toast and schedules a reset at 2000 ms; a second press at 1500 ms exits, but one at 2500 ms
     * only shows the toast again.
     */
    private boolean doubleBackToExitPressedOnce;
    private Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.back_again_message),
                Toast.LENGTH_SHORT).show();
        mHandler.postDelayed(mRunnable, 2000);
    }

    /**
     * Pre-selects the radio button for the current default night mode. OK saves the choice,
     * applies it globally and restarts this activity; Cancel or a tap outside only closes the
     * dialog.
     */
    public void ShowChooseThemeDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_choose_theme, null);
        alertDialog.setView(view);

        RadioButton radioLight = view.findViewById(R.id.radio_light);
        RadioButton radioDark = view.findViewById(R.id.radio_dark);
        RadioButton radioSystem = view.findViewById(R.id.radio_system);
        RadioButton radioBattery = view.findViewById(R.id.radio_battery);
        MaterialButton buttonCancel = view.findViewById(R.id.button_cancel);
        MaterialButton buttonOk = view.findViewById(R.id.button_ok);

        // The default label comes first, but switch still matches the listed cases first; default
        // only catches other modes, such as MODE_NIGHT_FOLLOW_SYSTEM.
        switch (AppCompatDelegate.getDefaultNightMode()) {
            default:
                radioSystem.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                radioLight.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                radioDark.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                radioBattery.setChecked(true);
                break;
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioDark.isChecked()) {
                    // setDefaultNightMode only lasts while the process runs, so the choice is also
                    // written to preferences to persist it.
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

                // The activity is recreated with a fade so the new theme applies to a freshly
                // built screen. This happens even if no radio button is checked, in which case the
                // mode stays unchanged.
                Bundle options = ActivityOptions.makeCustomAnimation(thisActivity,
                        android.R.anim.fade_in, android.R.anim.fade_out).toBundle();

                Intent intent = new Intent(thisActivity, HomeActivity.class);
                finish();
                startActivity(intent, options);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        // getWindow is non-null after create(); requireNonNull would throw otherwise. The
        // transparent drawable removes the window's default background, so only the inflated
        // layout is drawn.
        Objects.requireNonNull(alertDialog.getWindow()).
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

}

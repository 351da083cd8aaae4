/*
 * Lists the apps stored in the notification database. Depending on the launching intent, a tap
 * either opens that app's notifications or passes the app to updateAppIgnore and finishes with
 * RESULT_OK. onCreate reads the extras and builds the views, search and adapter, and each onResume
 * starts a load task. That load first scans installed packages into the database when the refresh
 * preference is set. All three tasks share RunningTask, dbHelper and the appObjects list the
 * adapter shows, and the scan and count-refresh tasks both end by chaining GetApps so the list is
 * reread from the database.
 */
package rk.android.app.notificationhistory.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.adapters.AppAdapter;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationhistory.common.Constants;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.MySharedPreferences;
import rk.android.app.notificationhistory.database.NotificationsDb;
import rk.android.app.notificationpreview.adapters.AppObject;

public class AllAppsActivity extends AppCompatActivity {
    /**
     * Holds the most recently started task so onDestroy can cancel it; each chained task
     * overwrites it when it starts the next one.
     */
    AsyncTask<String, String, String> RunningTask;
    MaterialSearchView searchView;
    private Toolbar toolbar;
    private Context thisActivity = this;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView1;
    private RelativeLayout emptyView2;
    private TextView emptyText2;
    private ImageView imageToolbar;
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.VERTICAL, false);
    private DatabaseHelper dbHelper;
    private MySharedPreferences sharedPreferences;
    private AppAdapter adapter;
    /**
     * Backing list handed to AppAdapter; GetApps clears and refills this same object, so the
     * adapter keeps its reference and only needs notifyDataSetChanged.
     */
    private ArrayList<AppObject> appObjects = new ArrayList<>();

    String stringTitle, stringTable;
    String stringPackage = "package";
    /**
     * Defaults used when the extras carry no "feature" key: "feature" makes a tap open the app's
     * notifications, and intAction is the value stored through updateAppIgnore in every other
     * mode.
     */
    String stringAction = "feature";
    int intAction = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_list);

        // One readable database wrapped in one DatabaseHelper serves every task below; onDestroy
        // arranges its close.
        SQLiteDatabase db = new NotificationsDb(getApplicationContext()).getReadableDatabase();
        dbHelper = new DatabaseHelper(db, thisActivity);
        sharedPreferences = new MySharedPreferences(thisActivity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stringTitle = bundle.getString("title");
            stringTable = bundle.getString("table");
            stringPackage = bundle.getString("package");
            // Action and state are read only together, so without a "feature" extra both defaults
            // stay and the activity acts as the app browser.
            if (bundle.containsKey("feature")) {
                stringAction = bundle.getString("feature");
                intAction = bundle.getInt("state");
            }
        }

        // InitViews must run first because the later steps use the views it finds; the search
        // listener only touches adapter when a query changes, so building the adapter after it is
        // fine.
        InitViews();
        SetUpSearchView();
        InitAdapters();
        InitOnClickListeners();
    }

    // Initialising views
    private void InitViews() {
        toolbar = findViewById(R.id.toolbar);
        imageToolbar = toolbar.findViewById(R.id.image_toolbar);
        TextView textToolbar = toolbar.findViewById(R.id.text_toolbar);
        searchView = findViewById(R.id.search_view);
        emptyView1 = findViewById(R.id.emptyView1);
        emptyView2 = findViewById(R.id.emptyView2);
        TextView emptyText1 = emptyView1.findViewById(R.id.empty_text1);
        emptyText2 = emptyView2.findViewById(R.id.empty_text2);
        recyclerView = findViewById(R.id.rv_list);

        textToolbar.setText(stringTitle);
        imageToolbar.setImageResource(R.drawable.round_arrow_back_24);
        imageToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        // Raises the toolbar elevation while the list is scrolled away from its top and restores
        // the default once it can no longer scroll up.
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

        // emptyText2 belongs to the loading view and emptyText1 to the no-apps view; the load
        // tasks switch between the two.
        emptyText2.setText(getResources().getString(R.string.apps_loading));
        emptyText1.setText(getResources().getString(R.string.apps_empty));
    }

    // Initialising adapters
    private void InitAdapters() {
        // Arrow icon in browse mode, add-box icon in any other mode; the same stringAction test
        // decides what a tap does below.
        int iconId = R.drawable.round_keyboard_arrow_right_24;
        if (!stringAction.equals("feature")) {
            iconId = R.drawable.outline_add_box_24;
        }

        // setup recycler view for applications
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AppAdapter(appObjects, R.layout.list_app, new AppAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final AppObject infoObject = adapter.getItem(position);
                if (stringAction.equals("feature")) {
                    Intent intent = new Intent(thisActivity, NotificationsActivity.class);
                    intent.putExtra("title", infoObject.getAppName());
                    intent.putExtra("sub_title", infoObject.getNotificationCountStr());
                    intent.putExtra("table", "notification_table");
                    intent.putExtra("package", infoObject.getPackageName());
                    intent.putExtra("feature", "package");
                    startActivity(intent);
                } else {
                    // Any mode other than "feature" stores intAction for the tapped package,
                    // returns RESULT_OK to the starting activity and closes this screen.
                    dbHelper.updateAppIgnore(infoObject.getPackageName(), intAction);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, iconId);
        recyclerView.setAdapter(adapter);
    }

    // Setup Search View
    private void SetUpSearchView() {
        // The edit field inside MaterialSearchView is looked up by resource name at runtime so its
        // text size and font can be set to match the toolbar.
        int resId = getResources().getIdentifier("searchTextView", "id", this.getPackageName());
        AppCompatEditText searchEditText = searchView.findViewById(resId);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toolbar_text));
        searchEditText.setTypeface(ResourcesCompat.getFont(this, R.font.raleway_semibold));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // count is the number of items left after filtering: zero shows the no-apps view,
                // anything else hides it and jumps back to the first match.
                adapter.getFilter().filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if (count > 0) {
                            emptyView1.setVisibility(View.GONE);
                            recyclerView.scrollToPosition(0);
                        } else {
                            emptyView1.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // Filtering with an empty query brings back the full list once the search bar
                // closes.
                adapter.getFilter().filter("");
            }
        });
    }

    // Initialising onClickListeners
    private void InitOnClickListeners() {
        imageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Creates option menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setMenuItem lets the search view open from the action_search item, so
        // onOptionsItemSelected only has to handle refresh.
        getMenuInflater().inflate(R.menu.apps_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    // Item clicks on option menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // Recounts notifications for the apps now in appObjects, then reloads the list through
            // GetApps.
            RunningTask = new RefreshAllApps().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a RUNNING task is cancelled. Cancelling also skips onPostExecute, so a chained
        // GetApps is not started after destroy.
        if (RunningTask != null && RunningTask.getStatus() == AsyncTask.Status.RUNNING) {
            RunningTask.cancel(true);
        }

        // The database opened in onCreate is closed once a scan or load still running or queued
        // is done with dbHelper.
        dbHelper.closeAfterTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The refresh flag selects a full package scan before the load. It is cleared only in the
        // scan's onPostExecute, so a scan cancelled by onDestroy runs again on the next resume.
        // Otherwise the list is reread from the database on every resume, e.g. after returning
        // from NotificationsActivity.
        if (sharedPreferences.getRefreshApps()) {
            RunningTask = new GetAllApps().execute();
        } else {
            RunningTask = new GetApps().execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    // Async task to get all applications and add them to database
    private class GetAllApps extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the first-scan loading text, which differs from the plain loading text GetApps
            // and RefreshAllApps show.
            emptyText2.setText(getResources().getString(R.string.apps_loading_first));
            emptyView1.setVisibility(View.GONE);
            emptyView2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The scan only writes rows; GetApps then reads them back into appObjects. Clearing
            // the flag here means later resumes skip the scan.
            RunningTask = new GetApps().execute();
            sharedPreferences.setRefreshApps(false);
        }

        @Override
        protected String doInBackground(String... args) {
            String packageName;
            String appName;

            PackageManager packageManager = getPackageManager();
            // Every installed package goes through the loop below, including ones already stored,
            // so the scan's duration grows with the number of installed apps.
            List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo pkgAppsInfo : applications) {
                appName = packageManager.getApplicationLabel(pkgAppsInfo).toString();
                packageName = pkgAppsInfo.packageName;

                // The launcher icon is kept as the fallback when the package cannot be resolved by
                // the time its icon is requested.
                Drawable icon = getResources().getDrawable(R.mipmap.ic_launcher, getTheme());
                try {
                    icon = getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                // Icons are turned into bytes because AppObject and the database keep them in that
                // form.
                byte[] iconBytes = CommonMethods.getIconByteArray(icon);

                AppObject appObject = new AppObject(appName, packageName, iconBytes);
                dbHelper.addAppIfNotPresent(appObject);
            }

            return null;
        }
    }

    // Async task to load the applications from database
    private class GetApps extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText2.setText(getResources().getString(R.string.apps_loading));
            emptyView1.setVisibility(View.GONE);
            emptyView2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list was refilled in doInBackground; notifying here on the main thread redraws
            // it. Then the loading view gives way to the list, and the no-apps view appears only
            // when no rows came back.
            adapter.notifyDataSetChanged();
            emptyView2.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Set empty view according to data set
            if (appObjects.size() > 0) {
                emptyView1.setVisibility(View.GONE);
            } else {
                emptyView1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // Clearing first keeps repeated loads from stacking duplicate rows. "add_app" loads
            // getIgnoredApps(0); every other action, including the default "feature", loads
            // getApps(false).
            appObjects.clear();
            switch (stringAction) {
                case "add_app":
                    appObjects.addAll(dbHelper.getIgnoredApps(0));
                    break;
                default:
                    appObjects.addAll(dbHelper.getApps(false));
                    break;
            }
            return null;
        }
    }

    // Async task to refresh the notification counts of the applications
    private class RefreshAllApps extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText2.setText(getResources().getString(R.string.apps_loading));
            emptyView1.setVisibility(View.GONE);
            emptyView2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            RunningTask = new GetApps().execute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Only apps already in appObjects are recounted, so a refresh chosen before the first
            // load has filled the list updates nothing and just reloads.
            for (AppObject appObject : appObjects) {
                dbHelper.updateAppNotificationCount(appObject.getPackageName());
            }
            return null;
        }
    }
}

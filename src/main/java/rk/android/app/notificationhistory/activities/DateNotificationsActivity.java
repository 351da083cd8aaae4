/*
 * Shows the apps that posted notifications on one date as an expandable list, each app a group
 * whose children are its notifications; tapping a notification opens NotificationActivity by its
 * post time. onCreate reads the title, table and date from the intent extras. onResume starts
 * GetAppsNotifications only while the shared appObjects list is empty, so coming back from a
 * notification keeps the list and its expansion. The task queries the database off the main thread
 * and swaps the rows into the adapter's list on the main thread.
 */
package rk.android.app.notificationhistory.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

import rk.android.app.notificationhistory.NotificationActivity;
import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationhistory.common.Constants;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.NotificationsDb;
import rk.android.app.notificationpreview.adapters.AppObject;
import rk.android.app.notificationpreview.adapters.MyExpandableListAdapter;
import rk.android.app.notificationpreview.adapters.NotificationObject;

public class DateNotificationsActivity extends AppCompatActivity {
    /**
     * Holds the started load task so onDestroy can cancel it while it runs.
     */
    AsyncTask<String, String, String> RunningTask;
    private Toolbar toolbar;
    private Context thisActivity = this;
    private ExpandableListView expandableListView;
    private RelativeLayout emptyView1;
    private RelativeLayout emptyView2;
    private ImageView imageToolbar;
    private MaterialSearchView searchView;
    private DatabaseHelper dbHelper;
    private MyExpandableListAdapter adapter;
    /**
     * Group list handed to MyExpandableListAdapter; only the load task's onPostExecute replaces
     * its contents.
     */
    private ArrayList<AppObject> appObjects = new ArrayList<>();
    String stringTitle, stringDate, stringTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_list);

        // One readable database wrapped in one DatabaseHelper serves the load task; onDestroy
        // arranges its close.
        SQLiteDatabase db = new NotificationsDb(getApplicationContext()).getReadableDatabase();
        dbHelper = new DatabaseHelper(db, thisActivity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stringTitle = bundle.getString("title");
            stringTable = bundle.getString("table");
            stringDate = bundle.getString("date");
        }

        // InitViews must run first because the other steps use the views it finds; the search
        // listener reaches adapter only when a query changes, after InitAdapters has built it.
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
        expandableListView = findViewById(R.id.rv_list);

        textToolbar.setText(stringTitle);
        imageToolbar.setImageResource(R.drawable.round_arrow_back_24);
        imageToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        // Raises the toolbar elevation while the list is scrolled away from its top and restores
        // the default once it is back at the top.
        expandableListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (expandableListView.canScrollVertically(Constants.SCROLL_DIRECTION_UP)) {
                    toolbar.setElevation(Constants.TOOLBAR_SCROLL_ELEVATION);
                } else {
                    toolbar.setElevation(Constants.TOOLBAR_DEFAULT_ELEVATION);
                }
            }
        });
    }

    // Initialise adapters
    private void InitAdapters() {
        adapter = new MyExpandableListAdapter(thisActivity, appObjects);
        // The first layout is used for app group rows and the second for notification child rows.
        adapter.setLayout(R.layout.list_app_expand, R.layout.list_app_notification);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are NotificationObject entries under their app's group; the post time
                // is the only key passed to NotificationActivity, and returning false reports the
                // click as not handled.
                final NotificationObject notificationObject = (NotificationObject) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(thisActivity, NotificationActivity.class);
                intent.putExtra("postTime", notificationObject.getPostTime());
                intent.putExtra("table", "notification_table");
                startActivity(intent);
                return false;
            }
        });
    }

    // Set up search view
    public void SetUpSearchView() {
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
                adapter.getFilter().filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // After a non-empty query, each of the first count groups is expanded or
                        // collapsed to match its AppObject's isExpanded flag. For example, with 3
                        // matching apps where only the second is flagged, groups 0 and 2 collapse
                        // and group 1 expands. An empty query collapses all of them.
                        if (!newText.equals("")) {
                            for (int i = 0; i < count; i++) {
                                AppObject appObject = (AppObject) adapter.getGroup(i);
                                if (appObject.isExpanded()) {
                                    expandableListView.expandGroup(i);
                                } else {
                                    expandableListView.collapseGroup(i);
                                }
                            }
                        } else {
                            for (int i = 0; i < count; i++) {
                                expandableListView.collapseGroup(i);
                            }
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
                // Filtering with an empty query brings back every group once the search bar
                // closes.
                adapter.getFilter().filter("");
            }
        });
    }

    // Initialising onClickListeners
    public void InitOnClickListeners() {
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
        // setMenuItem lets the search view open from the action_search item; no other menu item is
        // handled here.
        getMenuInflater().inflate(R.menu.list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (RunningTask != null && RunningTask.getStatus() == AsyncTask.Status.RUNNING) {
            RunningTask.cancel(true);
        }

        // The database opened in onCreate is closed once a load still running or queued is done
        // with it.
        dbHelper.closeAfterTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only while the list is empty. Returning from NotificationActivity with, say, 4
        // apps shown skips the reload, but a date with no apps is queried again on every resume.
        if (appObjects.size() == 0) {
            RunningTask = new GetAppsNotifications().execute();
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

    // Async task to get the applications and their notifications for the selected date
    private class GetAppsNotifications extends AsyncTask<String, String, String> {
        // Read off the main thread, then put into the adapter's list on it in onPostExecute.
        ArrayList<AppObject> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown and the list hidden until onPostExecute hands visibility
            // back to the list view.
            emptyView1.setVisibility(View.GONE);
            emptyView2.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The shared list is swapped only here on the main thread, so the adapter never sees a
            // half-filled list while the query runs.
            appObjects.clear();
            appObjects.addAll(loaded);
            adapter.notifyDataSetChanged();
            emptyView2.setVisibility(View.GONE);
            // setEmptyView hands visibility to the list view itself: with no groups emptyView1
            // shows, otherwise the list, hidden in onPreExecute, becomes visible again.
            expandableListView.setEmptyView(emptyView1);
        }

        @Override
        protected String doInBackground(String... args) {
            // A date string equal to CommonMethods.getToday() is read through getAppsForToday; any
            // other date goes to getApps with that string.
            if (stringDate.equals(CommonMethods.getToday())) {
                loaded.addAll(dbHelper.getAppsForToday());
            } else {
                loaded.addAll(dbHelper.getApps(stringDate));
            }
            return null;
        }
    }
}

/*
 * Shows a searchable list of apps marked as ignored or as secured, chosen by the "feature" extra,
 * and lets the user take apps off that list or open AllAppsActivity to add one. onCreate opens a
 * readable database for DatabaseHelper and reads the extras, then finds views, sets up search,
 * builds the adapter and attaches click handlers. Each onResume starts a GetIgnoredApps task that
 * refills appObjects, the list handed to the adapter, from dbHelper. A removal goes through
 * ShowConfirmationDialog, which updates the database and the adapter together. onDestroy cancels a
 * running load before calling closeAfterTasks on dbHelper.
 */
package rk.android.app.notificationhistory.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Objects;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.adapters.AppAdapter;
import rk.android.app.notificationhistory.common.Constants;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.NotificationsDb;
import rk.android.app.notificationpreview.adapters.AppObject;

/**
 * Manage or update ignored or secure apps
 */
public class IgnoredAppsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView imageToolbar;
    private RecyclerView recyclerView;
    MaterialSearchView searchView;
    /**
     * Holds the latest load task so onDestroy can cancel it while it is still running; each
     * onResume overwrites it with a new task.
     */
    AsyncTask<String, String, String> RunningTask;
    private RelativeLayout emptyView1, emptyView2;

    /**
     * Context captured when the object is constructed; used by the layout manager, the dialog
     * Intent and the removal toast.
     */
    private Context thisActivity = this;
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.VERTICAL, false);

    private AppAdapter adapter;
    private DatabaseHelper dbHelper;
    /**
     * Refilled in place by GetIgnoredApps rather than reassigned, because this instance is the one
     * passed to the AppAdapter constructor.
     */
    private ArrayList<AppObject> appObjects = new ArrayList<>();
    // 1 = ignored apps, anything else = secured apps
    private int intAction = 1;
    /**
     * Toolbar title from the "title" extra, also lower-cased into the removal toast; stays null
     * when the activity starts with no extras.
     */
    private String stringTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        // Initialize Database
        SQLiteDatabase newDb = new NotificationsDb(getApplicationContext()).getReadableDatabase();
        dbHelper = new DatabaseHelper(newDb, thisActivity);

        Bundle extras = getIntent().getExtras();
        // With no extras, intAction keeps its default of 1. With extras but no "feature" key,
        // Bundle.getInt returns 0, which selects the secured list.
        if (extras != null) {
            intAction = extras.getInt("feature");
            stringTitle = extras.getString("title");
        }

        // InitAdapters needs recyclerView and InitOnClickListeners needs imageToolbar, so
        // InitViews must run first.
        InitViews();
        SetUpSearchView();
        InitAdapters();
        InitOnClickListeners();
    }

    private void InitViews() {
        toolbar = findViewById(R.id.toolbar);
        imageToolbar = toolbar.findViewById(R.id.image_toolbar);
        TextView title = toolbar.findViewById(R.id.text_toolbar);
        searchView = findViewById(R.id.search_view);
        emptyView1 = findViewById(R.id.emptyView1);
        emptyView2 = findViewById(R.id.emptyView2);
        TextView emptyText1 = emptyView1.findViewById(R.id.empty_text1);
        TextView emptyText2 = emptyView2.findViewById(R.id.empty_text2);
        recyclerView = findViewById(R.id.rv_list);

        title.setText(stringTitle);
        imageToolbar.setImageResource(R.drawable.round_arrow_back_24);
        imageToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        // While the list can still scroll in Constants.SCROLL_DIRECTION_UP, rows sit under the
        // toolbar, so it gets the scroll elevation; back at that end it returns to the default
        // elevation.
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (recyclerView.canScrollVertically(Constants.SCROLL_DIRECTION_UP)) {
                    toolbar.setElevation(Constants.TOOLBAR_SCROLL_ELEVATION);
                }
                else {
                    toolbar.setElevation(Constants.TOOLBAR_DEFAULT_ELEVATION);
                }
            }
        });

        // emptyView2 is the loading message and emptyView1 the empty-list message; GetIgnoredApps
        // and the search filter switch them on and off.
        emptyText2.setText(getResources().getString(R.string.apps_loading));

        emptyText1.setText(getResources().getString(R.string.apps_empty));
    }

    private void InitAdapters() {
        // RecyclerView
        recyclerView.setLayoutManager(linearLayoutManager);
        // The click handler reads the row at the clicked position from the adapter. It picks the
        // ignore or the secure dialog texts by intAction, then passes that position on so the
        // dialog can remove the same row.
        adapter = new AppAdapter(appObjects, R.layout.list_app, new AppAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AppObject appObject = adapter.getItem(position);
                if(intAction == 1) {
                    ShowConfirmationDialog(getResources().getString(R.string.dialog_ignore_title2), getResources().getString(R.string.dialog_ignore_info2),
                            appObject.getPackageName(), appObject.getAppName(), position);
                }
                else {
                    ShowConfirmationDialog(getResources().getString(R.string.dialog_secure_title2), getResources().getString(R.string.dialog_secure_info2),
                            appObject.getPackageName(), appObject.getAppName(), position);
                }
            }
        }, R.drawable.round_close_24);

        recyclerView.setAdapter(adapter);
    }

    public void SetUpSearchView() {
        // Looks up the search library's text field by the resource name "searchTextView" at run
        // time, so it can be restyled to match the toolbar.
        @SuppressLint("DiscouragedApi") int searchId = this.getResources().getIdentifier("searchTextView", "id", this.getPackageName());
        AppCompatEditText editText = searchView.findViewById(searchId);

        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels; the
        // default sp unit would scale the size a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toolbar_text));
        Typeface typeface = ResourcesCompat.getFont(this, R.font.raleway_semibold);
        editText.setTypeface(typeface);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view; filtering happens on
                // each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter runs asynchronously and reports the match count to the listener. With
                // zero matches the empty message shows. Otherwise the list jumps to position 0 so
                // the first match is visible.
                adapter.getFilter().filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if(count > 0) {
                            emptyView1.setVisibility(View.GONE);
                            recyclerView.scrollToPosition(0);
                        }
                        else {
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
                // Filters with an empty query on close, so the list does not stay narrowed to the
                // last search.
                adapter.getFilter().filter("");
            }
        });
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_ignored_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Binding the menu item lets the search view open when that action is tapped.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The list is not updated from a result here; it reloads in onResume when the user returns
        // from AllAppsActivity. intAction travels as "state" so the picker knows which list it is
        // adding to.
        if (id == R.id.action_add) {
            Intent intent = new Intent(thisActivity, AllAppsActivity.class);
            intent.putExtra("title", getResources().getString(R.string.select_app));
            intent.putExtra("feature", "add_app");
            intent.putExtra("state", intAction);
            startActivityForResult(intent, Constants.EXTRA_RESULT);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask does not reach
        // onPostExecute, so no views are touched after destruction.
        if(RunningTask != null && RunningTask.getStatus() == AsyncTask.Status.RUNNING) {
            RunningTask.cancel(true);
        }

        // Closed once the load is done, because the task reads through dbHelper.
        dbHelper.closeAfterTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and on every return to the screen, so additions made in
        // AllAppsActivity appear without an explicit result handler.
        RunningTask = new GetIgnoredApps().execute();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first; only a second press leaves the activity.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the ignored or secured app list selected by intAction.
     */
    private class GetIgnoredApps extends AsyncTask<String, String, String> {
        // Read off the main thread, then put into the adapter's list on it in onPostExecute.
        ArrayList<AppObject> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows only the loading view while the query runs, hiding both the list and the
            // empty-list message.
            emptyView1.setVisibility(View.GONE);
            emptyView2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so changing the adapter's list and notifying it here is
            // allowed. An empty result hides the loading view and shows emptyView1.
            appObjects.clear();
            appObjects.addAll(loaded);
            adapter.notifyDataSetChanged();
            emptyView2.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if(appObjects.size() > 0) {
                emptyView1.setVisibility(View.GONE);
            }
            else {
                emptyView1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // onPostExecute clears the adapter's list and refills it with these rows on every
            // load, so repeated resumes replace rows rather than append them.
            loaded = dbHelper.getIgnoredApps(intAction);

            return null;
        }
    }

    /**
     * position is the adapter index of the clicked row; packageName identifies the database row
     * and name is used only in the toast.
     */
    public void ShowConfirmationDialog(String title, String info, String packageName, String name, int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View dialogLayout = inflater.inflate(R.layout.dialog_confirm, null);
        alertDialog.setView(dialogLayout);

        TextView alertTitle = dialogLayout.findViewById(R.id.alertTitle);
        TextView alertInfo = dialogLayout.findViewById(R.id.alertInfo);

        MaterialButton buttonYes = dialogLayout.findViewById(R.id.button_Yes);
        MaterialButton buttonNo = dialogLayout.findViewById(R.id.button_no);

        alertTitle.setText(title);
        alertInfo.setText(info);

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes 0 for the package through updateAppIgnore, then removes the row at
                // position and refreshes the list. Example toast with name "Notes" and title
                // "Ignored": "Notes removed from ignored apps."
                dbHelper.updateAppIgnore(packageName, 0);
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();
                alertDialog.dismiss();
                Toast.makeText(thisActivity, name + " removed from " + stringTitle.toLowerCase() + " apps.", Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the inflated layout's own shape show;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}

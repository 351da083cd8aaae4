/*
 * Shows a list of stored notifications picked by the launching intent's extras, with search, a
 * back button and, when an app package is given, menu actions that delete that app's records or
 * switch how its future notifications are handled. onCreate copies the extras into string fields,
 * builds the views, search box, adapter and click listeners, and each onResume starts a
 * GetRecentNotifications task. That task picks a DatabaseHelper query from stringFeature, reads
 * rows off the main thread, then swaps them into notificationObjects, the list the adapter
 * displays. The ignore and secure actions share one per-app value from getAppIgnore: 1 for ignore,
 * 2 for secure, and 0 clears either.
 */
package rk.android.app.notificationhistory.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import rk.android.app.notificationhistory.NotificationActivity;
import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.Constants;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.NotificationsDb;
import rk.android.app.notificationpreview.adapters.NotificationAdapter;
import rk.android.app.notificationpreview.adapters.NotificationObject;

public class NotificationsActivity extends AppCompatActivity {

    /**
     * Same object as this, kept so the anonymous listeners below can pass the activity as a
     * Context without writing NotificationsActivity.this.
     */
    private Context thisActivity = this;
    private Toolbar toolbar;
    private ImageView imageToolbar;
    MaterialSearchView searchView;
    private RelativeLayout emptyView1, emptyView2;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisActivity, RecyclerView.VERTICAL, false);
    private NotificationAdapter adapter;
    private DatabaseHelper dbHelper;
    /**
     * The defaults for stringSubTitle, stringFeature and stringPackage equal their own extra keys
     * and act as "not supplied" markers, checked by equals in InitViews, doInBackground and
     * onCreateOptionsMenu.
     */
    String stringTitle, stringTable, stringSubTitle = "sub_title", stringFeature = "feature", stringPackage = "package",
            stringChannel, stringDate, stringGroupKey;

    /**
     * Shared with the adapter by reference and changed only in onPostExecute, on the main thread.
     */
    private ArrayList<NotificationObject> notificationObjects = new ArrayList<>();
    /**
     * Holds the task most recently started in onResume, so onDestroy can cancel it.
     */
    AsyncTask<String, String, String> RunningTask;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        // Every query and update in this activity goes through dbHelper, which wraps this
        // database.
        NotificationsDb notificationsDb = new NotificationsDb(getApplicationContext());
        SQLiteDatabase database = notificationsDb.getReadableDatabase();
        dbHelper = new DatabaseHelper(database, thisActivity);

        // With no extras at all, stringTitle and stringTable stay null and every marker keeps its
        // default, so doInBackground falls to its default query.
        Bundle popBundle = getIntent().getExtras();
        if (popBundle != null) {
            stringTitle = popBundle.getString("title");
            stringTable = popBundle.getString("table");
            // A key that is absent keeps the placeholder instead of turning into null, which the
            // equals calls on these fields depend on.
            if (popBundle.containsKey("sub_title"))
                stringSubTitle = popBundle.getString("sub_title");
            if (popBundle.containsKey("feature"))
                stringFeature = popBundle.getString("feature");
            if (popBundle.containsKey("package"))
                stringPackage = popBundle.getString("package");
            if (popBundle.containsKey("channel"))
                stringChannel = popBundle.getString("channel");
            if (popBundle.containsKey("date"))
                stringDate = popBundle.getString("date");
            if (popBundle.containsKey("group_key"))
                stringGroupKey = popBundle.getString("group_key");
        }

        // InitViews must run first: the next three calls use searchView, recyclerView and
        // imageToolbar, which it looks up.
        InitViews();
        SetUpSearchView();
        InitAdapters();
        InitOnClickListeners();
    }




    private void InitViews() {
        // Views Related to toolbar
        toolbar = findViewById(R.id.toolbar);
        imageToolbar = toolbar.findViewById(R.id.image_toolbar);
        TextView textSubToolbar = toolbar.findViewById(R.id.text_sub_toolbar);
        TextView textToolbar = toolbar.findViewById(R.id.text_toolbar);

        // Others
        searchView = findViewById(R.id.search_view);
        emptyView1 = findViewById(R.id.emptyView1);
        emptyView2 = findViewById(R.id.emptyView2);
        recyclerView = findViewById(R.id.rv_list);

        // Initialize and handle set/unset of data and views

        //Set title text and set visible
        textToolbar.setText(stringTitle);
        imageToolbar.setImageResource(R.drawable.round_arrow_back_24);
        imageToolbar.setVisibility(View.VISIBLE);

        // Check if subtitle is provided & set subtitle and set visible
        if (!stringSubTitle.equals(("sub_title"))) {
            textSubToolbar.setText(stringSubTitle);
            textSubToolbar.setVisibility(View.VISIBLE);
        }
        // Makes the toolbar host the menu built in onCreateOptionsMenu.
        setSupportActionBar(toolbar);

        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Raises the toolbar while the list can still scroll in the
                // Constants.SCROLL_DIRECTION_UP direction and drops it back to the default
                // elevation otherwise.
                if (recyclerView.canScrollVertically(Constants.SCROLL_DIRECTION_UP))
                    toolbar.setElevation(Constants.TOOLBAR_SCROLL_ELEVATION);
                else toolbar.setElevation(Constants.TOOLBAR_DEFAULT_ELEVATION);
            }
        });
    }




    private void InitAdapters() {
        // Initialize Adapter
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter keeps this list, so later changes to notificationObjects reach the screen
        // through notifyDataSetChanged.
        adapter = new NotificationAdapter(thisActivity, notificationObjects, false);
        adapter.setListener(new NotificationAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NotificationObject notificationObject = adapter.getItem(position);
                // Opens the single-notification screen by post time, always against
                // "notification_table", whatever table this list was read from.
                Intent intent = new Intent(thisActivity, NotificationActivity.class);
                intent.putExtra("postTime", notificationObject.getPostTime());
                intent.putExtra("table", "notification_table");
                startActivity(intent);

            }
        });
        // The row layout is set before the adapter is attached.
        adapter.setLayout(R.layout.list_notification);
        recyclerView.setAdapter(adapter);
    }




    public void SetUpSearchView() {
        // Change Search EditText Text Size
        int id = getResources().getIdentifier("searchTextView", "id", getPackageName());
        AppCompatEditText editText = searchView.findViewById(id);
        // getDimensionPixelSize already yields pixels, so the size is applied as PX to avoid
        // scaling it a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toolbar_text));
        editText.setTypeface(ResourcesCompat.getFont(this, R.font.raleway_semibold));

        // Set search listener
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String key) {
                // With an empty list no filtering runs, and emptyView1 stays as onPostExecute left
                // it.
                if (notificationObjects.size() > 0) {
                    adapter.getFilter().filter(key, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // count is the number of matches. With none, the empty view is shown;
                            // with some, the list jumps back to its first row.
                            if (count > 0) {
                                emptyView1.setVisibility(View.GONE);
                                recyclerView.scrollToPosition(0);
                            } else {
                                emptyView1.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                return false;
            }
        });

        // Search close listener
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Filtering on the empty string when search closes brings back the full,
                // unfiltered list.
                adapter.getFilter().filter("");
            }
        });
    }




    public void InitOnClickListeners() {
        // ToolBar back button onClick
        imageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }




    MenuItem actionIgnore, actionSecure;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No package extra means a general list, so only list_menu is used; with a package,
        // app_menu adds the ignore and private actions.
        if (stringPackage.equals("package")) {
            getMenuInflater().inflate(R.menu.list_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.app_menu, menu);
            actionIgnore = menu.findItem(R.id.action_ignore);
            // Each icon shows the action a press would take: not ignored gives the block icon,
            // ignored gives the notifications-active icon.
            if(dbHelper.getAppIgnore(stringPackage) != 1) {
                actionIgnore.setIcon(R.drawable.outline_block_24);
            } else {
                actionIgnore.setIcon(R.drawable.outline_notifications_active_24);
            }

            actionSecure = menu.findItem(R.id.action_private);
            // Ignore and secure share one stored value, so an app is in at most one of the two
            // states at a time.
            if(dbHelper.getAppIgnore(stringPackage) != 2) {
                actionSecure.setIcon(R.drawable.outline_lock_24);
            } else {
                actionSecure.setIcon(R.drawable.outline_lock_open_24);
            }
        }
        MenuItem item = menu.findItem(R.id.action_search);
        // Links the search menu item to the search view.
        searchView.setMenuItem(item);

        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:
                // The third argument picks which branch of the positive-button switch in
                // ShowConfirmationDialog runs.
                ShowConfirmationDialog(getResources().getString(R.string.dialog_delete_title), getResources().getString(R.string.dialog_delete_info), "action_delete");
                break;

            case R.id.action_ignore:
                // Only the dialog's title and text depend on the current state; the flag is the
                // same either way, and the state is read again when the user confirms.
                if (dbHelper.getAppIgnore(stringPackage) != 1)
                    ShowConfirmationDialog(getResources().getString(R.string.dialog_ignore_title1), getResources().getString(R.string.dialog_ignore_info1), "action_ignore");
                else
                    ShowConfirmationDialog(getResources().getString(R.string.dialog_ignore_title2), getResources().getString(R.string.dialog_ignore_info2), "action_ignore");
                break;

            case R.id.action_private:
                if (dbHelper.getAppIgnore(stringPackage) != 2)
                    ShowConfirmationDialog(getResources().getString(R.string.dialog_secure_title1), getResources().getString(R.string.dialog_secure_info1), "action_secure");
                else
                    ShowConfirmationDialog(getResources().getString(R.string.dialog_secure_title2), getResources().getString(R.string.dialog_secure_info2), "action_secure");
                break;
        }
        return super.onOptionsItemSelected(item);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled, so it skips onPostExecute. The database is closed once a query
        // underway is done with it.
        if (RunningTask != null && RunningTask.getStatus() == AsyncTask.Status.RUNNING)
            RunningTask.cancel(true);
        dbHelper.closeAfterTasks();
    }




    @Override
    protected void onResume() {
        super.onResume();
        // A new task on every resume reloads the list, for example after returning from
        // NotificationActivity.
        RunningTask = new NotificationsActivity.GetRecentNotifications().execute();
    }




    @Override
    public void onBackPressed() {
        // Back closes an open search first and leaves the activity only on a second press.
        if (searchView.isSearchOpen()) searchView.closeSearch();
        else super.onBackPressed();
    }



    /**
     * functionFlag must be "action_delete", "action_ignore" or "action_secure"; any other value
     * leaves the Yes button with no effect.
     */
    public void ShowConfirmationDialog(String alertTitle, String alertInfo, String functionFlag) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        alertDialog.setView(dialogView);
        TextView textTitle = dialogView.findViewById(R.id.alertTitle);
        TextView textDescription = dialogView.findViewById(R.id.alertInfo);
        MaterialButton buttonPositive = dialogView.findViewById(R.id.button_Yes);
        MaterialButton buttonNegative = dialogView.findViewById(R.id.button_no);

        textTitle.setText(alertTitle);
        textDescription.setText(alertInfo);

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is read again at click time rather than reused from when the menu was
                // built.
                switch (functionFlag){
                    case "action_delete":
                        dbHelper.deleteApp(stringPackage);
                        alertDialog.dismiss();
                        Toast.makeText(thisActivity, "Notifications deleted successfully!", Toast.LENGTH_SHORT).show();
                        // Finishes after deleting so the now-emptied list is not left on screen.
                        finish();
                        break;

                    case "action_ignore":
                        // Toggles between 1 and 0; starting from 2 (secure), the value is not 1,
                        // so it becomes 1, which also clears the secure state.
                        if (dbHelper.getAppIgnore(stringPackage) != 1) {
                            dbHelper.updateAppIgnore(stringPackage, 1);
                            alertDialog.dismiss();
                            actionIgnore.setIcon(R.drawable.outline_notifications_active_24);
                            Toast.makeText(thisActivity, "This apps upcoming notifications will be ignored.", Toast.LENGTH_SHORT).show();
                        } else {
                            dbHelper.updateAppIgnore(stringPackage, 0);
                            alertDialog.dismiss();
                            actionIgnore.setIcon(R.drawable.outline_block_24);
                            Toast.makeText(thisActivity, "This apps upcoming notifications will be recorded.", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "action_secure":
                        // Toggles between 2 and 0; starting from 1 (ignored), it becomes 2, which
                        // replaces the ignore state.
                        if (dbHelper.getAppIgnore(stringPackage) != 2) {
                            dbHelper.updateAppIgnore(stringPackage, 2);
                            alertDialog.dismiss();
                            actionSecure.setIcon(R.drawable.outline_lock_open_24);
                            Toast.makeText(thisActivity, "Upcoming notifications for this app will be hidden from notification panel.", Toast.LENGTH_SHORT).show();
                        } else {
                            dbHelper.updateAppIgnore(stringPackage, 0);
                            alertDialog.dismiss();
                            actionSecure.setIcon(R.drawable.outline_lock_24);
                            Toast.makeText(thisActivity, "This app's upcoming notifications will be shown in notification panel.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        // Tapping outside dismisses the dialog, the same as pressing No.
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the dialog_confirm layout's own background show;
        // requireNonNull throws at once if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }




    /**
     * The String type parameters are not used: doInBackground ignores its arguments and returns
     * null.
     */
    private class GetRecentNotifications extends AsyncTask<String, String, String> {
        // Read off the main thread, then put into the adapter's list on it in onPostExecute.
        ArrayList<NotificationObject> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, only emptyView2 is shown; the list and emptyView1 are hidden.
            emptyView1.setVisibility(View.GONE);
            emptyView2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }




        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing and refilling, rather than assigning a new list, keeps the adapter's
            // reference valid and makes a reload replace rows instead of adding to them.
            notificationObjects.clear();
            notificationObjects.addAll(loaded);
            adapter.notifyDataSetChanged();
            emptyView2.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // After loading, emptyView1 is visible only when the query returned no rows.
            if (notificationObjects.size() > 0)
                emptyView1.setVisibility(View.GONE);
            else emptyView1.setVisibility(View.VISIBLE);
        }




        @Override
        protected String doInBackground(String... strings) {
            // Selects the query from the feature extra; for example feature "date" with package P
            // and date D calls getNotificationsPackageDate(P, D), while the "feature" placeholder
            // or any unknown value reads up to Constants.DEFAULT_RECENT_NOTIFICATIONS rows from
            // stringTable.
            switch (stringFeature) {
                case "channel":
                    loaded.addAll(dbHelper.getNotificationsChannel(stringPackage, stringChannel));
                    break;
                case "group_key":
                    loaded.addAll(dbHelper.getNotificationsGroupKey(stringPackage, stringGroupKey));
                    break;
                case "package":
                    loaded.addAll(dbHelper.getNotificationsForPackage(stringPackage));
                    break;
                case "date":
                    loaded.addAll(dbHelper.getNotificationsPackageDate(stringPackage, stringDate));
                    break;
                default:
                    loaded.addAll(dbHelper.getNotifications(Constants.DEFAULT_RECENT_NOTIFICATIONS, stringTable));
                    break;
            }
            // The result is not used; onPostExecute reads the rows from loaded.
            return null;
        }
    }
}

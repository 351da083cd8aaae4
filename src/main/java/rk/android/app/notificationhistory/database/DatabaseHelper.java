/*
 * Stores captured notifications and keeps one summary row per package in sync with them. Each
 * notification is a row in notification_table, or in another table the caller names, with its
 * package, serialized notification, post time, date string and icon blobs. apps_notification_table
 * holds one summary row per package: name, icon, notificationCount, latest postDate/postTime and
 * an ignored flag. Inserting into or deleting from notification_table also inserts or refreshes
 * the matching summary row, so the count and latest time follow the stored rows. Readers rebuild
 * NotificationObject and AppObject values from cursors, mostly sorted by postTime and reversed to
 * put the newest first.
 */
package rk.android.app.notificationhistory.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationpreview.adapters.AppObject;
import rk.android.app.notificationpreview.adapters.NotificationObject;

/**
 * Has no locking of its own: every method except closeAfterTasks runs its queries on the caller's
 * thread against the single handle passed to the constructor.
 */
public class DatabaseHelper {
    /**
     * Shared handle used by every query; closeAfterTasks closes it, after which no method here can
     * run a query.
     */
    private SQLiteDatabase database;
    /**
     * Used to load the fallback launcher icon, to look up installed app icons through the package
     * manager, and as an argument to each AppObject built here.
     */
    private Context context;
    /**
     * Read only in notificationIsPresent, to decide whether a repeated notification's older stored
     * row is deleted.
     */
    private MySharedPreferences sharedPreferences;

    public DatabaseHelper(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
        sharedPreferences = new MySharedPreferences(context);
    }

    public void addNotificationToDatabase(NotificationObject notification, String table) {
        // A new object is built from the package, the notification's string form and the three
        // icon arrays, and every stored column below is read from that copy instead of from the
        // argument.
        NotificationObject notificationObject = new NotificationObject(notification.getPackageName(), notification.getNotification().toString(), notification.getSmallIconArray(), notification.getLargeIconArray(), notification.getBigPictureArray());

        ContentValues cv = new ContentValues();
        cv.put("appName", notificationObject.getAppName());
        cv.put("package", notificationObject.getPackageName());
        // The date string is derived from the same post time stored in the next column. Two
        // notifications posted on the same calendar day therefore share one postDate value, and
        // the date queries below match on that exact string.
        cv.put("postDate", CommonMethods.getDateForNotification(notificationObject.getPostTime()));
        cv.put("postTime", notificationObject.getPostTime());
        cv.put("notification", notificationObject.getNotification().toString());
        cv.put("smallIcon", notificationObject.getSmallIconArray());
        cv.put("largeIcon", notificationObject.getLargeIconArray());
        cv.put("bigPicture", notificationObject.getBigPictureArray());
        // insertOrThrow throws on a failed insert, so the summary update below runs only after the
        // row is really stored.
        database.insertOrThrow(table, "", cv);

        // Only notification_table maintains the per-package summary; a row written to any other
        // table name is stored and nothing else changes.
        if (table.equals("notification_table"))
            addAppIfNotPresent(notification);
    }

    private void addAppToDatabase(NotificationObject notification) {
        // The app's own launcher icon is the fallback for a package that is no longer installed,
        // since getApplicationIcon then throws NameNotFoundException.
        Drawable appIcon = context.getResources().getDrawable(R.mipmap.ic_launcher, context.getTheme());
        try {
            appIcon = context.getPackageManager().getApplicationIcon(notification.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default launcher icon
        }
        byte[] appIconArray = CommonMethods.getIconByteArray(appIcon);
        // A new summary row starts with a notification count of 1 and an ignored value of 0,
        // because it is created for the first stored notification of the package.
        AppObject appObject = new AppObject(notification.getAppName(), notification.getPackageName(), appIconArray, 1,
                CommonMethods.getDateForNotification(notification.getPostTime()), notification.getPostTime(), 0, context);

        ContentValues cv = new ContentValues();
        cv.put("name", appObject.getAppName());
        cv.put("package", appObject.getPackageName());
        cv.put("icon", appObject.getIconArray());
        cv.put("notificationCount", appObject.getNotificationCount());
        cv.put("postDate", CommonMethods.getDateForNotification(appObject.getPostTime()));
        cv.put("postTime", appObject.getPostTime());
        cv.put("ignored", appObject.isIgnored());
        database.insertOrThrow("apps_notification_table", "", cv);
    }

    /**
     * Unlike the private overload taking a NotificationObject, this one only inserts. When a row
     * for the package already exists, the call leaves that row untouched, including its count and
     * time.
     */
    public void addAppIfNotPresent(AppObject appObject) {
        String[] columns = {"package"};
        String selection = "package=?";
        String[] selectionArguments = {appObject.getPackageName()};
        Cursor cursor = database.query("apps_notification_table", columns, selection, selectionArguments, null, null, null);
        boolean isPresent;
        // Any matching row counts as present; duplicates of the package are not checked for.
        if (cursor.getCount() <= 0) {
            isPresent = false;
        } else {
            isPresent = true;
        }
        cursor.close();
        if (!isPresent) {
            ContentValues cv = new ContentValues();
            cv.put("name", appObject.getAppName());
            cv.put("package", appObject.getPackageName());
            cv.put("icon", appObject.getIconArray());
            cv.put("notificationCount", appObject.getNotificationCount());
            cv.put("postDate", CommonMethods.getDateForNotification(appObject.getPostTime()));
            cv.put("postTime", appObject.getPostTime());
            cv.put("ignored", appObject.isIgnored());
            database.insertOrThrow("apps_notification_table", "", cv);
        }
    }

    public void deleteNotification(String time, String table, String packageName) {
        // Deletes every row in the table whose postTime equals the given value, whatever its
        // package; packageName only selects which summary row is refreshed afterwards.
        database.delete(table, "postTime=" + DatabaseUtils.sqlEscapeString(time), null);
        if (table.equals("notification_table")) {
            int count = getNotificationsCount(packageName);
            // Once the package has no rows left, getNotification(packageName) would return null,
            // so only the summary row's count is set, to 0, and it keeps its previous time.
            if (count != 0) {
                // The count is passed in to avoid a second count query, and getNotification
                // supplies the newest remaining row. Example: deleting the newest of three rows
                // leaves a count of 2, and the summary takes the time of what was the
                // second-newest row.
                updateAppLatestTime(packageName, count, getNotification(packageName));
            } else {
                updateAppNotificationCount(packageName);
            }
        }
    }

    public void deleteNotification(String date) {

        // The cutoff date is parsed from the given string; rows on that date or earlier are
        // removed.
        Date deleteDate = CommonMethods.getDateForNotification(date);

        // The list is sorted by ascending postTime, which the early exit below relies on.
        ArrayList<NotificationObject> notificationObjects = getNotificationsDate();
        for (int i = 0; i < notificationObjects.size(); i++) {
            NotificationObject notificationObject = notificationObjects.get(i);

            Date currentDate = CommonMethods.getDateForNotificationTime(notificationObject.getPostTime());

            // Each deletion goes through the three-argument overload, so the package's summary
            // count and latest time are refreshed after every removed row.
            if (currentDate.before(deleteDate) || currentDate.equals(deleteDate))
                deleteNotification(String.valueOf(notificationObject.getPostTime()), "notification_table", notificationObject.getPackageName());
            else
                i = notificationObjects.size();
        }
    }

    public void deleteApp(String packageName) {
        // Removes all of the package's stored notifications at once; the summary row stays and is
        // reset below.
        database.delete("notification_table", "package=" + DatabaseUtils.sqlEscapeString(packageName), null);
        // Relies on the package having a summary row, because getApp returns null when it has
        // none.
        AppObject latestApp = getApp(packageName);
        latestApp.resetNotification();

        ContentValues cv = new ContentValues();
        cv.put("notificationCount", latestApp.getNotificationCount());
        cv.put("postDate", latestApp.getDate());
        cv.put("postTime", latestApp.getPostTime());

        database.update("apps_notification_table", cv, "package=" + DatabaseUtils.sqlEscapeString(packageName), null);
    }

    public ArrayList<NotificationObject> getNotifications(int number, String table) {
        ArrayList<NotificationObject> data = new ArrayList<>();
        String[] projection = {"package", "notification", "smallIcon"};
        Cursor cursor = database.query(table, projection, null, null, null, null, null);
        // Reads the cursor from its last row backwards, so the list starts with the last row the
        // unordered query yields. Example: 10 rows with number 3 gives leastValue 6, so rows 9
        // down to 6 are read, which is four objects. With fewer rows than number + 1, leastValue
        // is clamped to 0 and every row is returned.
        int leastValue = cursor.getCount() - number - 1;
        if (leastValue < 0) {
            leastValue = 0;
        }
        if (cursor.getCount() > 0) {
            for (int i = cursor.getCount() - 1; i >= leastValue; i--) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2));
                data.add(notificationObject);
            }
        }
        cursor.close();
        return data;
    }

    public ArrayList<AppObject> getApps(Boolean ignoredApps) {
        ArrayList<AppObject> data = new ArrayList<>();
        String[] projection = {"name", "package", "icon", "notificationCount", "postDate", "postTime", "ignored"};
        String sortOrder = "name";
        // Results are ordered by app name.
        Cursor cursor = database.query("apps_notification_table", projection, null, null, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Rows with a zero notification count are skipped unless ignoredApps is true, in
                // which case every summary row is returned. ignoredApps is unboxed here, so it
                // must not be null.
                if (cursor.getInt(3) != 0 || ignoredApps) {
                    AppObject appObject = new AppObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2), cursor.getInt(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6), context);
                    data.add(appObject);
                }
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Returns every summary row whose ignored column equals status, sorted by name, with no filter
     * on notification count.
     */
    public ArrayList<AppObject> getIgnoredApps(int status) {
        ArrayList<AppObject> data = new ArrayList<>();
        String[] projection = {"name", "package", "icon", "notificationCount", "postDate", "postTime", "ignored"};
        String selection = "ignored=?";
        String[] selectionArguments = {String.valueOf(status)};
        String sortOrder = "name";
        Cursor cursor = database.query("apps_notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                AppObject appObject = new AppObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2), cursor.getInt(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6), context);
                data.add(appObject);
            }
        }
        cursor.close();
        return data;
    }

    public ArrayList<AppObject> getApps(int number) {
        ArrayList<AppObject> data = new ArrayList<>();
        String[] projection = {"name", "package", "icon", "notificationCount", "postDate", "postTime", "ignored"};
        String sortOrder = "name";
        Cursor cursor = database.query("apps_notification_table", projection, null, null, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Adding stops once the list holds more than number entries, by pushing i to the
                // end. Example: number 2 admits apps while the size is 0, 1 or 2, so up to three
                // apps with a non-zero count are returned.
                if (data.size() <= number) {
                    if (cursor.getInt(3) != 0) {
                        AppObject appObject = new AppObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2),
                                cursor.getInt(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6), context);
                        data.add(appObject);
                    }
                } else
                    i = cursor.getCount();
            }
        }
        cursor.close();
        return data;
    }

    public int getNotificationsCount(String packageName) {
        String[] projection = {"package"};
        String selection = "package=?";
        String[] selectionArguments = {packageName};
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, null);
        // The row count of the filtered query is the result, so a package with no stored rows
        // gives 0.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public ArrayList<NotificationObject> getNotificationsForPackage(String packageName) {
        ArrayList<NotificationObject> data = new ArrayList<>();
        String[] projection = {"package", "notification", "smallIcon", "postTime"};
        String selection = "package=?";
        String[] selectionArguments = {packageName};
        String sortOrder = "postTime";
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2));
                data.add(notificationObject);
            }
        }
        // Rows come sorted by ascending postTime, so reversing puts the newest notification first.
        Collections.reverse(data);
        cursor.close();
        return data;
    }

    public ArrayList<NotificationObject> getNotificationsChannel(String packageName, String key)//get all notifications for provided package that matches the key
    {
        ArrayList<NotificationObject> data = new ArrayList<>();
        String[] projection = {"package", "notification", "smallIcon", "postTime"};
        String selection = "package=?";
        String[] selectionArguments = {packageName};
        String sortOrder = "postTime";
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2));
                // The channel is compared in Java after each stored notification is rebuilt, so
                // every row of the package is read to find the matches.
                if (notificationObject.getChannelId().equals(key)) {
                    data.add(notificationObject);
                }
            }
        }
        Collections.reverse(data);
        cursor.close();
        return data;
    }

    public ArrayList<NotificationObject> getNotificationsGroupKey(String packageName, String key) {
        ArrayList<NotificationObject> data = new ArrayList<>();
        String[] projection = {"package", "notification", "smallIcon", "postTime"};
        String selection = "package=?";
        String[] selectionArguments = {packageName};
        String sortOrder = "postTime";
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2));
                // Same scan as the channel filter, but matching on the notification's group key.
                if (notificationObject.getNotificationGroupKey().equals(key)) {
                    data.add(notificationObject);
                }
            }
        }
        Collections.reverse(data);
        cursor.close();
        return data;
    }

    public ArrayList<NotificationObject> getNotificationsPackageDate(String packageName, String date) {
        ArrayList<NotificationObject> data = new ArrayList<>();
        String[] projection = {"package", "notification", "smallIcon", "postTime"};
        String selection = "package=?";
        String[] selectionArguments = {packageName};
        String sortOrder = "postTime";
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2));
                // Each row's post time is formatted to a date string and compared with the given
                // string, so date must use the same format that getDateForNotification produces.
                if (CommonMethods.getDateForNotification(notificationObject.getPostTime()).equals(date))
                    data.add(notificationObject);
            }
        }
        Collections.reverse(data);
        cursor.close();
        return data;
    }

    /**
     * Reads package and notification only, with no icons, in ascending postTime order for the
     * date-based deletion loop.
     */
    private ArrayList<NotificationObject> getNotificationsDate() {
        ArrayList<NotificationObject> data = new ArrayList<>();
        String[] projection = {"package", "notification", "postTime"};
        String sortOrder = "postTime";
        Cursor cursor = database.query("notification_table", projection, null, null, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1));
                data.add(notificationObject);
            }
        }
        cursor.close();
        return data;
    }

    public NotificationObject getNotification(long time, String table) {
        NotificationObject notificationObject = null;

        String[] projection = {"package", "notification", "postTime", "smallIcon", "largeIcon", "bigPicture"};
        String selection = "postTime=?";
        String[] selectionArguments = {String.valueOf(time)};
        String sortOrder = "postTime";
        Cursor cursor = database.query(table, projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // If several rows share the time, each replaces the previous one, so the last row
                // of the cursor is returned. The result is null when no row matches.
                notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(3), cursor.getBlob(4), cursor.getBlob(5));
            }
        }
        cursor.close();
        return notificationObject;
    }

    private NotificationObject getNotification(String packageName) {
        NotificationObject notification = null;
        String[] projection = {"package", "notification"};
        String selection = "package=?";
        String[] selectionArguments = {packageName};
        String sortOrder = "postTime";
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            // With ascending postTime order, the last row is the package's newest notification.
            cursor.moveToLast();
            notification = new NotificationObject(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return notification;
    }

    public AppObject getApp(String packageName) {
        AppObject appObject = null;
        String[] projection = {"name", "package", "icon", "notificationCount", "postTime"};
        String selection = "package=?";
        String[] selectionArguments = {String.valueOf(packageName)};
        String sortOrder = "postTime";
        Cursor cursor = database.query("apps_notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Builds the app from name, package, icon and count only. It is null when the
                // package has no summary row, and the last row wins if there are several.
                appObject = new AppObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2), cursor.getInt(3), context);
            }
        }
        cursor.close();
        return appObject;
    }

    public ArrayList<AppObject> getAppsForToday(int number) {
        ArrayList<AppObject> data = new ArrayList<>();
        String[] projection = {"name", "package", "icon", "postDate", "postTime", "ignored"};
        String selection = "postDate=?";
        String[] selectionArguments = {CommonMethods.getToday()};
        String sortOrder = "postTime";
        // Selects summary rows whose latest post date is today, so a package appears only if its
        // most recent notification is from today.
        Cursor cursor = database.query("apps_notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            // The loop walks the cursor backwards over the ascending postTime order, which puts
            // the most recently notified app first.
            for (int i = cursor.getCount() - 1; i >= 0; i--) {
                cursor.moveToPosition(i);
                // Same limit as getApps(int): adding stops after the size exceeds number. Example:
                // number 1 returns up to two apps, and setting i to 0 ends the loop on its next
                // decrement.
                if (data.size() <= number) {
                    // Each app also carries that package's notifications from today, loaded by a
                    // separate query for every row.
                    AppObject appObject = new AppObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2),
                            cursor.getString(3), cursor.getLong(4), cursor.getInt(5), false, context, getNotificationsForPackage(cursor.getString(1), CommonMethods.getToday()));
                    data.add(appObject);
                } else
                    i = 0;
            }
        }
        cursor.close();
        return data;
    }

    public ArrayList<AppObject> getAppsForToday()//get list of all apps that received notifications today
    {
        ArrayList<AppObject> data = new ArrayList<>();
        String[] projection = {"name", "package", "icon", "postDate", "postTime", "ignored"};
        String selection = "postDate=?";
        String[] selectionArguments = {CommonMethods.getToday()};
        String sortOrder = "postTime";
        Cursor cursor = database.query("apps_notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = cursor.getCount() - 1; i >= 0; i--) {
                cursor.moveToPosition(i);
                AppObject appObject = new AppObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getInt(5), false, context, getNotificationsForPackage(cursor.getString(1), CommonMethods.getToday()));
                data.add(appObject);
            }
        }
        cursor.close();
        return data;
    }

    private ArrayList<NotificationObject> getNotificationsForPackage(String packageName, String date) {
        ArrayList<NotificationObject> data = new ArrayList<>();
        String[] projection = {"package", "notification", "postDate", "postTime", "smallIcon"};
        // Both package and date are filtered in SQL, unlike getNotificationsPackageDate, which
        // filters the date in Java.
        String selection = "package=? and postDate=?";
        String[] selectionArguments = {packageName, date};
        String sortOrder = "postTime";
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1), cursor.getBlob(4));
                data.add(notificationObject);
            }
        }
        cursor.close();
        Collections.reverse(data);
        return data;
    }

    public ArrayList<AppObject> getApps(String date) {
        ArrayList<AppObject> data = new ArrayList<>();
        // Maps each package to the list of its notifications seen so far, so that each app is
        // built only once.
        HashMap<String, ArrayList<NotificationObject>> map = new HashMap<>();

        String[] projection = {"package", "notification", "postDate", "postTime"};
        String selection = "postDate=?";
        String[] selectionArguments = {date};
        String sortOrder = "package";
        // Rows are grouped by building a map, so the sort by package only sets the order in which
        // apps are added to the list.
        Cursor cursor = database.query("notification_table", projection, selection, selectionArguments, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String packageName = cursor.getString(0);
                // The first row seen for a package creates both its list and its AppObject; the
                // rows that follow only add to that list.
                if (!map.containsKey(packageName)) {
                    NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1));
                    map.put(packageName, new ArrayList<NotificationObject>());
                    // The list stored in the map is the same object passed to the AppObject below,
                    // and later rows for the package are appended to that object.
                    Objects.requireNonNull(map.get(packageName)).add(notificationObject);

                    Drawable appIcon = context.getResources().getDrawable(R.mipmap.ic_launcher, context.getTheme());
                    try {
                        appIcon = context.getPackageManager().getApplicationIcon(notificationObject.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        // keep the default launcher icon
                    }
                    // The app's post time comes from the first row read for the package, and the
                    // ignored value comes from the summary table, which is 0 when the summary row
                    // is missing.
                    AppObject appObject = new AppObject(notificationObject.getAppName(), notificationObject.getPackageName(), CommonMethods.getIconByteArray(appIcon),
                            date, notificationObject.getPostTime(), getAppIgnore(packageName), false, context, map.get(packageName));
                    data.add(appObject);

                } else {
                    NotificationObject notificationObject = new NotificationObject(cursor.getString(0), cursor.getString(1));
                    Objects.requireNonNull(map.get(packageName)).add(notificationObject);
                }
            }
        }
        cursor.close();
        // Reverses the alphabetical package order, so the list ends up in descending package-name
        // order.
        Collections.reverse(data);
        return data;
    }

    public boolean notificationIsPresent(NotificationObject inputNotification, String table) {
        // A notification with no title, text or ticker key is reported as present, and this is the
        // only path that returns true.
        if (!inputNotification.getNotification().has("android.title") && !inputNotification.getNotification().has("android.text") && !inputNotification.getNotification().has("android.tickerText")) {
            return true;
        }

        String[] projection = {"package", "postDate", "notification"};
        String selection = "package=? and postDate=?";

        // Candidates are rows of the same package dated today by the current clock, not by the
        // input notification's own post time.
        String[] selectionArguments = {inputNotification.getPackageName(), CommonMethods.getDateForNotification(Calendar.getInstance().getTimeInMillis())};

        Cursor cursor = database.query(table, projection, selection, selectionArguments, null, null, null);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationObject notificationObject = new NotificationObject(cursor.getString(2));
                // A stored row matches only when both title and text are equal to the input's.
                if (inputNotification.getNotificationTitle().equals(notificationObject.getNotificationTitle()) &&
                        inputNotification.getNotificationText().equals(notificationObject.getNotificationText())) {

                    // A match counts only when the input has no large icon; matches for an input
                    // that has a large icon are passed over.
                    if (!inputNotification.ifNotificationHasLargeIcon()) {
                        // When the preference is on, the older stored copy is deleted through
                        // deleteNotification, which also refreshes the package summary if the
                        // table is notification_table.
                        if (sharedPreferences.getLogDeleteSameNotification())
                            deleteNotification(String.valueOf(notificationObject.getPostTime()), table, cursor.getString(0));
                        cursor.close();
                        return false;
                    }
                }
            }
        }
        cursor.close();
        // Reached when no stored row matched, or when every match was skipped because the input
        // carries a large icon.
        return false;
    }

    private void addAppIfNotPresent(NotificationObject notificationObject) {

        String[] projection = {"package"};
        String selection = "package=?";
        String[] selectionArguments = {notificationObject.getPackageName()};
        Cursor cursor = database.query("apps_notification_table", projection, selection, selectionArguments, null, null, null);
        boolean isPresent;
        if (cursor.getCount() <= 0) {
            isPresent = false;
        } else {
            isPresent = true;
        }
        // This runs after the notification row has been inserted, so the update path's recount
        // already includes the new row.
        if (!isPresent) {
            addAppToDatabase(notificationObject);
        } else {
            updateAppLatestTime(notificationObject.getPackageName(), notificationObject);
        }
        cursor.close();
    }

    private void updateAppLatestTime(String packageName, NotificationObject notificationObject) {
        ContentValues cv = new ContentValues();
        // The count is recounted from notification_table rather than incremented, so it matches
        // the rows actually stored.
        cv.put("notificationCount", getNotificationsCount(packageName));
        cv.put("postDate", CommonMethods.getDateForNotification(notificationObject.getPostTime()));
        cv.put("postTime", notificationObject.getPostTime());
        database.update("apps_notification_table", cv, "package=" + DatabaseUtils.sqlEscapeString(packageName), null);
    }

    private void updateAppLatestTime(String packageName, int count, NotificationObject notificationObject) {
        ContentValues cv = new ContentValues();
        // Takes the count from the caller, and notificationObject must be non-null, because its
        // post time is read.
        cv.put("notificationCount", count);
        cv.put("postDate", CommonMethods.getDateForNotification(notificationObject.getPostTime()));
        cv.put("postTime", notificationObject.getPostTime());
        database.update("apps_notification_table", cv, "package=" + DatabaseUtils.sqlEscapeString(packageName), null);
    }

    public void updateAppIgnore(String packageName, int ignore) {
        ContentValues cv = new ContentValues();
        cv.put("ignored", ignore);
        database.update("apps_notification_table", cv, "package=" + DatabaseUtils.sqlEscapeString(packageName), null);
    }

    /**
     * Refreshes only the count; the summary's postDate and postTime keep their earlier values.
     */
    public void updateAppNotificationCount(String packageName) {
        ContentValues cv = new ContentValues();
        cv.put("notificationCount", getNotificationsCount(packageName));
        database.update("apps_notification_table", cv, "package=" + DatabaseUtils.sqlEscapeString(packageName), null);
    }

    public int getAppIgnore(String packageName) {
        String[] projection = {"package", "ignored"};
        String selection = "package=?";
        String[] selectionArguments = {packageName};
        Cursor cursor = database.query("apps_notification_table", projection, selection, selectionArguments, null, null, null);
        // A package with no summary row reads as not ignored (0).
        int ignored = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ignored = cursor.getInt(1);
        }
        cursor.close();
        return ignored;
    }

    public int getNotificationCount(String table) {
        // Counts every row of the table; the query names the appName column, so the table must
        // have one.
        String[] projection = {"appName"};
        Cursor cursor = database.query(table, projection, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Closes the database on the serial executor that AsyncTask.execute runs tasks on, so a task
     * still running or queued finishes its queries first. Cancelling a task does not stop a query
     * underway.
     */
    public void closeAfterTasks() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The open check means a second queued close finds the handle closed and does
                // nothing.
                if (database.isOpen())
                    database.close();
            }
        });
    }

    public void deleteTable(String table) {
        // Removes every row but keeps the table. Summary counts in apps_notification_table are not
        // touched, even when notification_table is the table cleared.
        database.delete(table, null, null);
    }
}

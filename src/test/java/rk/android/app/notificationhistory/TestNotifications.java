package rk.android.app.notificationhistory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.NotificationsDb;

/** Test data shared by the tests: installed apps, real notifications and the database. */
public final class TestNotifications {

    private TestNotifications() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with a label, as the package manager would report it. */
    public static void installApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
    }

    /** A notification builder with a small icon, title and text; callers add what else they need. */
    public static Notification.Builder builder(String title, String text) {
        return new Notification.Builder(context(), "chat")
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)))
                .setContentTitle(title)
                .setContentText(text);
    }

    public static StatusBarNotification sbn(String packageName, int id, Notification notification, long postTime) {
        return new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, postTime);
    }

    public static StatusBarNotification sbn(String packageName, int id, String title, String text, long postTime) {
        return sbn(packageName, id, builder(title, text).build(), postTime);
    }

    public static DatabaseHelper database() {
        SQLiteDatabase database = new NotificationsDb(context()).getWritableDatabase();
        return new DatabaseHelper(database, context());
    }

    /** Stores a notification the way the listener service does. */
    public static void store(StatusBarNotification sbn, String table) {
        database().addNotificationToDatabase(CommonMethods.getDataFromNotification(sbn, context()), table);
    }

    /** Grants or revokes notification access, as the system's settings screen would. */
    public static void setNotificationAccess(boolean enabled) {
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                enabled ? context().getPackageName() + "/" + context().getPackageName() + ".services.NotificationService" : null);
    }

    /** Runs what the loopers hold, background ones first, then the main looper. */
    public static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar's search item and types the text into the search field. */
    public static void search(Activity activity, String text) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ((TextView) activity.findViewById(activity.getResources().getIdentifier("searchTextView", "id", activity.getPackageName()))).setText(text);
        settle();
    }
}

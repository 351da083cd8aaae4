/*
 * Holds one app's name, package, icon bytes, notification count, date, post time and
 * NotificationObject list, for display as a group. The constructors differ in which fields they
 * fill; unfilled fields stay null, 0 or false. The count is stored apart from the list, and only
 * the last constructor derives it from the list's size.
 */
package rk.android.app.notificationpreview.adapters;

import android.content.Context;

import java.util.ArrayList;

import rk.android.app.notificationpreview.R;
import rk.android.app.notificationpreview.common.CommonMethods;

public class AppObject {
    private Context context;
    private String date;
    private boolean isExpanded = false;
    private long postTime;
    /**
     * An int flag that is stored and returned exactly as given.
     */
    private int isIgnored;
    private byte[] iconArray;
    private String packageName, appName;
    private int notificationCount;
    private ArrayList<NotificationObject> notificationObjects = new ArrayList<>();

    /**
     * Sets only the package; date, name, icon and context stay null.
     */
    public AppObject(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Builds the same reset state that resetNotification produces. Context stays null here, so
     * getNotificationCountStr cannot be used on this object.
     */
    public AppObject(String appName, String packageName, byte[] iconArray) {
        this.appName = appName;
        this.packageName = packageName;
        this.notificationCount = 0;
        this.iconArray = iconArray;
        this.postTime = 0;
        this.isIgnored = 0;
        this.date = CommonMethods.getDateForNotification(postTime);
    }

    /**
     * date is left null and postTime 0, unlike the constructor above.
     */
    public AppObject(String appName, String packageName, byte[] iconArray
            , int notificationCount, Context context) {
        this.appName = appName;
        this.packageName = packageName;
        this.notificationCount = notificationCount;
        this.iconArray = iconArray;
        this.context = context;
    }

    public AppObject(String appName, String packageName, byte[] iconArray
            , int notificationCount, String date, long postTime, int isIgnored, Context context) {
        this.appName = appName;
        this.packageName = packageName;
        this.notificationCount = notificationCount;
        this.iconArray = iconArray;
        this.date = date;
        this.postTime = postTime;
        this.isIgnored = isIgnored;
        this.context = context;
    }

    /**
     * The count is set from the list's size once; a later setNotificationObjects does not update
     * it.
     */
    public AppObject(String appName, String packageName, byte[] iconArray, String date,
                     long postTime, int isIgnored, boolean isExpanded, Context context,
                     ArrayList<NotificationObject> notificationObjects) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconArray = iconArray;
        this.date = date;
        this.postTime = postTime;
        this.isIgnored = isIgnored;
        this.notificationCount = notificationObjects.size();
        this.notificationObjects = notificationObjects;
        this.isExpanded = isExpanded;
        this.context = context;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    ArrayList<NotificationObject> getNotificationObjects() {
        return notificationObjects;
    }

    void setNotificationObjects(ArrayList<NotificationObject> notificationObjects) {
        this.notificationObjects = notificationObjects;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    /**
     * Returns the count, post time and date to the three-argument constructor's state, while the
     * notification list is kept.
     */
    public void resetNotification() {
        notificationCount = 0;
        postTime = 0;
        date = CommonMethods.getDateForNotification(postTime);
    }

    /**
     * A count of 1 gives "1 " plus the resource string, while 0 or 3 adds a trailing "s". This
     * needs an object built with a Context.
     */
    public String getNotificationCountStr() {
        String s = "";
        if (notificationCount != 1)
            s = "s";
        return notificationCount + " " + context.getResources().getString(R.string.notification_count) + s;
    }

    public String getDate() {
        return date;
    }

    public long getPostTime() {
        return postTime;
    }

    public int isIgnored() {
        return isIgnored;
    }

    public byte[] getIconArray() {
        return iconArray;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}

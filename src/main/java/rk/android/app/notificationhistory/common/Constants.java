/*
 * Holds the app's shared constants: intent extra keys, preference file names and keys, the
 * database file, table and column names, keys for stored notification fields, notification style
 * class names, action tags and a few default numbers. Every field is a public static final String
 * or int set from a literal, so the compiler copies each value into every class that reads it. Any
 * class that reads a value must be recompiled after that value changes.
 */
package rk.android.app.notificationhistory.common;

/**
 * Has only static fields and no methods, so it keeps no state and needs no instance.
 */
public class Constants {

    // extra variables
    public static final String EXTRA_PACKAGE = "package";
    /**
     * Holds the same value as DEFAULT_APPS, so a lookup by either name matches data stored under
     * the other.
     */
    public static final String EXTRA_NULL = "apps";
    public static final String EXTRA_TABLE = "table";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_FEATURE = "feature";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUB_TITLE = "sub_title";
    public static final String EXTRA_GROUP_KEY = "group_key";
    public static final String EXTRA_CHANNEL = "channel";
    /**
     * This is the only int in this group, so unlike the String keys around it, it cannot serve as
     * a Bundle key.
     */
    public static final int EXTRA_RESULT = 100;
    public static final String EXTRA_ADD_APP = "add_app";
    /**
     * View.canScrollVertically treats a negative direction as upward, so passing this value asks
     * whether a view can still scroll toward its top.
     */
    public static final int SCROLL_DIRECTION_UP = -1;
    public static final int TOOLBAR_SCROLL_ELEVATION = 8;
    /**
     * A zero elevation gives a view no elevation shadow, while TOOLBAR_SCROLL_ELEVATION above
     * raises it.
     */
    public static final int TOOLBAR_DEFAULT_ELEVATION = 0;
    /**
     * These are two distinct preference file names, and each one opens its own file when passed to
     * getSharedPreferences.
     */
    public static final String SHAREDPREFERENCE = "PRIVATE_SHAREDPREFERENCE";
    public static final String SORT_SHAREDPREFERENCE = "SORT_SHAREDPREFERENCE";

    // database
    public static final String DATABASE_NAME = "notifications.db";
    /**
     * Each of these three names a separate table inside the file named by DATABASE_NAME.
     */
    public static final String DATABASE_TABLE_NOTIFICATIONS = "notification_table";
    public static final String DATABASE_TABLE_APPS = "apps_notification_table";
    public static final String DATABASE_TABLE_SNOOZED_NOTIFICATIONS = "snoozed_notification_table";
    public static final String DEFAULT_DATE = "01-01-2020";
    public static final String DEFAULT_APPS = "apps";
    public static final String USE_FINGERPRINT = "USE_FINGERPRINT";
    public static final String VERSION_NUMBER = "VERSION_NUMBER";
    public static final String LOG_AUTO_DELETE_DAY = "LOG_AUTO_DELETE_DAY";
    public static final String LOG_AUTO_DELETE_DATE = "LOG_AUTO_DELETE_DATE";
    public static final String NIGHT_MODE = "NIGHT_MODE";
    public static final String LOG_SAME_NOTIFICATION = "LOG_SAME_NOTIFICATION";
    public static final String APPS_TRAY = "APPS_TRAY";
    public static final String NOTIFICATIONS_TRAY = "NOTIFICATIONS_TRAY";
    public static final String REFRESH_APPS = "REFRESH_APPS";

    // apps database
    public static final String APP_ICON = "icon";
    /**
     * APP_PACKAGE_NAME, NOTIFICATION_PACKAGE_NAME and EXTRA_PACKAGE all hold the same value, so a
     * cursor or bundle lookup by one of these names finds data written under another.
     */
    public static final String APP_IS_IGNORED = "ignored";
    public static final String APP_NAME = "name";
    public static final String APP_PACKAGE_NAME = "package";

    // notification database
    public static final String NOTIFICATION_ID = "id";
    public static final String NOTIFICATION_KEY = "key";
    public static final String NOTIFICATION_IS_GROUP = "isGroup";
    public static final String NOTIFICATION_IS_CANCELABLE = "isCancelable";
    public static final String NOTIFICATION_PACKAGE_NAME = "package";
    public static final String NOTIFICATION_POST_TIME = "postTime";
    public static final String NOTIFICATION_POST_DATE = "postDate";

    public static final String NOTIFICATION_OBJECT = "notification";
    public static final String NOTIFICATION_APP_NAME = "appName";
    public static final String NOTIFICATION_SMALL_ICON = "smallIcon";
    public static final String NOTIFICATION_LARGE_ICON = "largeIcon";
    public static final String NOTIFICATION_NUMBER = "number";
    public static final String NOTIFICATION_FLAGS = "flags";
    public static final String NOTIFICATION_CATEGORY = "category";
    public static final String NOTIFICATION_BIG_PICTURE = "bigPicture";
    /**
     * This is the same string as the platform's Notification.EXTRA_BIG_TEXT, so it reads a
     * notification's expanded text from its extras Bundle.
     */
    public static final String NOTIFICATION_BIG_TEXT = "android.bigText";
    public static final String NOTIFICATION_SHORTCUT_ID = "shortcutId";
    public static final String NOTIFICATION_CHANNEL_ID = "channelId";
    public static final String NOTIFICATION_GROUP_KEY = "groupKey";
    public static final String NOTIFICATION_VISIBILITY = "visibility";
    public static final String NOTIFICATION_USER = "user";
    public static final String NOTIFICATION_WHEN = "when";

    public static final String NOTIFICATION_ACTIONS = "actions";
    public static final String NOTIFICATION_ICON_LEVEL = "iconLevel";

    public static final String NOTIFICATION_GROUP = "group";
    public static final String NOTIFICATION_TICKER_TEXT = "android.tickerText";
    public static final String NOTIFICATION_TIMEOUT_AFTER = "timeoutAfter";
    public static final String NOTIFICATION_SORT_KEY = "sortKey";

    /**
     * These equal Notification.EXTRA_TITLE and Notification.EXTRA_TEXT, so a get with these keys
     * on a notification's extras Bundle returns its title and text.
     */
    public static final String NOTIFICATION_TITLE = "android.title";
    public static final String NOTIFICATION_TEXT = "android.text";
    public static final String NOTIFICATION_SMALL_ICON_RES = "smallIcon_res";

    /**
     * This equals Notification.EXTRA_TEMPLATE; on a styled notification the platform stores the
     * style's class name there, in the same form as the style constants below.
     */
    public static final String NOTIFICATION_TEMPLATE = "android.template";
    /**
     * These three equal EXTRA_PROGRESS, EXTRA_PROGRESS_MAX and EXTRA_PROGRESS_INDETERMINATE; for
     * example, a progress of 30 with a max of 120 means a quarter done.
     */
    public static final String NOTIFICATION_PROGRESS = "android.progress";
    public static final String NOTIFICATION_PROGRESS_MAX = "android.progressMax";
    public static final String NOTIFICATION_PROGRESS_INDETERMINANT = "android.progressIndeterminate";
    public static final String NOTIFICATION_COUNT = "notificationCount";
    public static final String NOTIFICATION_GROUP_ALERT = "groupAlertBehavior";
    public static final String NOTIFICATION_BADGE_ICON_TYPE = "badgeIconType";
    public static final String NOTIFICATION_SETTINGS_TEXT = "settingsText";
    public static final String NOTIFICATION_COLOR = "color";
    public static final String NOTIFICATION_TAG = "tag";
    public static final String NOTIFICATION_ICON_ERROR = "errorIcon";
    public static final String NOTIFICATION_DESCRIBE_CONTENTS = "describeContents";

    // notification styles
    public static final String NOTIFICATION_NORMAL_STYLE = "android.app.Notification";
    /**
     * These four equal Class.getName of the platform's nested style classes, which use a dollar
     * sign between the outer and inner class name; the line above holds the plain Notification
     * class name.
     */
    public static final String NOTIFICATION_BIG_PICTURE_STYLE = "android.app.Notification$BigPictureStyle";
    public static final String NOTIFICATION_BIG_TEXT_STYLE = "android.app.Notification$BigTextStyle";
    public static final String NOTIFICATION_MEDIA_STYLE = "android.app.Notification$MediaStyle";
    public static final String NOTIFICATION_MESSAGE_STYLE = "android.app.Notification$MessagingStyle";
    public static final String NOTIFICATION_ACTION_STYLE = "android.app.Notification$ActionStyle";

    // notification actions
    public static final String ACTION_INTENT = "action_intent";
    public static final String ACTION_TITLE = "action_title";
    public static final String ACTION_ICON = "action_icon";
    public static final String ACTION_DELETE = "action_delete";
    public static final String ACTION_SECURE = "action_secure";
    public static final String ACTION_IGNORE = "action_ignore";

    // links
    public static final String CONTENT_MAIL = "mailto:";
    public static final String DEV_MAIL = "developer@mail.example";
    /**
     * This URI uses the market scheme with this app's own package id as the details target.
     */
    public static final String APP_LINK = "market://details?id=rk.android.app.notificationhistory";

    /**
     * Both are plain counts, and the preview default is the smaller of the two.
     */
    public static final int DEFAULT_RECENT_NOTIFICATIONS_PREVIEW = 8;
    public static final int DEFAULT_RECENT_NOTIFICATIONS = 100;

}

/*
 * String keys and fixed values that are shared across the app. Most are keys for fields in the
 * notification JSON. Those starting with "android." match the platform's Notification extras
 * names, and the rest are plain top-level field names. It also holds the style class names that
 * android.template can carry, the fallback icon colour, keys inside each action object, extra and
 * table names, and count limits.
 */
package rk.android.app.notificationpreview.common;

public class Constants {
    /**
     * These keys are read by NotificationObject with has and get. Renaming a value breaks reading
     * of JSON already stored under the old name.
     */
    public static final String NOTIFICATION_TITLE="android.title";
    public static final String NOTIFICATION_TICKER_TEXT="android.tickerText";
    public static final String NOTIFICATION_COLOR="color";
    public static final String NOTIFICATION_TEXT="android.text";
    public static final String NOTIFICATION_BIG_TEXT="android.bigText";
    public static final String NOTIFICATION_TEMPLATE="android.template";
    public static final String NOTIFICATION_LARGE_ICON="largeIcon";
    public static final String NOTIFICATION_POST_TIME="postTime";
    public static final String NOTIFICATION_POST_DATE="postDate";
    public static final String NOTIFICATION_APP_NAME="appName";
    public static final String NOTIFICATION_ICON_ERROR="errorIcon";
    public static final String NOTIFICATION_BIG_PICTURE="bigPicture";
    public static final String NOTIFICATION_KEY="key";
    public static final String NOTIFICATION_SORT_KEY="sortKey";
    public static final String NOTIFICATION_TAG="tag";
    public static final String NOTIFICATION_ID="id";
    public static final String NOTIFICATION_PACKAGE_NAME="package";
    public static final String NOTIFICATION_VISIBILITY="visibility";
    public static final String NOTIFICATION_NUMBER="number";
    public static final String NOTIFICATION_FLAGS="flags";
    public static final String NOTIFICATION_GROUP="group";
    public static final String NOTIFICATION_CHANNEL_ID="channelId";
    public static final String NOTIFICATION_SMALL_ICON="smallIcon";
    public static final String NOTIFICATION_SMALL_ICON_RES="smallIcon_res";
    public static final String NOTIFICATION_ICON_LEVEL="iconLevel";
    /**
     * android.colorized makes NotificationObject return white in place of the stored colour.
     */
    public static final String NOTIFICATION_COLORIZED="android.colorized";
    public static final String NOTIFICATION_ACTIONS="actions";
    public static final String NOTIFICATION_WHEN="when";
    public static final String NOTIFICATION_CATEGORY="category";
    public static final String NOTIFICATION_PROGRESS="android.progress";
    public static final String NOTIFICATION_PROGRESS_MAX="android.progressMax";
    public static final String NOTIFICATION_GROUP_ALERT="groupAlertBehavior";
    public static final String NOTIFICATION_PROGRESS_INDETERMINANT="android.progressIndeterminate";
    public static final String NOTIFICATION_IS_GROUP="isGroup";
    public static final String NOTIFICATION_GROUP_KEY="groupKey";
    public static final String NOTIFICATION_TIMEOUT_AFTER="timeoutAfter";
    public static final String NOTIFICATION_SETTINGS_TEXT="settingsText";
    public static final String NOTIFICATION_SHORTCUT_ID="shortcutId";
    public static final String NOTIFICATION_IS_CANCELABLE="isCancelable";
    public static final String NOTIFICATION_BADGE_ICON_TYPE="badgeIconType";
    public static final String NOTIFICATION_USER="user";
    public static final String NOTIFICATION_DESCRIBE_CONTENTS="describeContents";
    /**
     * Compared against android.template. The first four follow the platform's Notification and
     * Notification.Style class names.
     */
    public static final String NOTIFICATION_NORMAL_STYLE="android.app.Notification";
    public static final String NOTIFICATION_MEDIA_STYLE="android.app.Notification$MediaStyle";
    public static final String NOTIFICATION_BIG_TEXT_STYLE="android.app.Notification$BigTextStyle";
    public static final String NOTIFICATION_MESSAGE_STYLE="android.app.Notification$MessagingStyle";
    /**
     * Not a platform class name. NotificationObject returns it when no template is stored but
     * actions or a largeIcon key are present.
     */
    public static final String NOTIFICATION_ACTION_STYLE="android.app.Notification$ActionStyle";
    /**
     * An ARGB int with full alpha. It is returned whenever the stored colour is missing or 0.
     */
    public static final int DEFAULT_NOTIFICATION_ICON_COLOR=0xff6a6a6a;
    /**
     * Keys inside each element of the actions array. getNotificationAction reads only
     * ACTION_TITLE.
     */
    public static final String ACTION_TITLE="action_title";
    public static final String ACTION_ICON="action_icon";
    public static final String ACTION_INTENT="action_intent";
    public static final String NOTIFICATION_OBJECT="notification";
    /**
     * EXTRA_NULL and DEFAULT_APPS both equal "apps", and EXTRA_PACKAGE equals
     * NOTIFICATION_PACKAGE_NAME, so these pairs can't be told apart by value.
     */
    public static final String EXTRA_NULL="apps";
    public static final String EXTRA_PACKAGE="package";
    public static final String EXTRA_TITLE="title";
    public static final String EXTRA_DATE="date";
    public static final String EXTRA_TABLE="table";
    public static final int DEFAULT_RECENT_NOTIFICATIONS_PREVIEW=8;
    public static final int DEFAULT_RECENT_NOTIFICATIONS_TRAY=5;
    public static final int DEFAULT_RECENT_NOTIFICATIONS_LIST=3;
    public static final int DEFAULT_RECENT_NOTIFICATIONS=100;
    /**
     * Table names. Changing them points code at a different table than the one that already holds
     * stored data.
     */
    public static final String DATABASE_TABLE_NOTIFICATIONS="notification_table";
    public static final String DATABASE_TABLE_APPS="apps_notification_table";
    public static final String DEFAULT_APPS="apps";
    public static final String DATABASE_TABLE_SNOOZED_NOTIFICATIONS="snoozed_notification_table";
}

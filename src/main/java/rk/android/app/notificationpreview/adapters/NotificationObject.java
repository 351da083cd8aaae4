/*
 * Wraps one notification held as a JSON string, plus optional encoded image bytes, and gives typed
 * reads of its fields for display. Each constructor parses the string once into
 * notificationObject. The field readers then look up a key from Constants and return a fixed
 * default when the key is absent or its value can't be read, so JSON errors reach callers as empty
 * strings, zeros, false or null instead of exceptions. The image getters decode the stored byte
 * arrays into Bitmaps on each call. Title, text, colour and template each fall back through keys
 * in a fixed order, described at each method.
 */
package rk.android.app.notificationpreview.adapters;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rk.android.app.notificationpreview.common.Constants;

import static rk.android.app.notificationpreview.common.Constants.*;

public class NotificationObject {
    private String packageName;
    /**
     * Raw encoded image bytes, kept as the caller passed them; they are decoded only when
     * getSmallIcon, getLargeIcon or getBigPicture is called.
     */
    private byte smallIcon[],largeIcon[],bigPicture[];
    /**
     * Parsed notification; when parsing fails the stack trace is printed and this stays null.
     */
    private JSONObject notificationObject;

    /**
     * The four constructors differ only in which of packageName and the three image arrays they
     * set; any they don't set stay null.
     */
    public NotificationObject(String packageName, String notification, byte smallIcon[], byte largeIcon[],byte bigPicture[]) {
        this.packageName = packageName;
        this.smallIcon=smallIcon;
        this.largeIcon=largeIcon;
        this.bigPicture=bigPicture;
        try {
            notificationObject=new JSONObject(notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public NotificationObject(String packageName, String notification, byte smallIcon[]) {
        this.packageName = packageName;
        this.smallIcon=smallIcon;
        try {
            notificationObject=new JSONObject(notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public NotificationObject(String packageName, String notification) {
        this.packageName = packageName;
        try {
            notificationObject=new JSONObject(notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * packageName stays null here, so getAppName returns null for JSON without an appName key.
     */
    public NotificationObject(String notification) {
        try {
            notificationObject=new JSONObject(notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public JSONObject getNotification() {
        return notificationObject;
    }

    public byte[] getSmallIconArray() {
        return smallIcon;
    }

    public byte[] getLargeIconArray() {
        return largeIcon;
    }

    public byte[] getBigPictureArray() {
        return bigPicture;
    }

    /**
     * Order is android.title, then android.tickerText, then "". A title key holding an empty
     * string wins over the ticker text.
     */
    public String getNotificationTitle() {
        String name="";
        try {
            if(notificationObject.has(NOTIFICATION_TITLE)) {
                name=notificationObject.getString(NOTIFICATION_TITLE);
            }else if(notificationObject.has(NOTIFICATION_TICKER_TEXT)) {
                name=notificationObject.getString(NOTIFICATION_TICKER_TEXT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Falls back to the package name when the JSON has no appName key or it can't be read.
     */
    public String getAppName() {
        try {
            if(notificationObject.has(NOTIFICATION_APP_NAME)) {
                return notificationObject.getString(NOTIFICATION_APP_NAME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public String getNotificationText() {
        String text="";
        try {
            if (notificationObject.has(NOTIFICATION_TEXT)) {
                text = notificationObject.getString(NOTIFICATION_TEXT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Falls back to android.text. When neither key is present, getString throws, the exception is
     * swallowed without logging, and "" is returned.
     */
    public String getNotificationBigText() {
        String text="";
        try {
            if(notificationObject.has(NOTIFICATION_BIG_TEXT)) {
                text=notificationObject.getString(NOTIFICATION_BIG_TEXT);
            }else {
                text=notificationObject.getString(NOTIFICATION_TEXT);
            }
        } catch (JSONException e) {
        }
        return text;
    }

    /**
     * Returns 0 for a missing key or a value that can't be read as an int, so a stored 0 and an
     * absent key look the same.
     */
    public int getInt(String key) {
        int number=0;
        try {
            if(notificationObject.has(key)) {
                number=notificationObject.getInt(key);
            }
        } catch (JSONException e) {
        }
        return number;
    }

    /**
     * Both a missing colour and a stored 0 map to DEFAULT_NOTIFICATION_ICON_COLOR, because 0 is
     * used as the "not set" marker.
     */
    public int getNotificationColor() {
        int color=0;
        try {
            if(notificationObject.has(NOTIFICATION_COLOR)) {
                color=notificationObject.getInt(NOTIFICATION_COLOR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(color==0) {
            return DEFAULT_NOTIFICATION_ICON_COLOR;
        }
        return color;
    }
    /**
     * A true android.colorized replaces the stored colour with white. Color.parseColor("#ffffff")
     * gives 0xffffffff, which is -1 and not 0, so it is returned as is. With colorized false or
     * absent, this behaves like getNotificationColor.
     */
    public int getNotificationColorized() {
        int color=0;
        try {
            if(notificationObject.has(NOTIFICATION_COLOR)) {
                color=notificationObject.getInt(NOTIFICATION_COLOR);
            }
            if(notificationObject.has(NOTIFICATION_COLORIZED)) {
                if(notificationObject.getBoolean(NOTIFICATION_COLORIZED)) {
                    color=Color.parseColor("#ffffff");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(color==0) {
            return DEFAULT_NOTIFICATION_ICON_COLOR;
        }
        return color;
    }

    public boolean isNotificationColorized() {
        boolean isNotificationColorized=false;
        if(notificationObject.has(NOTIFICATION_COLORIZED)) {
            try {
                isNotificationColorized = notificationObject.getBoolean(NOTIFICATION_COLORIZED);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isNotificationColorized;
    }

    /**
     * Decodes on each call. BitmapFactory returns null for bytes it can't decode, so null means
     * either no array or an undecodable one.
     */
    public Bitmap getSmallIcon() {
        if(smallIcon!=null) {
            return BitmapFactory.decodeByteArray(smallIcon, 0, smallIcon.length);
        }
        return null;
    }

    public Bitmap getLargeIcon() {
        if(largeIcon!=null) {
            return BitmapFactory.decodeByteArray(largeIcon, 0, largeIcon.length);
        }
        return null;
    }

    public Bitmap getBigPicture() {
        if(bigPicture!=null) {
            return BitmapFactory.decodeByteArray(bigPicture, 0, bigPicture.length);
        }
        return null;
    }

    public JSONArray getNotificationActions() {
        JSONArray array=null;
        if(notificationObject.has(NOTIFICATION_ACTIONS)) {
            try {
                array=notificationObject.getJSONArray(NOTIFICATION_ACTIONS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * index is an index into the actions array. An out-of-range index raises JSONException, which
     * is caught, so null is returned. The built action has no icon and no intent; only its title
     * comes from the JSON.
     */
    public Notification.Action getNotificationAction(int index) {
        Notification.Action action=null;
        if(notificationObject.has(NOTIFICATION_ACTIONS)) {
            try {
                JSONArray array=getNotificationActions();
                Icon icon=null;
                JSONObject object=array.getJSONObject(index);
                action=new Notification.Action.Builder(icon,object.getString(Constants.ACTION_TITLE),null).build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return action;
    }

    /**
     * With no postTime, returns the time of this call, so repeated calls on the same object can
     * give different values.
     */
    public long getPostTime() {
        try {
            if (notificationObject.has(NOTIFICATION_POST_TIME)) {
                return notificationObject.getLong(NOTIFICATION_POST_TIME);
            }
        } catch (JSONException e) {
        }
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 0 when the key is missing or its value is not a JSON array.
     */
    public int getNumberOfActions() {
        if(notificationObject.has(NOTIFICATION_ACTIONS)) {
            try {
                return notificationObject.getJSONArray(NOTIFICATION_ACTIONS).length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Checks only that the key exists. Its value, and whether largeIcon bytes were given, are not
     * looked at.
     */
    public boolean ifNotificationHasLargeIcon() {
        return notificationObject.has(NOTIFICATION_LARGE_ICON);
    }

    /**
     * A stored android.template always wins. Otherwise ActionStyle is chosen when there is at
     * least one action or a largeIcon key, and the normal style in every other case. For example,
     * two actions and no largeIcon give ActionStyle. The non-short-circuit | runs both checks
     * every time.
     */
    public String getNotificationTemplate() {
        if(notificationObject.has(NOTIFICATION_TEMPLATE)) {
            try {
                return notificationObject.getString(NOTIFICATION_TEMPLATE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(getNumberOfActions()>0|ifNotificationHasLargeIcon()) {
            return NOTIFICATION_ACTION_STYLE;
        }
        return NOTIFICATION_NORMAL_STYLE;
    }

    public boolean isNotificationProgressIndeterminant() {
        boolean b=false;
        if(notificationObject.has(NOTIFICATION_PROGRESS_INDETERMINANT)) {
            try {
                b=notificationObject.getBoolean(NOTIFICATION_PROGRESS_INDETERMINANT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Returns the current progress value (android.progress). It is 0 when absent.
     */
    public int getNotificationProgress() {
        int b=0;
        if(notificationObject.has(NOTIFICATION_PROGRESS)) {
            try {
                b=notificationObject.getInt(NOTIFICATION_PROGRESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 0 when absent, the same value as getNotificationProgress's default.
     */
    public int getNotificationProgressMax() {
        int b=0;
        if(notificationObject.has(NOTIFICATION_PROGRESS_MAX)) {
            try {
                b=notificationObject.getInt(NOTIFICATION_PROGRESS_MAX);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
    /**
     * false when the key is missing or not a boolean.
     */
    public boolean isNotificationCancelable() {
        boolean b=false;
        if(notificationObject.has(Constants.NOTIFICATION_IS_CANCELABLE)) {
            try {
                b=notificationObject.getBoolean(NOTIFICATION_IS_CANCELABLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
    /**
     * The default is the string "0", not null or "", and the same holds for
     * getNotificationGroupKey.
     */
    public String getNotificationCategory() {
        String b="0";
        if(notificationObject.has(Constants.NOTIFICATION_CATEGORY)) {
            try {
                b=notificationObject.getString(NOTIFICATION_CATEGORY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
    public String getNotificationGroupKey() {
        String b="0";
        if(notificationObject.has(Constants.NOTIFICATION_GROUP_KEY)) {
            try {
                b=notificationObject.getString(NOTIFICATION_GROUP_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
    /**
     * With no stored id, returns the literal "channelId", which is also the key's own name.
     */
    public String getChannelId() {
        String b="channelId";
        if(notificationObject.has(Constants.NOTIFICATION_CHANNEL_ID)) {
            try {
                b=notificationObject.getString(NOTIFICATION_CHANNEL_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
    /**
     * 0 when absent, so a stored id of 0 and a missing id can't be told apart.
     */
    public int getNotificationId() {
        int b=0;
        if(notificationObject.has(Constants.NOTIFICATION_ID)) {
            try {
                b=notificationObject.getInt(NOTIFICATION_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
}

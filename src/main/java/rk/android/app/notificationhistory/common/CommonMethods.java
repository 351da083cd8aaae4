/*
 * Static helpers for three jobs: formatting notification timestamps, turning icons into PNG byte
 * arrays, and packing a StatusBarNotification into a NotificationObject. Dates are kept as
 * day-level "dd-MM-yyyy" strings and can be parsed back to get a Date truncated to the day.
 * getTimeForNotification shows clock time for today, and otherwise shows a relative age from
 * getShortTime. Icon conversion first tries the bitmap inside a BitmapDrawable, then draws the
 * drawable onto a new ARGB canvas. getDataFromNotification uses the same two steps for the small
 * icon and stores the icons next to a JSON dump of the notification's fields and extras.
 */
package rk.android.app.notificationhistory.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rk.android.app.notificationhistory.R;
import rk.android.app.notificationpreview.adapters.NotificationObject;

public class CommonMethods {

    public static String getToday() {
        Calendar calendar = Calendar.getInstance();
        // Uses the same "dd-MM-yyyy" pattern as the stored dates, so the result can be compared
        // with them as a string.
        return getDateForNotification(calendar.getTimeInMillis());
    }

    public static int getAttrColorFromTheme(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        TypedArray array = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
        // Returns 0 (transparent) when the attribute has no colour. recycle returns the shared
        // TypedArray, which must not be used after that.
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    /**
     * Both dates go through the same pattern in the default time zone, so "today" means the same
     * calendar day. Example: a post at 09:05 today gives "09:05  AM" (with two spaces). A post
     * from two days ago goes to getShortTime and gives "2d".
     */
    public static String getTimeForNotification(long time) {
        Date date = new Date(time);
        String day = DateFormat.format("dd-MM-yyyy", date).toString();
        Date cal = Calendar.getInstance().getTime();
        String today = DateFormat.format("dd-MM-yyyy", cal.getTime()).toString();
        String clockTime = DateFormat.format("hh:mm  a", date).toString();
        if (today.equals(day)) {
            return clockTime;
        }
        return getShortTime(time);
    }

    public static String getDateForNotification(long time) {
        Date date = new Date(time);
        return DateFormat.format("dd-MM-yyyy", date).toString();
    }

    /**
     * If parsing fails, the current time is returned instead of null, so callers always get a
     * date.
     */
    public static Date getDateForNotification(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * Formatting to a day string and parsing it back removes the time of day. Example: 14:30 on
     * some day comes back as 00:00 local time on that day.
     */
    public static Date getDateForNotificationTime(long time) {
        String date = getDateForNotification(time);
        return getDateForNotification(date);
    }

    /**
     * Uses the abbreviated month ("MMM"), so the result is for display and cannot be parsed by
     * getDateForNotification. Today's date is replaced by the localized "today" string.
     */
    public static String getDateStr(long longVal, Context context) {
        Date date = new Date(longVal);
        String day = DateFormat.format("dd-MMM-yyyy", date).toString();
        Date cal = Calendar.getInstance().getTime();
        String today = DateFormat.format("dd-MMM-yyyy", cal.getTime()).toString();
        if (day.equals(today)) {
            return context.getResources().getString(R.string.today);
        } else {
            return day;
        }
    }

    public static String getDateAndTimeForNotification(long time) {
        Date date = new Date(time);
        return DateFormat.format("dd-MMM-yyyy hh:mm:ss a", date).toString();
    }


    public static byte[] getIconByteArrayResource(Context context, int icon) {
        Drawable drawable = context.getResources().getDrawable(icon, context.getTheme());
        return getIconByteArray(drawable);
    }

    /**
     * Null input gives null. BitmapFactory also returns null for bytes it cannot decode.
     */
    public static Bitmap getBitmapIconFromByteArray(byte[] byteArray) {
        if (byteArray != null) return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        else return null;
    }

    /**
     * Returns null if neither step produces an image. A drawable that is not a BitmapDrawable
     * fails the cast and falls through to drawing on a canvas. That second step also fails, and is
     * ignored, when the intrinsic width or height is 0 or less, as with plain colour drawables,
     * because createBitmap rejects such sizes.
     */
    public static byte[] getIconByteArray(Drawable drawable) {
        byte[] byteArray = null;
        try {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byteArray = byteArrayOutputStream.toByteArray();
            }
        } catch (Exception e1) {
            try {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byteArray = byteArrayOutputStream.toByteArray();
            } catch (Exception ignored) {
            }
        }
        return byteArray;
    }

    /**
     * Returns null if any JSON put throws. Fields are written under fixed keys, then the extras
     * are copied under their own keys, so an extra with the same name as an earlier field replaces
     * it.
     */
    public static NotificationObject getDataFromNotification(StatusBarNotification sbn, Context context) {
        String packageName = sbn.getPackageName();
        JSONObject jsonObject = new JSONObject();
        byte[] bigPictureArray = null;
        NotificationObject notificationObject = null;
        try {
            jsonObject.put("package", packageName);
            // If the package is not installed, the entry is left out and the rest of the object is
            // still built.
            try {
                jsonObject.put("appName", context.getPackageManager().getApplicationLabel(context.getPackageManager()
                        .getApplicationInfo(packageName, 0)).toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonObject.put("groupKey", sbn.getGroupKey());
            jsonObject.put("id", sbn.getId());
            jsonObject.put("postTime", sbn.getPostTime());
            jsonObject.put("tag", sbn.getTag());
            jsonObject.put("key", sbn.getKey());
            jsonObject.put("user", sbn.getUser().toString());
            jsonObject.put("isCancelable", sbn.isClearable());
            jsonObject.put("color", sbn.getNotification().color);
            jsonObject.put("flags", sbn.getNotification().flags);
            jsonObject.put("iconLevel", sbn.getNotification().iconLevel);
            jsonObject.put("number", sbn.getNotification().number);
            jsonObject.put("visibility", sbn.getNotification().visibility);
            jsonObject.put("when", sbn.getNotification().when);
            jsonObject.put("category", sbn.getNotification().category);
            jsonObject.put("android.tickerText", sbn.getNotification().tickerText);
            jsonObject.put("describeContents", sbn.getNotification().describeContents());
            jsonObject.put("group", sbn.getNotification().getGroup());
            jsonObject.put("sortKey", sbn.getNotification().getSortKey());
            // isGroup needs API 24 (N), and the channel and badge fields need API 26 (O), so older
            // devices store fewer keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                jsonObject.put("isGroup", sbn.isGroup());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jsonObject.put("badgeIconType", sbn.getNotification().getBadgeIconType());
                jsonObject.put("channelId", sbn.getNotification().getChannelId());
                jsonObject.put("groupAlertBehavior", sbn.getNotification().getGroupAlertBehavior());
                jsonObject.put("settingsText", sbn.getNotification().getSettingsText());
                jsonObject.put("shortcutId", sbn.getNotification().getShortcutId());
                jsonObject.put("timeoutAfter", sbn.getNotification().getTimeoutAfter());
            }


            Bundle extras = sbn.getNotification().extras;
            if (extras != null) {
                // Each extra is stored under its own key. For "android.picture", the bitmap is
                // compressed to PNG as the big picture. If that bitmap is null, the array is empty
                // rather than null, but "largeIcon" is still set to true.
                for (String key : extras.keySet()) {
                    jsonObject.put(key, extras.get(key));
                    if (key.equals("android.picture")) {
                        Bitmap bmp = (Bitmap) extras.get(key);
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        if (bmp != null) {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        }
                        bigPictureArray = bs.toByteArray();
                        jsonObject.put("largeIcon", true);
                    }
                }
            }

            // Each action is stored with its title, PendingIntent and icon, in the notification's
            // order, under "actions".
            if (sbn.getNotification().actions != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < sbn.getNotification().actions.length; i++) {
                    JSONObject actionObject = new JSONObject();
                    actionObject.put("action_title", sbn.getNotification().actions[i].title);
                    actionObject.put("action_intent", sbn.getNotification().actions[i].actionIntent);
                    actionObject.put("action_icon", sbn.getNotification().actions[i].getIcon());
                    jsonArray.put(actionObject);
                }
                jsonObject.put("actions", jsonArray);
            }

            byte[] smallIconArray;
            byte[] largeIconArray = null;
            // getSmallIcon needs API 23. The icon is turned into a drawable here so it can be
            // rasterised below.
            Drawable smallIconDrawable = sbn.getNotification().getSmallIcon().loadDrawable(context);
            if (sbn.getNotification().getLargeIcon() != null) {

                Drawable largeIconDrawable = sbn.getNotification().getLargeIcon().loadDrawable(context);
                // getIconByteArray also draws a large icon that is not a BitmapDrawable, such as a
                // vector or adaptive icon, instead of throwing on the cast.
                largeIconArray = getIconByteArray(largeIconDrawable);
                // The "largeIcon" flag is set by either a large icon or a big picture, so it does
                // not tell which array holds the image.
                if (largeIconArray != null) {
                    jsonObject.put("largeIcon", true);

                }
            }
            // Converts the small icon the same way as getIconByteArray, but inline. When the cast
            // fails, the canvas step runs and the exception text is saved under "errorIcon", so
            // the JSON records that the fallback was used.
            try {
                Bitmap bitmap = ((BitmapDrawable) smallIconDrawable).getBitmap();
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    smallIconArray = byteArrayOutputStream.toByteArray();
                } else {
                    smallIconArray = null;
                }
            } catch (Exception e1) {
                Bitmap bitmap = Bitmap.createBitmap(smallIconDrawable.getIntrinsicWidth(), smallIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                smallIconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                smallIconDrawable.draw(canvas);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                smallIconArray = byteArrayOutputStream.toByteArray();
                jsonObject.put("errorIcon", e1.toString());
            }
            notificationObject = new NotificationObject(packageName, jsonObject.toString(), smallIconArray, largeIconArray, bigPictureArray);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return notificationObject;
    }

    public static String getShortTime(long time) {
        long rem, days, hours, min;
        Calendar system = Calendar.getInstance();

        // The age is in whole seconds; integer division drops leftover milliseconds.
        long total = (system.getTimeInMillis() - time) / 1000;

        // Only the largest unit is returned. Examples: 90061 s gives days=1, so "1d". 7300 s gives
        // days=0 and hours=2, so "2h". 150 s gives min=2, so "2m". A time in the future gives a
        // negative age, such as -120 s, which gives "-2m".
        days = total / 86400;
        rem = total % 86400;
        hours = rem / 3600;
        rem = rem % 3600;
        min = rem / 60;
        if (days != 0) {
            return days + "d";
        }
        if (hours != 0) {
            return hours + "h";
        }
        if (Long.signum(hours) != 0) {
            min = min + (hours * 60);
        }
        return min + "m";
    }

    /**
     * SRC_ATOP tints only the pixels the drawable already covers and keeps its alpha, so an icon's
     * shape is kept on both paths.
     */
    public static void setColorFilter(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Works only on API 29+
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}

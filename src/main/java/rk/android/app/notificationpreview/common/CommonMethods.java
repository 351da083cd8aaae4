/*
 * Static helpers for the notification preview: read a colour from the theme, format a post time as
 * a clock time or a short age, and turn drawables or resources into PNG bytes and back into
 * Bitmaps. getTimeForNotification hands off to getShortTime for posts that fall on earlier days.
 */
package rk.android.app.notificationpreview.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

public class CommonMethods {

    /**
     * The style id passed is the data field of a freshly built TypedValue. getColor returns 0 when
     * the attribute has no colour. recycle releases the TypedArray, so it must not be read after
     * that.
     */
    public static int getAttrColorFromTheme(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        TypedArray array = context.obtainStyledAttributes(typedValue.data, new int[] { attr });
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    /**
     * Compares the post date with today's date as dd-MM-yyyy strings. On the same day it returns a
     * 12-hour clock time with AM/PM; otherwise it returns an age such as "3d".
     */
    public static String getTimeForNotification(long timestamp){
        String date=DateFormat.format("dd-MM-yyyy",new Date(timestamp)).toString();
        String today=DateFormat.format("dd-MM-yyyy",Calendar.getInstance().getTimeInMillis()).toString();
        String time=DateFormat.format("hh:mm  a",new Date(timestamp)).toString();
        if(today.equals(date)) {
            return time;
        }else {
            return getShortTime(timestamp);
        }
    }

    public static String getDateForNotification(long timestamp){
        return DateFormat.format("dd-MM-yyyy",new Date(timestamp)).toString();
    }

    public static Bitmap getBitmapIconFromByteArray(byte[] icon) {
        Bitmap bitmap=null;
        if(icon!=null) {
            bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        return bitmap;
    }

    public static byte[] getIconByteArrayResource(Context context,int resource) {
        return getIconByteArray(context.getResources().getDrawable(resource,context.getTheme()));
    }

    /**
     * On success the result is PNG bytes, whose quality argument has no effect because PNG is
     * lossless. Returns null when a BitmapDrawable has no bitmap, or when the fallback fails, for
     * example with a zero or negative intrinsic size, which createBitmap rejects.
     */
    public static byte [] getIconByteArray(Drawable drawable) {
        byte[] array=null;
        ByteArrayOutputStream stream = null;
        try {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b != null) {
                stream = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                array = stream.toByteArray();
            }
        }catch (Exception e) {
            // Not a BitmapDrawable: render the drawable onto a fresh bitmap instead
            try {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                array = stream.toByteArray();
            }catch (Exception ee) {
            }
        }
        return array;
    }
    /**
     * Picks the largest nonzero unit of the elapsed time. For example, 90061 s gives 1 day, so
     * "1d". 7260 s gives 0 days and 2 hours, so "2h". 150 s gives "2m". Under 60 s gives "0m".
     */
    public static String getShortTime(long timestamp) {
        long difference = (Calendar.getInstance().getTimeInMillis()-timestamp) / 1000;
        long days = difference / 86400;
        long hours = difference%86400/3600;
        long mins=difference%3600/60;
        if(days!=0) {
            return days+"d";
        }else if(hours!=0) {
            return hours+"h";
        }else {
            // hours is always 0 on this branch, so this is just the minute count.
            return mins+(hours*60)+"m";
        }
    }
}

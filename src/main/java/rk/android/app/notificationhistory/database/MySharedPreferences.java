/*
 * Stores the app's settings and bookkeeping values in one private SharedPreferences file, with one
 * key per setting. Each setter writes through its own editor with apply(), so later getters see
 * the new value at once while the disk write happens in the background. Each getter passes its own
 * default, which is returned until a value has been stored. Every instance built on a context
 * opens the file by the same name, so all of them read and write the same values.
 */
package rk.android.app.notificationhistory.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public class MySharedPreferences {

    /**
     * This is the name of the preferences file itself, not a key; the other constants are keys
     * inside that file.
     */
    private static final String PRIVATE_SHAREDPREFERENCE = "PRIVATE_SHAREDPREFERENCE";
    private static final String SORT_SHAREDPREFERENCE = "SORT_SHAREDPREFERENCE";
    private static final String NIGHT_MODE = "NIGHT_MODE";
    private static final String VERSION_NUMBER = "VERSION_NUMBER";
    private static final String NOTIFICATIONS_TRAY = "NOTIFICATIONS_TRAY";
    private static final String LOG_SAME_NOTIFICATION = "LOG_SAME_NOTIFICATION";
    private static final String LOG_AUTO_DELETE_DAY = "LOG_AUTO_DELETE_DAY";
    private static final String LOG_AUTO_DELETE_DATE = "LOG_AUTO_DELETE_DATE";
    private static final String USE_FINGERPRINT = "USE_FINGERPRINT";
    private static final String REFRESH_APPS = "REFRESH_APPS";

    /**
     * Handle to the file, set once in the constructor and used by every accessor.
     */
    private SharedPreferences mySharedPreferences;

    public MySharedPreferences(Context context) {
        mySharedPreferences = context.getSharedPreferences(PRIVATE_SHAREDPREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key, so each getter goes back to its default afterwards: sort "DEFAULT", tray
     * shown, auto-delete 7 days, fingerprint off, refresh on.
     */
    public void clearSharedPreferences() {
        mySharedPreferences.edit().clear().apply();
    }

    public String getSortType() {
        return mySharedPreferences.getString(SORT_SHAREDPREFERENCE, "DEFAULT");
    }

    public void putSortValue(String sortType) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(SORT_SHAREDPREFERENCE, sortType);
        editor.apply();
    }

    public void setNightMode(int nightMode) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(NIGHT_MODE, nightMode);
        editor.apply();
    }

    public int getNightMode() {
        // With nothing stored, this falls back to AppCompat's current default night mode rather
        // than to a fixed constant.
        return mySharedPreferences.getInt(NIGHT_MODE, AppCompatDelegate.getDefaultNightMode());
    }

    public void setVersionNumber(int versionNumber) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(VERSION_NUMBER, versionNumber);
        editor.apply();
    }

    public int getVersionNumber() {
        // Returns 0 until setVersionNumber has stored a value.
        return mySharedPreferences.getInt(VERSION_NUMBER, 0);
    }

    public void setNotificationsTray(boolean show) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(NOTIFICATIONS_TRAY, show);
        editor.apply();
    }

    public boolean getNotificationsTray() {
        return mySharedPreferences.getBoolean(NOTIFICATIONS_TRAY, true);
    }

    public void setLogDeleteSameNotification(boolean delete) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(LOG_SAME_NOTIFICATION, delete);
        editor.apply();
    }

    public boolean getLogDeleteSameNotification() {
        return mySharedPreferences.getBoolean(LOG_SAME_NOTIFICATION, true);
    }

    /**
     * The value is a count of days, stored under the LOG_AUTO_DELETE_DAY key that
     * getAutoDeleteDate reads.
     */
    public void setAutoDeleteDate(int date) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(LOG_AUTO_DELETE_DAY, date);
        editor.apply();
    }

    public int getAutoDeleteDate() {
        // Defaults to 7, so with nothing stored the service computes its purge date as 7 days
        // before today.
        return mySharedPreferences.getInt(LOG_AUTO_DELETE_DAY, 7);
    }

    /**
     * Holds the last date string the service purged for; the service compares it with a freshly
     * computed date, so a purge runs only when that date changes.
     */
    public void setLastDate(String date) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(LOG_AUTO_DELETE_DATE, date);
        editor.apply();
    }

    public String getLastDate() {
        // This fixed default is returned until setLastDate first stores a value.
        return mySharedPreferences.getString(LOG_AUTO_DELETE_DATE, "01-01-2020");
    }

    public boolean getFingerprintAuth() {
        // Fingerprint authentication is off unless it has been turned on.
        return mySharedPreferences.getBoolean(USE_FINGERPRINT, false);
    }

    public void setFingerprintAuth(boolean bool) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(USE_FINGERPRINT, bool);
        editor.apply();
    }

    public boolean getRefreshApps() {
        return mySharedPreferences.getBoolean(REFRESH_APPS, true);
    }

    public void setRefreshApps(boolean refresh) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(REFRESH_APPS, refresh);
        editor.apply();
    }

}

/*
 * Defines the SQLite schema of notifications.db with three tables: logged notifications, snoozed
 * notifications with the same columns, and per-app rows that carry an ignored flag.
 * SQLiteOpenHelper calls onCreate when the file is first made and onUpgrade when the version
 * rises. An upgrade throws away all stored data by dropping the three tables and recreating them.
 */
package rk.android.app.notificationhistory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationsDb extends SQLiteOpenHelper
{

    private static final String TEMP_DATABASE_TABLE = "TEMP_DATABASE_TABLE";
    /**
     * Raising this makes the next open call onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 1;
    private Context context;

    public NotificationsDb(Context context)
    {
        super(context, "notifications.db", null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table notification_table (appName text," +
                "package text,postDate text,postTime integer,notification text,smallIcon BLOB,largeIcon BLOB,bigPicture BLOB)");
        db.execSQL("create table snoozed_notification_table (appName text," +
                "package text,postDate text,postTime integer,notification text,smallIcon BLOB,largeIcon BLOB,bigPicture BLOB)");
        db.execSQL("create table apps_notification_table (name text," +
                "package text,icon BLOB,notificationCount text,postDate text,postTime integer,ignored integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The tables are dropped before onCreate runs because its plain create statements would
        // fail on tables that already exist.
        db.execSQL("drop table if exists notification_table");
        db.execSQL("drop table if exists snoozed_notification_table");
        db.execSQL("drop table if exists apps_notification_table");
        onCreate( db);
    }

    /**
     * Deletes every row from all three tables but keeps the schema, unlike onUpgrade.
     */
    public void deleteDatabase() {
        this.getWritableDatabase().delete("notification_table",null,null);
        this.getWritableDatabase().delete("snoozed_notification_table",null,null);
        this.getWritableDatabase().delete("apps_notification_table",null,null);
    }
}

/*
 * Displays one stored notification from the history database as a mock notification card, with
 * detail rows below it. onCreate opens the database, loads the record named by the "table" and
 * "postTime" intent extras and its app record, then runs InitViews, InitNotification, InitDetails
 * and InitOnClickListeners in that order. The later three read view fields that InitViews assigns
 * and the notificationObject and appObject fields that onCreate loads. The detail rows open
 * NotificationsActivity filtered by app, date, channel or group. The options menu can delete the
 * record, open the app's system settings, or re-post the notification.
 */
package rk.android.app.notificationhistory;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.Objects;

import org.json.JSONException;

import rk.android.app.notificationhistory.activities.NotificationsActivity;
import rk.android.app.notificationhistory.common.CommonMethods;
import rk.android.app.notificationhistory.common.Constants;
import rk.android.app.notificationhistory.database.DatabaseHelper;
import rk.android.app.notificationhistory.database.NotificationsDb;
import rk.android.app.notificationpreview.NotificationDetails;
import rk.android.app.notificationpreview.adapters.AppObject;
import rk.android.app.notificationpreview.adapters.NotificationObject;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Holds the activity as a Context for the anonymous listeners below, where a bare this would
     * refer to the listener.
     */
    Context thisActivity = this;
    /**
     * Default table name, replaced by the "table" extra in onCreate; the delete in
     * ShowConfirmationDialog uses this field.
     */
    String table = "notification_table";
    DatabaseHelper dbHelper;
    AppObject appObject;
    NotificationObject notificationObject;
    TextView notificationAction1, notificationAction2, notificationAction3, toolbarText, notificationHeader, notificationTitle, notificationText;
    ImageView notificationBigPicture, notificationLargeIcon, toolbarImage, notificationSmallIcon;
    ProgressBar notificationProgress;
    Toolbar toolbar;
    private RelativeLayout rlLaunch;
    private NotificationDetails appDetails, timeDetails, channelDetails, groupDetails;
    private MaterialCardView notificationCard;
    private LinearLayout mediaActionsLayout, actionsLayout;
    private NestedScrollView scrollView;
    private NotificationManagerCompat notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // The database handle stays open for the life of the activity and is closed in onDestroy
        // through dbHelper.getDatabase().
        SQLiteDatabase database = new NotificationsDb(getApplicationContext()).getReadableDatabase();
        dbHelper = new DatabaseHelper(database, thisActivity);
        notificationManager = NotificationManagerCompat.from(thisActivity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            table = bundle.getString("table");
            // The record is looked up by its post time within the chosen table, so post time
            // serves as the key here.
            notificationObject = dbHelper.getNotification(bundle.getLong("postTime"), table);
            System.out.println(notificationObject.getNotification());
            appObject = dbHelper.getApp(notificationObject.getPackageName());
            // When the app has no row yet, one is built from the notification's own name, package
            // and post time, with a count read from the database for that package, then stored.
            // Later lookups and the app detail row then have data.
            if (appObject == null) {
                appObject = new AppObject(notificationObject.getAppName(), notificationObject.getPackageName(), null, dbHelper.getNotificationsCount(notificationObject.getPackageName()), CommonMethods.getDateForNotification(notificationObject.getPostTime()), notificationObject.getPostTime(), 0, thisActivity);
                dbHelper.addAppIfNotPresent(appObject);
            }
        }
        // Order matters: InitViews assigns the view fields that the next three calls use. Those
        // calls also read notificationObject and appObject, which are set only when extras were
        // supplied.
        InitViews();
        InitNotification();
        InitDetails();
        InitOnClickListeners();
    }

    public void InitViews() {
        //toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbarText = findViewById(R.id.text_toolbar);
        toolbarImage = findViewById(R.id.image_toolbar);
        toolbarImage.setImageResource(R.drawable.round_arrow_back_24);
        toolbarImage.setVisibility(View.VISIBLE);
        toolbarText.setText(getResources().getString(R.string.notification_preview));
        scrollView = findViewById(R.id.scrollView);

        //notification
        LinearLayout notification = findViewById(R.id.notification);
        notificationCard = notification.findViewById(R.id.notification_case);
        notificationSmallIcon = notification.findViewById(R.id.small_icon);
        notificationHeader = notification.findViewById(R.id.app_name);
        notificationTitle = notification.findViewById(R.id.title);
        notificationText = notification.findViewById(R.id.text);
        notificationProgress = notification.findViewById(R.id.progress);
        notificationLargeIcon = notification.findViewById(R.id.large_icon);
        notificationBigPicture = notification.findViewById(R.id.big_picture);
        notificationAction1 = notification.findViewById(R.id.action1);
        notificationAction2 = notification.findViewById(R.id.action2);
        notificationAction3 = notification.findViewById(R.id.action3);
        mediaActionsLayout = notification.findViewById(R.id.media_actions);
        actionsLayout = notification.findViewById(R.id.actions);

        //android version dependent views
        rlLaunch = findViewById(R.id.rl_launch);

        //more details
        appDetails = findViewById(R.id.details_app);
        timeDetails = findViewById(R.id.details_post_time);
        channelDetails = findViewById(R.id.details_channel);
        groupDetails = findViewById(R.id.details_group);
        setSupportActionBar(toolbar);
        // Lifts the toolbar while the content can still scroll in the
        // Constants.SCROLL_DIRECTION_UP direction and drops it to the default elevation otherwise,
        // so the shadow tracks the scroll position.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollView.canScrollVertically(Constants.SCROLL_DIRECTION_UP))
                    toolbar.setElevation(Constants.TOOLBAR_SCROLL_ELEVATION);
                else
                    toolbar.setElevation(Constants.TOOLBAR_DEFAULT_ELEVATION);
            }
        });
    }

    public void InitNotification() {
        // The small icon is tinted with the colorized color, the same color used for action text
        // and, when colorized, the header and body text.
        notificationSmallIcon.setImageBitmap(notificationObject.getSmallIcon());
        notificationSmallIcon.setColorFilter(notificationObject.getNotificationColorized());
        notificationHeader.setText(notificationObject.getAppName() + " • " + CommonMethods.getShortTime(notificationObject.getPostTime()));

        // An empty title or body hides its view instead of leaving a blank line in the card.
        if (notificationObject.getNotificationTitle().length() != 0)
            notificationTitle.setText(notificationObject.getNotificationTitle());
        else
            notificationTitle.setVisibility(View.GONE);
        if (notificationObject.getNotificationBigText().length() != 0)
            notificationText.setText(notificationObject.getNotificationBigText());
        else
            notificationText.setVisibility(View.GONE);
        if (notificationObject.getLargeIcon() != null)
            notificationLargeIcon.setImageBitmap(notificationObject.getLargeIcon());
        else
            notificationLargeIcon.setVisibility(View.GONE);
        // This runs after the large icon check, so a big picture always hides the large icon, even
        // when the record has both.
        if (notificationObject.getBigPicture() != null) {
            notificationBigPicture.setImageBitmap(notificationObject.getBigPicture());
            notificationLargeIcon.setVisibility(View.GONE);
        } else
            notificationBigPicture.setVisibility(View.GONE);
        // Only an indeterminate spinner is shown, tinted to match the notification; a determinate
        // progress value is hidden here.
        if (notificationObject.isNotificationProgressIndeterminant())
            CommonMethods.setColorFilter(notificationProgress.getIndeterminateDrawable(), notificationObject.getNotificationColorized());
        else
            notificationProgress.setVisibility(View.GONE);
        // MediaStyle notifications keep the media controls row and drop the normal actions row.
        // Other templates do the reverse and fill up to three text buttons.
        if (!notificationObject.getNotificationTemplate().equals("android.app.Notification$MediaStyle")) {
            mediaActionsLayout.setVisibility(View.GONE);
            try {
                // The action count decides which buttons stay. With two actions, action1 and
                // action2 get their "action_title" text and action3 is hidden. With zero actions
                // the whole actions row is hidden.
                if (notificationObject.getNumberOfActions() >= 1) {
                    notificationAction1.setText(notificationObject.getNotificationActions().getJSONObject(0).getString("action_title"));
                    notificationAction1.setTextColor(notificationObject.getNotificationColorized());
                } else
                    actionsLayout.setVisibility(View.GONE);
                if (notificationObject.getNumberOfActions() >= 2) {
                    notificationAction2.setText(notificationObject.getNotificationActions().getJSONObject(1).getString("action_title"));
                    notificationAction2.setTextColor(notificationObject.getNotificationColorized());
                } else
                    notificationAction2.setVisibility(View.GONE);
                if (notificationObject.getNumberOfActions() >= 3) {
                    notificationAction3.setText(notificationObject.getNotificationActions().getJSONObject(2).getString("action_title"));
                    notificationAction3.setTextColor(notificationObject.getNotificationColorized());
                } else
                    notificationAction3.setVisibility(View.GONE);
            } catch (JSONException ignored) {
            }
        } else
            actionsLayout.setVisibility(View.GONE);
        // Colorized notifications get the notification color as the card background and the
        // colorized color on the text, like a colorized system notification.
        if (notificationObject.isNotificationColorized()) {
            notificationCard.setCardBackgroundColor(notificationObject.getNotificationColor());
            notificationHeader.setTextColor(notificationObject.getNotificationColorized());
            notificationTitle.setTextColor(notificationObject.getNotificationColorized());
            notificationText.setTextColor(notificationObject.getNotificationColorized());
        }
    }

    public void InitDetails() {

        // The app row shows the stored app name, notification count and an icon decoded from the
        // stored byte array.
        appDetails.setDetails(appObject.getAppName(), appObject.getNotificationCountStr(), CommonMethods.getBitmapIconFromByteArray(appObject.getIconArray()));
        timeDetails.setIconColor(notificationObject.getNotificationColor());
        timeDetails.setDetailsText(CommonMethods.getDateAndTimeForNotification(notificationObject.getPostTime()));
        // Notification channels exist from Android O (API 26). Below that, the channel row is
        // hidden and the launch row text is swapped for the app-level notification settings label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelDetails.setIconColor(notificationObject.getNotificationColor());
            channelDetails.setDetailsText(notificationObject.getChannelId());
        } else {
            channelDetails.setVisibility(View.GONE);
            ((TextView) rlLaunch.findViewById(R.id.text_settings)).setText(R.string.notification_launch_setting);
        }
        groupDetails.setIconColor(notificationObject.getNotificationColor());
        groupDetails.setDetailsText(notificationObject.getNotificationGroupKey());
    }

    /**
     * Every detail row opens NotificationsActivity with a title, subtitle, package and a "feature"
     * key naming the filter. The "table" extra is always the literal "notification_table", not the
     * table field.
     */
    public void InitOnClickListeners() {

        toolbarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The launch row opens the system notification settings: the channel page on O and later,
        // the app page before that.
        rlLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, notificationObject.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationObject.getChannelId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // Before O there is no public extra for the app, so the settings screen is
                    // given the "app_package" and "app_uid" extras it reads.
                    intent.putExtra("app_package", notificationObject.getPackageName());
                    try {
                        // If the package is no longer installed, the uid lookup throws and the
                        // click does nothing.
                        intent.putExtra("app_uid", getPackageManager().getApplicationInfo(notificationObject.getPackageName(), 0).uid);
                        startActivity(intent);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }
        });

        appDetails.getRlDetails().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisActivity, NotificationsActivity.class);
                intent.putExtra("title", appObject.getAppName());
                intent.putExtra("sub_title", appObject.getNotificationCountStr());
                intent.putExtra("table", "notification_table");
                intent.putExtra("package", appObject.getPackageName());
                intent.putExtra("feature", "package");
                startActivity(intent);
            }
        });

        timeDetails.getRlDetails().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisActivity, NotificationsActivity.class);
                intent.putExtra("title", appObject.getAppName());
                intent.putExtra("sub_title", CommonMethods.getDateStr(notificationObject.getPostTime(), thisActivity));
                intent.putExtra("table", "notification_table");
                intent.putExtra("package", appObject.getPackageName());
                // Besides the display subtitle, the date filter gets the notification's date in
                // the format CommonMethods.getDateForNotification produces.
                intent.putExtra("date", CommonMethods.getDateForNotification(notificationObject.getPostTime()));
                intent.putExtra("feature", "date");
                startActivity(intent);
            }
        });

        channelDetails.getRlDetails().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisActivity, NotificationsActivity.class);
                intent.putExtra("title", appObject.getAppName());
                intent.putExtra("sub_title", notificationObject.getChannelId());
                intent.putExtra("table", "notification_table");
                intent.putExtra("package", appObject.getPackageName());
                // The channel filter keeps the package too, since channel ids are only unique
                // within one app.
                intent.putExtra("channel", notificationObject.getChannelId());
                intent.putExtra("feature", "channel");
                startActivity(intent);
            }
        });

        groupDetails.getRlDetails().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisActivity, NotificationsActivity.class);
                intent.putExtra("title", appObject.getAppName());
                intent.putExtra("sub_title", notificationObject.getNotificationGroupKey());
                intent.putExtra("table", "notification_table");
                intent.putExtra("package", appObject.getPackageName());
                intent.putExtra("group_key", notificationObject.getNotificationGroupKey());
                intent.putExtra("feature", "group_key");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        // Revive builds a Notification.Builder with a channel id, which needs API 26, so the item
        // is hidden on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            menu.findItem(R.id.action_revive).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Deletion goes through a confirmation dialog; the "action_delete" state string
                // selects the delete branch in ShowConfirmationDialog.
                ShowConfirmationDialog(getResources().getString(R.string.dialog_delete_title1), getResources().getString(R.string.dialog_delete_info1), "action_delete");
                break;
            case R.id.action_info:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI selects which app's details page the system settings screen
                // opens.
                Uri uri = Uri.fromParts("package", notificationObject.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.action_revive:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Rebuilds the stored notification under the "revive_notification" channel
                    // from the saved icon bytes, title, text, time, color, category and progress.
                    // The app name goes into the subtext slot, so the posting app is still
                    // visible.
                    Notification.Builder notificationBuilder = new Notification.Builder(thisActivity, "revive_notification").setSmallIcon(Icon.createWithBitmap(CommonMethods.getBitmapIconFromByteArray(notificationObject.getSmallIconArray()))).setContentTitle(notificationObject.getNotificationTitle()).setContentText(notificationObject.getNotificationText()).setSubText(notificationObject.getAppName()).setWhen(notificationObject.getPostTime()).setColor(notificationObject.getNotificationColor()).setCategory(notificationObject.getNotificationCategory()).setShowWhen(true).setProgress(notificationObject.getNotificationProgressMax(), notificationObject.getNotificationProgress(), notificationObject.isNotificationProgressIndeterminant());
                    // The large icon is added only when the record has one; otherwise the builder
                    // is left without it.
                    if (notificationObject.ifNotificationHasLargeIcon())
                        notificationBuilder.setLargeIcon(Icon.createWithBitmap(CommonMethods.getBitmapIconFromByteArray(notificationObject.getLargeIconArray())));
                    int n = notificationObject.getNumberOfActions();
                    // Each stored action is re-added by index, so a record with three actions
                    // gives a revived notification with three buttons.
                    if (n > 0)
                        for (int i = 0; i < notificationObject.getNumberOfActions(); i++)
                            notificationBuilder.addAction(notificationObject.getNotificationAction(i));
                    // Only the big text, big picture and media templates are restored; any other
                    // template string posts with the default style.
                    switch (notificationObject.getNotificationTemplate()) {
                        case "android.app.Notification$BigTextStyle":
                            notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(notificationObject.getNotificationBigText()));
                            break;
                        case "android.app.Notification$BigPictureStyle":
                            notificationBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(CommonMethods.getBitmapIconFromByteArray(notificationObject.getBigPictureArray())));
                            break;
                        case "android.app.Notification$MediaStyle":
                            notificationBuilder.setStyle(new Notification.MediaStyle());
                            break;
                    }
                    Notification notification = notificationBuilder.build();
                    // The fixed id 2 means each revive replaces the previously revived
                    // notification instead of stacking a new one.
                    notificationManager.notify(2, notification);
                }
        }
        // Every branch falls through to the superclass result, including revive, which has no
        // break and is the last case.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a confirmation dialog. The state string picks what a confirm does, and only
     * "action_delete" is handled. The view with id button_Yes runs the action; button_no only
     * dismisses.
     */
    public void ShowConfirmationDialog(String title, String message, final String state) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View alertView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        alertDialog.setView(alertView);
        TextView alertTitle = alertView.findViewById(R.id.alertTitle);
        TextView alertInfo = alertView.findViewById(R.id.alertInfo);
        MaterialButton buttonYes = alertView.findViewById(R.id.button_Yes);
        MaterialButton buttonNo = alertView.findViewById(R.id.button_no);
        alertTitle.setText(title);
        alertInfo.setText(message);

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case "action_delete":
                        // The record is deleted by post time, table and package. The activity then
                        // finishes, because the record it shows no longer exists.
                        dbHelper.deleteNotification(String.valueOf(notificationObject.getPostTime()), table, notificationObject.getPackageName());
                        alertDialog.dismiss();
                        Toast.makeText(thisActivity, "Notification deleted successfully!", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the dialog layout's own shape and background show
        // instead of the default dialog frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate, checking isOpen so an already closed database is
        // not closed again.
        if (dbHelper.getDatabase().isOpen())
            dbHelper.getDatabase().close();
    }
}

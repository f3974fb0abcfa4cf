/*
 * Shows one app's notification settings, taken from the "pkg" and "name" intent extras, and edits
 * them through two content providers. onCreate reads the app's row in AppsProvider and the
 * package-wide entry in NotificationBlackProvider to set the two switches, then attaches listeners
 * that write changes back. Each user toggle updates a provider, logs an EventTracker event and
 * calls syncAggregation, which builds its parameters with buildNotifyParams and executes a
 * MarkRequest on a new thread. The block-all row is visible only while the first switch is
 * checked, and packageArgs supplies the package selection argument for each query, update and
 * delete.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationConstants;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationUpdateEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationQueries;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationBlackProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.MarkRequest;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNotifyPermissionInfoActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView appIcon;
    private Switch blockSwitch, blockAllSwitch;
    private TextView titleText, contentText, blockText, blockAllText;
    private View blockLayout;
    /**
     * Row holding the block-all switch; it is shown or hidden from the first switch's state, both
     * in onCreate and in that switch's listener.
     */
    View blockAllLayout;
    /**
     * Both stay null when the intent is missing or lacks the extras; packageArgs then passes the
     * text "null" as the package.
     */
    String packageName, appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_info);

        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("pkg");
            appName = intent.getStringExtra("name");
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.information));

        blockAllLayout = findViewById(R.id.blockall_layout);
        blockLayout = findViewById(R.id.block_layout);
        appIcon = (ImageView) findViewById(R.id.notification_icon);
        titleText = (TextView) findViewById(R.id.notification_title);
        contentText = (TextView) findViewById(R.id.notification_content);
        blockSwitch = (Switch) findViewById(R.id.block_switchbox);
        blockAllSwitch = (Switch) findViewById(R.id.blockall_switchbox);
        blockText = (TextView) findViewById(R.id.block_text);
        blockAllText = (TextView) findViewById(R.id.blockall_text);
        findViewById(R.id.mark_spam_layout).setVisibility(View.GONE);

        Picasso.with(this).load("pkg://" + packageName)
                .fit().noPlaceholder().into(appIcon, null);
        blockText.setText(R.string.affected_notifications);
        titleText.setText(appName);
        contentText.setVisibility(View.GONE);
        // The first switch is checked only when the package has a row whose
        // APP_IS_INTERCEPT_NOTIFICATION is 0; a missing row and a value of 1 both leave it
        // unchecked and hide the block-all row.
        String where = "PACKAGE_NAME = ?" +
                " AND APP_IS_INTERCEPT_NOTIFICATION = 0";
        Cursor cursor = getContentResolver().query(AppsProvider.contentUri, null, where, packageArgs(), null);
        if (cursor != null && cursor.getCount() > 0) {
            blockSwitch.setChecked(true);
            blockAllLayout.setVisibility(View.VISIBLE);


            where = "nid IS NULL AND pkg = ? AND blocklevel =1";
            // The first cursor is closed before the variable is reused; whichever cursor the
            // variable then holds is closed once below, including when the first query returned
            // null or no rows.
            cursor.close();
            cursor = getContentResolver().query(NotificationBlackProvider.contentUri, null, where, packageArgs(), null);
            blockAllSwitch.setChecked(cursor != null && cursor.getCount() > 0);
        } else {
            blockAllLayout.setVisibility(View.GONE);
        }
        if (cursor != null) {
            cursor.close();
        }

        // The listener is attached after the initial setChecked calls, so loading the stored state
        // writes nothing.
        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isPressed() limits the handler to changes made by touching the switch, so
                // programmatic setChecked calls, such as the one in the cancel listener, do not
                // write anything.
                if (compoundButton.isPressed()) {
                    boolean isShow = getSharedPreferences(AggregationConstants.SHARED_PREFS_NAME_NOTIFICATION, 0).getBoolean("app_notification_switch_guide_show", false);
                    if (!isShow) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppNotifyPermissionInfoActivity.this);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Dismissed without OK: nothing was saved, so the switch goes back.
                                blockSwitch.setChecked(!isChecked);
                            }
                        });
                        // The message depends on the direction of the change and takes the app
                        // name as its format argument.
                        builder.setMessage(getString(

                                isChecked ? R.string.app_notification_switch_on_guide
                                        : R.string.app_notification_switch_off_guide,
                                appName)).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (!isChecked) {
                                            blockAllLayout.setVisibility(View.GONE);
                                        } else {
                                            blockAllLayout.setVisibility(View.VISIBLE);
                                        }
                                        ContentValues contentValues = new ContentValues();
                                        // The stored flag is the inverse of the switch: checked
                                        // writes 0 and unchecked writes 1, matching the 0 the
                                        // onCreate query looks for; if no row has this
                                        // PACKAGE_NAME, the update changes nothing.
                                        contentValues.put("APP_IS_INTERCEPT_NOTIFICATION", isChecked ? 0 : 1);
                                        getContentResolver().update(AppsProvider.contentUri, contentValues, "PACKAGE_NAME = ?", packageArgs());

                                        EventTracker.logEvent(AppNotifyPermissionInfoActivity.this,
                                                "app_notify_switch_page", isChecked ? "intercept_on" : "intercept_off");
                                        // Type 4 identifies this switch in the sync request;
                                        // syncAggregation turns checked into value 2 and unchecked
                                        // into 1.
                                        syncAggregation(isChecked, 4);
                                    }
                                }).show();

                        // The guide counts as seen as soon as the dialog is shown, so every later
                        // toggle takes the else branch and is applied at once, even if this first
                        // dialog was cancelled.
                        getSharedPreferences(AggregationConstants.SHARED_PREFS_NAME_NOTIFICATION, 0).edit().putBoolean("app_notification_switch_guide_show", true).apply();
                    } else {
                        // Same steps as the dialog's OK handler above; a change to one must be
                        // made in the other too.
                        if (!isChecked) {
                            blockAllLayout.setVisibility(View.GONE);
                        } else {
                            blockAllLayout.setVisibility(View.VISIBLE);
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("APP_IS_INTERCEPT_NOTIFICATION", isChecked ? 0 : 1);
                        getContentResolver().update(AppsProvider.contentUri, contentValues, "PACKAGE_NAME = ?", packageArgs());

                        EventTracker.logEvent(AppNotifyPermissionInfoActivity.this,
                                "app_notify_switch_page", isChecked ? "intercept_on" : "intercept_off");
                        syncAggregation(isChecked, 4);
                    }
                }
            }
        });

        // Turning block-all on asks for confirmation and is applied only on OK; turning it off is
        // applied at once by the else branch.
        blockAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isPressed()) {
                    if (isChecked) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(AppNotifyPermissionInfoActivity.this);
                        dialog.setMessage(R.string.block_all_guide)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // Dismissed without OK: nothing was saved, so the switch goes back.
                                        blockAllSwitch.setChecked(false);
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String where;
                                        ContentValues contentValues = new ContentValues();
                                        if (isChecked) {
                                            contentValues.put("pkg", packageName);
                                            contentValues.put("blocklevel", 1);
                                            // Checked inserts the package-wide row with blocklevel
                                            // 1 and sets level 1 through both NotificationQueries
                                            // calls; unchecked deletes that row and sets both back
                                            // to 0.
                                            getContentResolver().insert(NotificationBlackProvider.contentUri, contentValues);
                                            NotificationQueries.setAppsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 1);
                                            NotificationQueries.setPackageNotificationsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 1);
                                        } else {
                                            where = "nid IS NULL AND pkg = ? AND blocklevel =1";
                                            getContentResolver().delete(NotificationBlackProvider.contentUri, where, packageArgs());
                                            NotificationQueries.setAppsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 0);
                                            NotificationQueries.setPackageNotificationsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 0);
                                        }
                                        // Both events are posted after the provider writes, so
                                        // subscribers that read the data see the new state.
                                        EventBus.getDefault().post(new AggregationUpdateEvent());
                                        EventBus.getDefault().post(new AggregationEvent());

                                        EventTracker.logEvent(AppNotifyPermissionInfoActivity.this,
                                                "app_notify_switch_page", isChecked ? "block_all_on" : "block_all_off");
                                        // Type 3 identifies the block-all switch in the sync
                                        // request.
                                        syncAggregation(isChecked, 3);
                                    }
                                }).show();
                    } else {
                        // Same write path as the OK handler above, kept in step with it.
                        String where;
                        ContentValues contentValues = new ContentValues();
                        if (isChecked) {
                            contentValues.put("pkg", packageName);
                            contentValues.put("blocklevel", 1);
                            getContentResolver().insert(NotificationBlackProvider.contentUri, contentValues);
                            NotificationQueries.setAppsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 1);
                            NotificationQueries.setPackageNotificationsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 1);
                        } else {
                            where = "nid IS NULL AND pkg = ? AND blocklevel =1";
                            getContentResolver().delete(NotificationBlackProvider.contentUri, where, packageArgs());
                            NotificationQueries.setAppsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 0);
                            NotificationQueries.setPackageNotificationsBlocked(AppNotifyPermissionInfoActivity.this, packageName, 0);
                        }
                        EventBus.getDefault().post(new AggregationUpdateEvent());
                        EventBus.getDefault().post(new AggregationEvent());

                        EventTracker.logEvent(AppNotifyPermissionInfoActivity.this,
                                "app_notify_switch_page", isChecked ? "block_all_on" : "block_all_off");
                        syncAggregation(isChecked, 3);
                    }
                }
            }
        });
    }

    /**
     * Wraps packageName as the single selection argument; String.valueOf turns a null name into
     * the text "null" instead of passing null.
     */
    private String[] packageArgs() {
        return new String[]{String.valueOf(packageName)};
    }

    /**
     * Starts a new thread for each toggle that builds and executes a MarkRequest with this
     * activity as context; for example, turning block-all off sends type 3 with value 1.
     */
    private void syncAggregation(final boolean isChecked, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MarkRequest request = new MarkRequest(AppNotifyPermissionInfoActivity.this,
                        buildNotifyParams(type, isChecked ? 2 : 1));
                request.execute();
            }
        }).start();

    }

    /**
     * Builds {"pkg": packageName, "type": type, "value": value}; on a JSONException it returns
     * null, and MarkRequest then receives null as its parameters.
     */
    private JSONObject buildNotifyParams(int type, int value) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("pkg", packageName);
            params.put("type", type);
            params.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

}

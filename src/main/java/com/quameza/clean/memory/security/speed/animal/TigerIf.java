package com.quameza.clean.memory.security.speed.animal;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationUpdateEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationQueries;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationBlackProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.RuleProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.MarkRequest;
import com.squareup.picasso.Picasso;
import com.fw.basemodules.utils.OmAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Detail screen for one NotificationEntry passed as the "info" extra. It lets the user block this
 * notification or its whole package, and toggle its type between TYPE_AGGREGATE and TYPE_ONGOING
 * with the mark-spam button.
 */
public class TigerIf extends BaseActivity implements View.OnClickListener {

    NotificationEntry item;
    /**
     * Starts as item.type and flips only after a save succeeds. The mark-spam label, background
     * and tracked action all follow it.
     */
    int blockType;

    private Switch blockSwitch;
    private Switch blockAllSwitch;
    private ProgressBar progressBar;

    private View markSpamLayout;
    private TextView markSpamView;
    private TextView contentView;
    private TextView titleView;
    private ImageView iconView;

    private Toolbar toolbar;

    /**
     * True while a save is in flight. onClick starts no new SaveRuleTask while it is set, and
     * onPostExecute clears it on both success and failure.
     */
    private boolean saving;
    SaveRuleTask saveTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_notification_info);

        Intent intent = getIntent();
        if (intent != null) {
            item = (NotificationEntry) intent.getSerializableExtra("info");
            // Without an "info" extra there is nothing to show. The activity finishes before any
            // view reads item.
            if (item == null) {
                finish();
                return;
            } else {
                this.blockType = item.type;
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.information));

        iconView = (ImageView) findViewById(R.id.notification_icon);
        titleView = (TextView) findViewById(R.id.notification_title);
        contentView = (TextView) findViewById(R.id.notification_content);
        blockSwitch = (Switch) findViewById(R.id.block_switchbox);
        blockAllSwitch = (Switch) findViewById(R.id.blockall_switchbox);

        markSpamLayout = findViewById(R.id.mark_spam_layout);
        markSpamView = (TextView) findViewById(R.id.mark_spam);
        progressBar = (ProgressBar) findViewById(R.id.pg);
        markSpamLayout.setOnClickListener(this);

        // Needs blockType from the intent and both mark-spam views already found above.
        refreshMarkSpamState();

        // set icon,title,content
        Picasso.with(this).load("pkg://" + item.packageName).fit().noPlaceholder()
                .into(iconView, null);
        titleView.setText(item.title);
        contentView.setText(item.description);

        // refresh state of two switches
        Cursor cursor = getContentResolver().query(
                NotificationBlackProvider.contentUri, null,
                NotificationQueries.notificationWhereClause(item), null, null);
        // Any block row matching this notification's where clause means it is blocked. A null
        // cursor counts as not blocked.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                blockSwitch.setChecked(true);
            } else {
                blockSwitch.setChecked(false);
            }
            cursor.close();
        } else {
            blockSwitch.setChecked(false);
        }

        // Same check at package level, using packageWhereClause.
        Cursor packageCursor = getContentResolver().query(
                NotificationBlackProvider.contentUri, null,
                NotificationQueries.packageWhereClause(item), null, null);
        if (packageCursor != null) {
            if (packageCursor.getCount() > 0) {
                blockAllSwitch.setChecked(true);
            } else {
                blockAllSwitch.setChecked(false);
            }
            packageCursor.close();
        } else {
            blockAllSwitch.setChecked(false);
        }

        // handle change events of switches
        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView,
                                               boolean isChecked) {
                // setChecked from code also fires this listener. isPressed is true only during a
                // user touch, so the initial state set above writes nothing back to the database.
                if (!buttonView.isPressed()) {
                    /* only handle user's interaction event */
                    return;
                }
                // Turning on writes nothing here. The block record is written only from the guide
                // dialog's OK button, while turning off writes at once.
                if (isChecked) {
                    // when 'block' switch from 'OFF' to 'ON' state, popup
                    // guide for 'Block' feature
                    showBlockGuide(isChecked, 0);
                } else {
                    updateBlockState(isChecked, 0);
                }
            }
        });

        blockAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView,
                                               boolean isChecked) {
                if (!buttonView.isPressed()) {
                    /* only handle user's interaction event */
                    return;
                }
                if (isChecked) {
                    // when 'block all' switch from 'OFF' to 'ON' state, popup
                    // guide for 'Block all' feature
                    showBlockGuide(isChecked, 1);
                } else {
                    updateBlockState(isChecked, 1);
                }
            }
        });
    }

    /**
     * block level 0: single notification, 1: whole application
     */
    private void showBlockGuide(final boolean isChecked, final int blockLevel) {
        // blockLevel picks the message: 0 for a single notification, any other value for the whole
        // app.
        new AlertDialog.Builder(this)
                .setMessage(blockLevel == 0 ? R.string.block_guide
                        : R.string.block_all_guide)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissed without OK: nothing was saved, so the switch goes back.
                        (blockLevel == 0 ? blockSwitch : blockAllSwitch).setChecked(!isChecked);
                    }
                })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog,
                                                      int which) {
                                updateBlockState(isChecked, blockLevel);
                            }
                        }).show();
    }

    /**
     * Writes or deletes the block row, keeps NotificationQueries flags in sync, notifies
     * listeners, tracks the change, then reports it to the server. Callers pass only blockLevel 0
     * or 1.
     */
    private void updateBlockState(final boolean isChecked, final int blockLevel) {
        ContentValues value = new ContentValues();
        if (isChecked) {
            if (blockLevel == 1) {
                // block an app
                value.put("pkg", item.packageName);
                value.put("blocklevel", blockLevel);
                getContentResolver().insert(
                        NotificationBlackProvider.contentUri, value);
                /* keep the blocked state of the app in sync */
                NotificationQueries.setAppsBlocked(TigerIf.this,
                        item.packageName, 1);
                NotificationQueries.setPackageNotificationsBlocked(
                        TigerIf.this, item.packageName, 1);
            } else {
                // block a notification
                value.put("nid", item.notificationId);
                value.put("pkg", item.packageName);
                value.put("blocklevel", blockLevel);
                getContentResolver().insert(
                        NotificationBlackProvider.contentUri, value);
                /* keep the blocked state of the notification in sync */
                NotificationQueries.setNotificationBlocked(TigerIf.this,
                        item.packageName, item.notificationId, 1);
            }
        } else {
            // remove the block record of the current package or
            // notification, depending on the block level
            String where = NotificationQueries.packageWhereClause(item);
            // The package clause is the default; level 0 narrows the delete to this notification
            // only.
            if (blockLevel == 0) {
                where = NotificationQueries.notificationWhereClause(item);
                NotificationQueries.setNotificationBlocked(TigerIf.this,
                        item.packageName, item.notificationId, 0);
            }
            getContentResolver().delete(
                    NotificationBlackProvider.contentUri, where, null);

            if (blockLevel == 1) {
                NotificationQueries.setAppsBlocked(TigerIf.this,
                        item.packageName, 0);
                NotificationQueries.setPackageNotificationsBlocked(
                        TigerIf.this, item.packageName, 0);
            }
        }
        // Posted after all database writes, so listeners reload the new state.
        de.greenrobot.event.EventBus.getDefault().post(new AggregationUpdateEvent());

        String trackBlock = null;
        // With blockLevel only 0 or 1, exactly one of these four branches sets trackBlock.
        if (blockLevel == 0 && isChecked) {
            trackBlock = "block_on";
        } else if (blockLevel == 0 && !isChecked) {
            trackBlock = "block_off";
        } else if (blockLevel == 1 && isChecked) {
            trackBlock = "block_all_on";
        } else if (blockLevel == 1 && !isChecked) {
            trackBlock = "block_all_off";
        }
        EventTracker.logEvent(TigerIf.this, "notify_detail_page", trackBlock);

        // The request runs off the main thread, and its result is ignored.
        new Thread(new Runnable() {

            @Override
            public final void run() {
                final int currentMode = isChecked ? 2 : 1;
                // Mode 2 means block, 1 means unblock. Action 2 targets the notification, 3 the
                // app. Example: blocking the whole app sends type=3, value=2.
                int action = blockLevel == 0 ? 2 : 3;
                MarkRequest markRequest = new MarkRequest(TigerIf.this,
                        buildParams(action, currentMode));
                markRequest.execute();
            }
        }).start();
    }

    /**
     * Sends the toggled type to the server. Local state flips and the tables are written only when
     * the request returns 0.
     */
    private final class SaveRuleTask extends OmAsyncTask {
        private WeakReference<TigerIf> activityRef;

        @Override
        protected final void onPostExecute(Object result) {

            final Integer resultObj = (Integer) result;
            progressBar.setVisibility(View.GONE);
            // Any result other than 0, including -1 from a missing activity, leaves blockType and
            // the button unchanged.
            if (resultObj != null && resultObj == 0) {
                /* save success */
                blockType = toggleBlockType(blockType);
                refreshMarkSpamState();
                Context context = activityRef.get();
                if (context != null) {
                    saveCategoryToDatabase(context);
                }
            }

            saving = false;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

            if (activityRef.get() != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        ContextCompat.getColor(activityRef.get(), R.color.white_translucent_20),
                        PorterDuff.Mode.MULTIPLY);
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            if (activityRef != null) {
                TigerIf tigerIf = activityRef.get();
                if (tigerIf != null) {
                    MarkRequest markRequest = new MarkRequest(tigerIf,
                            buildRuleRequest(toggleBlockType(blockType)));

                    return (Integer) markRequest.execute();
                }
            }
            return -1;

        }

        public SaveRuleTask(TigerIf activity) {
            super();
            activityRef = new WeakReference<TigerIf>(activity);
        }

        /**
         * "type" is always 1. "value" is 2 when the target type is TYPE_AGGREGATE, else 1. Returns
         * null if building throws JSONException.
         */
        private JSONObject buildRuleRequest(final int type) {
            JSONObject request = null;
            try {
                request = new JSONObject();
                request.put("pkg", item.packageName);
                request.put("nid", item.notificationId);
                request.put("tag", item.tag);
                request.put("key", item.notificationKey);
                request.put("type", 1);
                request.put(
                        "value",
                        (type == NotificationEntry.TYPE_AGGREGATE) ? 2 : 1);

            } catch (JSONException e) {
                e.printStackTrace();
                request = null;
            }
            return request;
        }

        private int toggleBlockType(int oldType) {
            // Only TYPE_AGGREGATE maps to TYPE_ONGOING; every other type, not just TYPE_ONGOING,
            // maps to TYPE_AGGREGATE.
            return oldType == NotificationEntry.TYPE_AGGREGATE
                    ? NotificationEntry.TYPE_ONGOING
                    : NotificationEntry.TYPE_AGGREGATE;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mark_spam_layout: {
                if (!saving) {
                    saving = true;
                    saveTask = new SaveRuleTask(this);
                    saveTask.execute();

                    String trackCat = "notify_detail_page";
                    String trackAct = null;
                    // The task has not finished yet, so blockType is still the old value.
                    // Aggregate here means the user is marking it normal.
                    if (blockType == NotificationEntry.TYPE_AGGREGATE) {
                        trackAct = "mark_normal";
                    } else {
                        trackAct = "mark_spam";
                    }
                    EventTracker.logEvent(this, trackCat, trackAct);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    /**
     * The label offers the opposite action: in the aggregate state the button reads mark_normal.
     */
    private void refreshMarkSpamState() {
        /* refresh category string */
        markSpamView
                .setText(blockType == NotificationEntry.TYPE_AGGREGATE ? R.string.mark_normal
                        : R.string.mark_spam);
        /* refresh background */
        markSpamLayout
                .setBackgroundResource(blockType == NotificationEntry.TYPE_AGGREGATE ? R.drawable.notification_mark_normal_btn_bg
                        : R.drawable.notification_mark_spam_btn_bg);
    }

    /**
     * Each step reads the already toggled blockType. Failures in the first two steps are logged
     * and swallowed, so later steps still run. The event is posted last, after all three tables
     * are written.
     */
    private void saveCategoryToDatabase(Context context) {
        /* Step 1: modify 'type' at 'notifications' table */
        saveCategoryNotificationTable(context);
        /* Step 2: insert or remove record at 'blocked_apps' table */
        saveCategoryBlockedAppsTable(context);
        /* Step 3: insert or modify record at 'rules' table */
        saveCategoryRulesTable(context);

        de.greenrobot.event.EventBus.getDefault().post(new AggregationUpdateEvent());

    }

    private void saveCategoryNotificationTable(Context context) {
        int rowId = item.rowId;
        int type = blockType;
        try {
            // rowId is an int, so concatenating it into the clause needs no quoting.
            String where = "_id = " + rowId;
            ContentValues values = new ContentValues();
            values.put("type", type);
            context.getContentResolver().update(
                    NotificationProvider.contentUri, values, where, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveCategoryBlockedAppsTable(Context context) {
        NotificationEntry notif = item;
        int type = blockType;
        // Aggregate counts as blocked and adds a level-0 row for this notification. Any other type
        // deletes the rows matching notificationWhereClause.
        boolean isBlocked = (type == NotificationEntry.TYPE_AGGREGATE);
        if (notif == null) {
            return;
        }
        if (isBlocked) {
            /*
             * when is marked as block, insert a record to 'blocked_apps' table;
             */
            ContentValues values = new ContentValues();
            values.put("nid", notif.notificationId);
            values.put("pkg", notif.packageName);
            values.put("blocklevel", 0);
            try {
                context.getContentResolver().insert(
                        NotificationBlackProvider.contentUri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            /*
             * when is marked as not block, remove all record base on the
             * specific package name and nid;
             */
            try {
                String where = NotificationQueries.notificationWhereClause(notif);
                context.getContentResolver().delete(
                        NotificationBlackProvider.contentUri, where, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void saveCategoryRulesTable(Context context) {
        NotificationEntry notif = item;
        int type = blockType;
        if (notif != null) {
            // pkg goes through whereArgs; nid is an int concatenated directly.
            String where = "pkg = ? AND nid = "
                    + notif.notificationId;
            String[] whereArgs = new String[]{notif.packageName};
            Cursor cursor = context.getContentResolver().query(
                    RuleProvider.customRuleUri, null, where, whereArgs, null);
            // An existing rule has only its type updated. key, tag and category are written only
            // when the row is first inserted.
            if (cursor != null && cursor.getCount() > 0) {
                /* means already marked, modify record */
                ContentValues values = new ContentValues();
                values.put("type", type);
                context.getContentResolver().update(
                        RuleProvider.customRuleUri, values, where, whereArgs);
            } else {
                /* not mark before, just insert a record */
                ContentValues values = new ContentValues();
                values.put("pkg", notif.packageName);
                values.put("nid", notif.notificationId);
                values.put("key", notif.notificationKey);
                values.put("tag", notif.tag);
                values.put("type", type);
                values.put("category", notif.category);
                context.getContentResolver().insert(
                        RuleProvider.customRuleUri, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * build base request parameters
     */
    final JSONObject buildParams(int action, int value) {
        JSONObject bodyParams = null;
        try {
            bodyParams = new JSONObject();
            bodyParams.put("pkg", item.packageName);
            bodyParams.put("nid", item.notificationId);
            bodyParams.put("tag", item.tag);
            bodyParams.put("key", item.notificationKey);
            bodyParams.put("type", action);
            bodyParams.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            bodyParams = null;
        }
        return bodyParams;
    }
}

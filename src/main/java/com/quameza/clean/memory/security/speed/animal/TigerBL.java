/*
 * Shows the quiet-notification settings: a switch that turns the feature on or off and, while on,
 * a searchable list of apps read from AppsProvider. LoadAppsTask fills the list in the background
 * at creation and again on each AggregationEvent posted to the EventBus. The search box, the Enter
 * key and the clear button each re-query by app name and swap the new cursor into
 * NotificationBlacklistAdapter. The adapter owns the current cursor: changeCursor closes the
 * previous one, and onDestroy releases the last. Tapping a row opens a per-app detail screen.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationNotifier;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationQueries;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationRuleStore;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.squareup.picasso.Picasso;
import com.fw.basemodules.utils.OmAsyncTask;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class TigerBL extends BaseActivity {
    ListView appListView;
    EditText searchEdit;
    ImageView searchDeleteButton;
    TextView emptyView;
    View contentLayout;
    NotificationBlacklistAdapter adapter;
    private View progressLayout;
    private Toolbar toolbar;
    private RelativeLayout searchBoxLayout;
    private View switchLayout;
    private Switch notificationSwitch;
    TextView switchStatusText;
    private boolean hasRuleSupport;


    /**
     * Square icon size in pixels, read from the margin_48 dimension in onCreate and passed to
     * Picasso's resize for every row.
     */
    private int iconSize;

    /**
     * Maps package name to whether that app's notifications are let through. It is filled by
     * LoadAppsTask.doInBackground on a worker thread. Reloads overwrite entries by package but
     * never clear the map.
     */
    private HashMap<String, Boolean> packageNotifyStates = new HashMap<String, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner_blacklist);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(R.string.notification_setting);
        iconSize = getResources().getDimensionPixelSize(R.dimen.margin_48);
        hasRuleSupport = NotificationRuleStore.hasRuleSupport(this);
        appListView = (ListView) findViewById(R.id.file_manager_lv);
        progressLayout = findViewById(R.id.init_apk_progress_layout);
        emptyView = (TextView) findViewById(R.id.select_file_empty);
        searchBoxLayout = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
        searchEdit = (EditText) findViewById(R.id.app_search_edit);
        searchDeleteButton = (ImageView) findViewById(R.id.app_search_delete);
        contentLayout = findViewById(R.id.content_layout);
        switchLayout = findViewById(R.id.notification_switch_layout);
        notificationSwitch = (Switch) switchLayout.findViewById(R.id.checkbox);
        switchStatusText = (TextView) switchLayout.findViewById(R.id.checkbox_status_tv);
        // The initial state is set before the listener is attached, so restoring it does not run
        // the listener; the content area and status text are set for it here.
        notificationSwitch.setChecked(NotificationUtils.isQuietNotifications(this));
        contentLayout.setVisibility(notificationSwitch.isChecked() ? View.VISIBLE : View.GONE);
        switchStatusText.setText(notificationSwitch.isChecked() ? R.string.notification_switch_status_on : R.string.notification_switch_status_off);
        // Each user toggle saves the choice first, then shows or hides the app list and sets the
        // matching status text.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotificationUtils.setQuietNotifications(TigerBL.this, isChecked);
                contentLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                switchStatusText.setText(isChecked ? R.string.notification_switch_status_on : R.string.notification_switch_status_off);
                // Turning the feature off also cancels the aggregated notification and calls
                // deleteAllNotifications.
                if (!isChecked) {
                    AggregationNotifier.cancelNotification(TigerBL.this);
                    NotificationQueries.deleteAllNotifications(TigerBL.this);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the delete icon's space in the layout, so the
                // search box does not shift as text appears or disappears.
                if (s.length() > 0) {
                    searchDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    searchDeleteButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls from the clear button and
                // LoadAppsTask.onPreExecute. Nothing is queried until the first load has created
                // the adapter.
                String searchData = searchEdit.getText().toString();
                if (adapter != null) {
                    Cursor c = queryApps(searchData);
                    // A cursor with rows replaces the adapter's cursor, and changeCursor closes
                    // the old one. An empty or null result is closed here instead and the empty
                    // view is shown. The adapter keeps its previous cursor while the list is
                    // hidden.
                    if (c != null && c.getCount() > 0) {
                        adapter.changeCursor(c);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        appListView.setVisibility(View.VISIBLE);
                    } else {
                        if (c != null) {
                            c.close();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        appListView.setVisibility(View.GONE);
                    }
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter's key-down is consumed: it repeats the text watcher's query and then
                // hides the soft keyboard. Other keys, and Enter's key-up, return false so the
                // EditText handles them normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (searchEdit != null) {
                        String searchData = searchEdit.getText().toString();
                        if (adapter != null) {
                            Cursor c = queryApps(searchData);
                            if (c != null && c.getCount() > 0) {
                                adapter.changeCursor(c);
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.GONE);
                                appListView.setVisibility(View.VISIBLE);
                            } else {
                                if (c != null) {
                                    c.close();
                                }
                                emptyView.setVisibility(View.VISIBLE);
                                appListView.setVisibility(View.GONE);
                            }
                        }
                        FormatUtils.hideKeyboard(TigerBL.this);
                    }
                    return true;
                }
                return false;
            }
        });
        searchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An empty term makes queryApps add no name filter, so the list goes back to every
                // app.
                searchEdit.setText("");
                if (adapter != null) {
                    Cursor c = queryApps("");
                    if (c != null && c.getCount() > 0) {
                        adapter.changeCursor(c);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        appListView.setVisibility(View.VISIBLE);
                    } else {
                        if (c != null) {
                            c.close();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        appListView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Returning false lets the list still scroll and take clicks; a touch only dismisses the
        // keyboard.
        appListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                FormatUtils.hideKeyboard(TigerBL.this);
                return false;
            }
        });
        // The adapter is created in LoadAppsTask.onPostExecute. Until then, the search handlers
        // above skip querying because adapter is null.
        new LoadAppsTask().execute(new Void[0]);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps apps that are not uninstalled, are not this app itself, and have APP_TYPE 1. A
     * non-empty term adds a LIKE on APP_NAME, bound as an argument wrapped in %. For example,
     * "cam" gives selectionArgs ["%cam%"] and matches any name containing it. Rows sort by
     * APP_IS_INTERCEPT_NOTIFICATION, then APP_NAME. A query exception is printed and null is
     * returned, which callers treat as no rows.
     */
    private Cursor queryApps(String searchWords) {
        String selection = "(APP_IS_UNINSTALL = 0) AND (PACKAGE_NAME != '" + getPackageName() + "') AND (APP_TYPE= 1)";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(searchWords)) {
            selection += " AND (APP_NAME LIKE ? )";
            selectionArgs = new String[]{"%" + searchWords + "%"};
        }
        Cursor c = null;
        try {
            c = getContentResolver().query(AppsProvider.contentUri, null,
                    selection, selectionArgs, "APP_IS_INTERCEPT_NOTIFICATION, APP_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Home, the toolbar back arrow, closes the screen; the item is still passed to the
        // superclass afterwards.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches a row's child views. It is stored as the row's tag in newView, so bindView avoids
     * findViewById on recycled rows.
     */
    final static class ViewHolder {
        TextView appName;
        TextView blockMark;
        View infoEntry;
        View rootView;
        ImageView appIcon;
        View divider;
    }

    public final class NotificationBlacklistAdapter extends CursorAdapter {
        public NotificationBlacklistAdapter(Context context, Cursor c) {
            // With autoRequery false, the adapter does not requery on content changes; the list
            // refreshes only when a new cursor is swapped in.
            super(context, c, false);
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View rowView = inflater.
                    inflate(R.layout.notification_cleaner_black_list_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.rootView = rowView.findViewById(R.id.root_view);
            holder.appName = (TextView) rowView.findViewById(R.id.app_name);
            holder.blockMark = (TextView) rowView.findViewById(R.id.block_mark);
            holder.infoEntry = rowView.findViewById(R.id.notify_info_entry);
            holder.appIcon = (ImageView) rowView.findViewById(R.id.app_icon);
            holder.divider = rowView.findViewById(R.id.divider);
            rowView.setTag(holder);
            return rowView;

        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
            final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
            int block = 0;
            try {
                // BLOCK is read inside try because getColumnIndexOrThrow throws when the cursor
                // lacks that column. In that case block stays 0 and the mark is hidden.
                block = cursor.getInt(cursor.getColumnIndexOrThrow("BLOCK"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.appName.setText(name);

            if (holder.appIcon.getTag() == null || !holder.appIcon.getTag().equals("pkg://" + packageName)) {
                Picasso.with(getApplication()).load("pkg://" + packageName).
                        noPlaceholder().resize(iconSize, iconSize).into(holder.appIcon, null);
                holder.appIcon.setTag("pkg://" + packageName);
            }
            holder.blockMark.setVisibility(block == 1 ? View.VISIBLE : View.GONE);
            holder.infoEntry.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled row opens the detail screen for
            // the package it now shows, with "pkg" and "name" extras.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    startActivity(new Intent(TigerBL.this, AppNotifyPermissionInfoActivity.class)
                            .putExtra("pkg", packageName).putExtra("name", name));
                    EventTracker.logEvent(TigerBL.this, "notify_setting_page", "info_entry");
                }
            });

        }
    }

    /**
     * Loads the full, unfiltered app list. It runs at creation and again on every
     * AggregationEvent.
     */
    final class LoadAppsTask extends OmAsyncTask {
        @Override
        protected final void onPreExecute() {
            // Resets the screen for a reload by hiding the list behind the progress view. Clearing
            // the search box fires the text watcher, which on later reloads requeries the full
            // list through the existing adapter.
            searchBoxLayout.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.VISIBLE);
            searchEdit.setText("");
        }

        @Override
        protected final Object doInBackground(Object... params) {
            final Cursor cursor = queryApps("");

            if (cursor != null) {
                // Walks every row once; the adapter later positions the cursor itself, so leaving
                // it past the last row here does not affect binding.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    final String pkg = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    final int state = cursor.getInt(cursor.getColumnIndexOrThrow("APP_IS_INTERCEPT_NOTIFICATION"));
                    // An APP_IS_INTERCEPT_NOTIFICATION of 1 stores false; 0, or any other value,
                    // stores true.
                    packageNotifyStates.put(pkg, state == 1 ? false : true);
                }
            }
            // The cursor is null if the query failed; an open cursor is handed to the UI thread
            // unchanged.
            return cursor;
        }

        @Override
        protected final void onPostExecute(Object object) {
            final Cursor cursor = (Cursor) object;
            // The first load builds the adapter, and later loads swap in the new cursor, closing
            // the previous one. A null cursor leaves the list empty.
            if (adapter == null) {
                adapter = new NotificationBlacklistAdapter(TigerBL.this, cursor);
            } else {
                adapter.changeCursor(cursor);
            }
            appListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressLayout.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every AggregationEvent reloads the whole list and clears the search box.
     */
    public void onEventMainThread(AggregationEvent event) {
        // greenrobot EventBus delivers onEventMainThread on the UI thread, so the task can be
        // started here directly.
        new LoadAppsTask().execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // changeCursor(null) closes the adapter's current cursor so it is not left open once the
        // screen is gone.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }
}

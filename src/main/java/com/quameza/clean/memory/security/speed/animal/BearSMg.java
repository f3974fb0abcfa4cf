/*
 * Shows installed apps from AppsProvider in one of two setups chosen by the PAGE_TARGET extra: an
 * ignore list backed by the IS_CLEAN_WHITE column, or an apps locker backed by APP_IS_LOCKED. The
 * mode field picks one of three views: a checkbox picker, a list of rows where the column is 1, or
 * a list of rows where it is 0. switchMode sets the mode and runs LoadAppsTask, which queries
 * through queryApps off the main thread, fills lockStates and selectedPackages, and then rebuilds
 * the header, adapter, visibility and bottom ad. AppListAdapter reads those same two collections
 * to draw each row, and a row tap calls toggleLock, which writes the provider and updates
 * lockStates. EventBus events can move the picker to the locked list or close the activity.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.AdLoadTask;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.OverlayPermissionUtil;
import com.quameza.clean.memory.security.speed.device.ShowRecord;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.model2.AppsDbEvent;
import com.quameza.clean.memory.security.speed.model2.BooleanValue;
import com.quameza.clean.memory.security.speed.event.LockSettingsChangedEvent;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import com.quameza.clean.memory.security.speed.ptoes.AppLockService;
import com.facebook.ads.MediaView;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.model.Ad;
import com.fw.basemodules.event.SearchEvent;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

/**
 * Lists installed apps for the apps locker or the ignore list.
 */
public class BearSMg extends BaseActivity {

    /**
     * These values arrive as the "PAGE_TARGET" int extra, and onCreate finishes at once on any
     * other value it reads as 0.
     */
    private static final int PAGE_TARGET_IGNORE = 1;
    private static final int PAGE_TARGET_LOCK = 2;
    /**
     * Request code for the CarrotUAG screen started in onCreate; onActivityResult matches on it.
     */
    private static final int REQUEST_PERMISSION = 104;

    /**
     * The modes are consecutive so that switchMode(mode + 1) moves from the locked list (1) to the
     * unlocked list (2), which is what the add action and the header button do.
     */
    private static final int MODE_APP_PICKER = 0;
    private static final int MODE_LOCKED_APPS = 1;
    private static final int MODE_UNLOCKED_APPS = 2;

    private ListView listView;
    private AppListAdapter adapter;
    private View progressLayout;
    /**
     * Inflated anew on each load and removed in the next onPreExecute, so headers never stack on
     * the list.
     */
    private View headerView;

    private View lockButtonLayout;
    private View lockButton;
    private TextView lockAppNumText;
    private Toolbar toolbar;
    private RelativeLayout searchBoxLayout;
    EditText searchEdit;
    ImageView searchDeleteButton;
    TextView emptyText;
    private MenuItem settingItem;
    private MenuItem addItem;

    /**
     * Set by toggleLock only when an update touched rows and cleared in onResume; onPause uses it
     * to decide whether to post LockSettingsChangedEvent.
     */
    private  boolean dataChanged;

    private int headerHeight;

    private int pageTarget;
    private int mode;
    /**
     * Provider column that queryApps filters on, LoadAppsTask reads into lockStates and toggleLock
     * writes.
     */
    private String lockColumn;
    private boolean showSettingItem;
    private boolean lockEnabled;
    /**
     * When true, queryApps adds an APP_TYPE = 1 filter, so only those rows are listed.
     */
    private boolean onlyAppsWithType;
    /**
     * When true, the activity closes itself on pause unless it is in the picker.
     */
    private boolean finishOnPause;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute to decide on a
     * retry.
     */
    private boolean listEmpty;
    /**
     * Title resources for modes 0, 1 and 2, in that order, as used by updateTitle.
     */
    private int titleResMode0;
    private int titleResMode1;
    private int titleResMode2;
    private int actionLabelRes;
    private int lockedIconRes;
    private int unlockedIconRes;
    private int lockedMessageRes;
    private int unlockedMessageRes;

    /**
     * These point into the most recent locked-mode header and are reassigned each time that header
     * is inflated.
     */
    RelativeLayout adRoot;
    TextView adTitleText;
    ImageView adImage;
    ImageView adIcon;
    TextView adDescText;
    TextView adActionText;
    LinearLayout adChoiceContainer;
    MediaView adMediaView;

    /**
     * The top loader starts only on the ignore page; the bottom loader is replaced each time a
     * load completes; both are cancelled in onDestroy.
     */
    AdLoadTask topAdLoader;
    AdLoadTask bottomAdLoader;

    /**
     * Packages checked in the picker. Each load adds the rows marked APP_IS_RECOMMENDED_LOCK = 1,
     * and switchMode writes these packages to the provider when leaving the picker.
     */
    private List<String> selectedPackages = new ArrayList<>();
    /**
     * Package name to its current lockColumn value as this screen knows it: filled on each load
     * and flipped by toggleLock after a successful update. A missing key is read as false.
     */
    private HashMap<String, Boolean> lockStates = new HashMap<>();
    /**
     * Counts consecutive empty loads. onPostExecute stops retrying once it reaches 5, and
     * switchMode resets it.
     */
    private int retryCount = 0;

    /**
     * Picks the page setup from the intent, logs notification clicks, builds the views and
     * listeners, and starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the onEventMainThread handlers below receive posts; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        pageTarget = 0;

        Intent intent = getIntent();
        if (intent != null) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt yields 0 when the key is absent, which sends control to the finish branch
                // below.
                pageTarget = bundle.getInt("PAGE_TARGET");
            }

            // Notification click tracking runs only when target equals "apps_locker", ignoring
            // case, and a from_notification extra is present.
            String target = intent.getStringExtra("target");
            if (target != null && target.equalsIgnoreCase("apps_locker")
                    && intent.getStringExtra("from_notification") != null) {

                NotificationHelper.updateNotification(this, 115, false);

                //event track
                EventBus.getDefault().post(new SearchEvent("fb_mobile_search"));
                EventTracker.logEvent(this, "notification", "click_notice");
            }

        }

        // Returning before setContentView leaves every view field null, so nothing below may run
        // for an undefined page.
        if (pageTarget == 0) {
            Log.e("AppsStatusManager", "Page target not defined");
            finish();
            return;
        } else if (pageTarget == PAGE_TARGET_IGNORE) {
            mode = MODE_LOCKED_APPS;
            showSettingItem = false;
            lockEnabled = false;
            onlyAppsWithType = true;
            finishOnPause = false;
            listEmpty = false;
            lockColumn = "IS_CLEAN_WHITE";
            titleResMode0 = R.string.ignore_list;
            titleResMode1 = R.string.ignore_list;
            titleResMode2 = R.string.add_to_ignore_list;
            actionLabelRes = R.string.add_to_ignore_list;
            lockedMessageRes = R.string.ignore_list_added;
            unlockedMessageRes = R.string.ignore_list_removed;
            lockedIconRes = R.drawable.ic_close_gray;
            unlockedIconRes = R.drawable.ic_add_gray;
        } else if (pageTarget == PAGE_TARGET_LOCK) {
            // The locker starts on its locked list only if the apps_locker_initialized flag, which
            // switchMode sets, is true and OverlayPermissionUtil.isGranted returns true; otherwise
            // it opens the picker.
            boolean isLockerShowing = getSharedPreferences("CleanAndroid", MODE_PRIVATE).getBoolean("apps_locker_initialized", false) && OverlayPermissionUtil.isGranted(this);
            mode = isLockerShowing ? MODE_LOCKED_APPS : MODE_APP_PICKER;
            showSettingItem = true;
            lockEnabled = true;
            onlyAppsWithType = false;
            finishOnPause = true;
            listEmpty = false;
            lockColumn = "APP_IS_LOCKED";
            titleResMode0 = R.string.apps_locker;
            titleResMode1 = R.string.apps_locker;
            titleResMode2 = R.string.apps_locker;
            actionLabelRes = R.string.add;
            lockedMessageRes = R.string.app_locked;
            unlockedMessageRes = R.string.app_unlocked;
            lockedIconRes = R.drawable.ic_app_lock;
            unlockedIconRes = R.drawable.ic_app_unlock;

            // With isShowAuthorityPage set, CarrotUAG is opened for a result; onActivityResult
            // closes this screen if the check still fails on return.
            if (intent != null
                    && intent.getBooleanExtra("isShowAuthorityPage", false)) {
                startActivityForResult(new Intent(this, CarrotUAG.class), REQUEST_PERMISSION);
            }
        }
        setContentView(R.layout.activity_apps_status_manager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        // Needs mode from the setup above, which is why the title is set only after it.
        updateTitle();

        headerHeight = getResources().getDimensionPixelSize(R.dimen.margin_48);

        listView = (ListView) findViewById(R.id.file_manager_lv);

        lockButtonLayout = findViewById(R.id.lock_btn_layout);
        lockButton = findViewById(R.id.lock_btn);
        lockAppNumText = (TextView)findViewById(R.id.lock_app_num);
        progressLayout = findViewById(R.id.init_apk_progress_layout);

        emptyText = (TextView) findViewById(R.id.select_file_empty);

        searchBoxLayout = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
        searchEdit = (EditText) findViewById(R.id.app_search_edit);
        searchDeleteButton = (ImageView) findViewById(R.id.app_search_delete);

        // Every edit to the search box re-runs queryApps with the current mode's filter plus the
        // typed name.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // INVISIBLE rather than GONE keeps the box layout steady while the clear button
                // comes and goes.
                if (s.length() > 0) {
                    searchDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    searchDeleteButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = searchEdit.getText().toString();
                // Until the first load creates the adapter, typing runs no query.
                if (adapter != null) {
                    Cursor cursor = queryApps(query);
                    // When nothing matches, the list is hidden but the adapter keeps its previous
                    // cursor; the empty result is closed.
                    if (cursor == null || cursor.getCount() <= 0) {
                        if (cursor != null) cursor.close();
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        // changeCursor closes the cursor the adapter held before.
                        adapter.changeCursor(cursor);
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Enter on key-down runs the same query as the watcher and hides the keyboard. Returning
        // true consumes it, so no newline is typed; key-up events and other keys return false.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (searchEdit != null) {
                                String query = searchEdit.getText().toString();
                                if (adapter != null) {
                                    Cursor cursor = queryApps(query);
                                    if (cursor == null || cursor.getCount() <= 0) {
                                        if (cursor != null) cursor.close();
                                        emptyText.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    } else {
                                        adapter.changeCursor(cursor);
                                        adapter.notifyDataSetChanged();
                                        emptyText.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                    }
                                }
                                FormatUtils.hideKeyboard(BearSMg.this);
                            }
                            return true;
                    }
                return false;
            }
        });

        searchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads the full list for the
                // current mode.
                searchEdit.setText("");
            }
        });

        // Returns false so that scrolling and taps still reach the list after the keyboard is
        // hidden.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FormatUtils.hideKeyboard(BearSMg.this);
                return false;
            }
        });


        // The first load; until it completes, only the progress layout is shown.
        new LoadAppsTask().execute();

        // Only the ignore page starts the top ad load when the activity is created.
        if (pageTarget == PAGE_TARGET_IGNORE) {
            topAdLoader = new AdLoadTask(this,
                    38, null, true);
            topAdLoader.execute();
        }
    }

    /**
     * Maps mode to its title resource, and leaves the title as is for any other value. For
     * example, mode 2 shows add_to_ignore_list on the ignore page but apps_locker on the lock
     * page.
     */
    private void updateTitle() {
        switch (mode) {
            case MODE_APP_PICKER:
                setTitle(titleResMode0);
                break;
            case MODE_LOCKED_APPS:
                setTitle(titleResMode1);
                break;
            case MODE_UNLOCKED_APPS:
                setTitle(titleResMode2);
                break;
        }
    }

    /**
     * Hides both items, then shows them by mode: none in the picker, add plus settings (if
     * showSettingItem) in the locked list, and settings only in the unlocked list. Null checks are
     * needed because onPostExecute can call this before the menu exists.
     */
    private void updateMenuItems() {
        if (settingItem != null) {
            settingItem.setVisible(false);
        }
        if (addItem != null) {
            addItem.setVisible(false);
        }
        switch (mode) {
            case MODE_APP_PICKER:
                break;
            case MODE_LOCKED_APPS:
                if (addItem != null) {
                    addItem.setVisible(true);
                }
                if (showSettingItem && settingItem!=null) {
                    settingItem.setVisible(true);
                }
                break;
            case MODE_UNLOCKED_APPS:
                if (showSettingItem && settingItem!=null) {
                    settingItem.setVisible(true);
                }
                break;
        }
    }

    /**
     * Leaving the picker for the locked list on the lock page saves every selected package as
     * APP_IS_LOCKED = 1 in one batch and sets apps_locker_initialized. It then sets the new mode,
     * resets the retry count and reloads. For example, three selected packages give three update
     * operations in a single applyBatch.
     */
    final void switchMode(int newMode) {
        if (pageTarget == PAGE_TARGET_LOCK
                && mode == MODE_APP_PICKER && newMode == MODE_LOCKED_APPS) {
            if (selectedPackages.size() > 0) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (String pkg : selectedPackages) {
                    // withYieldAllowed lets the provider yield between operations of the batch.
                    ContentProviderOperation operation = ContentProviderOperation
                            .newUpdate(AppsProvider.contentUri)
                            .withValue("APP_IS_LOCKED", 1)
                            .withSelection(
                                    "PACKAGE_NAME='" + pkg
                                            + "'", null).withYieldAllowed(true)
                            .build();

                    operations.add(operation);
                }

                // results stays null when applyBatch throws, so no LockSettingsChangedEvent is
                // posted in that case.
                ContentProviderResult[] results = null;
                try {
                    results = getContentResolver().applyBatch(
                            AppsProvider.authority, operations);
                } catch (RemoteException | OperationApplicationException e) {
                }
                if (results != null && results.length > 0) {
                    EventBus.getDefault().post(new LockSettingsChangedEvent());
                }
            }
            // set flag
            SharedPreferences prefs = getSharedPreferences("CleanAndroid",
                    MODE_PRIVATE);
            // The flag is set even with nothing selected, so the next onCreate on the lock page
            // can open on the locked list. commit writes synchronously.
            prefs.edit().putBoolean("apps_locker_initialized", true).commit();
        }
        // mode is set before the load starts so that onPreExecute's title and the background query
        // use the new mode.
        mode = newMode;
        retryCount = 0;
        new LoadAppsTask().execute();
    }

    /**
     * Builds the WHERE clause and returns a provider cursor, or null if the query throws. Example:
     * on the ignore page in mode 1 with "ab", the clause is (APP_IS_UNINSTALL =0) AND
     * (PACKAGE_NAME != own package) AND (IS_CLEAN_WHITE =1) AND (APP_TYPE= 1) AND (APP_NAME LIKE
     * '%ab%' ).
     */
    private Cursor queryApps(String query) {
        String sortOrder = "APP_NAME COLLATE LOCALIZED ASC";
        String where = "(APP_IS_UNINSTALL =0)"
                + " AND (PACKAGE_NAME != '"
                + getPackageName() + "')";
        switch (mode) {
            case MODE_APP_PICKER:
                // In the picker, recommended rows (value 1) sort before the rest, then by name;
                // the other modes sort by localized name.
                sortOrder = "APP_IS_RECOMMENDED_LOCK DESC, APP_NAME ASC";
                break;
            case MODE_LOCKED_APPS:
                where += " AND (" + lockColumn +" =1)";
                break;
            case MODE_UNLOCKED_APPS:
                where += " AND (" + lockColumn+" =0)";
                break;
        }

        if (onlyAppsWithType) {
            where += " AND (APP_TYPE= 1)";
        }

        // A null or empty query adds no name filter, which is how LoadAppsTask gets the full list.
        if (!TextUtils.isEmpty(query)) {
            // quotes in the search text are doubled so they stay inside the literal
            where += " AND (APP_NAME LIKE '%"
                    + query.replace("'", "''") + "%' " + ")";
        }

        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(AppsProvider.contentUri, null,
                    where, null, sortOrder);
        } catch (Exception e) {
	        e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Keeps references to the items so updateMenuItems can toggle them whenever the mode changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_status_manager_menu, menu);
        settingItem = menu.findItem(R.id.setting);
        addItem = menu.findItem(R.id.action_add);
        updateMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home from the unlocked list goes back to the locked list instead of closing, as the
            // back key does.
            if (mode == MODE_UNLOCKED_APPS) {
                switchMode(MODE_LOCKED_APPS);
                return true;
            }
            finish();
        } else if (id == R.id.setting) {
            startActivity(new Intent(this, CarrotSt.class));
        } else if (id == R.id.action_add) {
            // The add item is shown only in the locked list, so mode + 1 is the unlocked list.
            switchMode(mode + 1);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each resume so that onPause reports only toggles made since the screen was last
        // shown.
        dataChanged = false;
        if (pageTarget == PAGE_TARGET_LOCK) {
            EventTracker.logEvent(this, "appslocker", "null");
        } else {
            EventTracker.logEvent(this, "ignorelist", "null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, on both pages.
        AppLockService.ensureRunning(this);
        if (lockEnabled && dataChanged) {
            EventBus.getDefault().post(new LockSettingsChangedEvent());
        }

        // The lock page closes when it leaves the foreground outside the picker; the ignore page
        // never does, because finishOnPause is false there.
        if (finishOnPause && mode != MODE_APP_PICKER) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the CarrotUAG request is handled: the screen closes if
        // OverlayPermissionUtil.isGranted still returns false on return.
        if (requestCode == REQUEST_PERMISSION) {
            if (!OverlayPermissionUtil.isGranted(this)) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the unlocked list returns to the locked list and is consumed. Otherwise an ad
        // show is attempted, recorded only if showAd returns true, and super then handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode == MODE_UNLOCKED_APPS) {
                switchMode(MODE_LOCKED_APPS);
                return true;
            }
            AdLoader adLoader = new AdLoader(
                    getApplicationContext(),
                    38);
            if (adLoader.showAd(null, null, null)) {
                ShowRecord.recordShow(getApplicationContext(), 38);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // changeCursor(null) makes the adapter close the cursor it holds.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        if (bottomAdLoader != null) {
            bottomAdLoader.cancelLoad();
            bottomAdLoader = null;
        }
        if (topAdLoader != null) {
            topAdLoader.cancelLoad();
            topAdLoader = null;
        }
    }

    /**
     * Flips lockColumn for one package in the list modes, and does nothing in the picker. The
     * current value comes from lockStates (absent means false) and the opposite is written. Only
     * when at least one row changes are lockStates, dataChanged and the toast updated. Example:
     * locked true writes 0; with one row affected, lockStates becomes false and unlockedMessageRes
     * is shown. Returns true on every path.
     */
    private boolean toggleLock(String packageName, String appName) {
        switch (mode) {
            case MODE_APP_PICKER:
                break;
            case MODE_LOCKED_APPS:
            case MODE_UNLOCKED_APPS:
                boolean locked;
                if (lockStates.containsKey(packageName)) {
                    locked = lockStates.get(packageName);
                } else {
                    locked = false;
                }
                ContentValues values = new ContentValues();
                if (locked) {
                    values.put(lockColumn, 0);
                } else {
                    values.put(lockColumn, 1);
                    // An "add" event is logged only when a package is being added on the ignore
                    // page.
                    if (pageTarget == PAGE_TARGET_IGNORE) {
                        EventTracker.logEvent(this, "ignorelist", "add");
                    }
                }
                int affected = getContentResolver().update(AppsProvider.contentUri, values,
                        "PACKAGE_NAME='" + packageName + "'", null);
                // With zero rows affected, lockStates keeps its value, so the icon the caller
                // redraws stays the same.
                if (affected > 0) {
                    dataChanged = true;
                    locked = !locked;
                    lockStates.put(packageName, locked);
                    Toast.makeText(this, getString(locked ? lockedMessageRes : unlockedMessageRes, appName), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Acts only in the picker. If OverlayPermissionUtil.isGranted returns false it opens
     * CarrotUAG; otherwise it switches to the locked list, saving the selection.
     */
    public void onEventMainThread(AppsDbEvent event) {
        if (mode == MODE_APP_PICKER) {
            if (event == null)
                return;
            if (!OverlayPermissionUtil.isGranted(this)) {
                startActivity(new Intent(this, CarrotUAG.class));
            } else {
                switchMode(MODE_LOCKED_APPS);
            }
        }
    }

    /**
     * Acts only in the picker: an enabled value moves to the locked list, any other value closes
     * the screen.
     */
    public void onEventMainThread(BooleanValue lockStatus) {
        if (mode == MODE_APP_PICKER) {
            if (lockStatus == null)
                return;
            if (lockStatus.enabled) {
                switchMode(MODE_LOCKED_APPS);
            } else {
                finish();
            }
        }
    }

    /**
     * Loads the list for the current mode. doInBackground runs the query and records selections
     * and lock states; onPostExecute either schedules a retry or builds the header, adapter,
     * visibility and bottom ad.
     */
    final class LoadAppsTask extends OmAsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            // The search text is ignored here; onPreExecute has already cleared it.
            Cursor cursor = queryApps("");
            if (cursor == null || cursor.getCount() == 0) {
                listEmpty = true;
            }
            else {
                listEmpty = false;
            }
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body is
                // skipped. The cursor ends after the last row, and the adapter moves it to each
                // position as it binds.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String packageName = cursor.getString(cursor
                            .getColumnIndexOrThrow("PACKAGE_NAME"));
                    if (cursor.getInt(cursor
                            .getColumnIndexOrThrow("APP_IS_RECOMMENDED_LOCK")) == 1) {
                        // Recommended rows are added on every load in every mode, but the
                        // selection is used only in the picker.
                        selectedPackages.add(packageName);
                    }

                    int lock = cursor.getInt(cursor
                            .getColumnIndexOrThrow(lockColumn));
                    // A column value of 1 is stored as true; any other value as false.
                    lockStates.put(packageName, lock == 1);

                    cursor.moveToNext();
                }
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Object result) {
            Cursor cursor = (Cursor)result;

            // Empty results in the picker or locked list are retried after 1000 ms. retryCount
            // rises 1, 2, ... and retries while it is below 5, so at most five loads run before
            // the empty list is shown. The unlocked list never retries.
            if (listEmpty && (cursor == null || cursor.getCount() == 0)) {
                retryCount++;
                if ((mode == MODE_APP_PICKER || mode == MODE_LOCKED_APPS) && retryCount < 5) {
                    // The empty cursor is closed because the retry makes a new one.
                    if (cursor != null) cursor.close();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadAppsTask().execute();
                        }
                    }, 1000);
                    return;
                }
            }

            if (mode == MODE_APP_PICKER) {
                // The bottom lock button is enabled only with at least one selection. Its tap goes
                // to CarrotPt setup if FormatUtils.isLockConfigured returns false, else to
                // CarrotUAG if the check fails, else switches to the locked list.
                if (lockAppNumText != null && mode == MODE_APP_PICKER) {
                    int selectedNum = selectedPackages.size();
                    lockAppNumText.setText(getString(R.string.lock_app_num, String.valueOf(selectedNum)));

                    if (selectedNum > 0) {
                        lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                        lockButtonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!FormatUtils.isLockConfigured(BearSMg.this)) {
                                    Intent intent = new Intent(CarrotPt.ACTION_SETUP,
                                            null, BearSMg.this, CarrotPt.class);
                                    startActivity(intent);
                                } else if (!OverlayPermissionUtil.isGranted(BearSMg.this)) {
                                    startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                } else
                                {

                                    switchMode(MODE_LOCKED_APPS);

                                }
                            }
                        });
                    } else {
                        lockButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                        lockButtonLayout.setOnClickListener(null);
                    }
                }
            }

            // Picker: header with the recommended count. Locked list: header with the next-mode
            // button and the ad slot. Unlocked list: no header.
            switch (mode) {
                case MODE_APP_PICKER:
                    // The count is the selection size after this load, which also includes
                    // packages already held from earlier loads or taps.
                    int recommended = selectedPackages.size();
                    headerView = LayoutInflater.from(
                            BearSMg.this).inflate(
                            R.layout.apps_status_manager_lv_header,
                            null, false);
                    headerView.setOnClickListener(null);
                    TextView titleText = (TextView)headerView.findViewById(R.id.recommend_app_lock);
                    titleText.setText(getString(R.string.apps_locker_recommend_title, String.valueOf(recommended)));
                    break;

                case MODE_LOCKED_APPS:
                    headerView = LayoutInflater.from(
                            BearSMg.this).inflate(
                            R.layout.apps_status_manager_lv_header_2,
                            null, false);

                    View btnLayout = headerView.findViewById(R.id.btn_layout);
                    btnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchMode(mode + 1);
                        }
                    });

                    TextView btnText = (TextView) headerView.findViewById(R.id.btn_tv);
                    btnText.setText(actionLabelRes);

                    // Points the ad fields at this header's views, so the bottom ad callback fills
                    // the header currently shown.
                    adRoot = (RelativeLayout) headerView.findViewById(R.id.root);
                    adTitleText = (TextView) headerView.findViewById(R.id.whirl_ad_title);
                    adImage = (ImageView)headerView.findViewById(R.id.whirl_ad_image);
                    adMediaView =  (MediaView) headerView.findViewById(R.id.whirl_ad_mediaview);
                    adIcon = (ImageView)headerView.findViewById(R.id.whirl_ad_icon);
                    adDescText = (TextView) headerView.findViewById(R.id.whirl_ad_desc);
                    adActionText = (TextView) headerView.findViewById(R.id.whirl_ad_action);
                    adChoiceContainer = (LinearLayout) headerView.findViewById(R.id.whirl_ad_choice_container);

                    break;

                default:
                    headerView = null;
                    break;
            }

            if (headerView != null) {
                // Added before setAdapter below; it stays until the next onPreExecute removes it.
                listView.addHeaderView(headerView);
            }

            // The adapter is created once; later loads swap in the new cursor, which closes the
            // old one.
            if (adapter == null) {
                adapter = new AppListAdapter(BearSMg.this, cursor);
            } else {
                adapter.changeCursor(cursor);
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The lock button shows only in the picker, and the search box only in the list modes.
            lockButtonLayout.setVisibility(mode == MODE_APP_PICKER ? View.VISIBLE:View.GONE);
            searchBoxLayout.setVisibility(mode != MODE_APP_PICKER ? View.VISIBLE:View.GONE);
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            updateMenuItems();
            // A new bottom ad load starts on every completed load; the callback does nothing while
            // adRoot is null.
            bottomAdLoader = new AdLoadTask(BearSMg.this,
                    39,
                    new AdLoadTask.AdLoadListener() {

                        @Override
                        public void onAdLoaded(Ad ad) {
                            if (adRoot != null) {
                                List<View> clickViews = new ArrayList<>();
                                clickViews.add(adActionText);

                                if (adRoot != null && adMediaView != null) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adMediaView.getLayoutParams();

                                    if (params != null) {
                                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                                        // The media view takes 60% of the screen width minus
                                        // margin_12, with height at 0.54 of that width. Example:
                                        // 1080 px screen and 36 px margin give 648 − 36 = 612 wide
                                        // and 330 high; the ad root gets the same width.
                                        int width = (int)(metrics.widthPixels * 0.60 - getResources().getDimensionPixelSize(R.dimen.margin_12));
                                        params.width = width;
                                        params.height = (int) (width * 0.54f);
                                        ViewGroup.LayoutParams rootParams = adRoot.getLayoutParams();
                                        rootParams.width = width;

                                        // Centering is set on whichever LayoutParams type the
                                        // root's parent uses; other types keep their gravity.
                                        if (rootParams instanceof LinearLayout.LayoutParams) {
                                            ((LinearLayout.LayoutParams) rootParams).gravity = Gravity.CENTER;
                                        } else if (rootParams instanceof FrameLayout.LayoutParams) {
                                            ((FrameLayout.LayoutParams) rootParams).gravity = Gravity.CENTER;
                                        }

                                        adRoot.setLayoutParams(rootParams);
                                    }
                                }


                                AdLoader adLoader = new AdLoader(
                                        getApplicationContext(),
                                        39);
                                // The ad root is shown and the impression recorded only when
                                // showAd reports success.
                                if (adLoader.showAd(adRoot, clickViews, null)) {
                                    adRoot.setVisibility(View.VISIBLE);
                                    ShowRecord.recordShow(getApplicationContext(), 39);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            if (adRoot != null) {
                                adRoot.setVisibility(View.GONE);
                            }
                        }
                    },false);
            bottomAdLoader.execute();
        }

        @Override
        protected void onPreExecute() {
            updateTitle();
            lockButtonLayout.setVisibility(View.GONE);
            searchBoxLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            if (headerView != null) {
                listView.removeHeaderView(headerView);
                headerView = null;
            }
            searchEdit.setText("");
            listView.setAdapter(null);
        }
    }

    /**
     * Binds provider rows to list items, behaving by the outer mode and reading the
     * selectedPackages and lockStates collections it shares with the activity.
     */
    public final class AppListAdapter extends CursorAdapter {

        public AppListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View v = inflater
                    .inflate(
                            R.layout.apps_status_manager_list_item,
                            parent, false);
            ViewHolder holder = new ViewHolder();
            holder.appName = (TextView) v.findViewById(R.id.app_name);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            holder.lockButton = (ImageView) v.findViewById(R.id.lock_button);
            holder.appIcon = (ImageView) v.findViewById(R.id.app_icon);
            holder.optionLayout = (LinearLayout) v
                    .findViewById(R.id.app_option_layout);
            holder.divider = v.findViewById(R.id.divider);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final String appName = cursor.getString(cursor
                    .getColumnIndexOrThrow("APP_NAME"));
            final String packageName = cursor.getString(cursor
                    .getColumnIndexOrThrow("PACKAGE_NAME"));
            holder.appName.setText(appName);
            if (holder.appIcon.getTag() == null || !holder.appIcon.getTag().equals("pkg://" + packageName)) {
                Picasso.with(BearSMg.this).load("pkg://" + packageName)
                        .fit().noPlaceholder().into(holder.appIcon, null);
                holder.appIcon.setTag("pkg://" + packageName);
            }

            switch (mode) {
                case MODE_APP_PICKER:
                    holder.lockButton.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // Listeners are recreated on each bind so they capture this row's package and
                    // app name.
                    holder.checkBox.setChecked(selectedPackages.contains(packageName));
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedPackages.contains(packageName)) {
                                selectedPackages.remove(packageName);
                            } else {
                                selectedPackages.add(packageName);
                            }
                            // Refreshes the counter and the lock button the same way onPostExecute
                            // does.
                            if (lockAppNumText != null && mode == MODE_APP_PICKER) {
                                int selectedNum = selectedPackages.size();
                                lockAppNumText.setText(getString(R.string.lock_app_num, String.valueOf(selectedNum)));

                                if (selectedNum > 0) {
                                    lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                                    lockButtonLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!FormatUtils.isLockConfigured(BearSMg.this)) {
                                                Intent intent = new Intent(CarrotPt.ACTION_SETUP,
                                                        null, BearSMg.this, CarrotPt.class);
                                                startActivity(intent);
                                            } else if (!OverlayPermissionUtil.isGranted(BearSMg.this)) {
                                                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                            } else
                                            {

                                                switchMode(MODE_LOCKED_APPS);

                                            }
                                        }
                                    });
                                } else {
                                    lockButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                                    lockButtonLayout.setOnClickListener(null);
                                }
                            }
                            // Resyncs the box with the list after the toggle.
                            holder.checkBox.setChecked(selectedPackages.contains(packageName));
                        }
                    });

                    // A tap anywhere on the row does the same as tapping the checkbox.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedPackages.contains(packageName)) {
                                selectedPackages.remove(packageName);
                            } else {
                                selectedPackages.add(packageName);
                            }
                            if (lockAppNumText != null && mode == MODE_APP_PICKER) {
                                int selectedNum = selectedPackages.size();
                                lockAppNumText.setText(getString(R.string.lock_app_num, String.valueOf(selectedNum)));

                                if (selectedNum > 0) {
                                    lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                                    lockButtonLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!FormatUtils.isLockConfigured(BearSMg.this)) {
                                                Intent intent = new Intent(CarrotPt.ACTION_SETUP,
                                                        null, BearSMg.this, CarrotPt.class);
                                                startActivity(intent);
                                            } else if (!OverlayPermissionUtil.isGranted(BearSMg.this)) {
                                                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                            } else
                                            {

                                                switchMode(MODE_LOCKED_APPS);

                                            }
                                        }
                                    });
                                } else {
                                    lockButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                                    lockButtonLayout.setOnClickListener(null);
                                }
                            }
                            holder.checkBox.setChecked(selectedPackages.contains(packageName));
                        }
                    });

                    break;

                case MODE_LOCKED_APPS:
                case MODE_UNLOCKED_APPS:
                    holder.lockButton.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.GONE);
                    // The icon reflects lockStates, not the cursor, so it follows toggles made
                    // after the load.
                    updateLockIcon(holder.lockButton, packageName);

                    holder.optionLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // toggleLock updates lockStates first, so the icon redrawn next shows
                            // the new value.
                            toggleLock(packageName, appName);
                            updateLockIcon(holder.lockButton, packageName);
                        }

                    });

                    break;

            }
            // Header views are not counted, so the divider is hidden only on the first data row.
            final int position = cursor.getPosition();
            holder.divider.setVisibility(position == 0? View.GONE : View.VISIBLE);
        }

        /**
         * Picks lockedIconRes or unlockedIconRes from lockStates, using the unlocked icon when the
         * package is absent; in the picker the image is left as it is.
         */
        private void updateLockIcon(ImageView lockButton, String packageName) {
            switch (mode) {
                case MODE_APP_PICKER:
                    break;
                case MODE_LOCKED_APPS:
                case MODE_UNLOCKED_APPS:
                    int resId;
                    boolean locked;
                    if (lockStates.containsKey(packageName)) {
                        locked = lockStates.get(packageName);
                    } else {
                        locked = false;
                    }
                    resId = locked ? lockedIconRes : unlockedIconRes;
                    lockButton.setImageResource(resId);
                    break;
            }
        }
    }

    /**
     * Per-row view references stored as the row view's tag by newView.
     */
    static final class ViewHolder {
        TextView appName;
        CheckBox checkBox;
        ImageView appIcon;
        ImageView lockButton;
        LinearLayout optionLayout;
        View divider;
    }

}

/*
 * Shows the apps recorded by AppsProvider and lets the user mark or unmark them in one database
 * column, picked by the PAGE_TARGET extra: APP_IS_LOCKED for the app locker, IS_CLEAN_WHITE for
 * the ignore list. A mode field drives what is listed and shown: initializing (first-run choice of
 * apps to lock), unlock (apps already marked) and lock (unmarked apps the user can add).
 * switchMode writes any first-run selection, stores the new mode and reloads the list through
 * LoadAppsTask, which reads rows back through queryApps. The static helpers let the listener,
 * adapter and task classes reach the activity's state. EventBus is registered in onCreate and
 * unregistered in onDestroy, and its events can end the initializing mode.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.appsmanager.LockService;
import com.quameza.clean.memory.security.speed.event.AppLockChangedEvent;
import com.quameza.clean.memory.security.speed.event.AppLockRequestEvent;
import com.quameza.clean.memory.security.speed.event.AppLockStateEvent;
import com.quameza.clean.memory.security.speed.util.AnalyticsHelper;
import com.quameza.clean.memory.security.speed.util.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.util.EventLogger;
import com.quameza.clean.memory.security.speed.util.UsageAccessHelper;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 程序管理界面，用于应用锁和忽略列表的设置
 */
public class AppsStatusManagerActivity extends BaseActivity {

    private static final String TAG = "AppsStatusManager";

    // 应用锁和忽略列表状态
    private static final int MODE_INITIALIZING   = 0;
    /**
     * The mode values run in sequence, so the add action's mode + 1 moves from unlock (1) to lock
     * (2), and queryApps lists rows with lockColumn = 1 in mode 1 and rows with lockColumn = 0 in
     * mode 2.
     */
    private static final int MODE_INITIALIZED_UNLOCK = 1;
    private static final int MODE_INITIALIZED_LOCK = 2;

    /**
     * Key in the "CleanAndroid" preferences; switchMode sets it to true once first-run locking
     * ends, and onCreate reads it together with usage access to decide whether to skip the
     * initializing mode.
     */
    private static final String PREF_APPSLOCK_INITIALIZED = "apps_locker_initialized";

    /**
     * Read with getInt from the intent extras, so a missing key yields 0, which is
     * PAGE_TARGET_NONE and ends the activity.
     */
    public static final String PAGE_TARGET = "PAGE_TARGET";
    public static final int PAGE_TARGET_NONE = 0;
    public static final int PAGE_TARGET_IGNORE_LIST = 1;
    public static final int PAGE_TARGET_APPS_LOCKER = 2;

    private int pageTarget;
    // 相关页面的显示控制
    int mode;
    private boolean showSettings; // 是否显示设置菜单，忽略列表时为false
    private boolean notifyOnPause; // 有更改时，离开界面的时候通知锁定服务刷新
    private boolean showSystemOnly; // 只显示 APP_TYPE = 1 的应用（忽略列表）
    private boolean finishWhenLeft; // 应用锁初始化完成后，离开界面时关闭
    boolean enableSearch; // 搜索用

    String lockColumn; // 当前状态对应的数据库列名
    private int emptyTitleRes; // 应用界面正在初始化标题的字符id
    private int titleRes; // 应用锁标题字符id
    private int actionTitleRes; // 应用锁“选择应用锁定”标题的字符id
    int buttonTextRes; // 列表头部添加按钮的字符id
    private int addedMessageRes; // 应用锁锁定Toast的字符id
    private int removedMessageRes; // 应用锁锁定时候解锁的Toast的字符ID
    int removeIconRes; // 应用锁界面移除应用的Icon
    int addIconRes; // 应用锁界面添加应用的Icon
    View headerView; // 列表头部视图，随ListView滚动
    TextView emptyText; // 没有查询结果时的提示
    RelativeLayout searchBoxLayout; // 搜索界面
    EditText searchEdit; // 搜索界面
    ImageView searchDeleteButton; // 搜索界面
    private int margin; // margin_48 尺寸
    View lockButtonLayout; // 应用锁UI
    View lockButton; // 应用锁UI
    TextView lockCountText; // 应用锁UI

    ListView appList; //应用列表
    View progressLayout; //初始化进度界面
    AppListAdapter appAdapter; // 应用列表的适配器
    /**
     * Only used in the initializing mode: its size drives the lock button and the header count,
     * and switchMode writes lockColumn = 1 for each package in it.
     */
    List selectedPackages = new ArrayList(); // 选中的应用包名

    /**
     * toggleAppLock treats a package with no entry as unmarked and stores the flipped state only
     * after the provider update changes at least one row.
     */
    HashMap checkStates = new HashMap(); // 选中状态map，key：包名，value：选中状态
    /**
     * Reset to 0 on every switchMode, so no selection count carries over from one mode to the
     * next.
     */
    int selectedCount = 0;

    private Toolbar toolbar;
    private MenuItem settingMenuItem; //应用锁设置按钮，在初始化的时候不显示
    private MenuItem addMenuItem; //添加到应用锁按钮

    /**
     * Cleared in each onResume and set by toggleAppLock, so the change event posted in onPause
     * reflects only edits made during the current visit.
     */
    private boolean hasChanges; // 是否有应用更改

    /**
     * Entry point for the helper classes, which cannot reach the private switchMode directly.
     */
    static void changeMode(AppsStatusManagerActivity activity, int newMode) {
        activity.switchMode(newMode);
    }

    /**
     * 按关键字过滤应用列表，没有结果时显示提示
     */
    static void filterApps(AppsStatusManagerActivity activity, String key) {
        // With no adapter yet, nothing happens. A null or empty result hides the list and leaves
        // the adapter's old cursor in place; an empty result is closed.
        if (activity.appAdapter != null) {
            Cursor cursor = activity.queryApps(key);
            if (cursor != null && cursor.getCount() > 0) {
                activity.appAdapter.changeCursor(cursor);
                activity.appAdapter.notifyDataSetChanged();
                activity.emptyText.setVisibility(View.GONE);
                activity.appList.setVisibility(View.VISIBLE);
            } else {
                if (cursor != null) cursor.close();
                activity.emptyText.setVisibility(View.VISIBLE);
                activity.appList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cursor is not handed to the adapter here, so the caller gets a fresh query result for
     * the key, or null if the query threw.
     */
    static Cursor searchApps(AppsStatusManagerActivity activity, String key) {
        return activity.queryApps(key);
    }

    /**
     * Drops the header reference so createHeaderView can inflate a new one; the return value is
     * always null.
     */
    static View clearHeaderView(AppsStatusManagerActivity activity) {
        activity.headerView = null;
        return null;
    }

    /**
     * 初始化应用锁时，根据选中的数量更新锁定按钮
     */
    static void updateLockButton(AppsStatusManagerActivity activity) {
        // Acts only in the initializing mode and only after onCreate has bound lockCountText,
        // since the button exists only for first-run selection.
        if (activity.lockCountText != null && activity.mode == MODE_INITIALIZING) {
            int size = activity.selectedPackages.size();
            activity.lockCountText.setText(activity.getString(R.string.lock_app_num, String.valueOf(size)));
            // With 3 packages selected the count text shows 3 and the button gets the active
            // background and a LockButtonClickListener; with 0 it gets the disabled colour and its
            // listener is removed, so tapping does nothing.
            if (size > 0) {
                activity.lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                activity.lockButtonLayout.setOnClickListener(new LockButtonClickListener(activity));
            } else {
                activity.lockButton.setBackgroundColor(activity.getResources()
                        .getColor(R.color.guide_start_btn_color_disabled));
                activity.lockButtonLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * 根据当前模式创建列表头部视图
     */
    static void createHeaderView(AppsStatusManagerActivity activity) {
        // The initializing mode gets a header showing the selected count, the unlock mode gets an
        // add button wired to HeaderAddClickListener, and any other mode, including the lock mode,
        // gets no header.
        switch (activity.mode) {
            case MODE_INITIALIZING: {
                int size = activity.selectedPackages.size();
                activity.headerView = LayoutInflater.from(activity)
                        .inflate(R.layout.apps_status_manager_lv_header, null, false);
                activity.headerView.setOnClickListener(null);
                ((TextView) activity.headerView.findViewById(R.id.recommend_app_lock))
                        .setText(activity.getString(R.string.apps_locker_recommend_title, String.valueOf(size)));
                break;
            }
            case MODE_INITIALIZED_UNLOCK:
                activity.headerView = LayoutInflater.from(activity)
                        .inflate(R.layout.apps_status_manager_lv_header_2, null, false);
                activity.headerView.setOnClickListener(new HeaderAddClickListener(activity));
                ((TextView) activity.headerView.findViewById(R.id.btn_tv)).setText(activity.buttonTextRes);
                break;
            default:
                activity.headerView = null;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so the AppLockRequestEvent and AppLockStateEvent handlers below are
        // reachable for the whole life of the activity; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // 通过intent的页面目标判定进入哪个界面
        pageTarget = PAGE_TARGET_NONE; // 初始化
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pageTarget = bundle.getInt(PAGE_TARGET);
            }
            // The notification bookkeeping runs only when the target is apps_locker and a
            // from_notification extra is present; it dismisses the notification and logs the
            // click.
            if (intent.getStringExtra("target") != null) {
                if (intent.getStringExtra("target").equalsIgnoreCase("apps_locker")) {
                    String from = intent.getStringExtra("from_notification");
                    if (from != null) {
                        NotificationHelper.dismiss(this, 115, false);
                        EventLogger.logEvent(this, "app_locker_notice", from);
                        AnalyticsTracker.trackEvent(this, "notification", "click_notice");
                    }
                }
            }
        }

        // A missing or unknown target leaves every per-page setting unset, so the activity ends
        // here.
        if (pageTarget == PAGE_TARGET_NONE) {
            Log.e(TAG, "Page target not defined");
            finish();
        } else if (pageTarget == PAGE_TARGET_IGNORE_LIST){
            // 进入“忽略列表”的状态设置
            mode = MODE_INITIALIZED_UNLOCK; // 始终为1
            showSettings = false;
            notifyOnPause = false;
            showSystemOnly = true;
            finishWhenLeft = false;
            enableSearch = false;
            lockColumn = "IS_CLEAN_WHITE";
            emptyTitleRes = R.string.ignore_list;
            titleRes = R.string.ignore_list;
            actionTitleRes = R.string.add_to_ignore_list;
            buttonTextRes = R.string.add_to_ignore_list;
            addedMessageRes = R.string.ignore_list_added;
            removedMessageRes = R.string.ignore_list_removed;
            removeIconRes = R.drawable.ic_close_gray;
            addIconRes = R.drawable.ic_add_gray;
        } else if (pageTarget == PAGE_TARGET_APPS_LOCKER) {
            // 进入“应用锁”的状态设置
            mode = getSharedPreferences("CleanAndroid", 0).getBoolean(PREF_APPSLOCK_INITIALIZED, false)
                    && UsageAccessHelper.hasUsageAccess(this) ? MODE_INITIALIZED_UNLOCK : MODE_INITIALIZING;
            // The mode chosen above is unlock only when the initialized flag is true and usage
            // access is granted; for example, a flag of true with access revoked goes back to the
            // initializing mode.
            showSettings = true;
            notifyOnPause = true;
            showSystemOnly = false;
            finishWhenLeft = true;
            enableSearch = false;
            lockColumn = "APP_IS_LOCKED";
            emptyTitleRes = R.string.apps_locker;
            titleRes = R.string.apps_locker;
            actionTitleRes = R.string.apps_locker;
            buttonTextRes = R.string.add;
            addedMessageRes = R.string.app_locked;
            removedMessageRes = R.string.app_unlocked;
            removeIconRes = R.drawable.ic_app_lock;
            addIconRes = R.drawable.ic_app_unlock;
            // 显示使用权限引导页
            if (intent != null && intent.getBooleanExtra("isShowAuthorityPage", false)) {
                // Request code 104 matches onActivityResult, which ends the activity if usage
                // access is still off when the guide returns.
                Intent authorityIntent = new Intent(this, AppLockUsageAccessGuideActivity.class);
                startActivityForResult(authorityIntent, 104);
            }
        }

        // Views are bound only after the mode and resource ids are set, because updateTitle and
        // the list loading read them.
        setContentView(R.layout.activity_apps_status_manager);
        // Bind views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        updateTitle();

        margin = getResources().getDimensionPixelSize(R.dimen.margin_48);
        appList = (ListView) findViewById(R.id.file_manager_lv); // Application list
        lockButtonLayout = findViewById(R.id.lock_btn_layout);
        lockButton = findViewById(R.id.lock_btn);
        lockCountText = (TextView) findViewById(R.id.lock_app_num);
        progressLayout = findViewById(R.id.init_apk_progress_layout);
        emptyText = (TextView) findViewById(R.id.select_file_empty);

        // 搜索栏
        searchBoxLayout = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
        searchEdit = (EditText) findViewById(R.id.app_search_edit);
        searchDeleteButton = (ImageView) findViewById(R.id.app_search_delete);

        // Each listener gets the activity and works through the static helpers above, for example
        // filterApps as the search text changes.
        searchEdit.addTextChangedListener(
                new SearchTextWatcher(this));
        searchEdit.setOnKeyListener(
                new SearchKeyListener(this));
        searchDeleteButton.setOnClickListener(
                new SearchClearClickListener(this));
        appList.setOnTouchListener(
                new ListTouchListener(this));

        // Starts the first list load once all views exist; switchMode starts a new task each time
        // the mode changes.
        new LoadAppsTask(this).start(new Void[0]);
    }

    /**
     * 更新当前的标题
     */
    final void updateTitle() {
        // Initializing and unlock use the page's own titles, and the lock mode uses the action
        // title, such as the add-to-ignore-list string.
        switch(mode) {
            case MODE_INITIALIZING: setTitle(emptyTitleRes);break;
            case MODE_INITIALIZED_UNLOCK: setTitle(titleRes);break;
            case MODE_INITIALIZED_LOCK: setTitle(actionTitleRes); break;
            default: break;
        }
    }

    /**
     * Update ActionBar menu
     */
    final void updateMenuItems() {
        // The menu items stay null until onCreateOptionsMenu runs, so each is checked before use.
        if (settingMenuItem != null) {
            settingMenuItem.setVisible(false); // 重复调用的时候先隐藏
        }
        if (addMenuItem != null) {
            addMenuItem.setVisible(false);
        }

        // Unlock shows the add item and, when showSettings is set, the settings item; lock shows
        // only the settings item; initializing shows neither.
        switch(mode) {
            case MODE_INITIALIZED_UNLOCK: // 已添加的应用列表
                if (addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }
                if (showSettings) {
                    if (settingMenuItem != null) {
                        settingMenuItem.setVisible(true);
                    }
                }
                break;
            case MODE_INITIALIZED_LOCK: // 选择需要添加的应用
                if (showSettings) {
                    if (settingMenuItem != null) {
                        settingMenuItem.setVisible(true);
                    }
                }
                break;
            default: break;
        }
    }


    /**
     * 应用锁模式(mode)切换时对应用的记录进行操作
     * @param newMode 新的模式
     */
    private void switchMode(int newMode) {
        // The write happens only when the app locker leaves the initializing mode for unlock; the
        // initialized flag is set even when nothing was selected, so the next visit skips
        // first-run selection.
        if (pageTarget == PAGE_TARGET_APPS_LOCKER
                && mode == MODE_INITIALIZING && newMode == MODE_INITIALIZED_UNLOCK) {
            if (selectedPackages.size() > 0) { // 选择了需要锁住的程序
                // Builds one update per selected package that sets lockColumn to 1, and applies
                // them as a single batch through applyBatch.
                ArrayList ops = new ArrayList();
                Iterator iterator = selectedPackages.iterator();
                while (iterator.hasNext()) {
                    String packageName = (String) iterator.next();
                    ops.add(ContentProviderOperation.newUpdate(AppsProvider.CONTENT_URI)
                            // Lock application
                            .withValue(lockColumn, 1)
                            .withSelection("PACKAGE_NAME='" + packageName + "'", null)
                            .withYieldAllowed(true)
                            .build());
                }
                ContentProviderResult results[] = null;
                try {
                    // Remote or batch failures are swallowed, leaving results null, so no change
                    // event is posted.
                    results = getContentResolver().applyBatch(AppsProvider.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException e) {
                    // Ignore
                }
                // AppLockChangedEvent tells listeners that lock states changed.
                if (results != null && results.length > 0) {
                    EventBus.getDefault().post(new AppLockChangedEvent());
                }
            }
            // 应用锁初始化完成
            getSharedPreferences("CleanAndroid", 0)
                    .edit().putBoolean(PREF_APPSLOCK_INITIALIZED, true).commit();
        }
        // The mode is stored before the reload so that queryApps in the new LoadAppsTask filters
        // for the new mode.
        mode = newMode;
        // Clear check selection
        selectedCount = 0;

        // Reload all items
        new LoadAppsTask(this).start(new Void[0]);
    }


    /**
     * 根据当前状态查询不同的应用列表
     * @return 返回不同状态下的查询结果
     */
    private Cursor queryApps(String key) {
        // By default apps are sorted by name using the localized collation; the base selection
        // leaves out uninstalled apps and this app's own package.
        String sort = "APP_NAME COLLATE LOCALIZED ASC";
        // 显示没有卸载的应用程序
        String selection = "(APP_IS_UNINSTALL = 0) AND (PACKAGE_NAME != '" + getPackageName() + "')";
        // Initializing lists every app with recommended ones first, unlock lists rows with
        // lockColumn = 1, and lock lists rows with lockColumn = 0.
        switch (mode) {
            case MODE_INITIALIZING: // 选择“锁”定的应用
                // 推荐锁定的应用排在前面
                sort = "APP_IS_RECOMMENDED_LOCK DESC, APP_NAME ASC";
                break;
            case MODE_INITIALIZED_UNLOCK: // 显示已经锁定的应用
                selection += " AND (" + lockColumn + " = 1)";
                break;
            case MODE_INITIALIZED_LOCK: // 显示没有锁定的应用
                selection += " AND (" + lockColumn + " = 0)";
                break;
            default: break;
        }

        // Set only for the ignore list, which narrows rows to APP_TYPE 1.
        if (showSystemOnly) // 只显示 APP_TYPE = 1 的应用
            selection += " AND (APP_TYPE= 1)";
        String[] selectionArgs = null;
        // The search key is passed as a bound LIKE argument; for example "map" becomes "%map%" and
        // matches any app name containing it.
        if (!TextUtils.isEmpty(key)) { // 按名称搜索
            selection += " AND (APP_NAME LIKE ? )";
            selectionArgs = new String[] {"%" + key + "%"};
        }
        Cursor cur = null;
        // Any query exception is printed and null is returned, so callers must handle a null
        // cursor.
        try {
            cur = getContentResolver().query(
                    AppsProvider.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    sort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item references are kept so updateMenuItems can show or hide them whenever the mode
        // changes.
        getMenuInflater().inflate(R.menu.apps_status_manager_menu, menu);
        settingMenuItem = menu.findItem(R.id.setting);
        addMenuItem = menu.findItem(R.id.action_add);

        // Update menu items
        updateMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In the lock mode, Home returns to the list of marked apps instead of leaving the
        // activity.
        if (id == android.R.id.home) {
            if (mode == MODE_INITIALIZED_LOCK) {
                switchMode(MODE_INITIALIZED_UNLOCK);
                return true;
            }
            finish();
        } else if (id == R.id.setting) { // 应用锁设置
            startActivity(new Intent(this, AppLockSettingsActivity.class));
        } else if (id == R.id.action_add) { // 切换到下一个模式
            // The add item is shown only in the unlock mode, so this moves from 1 to 2 and reloads
            // the list with unmarked apps.
            switchMode(mode + 1);
        }
        // Every branch except Home in the lock mode falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasChanges = false;

        if (pageTarget == PAGE_TARGET_APPS_LOCKER) {
            AnalyticsTracker.trackEvent(this, "appslocker", "null");
        } else {
            AnalyticsTracker.trackEvent(this, "ignorelist", "null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock service is refreshed on every pause, while the change event is posted only for
        // pages that set notifyOnPause and only after an edit.
        LockService.refresh(this); // 通知应用锁服务刷新
        if (notifyOnPause && hasChanges) {
            EventBus.getDefault().post(new AppLockChangedEvent()); // 应用更改通知锁定服务刷新
        }

        // The app locker page ends whenever it is left after initialization; the ignore list page
        // stays, because finishWhenLeft is false there.
        if (finishWhenLeft && mode != MODE_INITIALIZING) {
            finish(); // 应用锁初始化完成后离开时关闭界面
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from the usage-access guide started in onCreate; the result code is not checked,
        // only whether access is now granted.
        if (requestCode == 104) { // 使用权限引导返回后检查权限是否开启
            if (!UsageAccessHelper.hasUsageAccess(this)) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back in the lock mode returns to the unlock list and consumes the key; every other key,
        // or Back in another mode, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mode == MODE_INITIALIZED_LOCK) {
            switchMode(MODE_INITIALIZED_UNLOCK); // 应用锁“添加应用锁”界面返回
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 应用锁应用更改
    final boolean toggleAppLock(String packageName, String appName) {
        // Toggling works only in the unlock and lock modes; in the initializing mode nothing is
        // written. Either way it returns true.
        switch (mode) {
            case MODE_INITIALIZED_UNLOCK:
            case MODE_INITIALIZED_LOCK:
                Boolean oldState;
                // A package with no entry counts as unmarked, so its first toggle writes 1 and
                // stores true, and the next toggle writes 0 and stores false.
                if (checkStates.containsKey(packageName)) {
                    oldState = (Boolean) checkStates.get(packageName);
                } else {
                    oldState = false;
                }
                ContentValues values = new ContentValues();
                if (oldState) { // 原来锁定 现在解锁
                    values.put(lockColumn, 0);
                } else { // 原来解锁 现在锁定
                    values.put(lockColumn, 1);
                    if (pageTarget == PAGE_TARGET_APPS_LOCKER) {
                        // Only newly marked apps are reported, under the name appName_packageName;
                        // any failure to send is ignored so the database update still runs.
                        String event = appName + "_" + packageName;
                        if (this != null) {
                            try {
                                AnalyticsHelper.getInstance(this).sendEvent("applock", event, null);
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    } else if (pageTarget == PAGE_TARGET_IGNORE_LIST) {
                        String event = appName + "_" + packageName;
                        if (this != null) {
                            try {
                                AnalyticsHelper.getInstance(this).sendEvent("ignorelist", event, null);
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                        // 忽略列表活跃度统计
                        AnalyticsTracker.trackEvent(this, "ignorelist", "add");
                    }
                }

                // The state map, hasChanges and the toast change only when the update touched at
                // least one row; if no row matches, a later toggle repeats the same write.
                if (getContentResolver().update(
                        AppsProvider.CONTENT_URI,
                        values,
                        "PACKAGE_NAME='" + packageName + "'",
                        null) > 0) {
                    hasChanges = true;
                    checkStates.put(packageName, !oldState);

                    // The old state picks the message: a removed message when unmarking, an added
                    // message when marking, each filled in with the app name.
                    Toast.makeText(this, getString(oldState ? removedMessageRes : addedMessageRes, appName),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 加载选择应用的事件
     * @param event 事件
     */
    public void onEventMainThread(AppLockRequestEvent event) {
        // Acts only in the initializing mode. Without usage access it opens the guide with
        // startActivity, not for a result, so onActivityResult does not check access when the user
        // comes back.
        if (mode == MODE_INITIALIZING && event != null) {
            if (!UsageAccessHelper.hasUsageAccess(this)) {
                startActivity(new Intent(this, AppLockUsageAccessGuideActivity.class));
            } else {
                // The same transition as a successful state event.
                switchMode(MODE_INITIALIZED_UNLOCK);
            }
        }
    }

    /**
     * 初始化状态事件
     * @param event 事件
     */
    public void onEventMainThread(AppLockStateEvent event) {
        // Acts only in the initializing mode: a successful state event ends first-run selection
        // the same way the lock button does, and a failed one ends the activity.
        if (mode == MODE_INITIALIZING && event != null) {
            if (event.success) {
                switchMode(MODE_INITIALIZED_UNLOCK);
            } else {
                finish();
            }
        }
    }
}

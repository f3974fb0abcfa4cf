/*
 * Shows installed apps from a content provider in a searchable, sortable list, lets the user
 * select one or many to open, uninstall or back up, and reports backup progress in a bottom sheet.
 * ActionHandler redraws the selection bar and the sheet from message codes: selection callbacks
 * post 2, startBackup posts 3, each progress report posts 4, and the end of a batch or a cancel
 * posts 5. backupApp chains one BackupTask after another through counters shared with the handler.
 * loadApps resets the screen and either rescans apps in the background or runs LoadBackupsTask,
 * which re-queries the list. EventBus events and sheet dismissal call loadApps again, and ads are
 * loaded into a list header and into the sheet.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.applist.AppSelectionStore;
import com.quameza.clean.memory.security.speed.c.BackupTask;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.bean.AppBean;
import com.quameza.clean.memory.security.speed.device.AdLoadTask;
import com.quameza.clean.memory.security.speed.device.AsyncLoader;
import com.quameza.clean.memory.security.speed.device.DialogFactory;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.ShowRecord;
import com.quameza.clean.memory.security.speed.model.AppListManager;
import com.quameza.clean.memory.security.speed.model.AppsModelTask;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;
import com.quameza.clean.memory.security.speed.model2.AppListUpdatedEvent;
import com.quameza.clean.memory.security.speed.model2.AppsChangedEvent;
import com.quameza.clean.memory.security.speed.model2.BackupsChangedEvent;
import com.quameza.clean.memory.security.speed.traffic.GeelyNF;
import com.quameza.clean.memory.security.speed.traffic.ScrollDetectableListView;
import com.quameza.clean.memory.security.speed.traffic.dialog.BaseDialog;
import com.quameza.clean.memory.security.speed.traffic.dialog.OperationDialog;
import com.quameza.clean.memory.security.speed.traffic.dialog.SortDialog;
import com.facebook.ads.NativeAd;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.data.AdData;
import com.fw.basemodules.ad.loader.listener.AdLoaderListener;
import com.fw.basemodules.ad.loader.model.Ad;
import com.fw.basemodules.ad.nativead.FacebookNativeAdItem;
import com.fw.basemodules.ad.nativead.NativeAdItem;
import com.fw.basemodules.ad.nativead.NativeAdListener;
import com.fw.basemodules.ad.traffic.BydLTS;
import com.fw.basemodules.event.AppEvent;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BearMg extends BaseActivity implements View.OnClickListener, AppSelectionStore.SelectionListener {

    Toolbar toolbar;
    private RelativeLayout searchBoxLayout;
    ImageView searchDeleteButton;
    private LinearLayout initProgressLayout;

    private int searchBoxHeight;
    private int searchBoxMargin;

    /**
     * Index into the cases of applySort, 0 to 5. onCreate overwrites the 0 from the saved
     * preference, and SortDialog sets it again.
     */
    public int sortType = 0;

    // bottom sheet
    BottomSheetLayout bottomSheet;
    /**
     * Inflated without a parent in onCreate and handed to the bottom sheet only when message 3
     * starts a backup.
     */
    View bottomSheetView;
    EditText searchEdit;
    LinearLayout actionLayout;
    LinearLayout backupLayout;
    LinearLayout openLayout;
    LinearLayout uninstallLayout;
    TextView fileCountText;
    LinearLayout progressLayout;
    LinearLayout completeLayout;
    TextView progressText;
    SmoothProgressBar progressBar;
    TextView completeNumText;
    TextView backupPathText;
    TextView viewButton;
    /**
     * Fills the sheet where the backup ad would go. loadApps shows it, and startBackup hides it
     * only when a sheet ad really loads.
     */
    View blankView;
    GeelyNF backupAd;
    private ImageView closeButton;

    /**
     * Carries topAdView as a header row, so adapter positions and list positions differ by one.
     */
    ScrollDetectableListView appListView;
    /**
     * Holds the live cursor; every changeCursor call closes the cursor it replaces.
     */
    AppsAdapter adapter;
    /**
     * Shown only by the search handlers when a keyword matches no rows.
     */
    TextView emptyView;

    private ViewGroup bannerContainer;
    private BydLTS topListAd;
    private View topAdView;
    private View topAdDivider;
    private AdLoader adLoader;
    AdLoadTask loadJob;
    /**
     * Only the two loaded callbacks act; both reveal the header ad through showAd, and the other
     * callbacks are no-ops.
     */
    private AdLoaderListener adLoaderListener = new AdLoaderListener() {
        @Override
        public final void onNativeAdLoaded(AdData adWrapper) {
            showAd();
        }

        @Override
        public final void onAdLoaded(Ad adContent) {
            if (adContent != null) {
                showAd();
            }
        }

        // The container and topListAd are made visible before adLoader.showAd so the ad has a
        // laid-out place; the header and divider appear only if showAd returns true.
        private void showAd() {
            bannerContainer.setVisibility(View.VISIBLE);
            topListAd.setVisibility(View.VISIBLE);
            List<View> viewList = new ArrayList<>();
            viewList.add(topListAd.findViewById(R.id.whirl_ad_action));
            if (adLoader.showAd(bannerContainer, viewList, null)) {
                topAdView.setVisibility(View.VISIBLE);
                topAdDivider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onAdClicked() {

        }

        @Override
        public final void onAdFailed(int i, String str, String str2) {

        }

        @Override
        public final void onAdClosed() {

        }

        @Override
        public final void onAdRequested() {

        }
    };
    /**
     * Loaded and updated callbacks work alike: a native ad inside the item is bound into topListAd
     * for placement 12 and the header is shown, while a null item or a null native ad hides the
     * header, divider and ad view.
     */
    private NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public final void onAdLoaded(NativeAdItem ad) {
            if (ad != null) {
                NativeAd nativeAd = ((FacebookNativeAdItem) ad).getNativeAd();
                if (nativeAd != null) {
                    topAdView.setVisibility(View.VISIBLE);
                    topAdDivider.setVisibility(View.VISIBLE);
                    topListAd.setVisibility(View.VISIBLE);
                    topListAd.bindAd(nativeAd, 12, ad.getExtra());
                } else {
                    topAdView.setVisibility(View.GONE);
                    topAdDivider.setVisibility(View.GONE);
                    topListAd.setVisibility(View.GONE);
                }
            } else {
                topAdView.setVisibility(View.GONE);
                topAdDivider.setVisibility(View.GONE);
                topListAd.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onAdUpdated(NativeAdItem ad) {
            // Same rule as onAdLoaded, so a refreshed ad replaces the bound one or hides the
            // header when it has nothing to show.
            if (ad != null) {
                NativeAd nativeAd = ((FacebookNativeAdItem) ad).getNativeAd();
                if (nativeAd != null) {
                    topAdView.setVisibility(View.VISIBLE);
                    topAdDivider.setVisibility(View.VISIBLE);
                    topListAd.setVisibility(View.VISIBLE);
                    topListAd.bindAd(nativeAd, 12, ad.getExtra());
                } else {
                    topAdView.setVisibility(View.GONE);
                    topAdDivider.setVisibility(View.GONE);
                    topListAd.setVisibility(View.GONE);
                }
            } else {
                topAdView.setVisibility(View.GONE);
                topAdDivider.setVisibility(View.GONE);
                topListAd.setVisibility(View.GONE);
            }
        }


        @Override
        public final void onAdFailed() {

        }

        @Override
        public final void onAdClicked() {

        }

        @Override
        public final void onConfigLoaded(AdConfig ad) {

        }

    };

    /**
     * Keys of the form package + ":" + version, filled by LoadBackupsTask. bindView marks a row as
     * backed up only on an exact match, so a backup of an older version, say "com.example:1.0",
     * doesn't mark a row now at "1.1".
     */
    private HashSet<String> backedUpKeys;

    /**
     * Latest reload task, kept so onDestroy can cancel it.
     */
    private LoadBackupsTask loadBackupsTask;
    private int headerMargin = 0;
    /**
     * Created first in onCreate, because every selection callback and backup step posts through
     * it.
     */
    private ActionHandler handler;

    // backup task
    BackupTask backupTask;
    /**
     * Batch counters shared by backupApp's callbacks and ActionHandler: successCount against
     * totalCount gives the failures in the summary, currentIndex and currentAppName the
     * "3/7(name)" text, doneSize against totalSize the percent.
     */
    int successCount = 0;
    int currentIndex = 0;
    int totalCount = 0;
    String currentAppName = "";
    /**
     * Bytes of the current selection while choosing, then of the whole batch during a backup.
     * Message 5, loadApps, the back key in select mode and deselect-all reset it to 0.
     */
    long totalSize = 0;
    long doneSize = 0;
    /**
     * Flipped by toggleSelectAll; onPrepareOptionsMenu uses it to title the select-all item.
     */
    boolean allSelected = false;
    /**
     * True from startBackup until message 5 or a confirmed cancel. The view button, back key and
     * sheet dismissal read it to choose between asking to cancel and closing.
     */
    boolean backingUp = false;
    /**
     * Built and added once, by the first message 3, so later batches don't stack duplicate
     * listeners.
     */
    BottomSheetLayout.OnSheetDismissedListener dismissListener;
    BaseDialog confirmDialog;
    AppSelectionStore appSelection;
    /**
     * When true, row taps toggle checkboxes and message 2 shows the action bar; when false, a tap
     * selects one app and message 2 opens the operation dialog for it.
     */
    boolean selectMode = false;
    /**
     * ORDER BY text for every app query: app type first, then the chosen key. This initial value
     * equals what applySort(0) builds.
     */
    String sortClause = "APP_TYPE ASC, APP_NAME  COLLATE LOCALIZED ASC ";

    /**
     * Confirming stops the running task and posts message 5 so the counts so far are shown, then
     * reloads. backingUp must be false before the cancel, whose interrupted task reports a result
     * at once, before loadApps, which picks the button text from it, and before the sheet is
     * dismissed, whose listener would otherwise ask to cancel again.
     */
    final void showCancelDialog() {
        confirmDialog = DialogFactory.createDialog(this, null, getString(R.string.cancel_backup_dialog_msg), R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing cancel only closes the dialog; the backup goes on and the sheet stays
                // open.
                confirmDialog.dismiss();
            }
        }, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backingUp = false;
                if (backupTask != null) {
                    backupTask.cancel();
                }
                handler.sendMessage(handler.obtainMessage(5));
                bottomSheet.dismissSheet();
                loadApps(false);
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only large and xlarge screens may rotate; every other screen size is held in portrait.
        boolean xLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean large = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (!(xLarge || large)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_apps_manager);
        handler = new ActionHandler(this);
        // The activity implements AppSelectionStore.SelectionListener, and each of its callbacks
        // below posts message 2, so the handler above must exist before selection changes can
        // arrive.
        appSelection = new AppSelectionStore(this);
        backedUpKeys = new HashSet<>();

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.apps_manager));

        Resources resources = getResources();
        // Pixel sizes from dimension resources, so the layout scales with screen density.
        searchBoxHeight = resources.getDimensionPixelSize(R.dimen.search_box_layout_height);
        headerMargin = resources.getDimensionPixelSize(R.dimen.margin_48);
        searchBoxMargin = resources.getDimensionPixelSize(R.dimen.margin_48);


        // Sets sortType to the order saved by SortDialog, by default 5, so the list opens sorted by
        // last-modified time, newest first, despite the field's 0 initializer.
        initState();

        {

            ScrollDetectableListView listView = appListView = (ScrollDetectableListView) findViewById(R.id.installed_app_lv);
            emptyView = (TextView) findViewById(R.id.select_file_empty);
            searchBoxLayout = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
            searchEdit = (EditText) findViewById(R.id.app_search_edit);
            searchDeleteButton = (ImageView) findViewById(R.id.app_search_delete);

            actionLayout = (LinearLayout) findViewById(R.id.action_layout);
            fileCountText = (TextView) findViewById(R.id.file_count);

            openLayout = (LinearLayout) findViewById(R.id.action_open_layout);
            uninstallLayout = (LinearLayout) findViewById(R.id.action_uninstall_layout);
            backupLayout = (LinearLayout) findViewById(R.id.action_backup_layout);

            uninstallLayout.setOnClickListener(this);
            backupLayout.setOnClickListener(this);
            openLayout.setOnClickListener(this);

            bottomSheet = (BottomSheetLayout) findViewById(R.id.backup_bottom_sheet);

            bottomSheet.setPeekSheetTranslation(resources.getDimensionPixelSize(R.dimen.backup_apps_bottomsheet_peek_height));
            // With this on, the sheet can't be swiped away or closed by back while a batch runs;
            // message 5 turns it off when the summary appears. onKeyDown handles the back key
            // itself.
            bottomSheet.setIgnoreTouchEventAndBackKeyEvent(true);

            bottomSheetView = LayoutInflater.from(this).inflate(R.layout.apps_backup_bottom_sheet, null);
            progressLayout = (LinearLayout) bottomSheetView.findViewById(R.id.backup_progress_layout);
            completeLayout = (LinearLayout) bottomSheetView.findViewById(R.id.backup_complete_layout);

            progressText = (TextView) bottomSheetView.findViewById(R.id.progress_text);

            progressBar = (SmoothProgressBar) bottomSheetView.findViewById(R.id.backup_progressbar);

            completeNumText = (TextView) bottomSheetView.findViewById(R.id.complete_num);
            backupPathText = (TextView) bottomSheetView.findViewById(R.id.backup_path_text);


            blankView = bottomSheetView.findViewById(R.id.blank_view);
            backupAd = (GeelyNF) bottomSheetView.findViewById(R.id.backup_ad);
            viewButton = (TextView) bottomSheetView.findViewById(R.id.backup_view_btn);
            closeButton = (ImageView) bottomSheetView.findViewById(R.id.close_btn);

            initProgressLayout = (LinearLayout) findViewById(R.id.init_apk_progress_layout);
            // The loading view stays up until LoadBackupsTask's onPostExecute swaps in the list
            // and search box.
            initProgressLayout.setVisibility(View.VISIBLE);

            // Builds sortClause before the first query, so the opening cursor already uses the
            // saved order.
            applySort(sortType);

            Cursor cursor = queryAppsCursor();

            if (adapter == null) {
                adapter = new AppsAdapter(this, cursor);
            }


            // The header is added before setAdapter, which older ListView versions require, and
            // stays in the list even when no ad fills it.
            topAdView = LayoutInflater.from(this).inflate(R.layout.apps_manager_lv_headerview_layout, null, false);
            topListAd = (BydLTS) topAdView.findViewById(R.id.top_list_ad);
            bannerContainer = (ViewGroup) topAdView.findViewById(R.id.banner_container);

            topListAd.findViewById(R.id.whirl_ad_action).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.theme_color_accent));
            topAdDivider = topAdView.findViewById(R.id.top_list_ad_divider);

            listView.addHeaderView(topAdView);

            listView.setAdapter(adapter);
            // Rows get their own click and long-click listeners in bindView, so the list needs
            // none and the header row gets none.
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);

            // init task
            loadApps(false);

            // Every edit re-queries with the current keyword and swaps the cursor; if nothing
            // matches, the list is hidden behind emptyView and the old cursor stays in the
            // adapter.
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // INVISIBLE rather than GONE keeps the box's layout from shifting while
                    // typing.
                    if (s.length() > 0) {
                        searchDeleteButton.setVisibility(View.VISIBLE);
                    } else {
                        searchDeleteButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String keyword = searchEdit.getText().toString();
                    // For the keyword Tom's the selection becomes (APP_IS_UNINSTALL = 0) AND
                    // (APP_NAME LIKE '%Tom''s%' ). An empty keyword leaves the selection null, so
                    // that query has no filter at all.
                    String selection = null;
                    if (!TextUtils.isEmpty(keyword)) {
                        // quotes are doubled so the keyword stays inside the SQL string literal
                        selection = "(APP_IS_UNINSTALL = 0) AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
                    }
                    if (adapter != null) {
                        Cursor cursor = queryApps(selection);
                        // The adapter never took this cursor, so it must be closed here or it
                        // would leak.
                        if (cursor == null || cursor.getCount() <= 0) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            emptyView.setVisibility(View.VISIBLE);
                            appListView.setVisibility(View.GONE);
                        } else {
                            adapter.changeCursor(cursor);
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            appListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            // Enter runs the same query as the text watcher, then hides the keyboard; returning
            // true consumes the Enter key-down so the EditText doesn't act on it.
            searchEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (searchEdit != null) {
                            String keyword = searchEdit.getText().toString();
                            String selection = null;
                            if (!TextUtils.isEmpty(keyword)) {
                                // quotes are doubled so the keyword stays inside the SQL string literal
                                selection = "(APP_IS_UNINSTALL = 0) AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
                            }
                            if (adapter != null) {
                                Cursor cursor = queryApps(selection);
                                if (cursor == null || cursor.getCount() <= 0) {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    emptyView.setVisibility(View.VISIBLE);
                                    appListView.setVisibility(View.GONE);
                                } else {
                                    adapter.changeCursor(cursor);
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    appListView.setVisibility(View.VISIBLE);
                                }
                            }

                            FormatUtils.hideKeyboard(BearMg.this);
                        }

                        return true;
                    }


                    return false;
                }
            });

            searchDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // refreshCursor loads the default query first; setText("") then fires the
                    // watcher, whose empty-keyword query with no selection replaces that cursor
                    // again.
                    refreshCursor();
                    searchDeleteButton.setVisibility(View.GONE);
                    searchEdit.setText("");
                }
            });

            // Any touch on the list hides the keyboard; returning false lets scrolling and row
            // clicks go on.
            appListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    FormatUtils.hideKeyboard(BearMg.this);
                    return false;
                }
            });

            // While a batch runs this button is labelled cancel and asks to stop; afterwards it
            // opens the same screen as the history menu item and closes the sheet.
            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (backingUp) {
                        showCancelDialog();
                    } else {
                        startActivity(new Intent(BearMg.this, BearBH.class));
                        bottomSheet.dismissSheet();
                    }

                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the dismiss listener was added, it also reloads once backingUp is false,
                    // so this reload can run alongside it.
                    bottomSheet.dismissSheet();
                    loadApps(false);
                }
            });

            if (bannerContainer.getVisibility() == View.GONE) {
                bannerContainer.setVisibility(View.VISIBLE);
            }
            // Placement 12 with a 15 second timeout; the listener is set before load so no early
            // callback is missed.
            adLoader = new AdLoader(getApplicationContext(), 12);
            adLoader.timeoutMillis = 15L * DateUtils.SECOND_IN_MILLIS;
            adLoader.listener = adLoaderListener;
            adLoader.load();
            // Registered last, once the views the handlers touch exist; onDestroy unregisters.
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Static with a weak reference, so queued messages don't keep a finished activity alive; any
     * message that arrives after it is collected is dropped.
     */
    static final class ActionHandler extends Handler {
        private final WeakReference<BearMg> activityRef;


        ActionHandler(BearMg activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BearMg mg = activityRef.get();
            if (mg == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // show dialog
                    final List<AppBean> selectedApps = mg.appSelection.getSelectedApps();
                    // With a selection: outside select mode the first app gets an operation
                    // dialog, and in select mode the bottom action bar shows the count and total
                    // size. An empty selection hides the bar and leaves select mode.
                    if (selectedApps.size() > 0) {
                        final AppBean bean = selectedApps.get(0);
                        if (bean != null) {
                            if (!mg.selectMode) {
                                final String path = bean.apkPath;
                                final String name = bean.appName;
                                final String pkgName = bean.packageName;
                                final int appType = bean.appType;
                                final OperationDialog dialog = new OperationDialog(mg);
                                dialog.addAction(R.drawable.ic_action_open, R.string.open, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PackageHelper.launchApp(mg, pkgName);
                                        dialog.dismiss();
                                        EventTracker.logEvent(mg, "appsmanager", "open");
                                    }
                                });
                                // Only appType 1 can be uninstalled. The entry is built by hand
                                // rather than with addAction so it can be dimmed to 0.2 for other
                                // types, whose click then does nothing.
                                boolean uninstall = appType == 1;
                                // uninstall
                                View v = dialog.inflater.inflate(R.layout.operation_dialog_item, null);
                                ImageView iconView = (ImageView) v.findViewById(R.id.action_icon);
                                TextView textView = (TextView) v.findViewById(R.id.action_text);
                                textView.setText(dialog.activity.getString(R.string.uninstall));
                                iconView.setImageResource(R.drawable.ic_action_delete_black);
                                if (!uninstall) {
                                    v.findViewById(R.id.action_layout).setAlpha(0.2f);
                                }
                                v.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        if (appType == 1) {
                                            PackageHelper.uninstallApp(mg, pkgName);
                                            dialog.dismiss();
                                            EventTracker.logEvent(mg, "appsmanager", "uninstall");
                                        }
                                    }
                                });
                                dialog.actionLayout.addView(v);
                                dialog.addAction(R.drawable.ic_action_backup, R.string.backup, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // startBackup must run before dismiss: dismissing clears
                                        // the selection, and startBackup reads the selected apps.
                                        mg.startBackup();
                                        dialog.dismiss();
                                    }
                                });
                                // Dismissal by any route clears the selection, which posts message
                                // 2 again with nothing selected and hides the action bar.
                                dialog.show(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface arg0) {
                                        mg.clearSelection();
                                    }
                                });
                            } else {
                                if (mg.actionLayout != null && mg.actionLayout.getVisibility() == View.GONE) {
                                    mg.actionLayout.setVisibility(View.VISIBLE);
                                }
                                mg.backupLayout.setVisibility(View.VISIBLE);

                                // Example: three apps selected give title2 with "3" plus the
                                // formatted total. Open and uninstall are hidden because onClick
                                // acts on them only with exactly one app.
                                if (selectedApps.size() > 1) {
                                    String string = mg.getString(R.string.bottom_sheet_list_title2, String.valueOf(selectedApps.size()));
                                    String tipsStr = "" + string + ", " + FormatUtils.formatSize(mg.totalSize);
                                    mg.fileCountText.setText(tipsStr);
                                    mg.uninstallLayout.setVisibility(View.GONE);
                                    mg.openLayout.setVisibility(View.GONE);
                                } else {
                                    String tipsStr = "" + mg.getString(R.string.bottom_sheet_list_title1);
                                    tipsStr = tipsStr + ", " + FormatUtils.formatSize(mg.totalSize);
                                    mg.fileCountText.setText(tipsStr);
                                    // A single app can be uninstalled only when its appType is 1,
                                    // the same rule as the dialog.
                                    mg.uninstallLayout.setVisibility((bean.appType == 1 ? View.VISIBLE : View.GONE));
                                    mg.openLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        mg.actionLayout.setVisibility(View.GONE);
                        mg.allSelected = false;
                        mg.selectMode = false;
                    }
                    break;
                case 3:
                    // startBackup already set this; setting it again keeps the button text below
                    // on cancel.
                    mg.backingUp = true;
                    mg.actionLayout.setVisibility(View.GONE);
                    mg.bottomSheet.showWithSheetView(mg.bottomSheetView);
                    BottomSheetLayout sheet = mg.bottomSheet;
                    // The callback asks to cancel while a backup runs and otherwise reloads the
                    // list. It is added once, on the first backup.
                    if (mg.dismissListener == null) {
                        mg.dismissListener = new BottomSheetLayout.OnSheetDismissedListener() {

                            @Override
                            public void onDismissed(BottomSheetLayout layout) {
                                if (mg.backingUp) {
                                    mg.showCancelDialog();
                                } else {
                                    mg.loadApps(false);
                                }
                            }
                        };
                        sheet.addOnSheetDismissedListener(mg.dismissListener);
                    }
                    // Resets the sheet to its progress state, so a sheet left on an earlier
                    // summary starts again at 0.
                    mg.progressText.setText(mg.getResources().getString(R.string.backup_ready));
                    mg.progressLayout.setVisibility(View.VISIBLE);
                    mg.progressBar.setProgress(0);
                    mg.completeLayout.setVisibility(View.GONE);
                    mg.backupAd.setVisibility(View.GONE);
                    mg.viewButton.setText(mg.backingUp ? R.string.cancel : R.string.backup_view);
                    break;
                case 4:
                    // Example: currentIndex 3 and totalCount 7 give the ready text, " 3/7(" and
                    // the app name.
                    mg.progressText.setText(mg.getResources().getString(R.string.backuping_app) + " " + mg.currentIndex + "/" + mg.totalCount + "(" + mg.currentAppName + ")");
                    // Example: 30 MB done of 120 MB is 30*100/120 = 25. Multiplying before
                    // dividing keeps integer precision, and the zero check covers a totalSize
                    // already reset by message 5 or loadApps.
                    mg.progressBar.setProgress(mg.totalSize == 0 ? 0 : (int) ((mg.doneSize * 100) / mg.totalSize));
                    break;
                case 5:
                    // Unlocks the sheet so the summary can be swiped away or closed with back.
                    mg.bottomSheet.setIgnoreTouchEventAndBackKeyEvent(false);
                    mg.backingUp = false;
                    mg.progressLayout.setVisibility(View.GONE);
                    mg.completeLayout.setVisibility(View.VISIBLE);

                    String completeString = mg.getResources().getString(R.string.backup_completed) + "(" +
                            mg.getResources().getString(R.string.success) + ":" + mg.successCount;
                    // Example: totalCount 5 and successCount 3 show success:3/fail:2 in
                    // parentheses; with no failures the fail part is left out.
                    int failedCount = mg.totalCount - mg.successCount;
                    if (failedCount > 0) {
                        completeString += "/" + mg.getResources().getString(R.string.fail) + ":" + failedCount;
                    }
                    completeString += ")";

                    mg.completeNumText.setText(completeString);

                    mg.backupPathText.setText(mg.getResources().getString(R.string.backup_locate, PackageHelper.getBackupDisplayPath()));
                    mg.viewButton.setText(mg.backingUp ? R.string.cancel : R.string.backup_view);
                    // Cleared so a later progress message or selection total starts from zero.
                    mg.totalSize = 0;
                    mg.currentAppName = "";
                    break;
                default:
                    break;
            }
        }
    }

    private void initState() {
        // Reads key SORT_FOR_APPS from the preferences file "sort" and zeroes the batch counters;
        // onCreate is its only caller.
        sortType = getSharedPreferences("sort", 0).getInt("SORT_FOR_APPS", 5);
        allSelected = false;
        backingUp = false;
        totalCount = 0;
        totalSize = 0;
        doneSize = 0;
        successCount = 0;
        currentIndex = 0;
        currentAppName = "";
    }


    @Override
    public void onClick(View v) {
        // An empty selection ignores the click. Each path clears the selection, which posts
        // message 2 and hides the bar.
        final List<AppBean> selectedApps = appSelection.getSelectedApps();
        if (selectedApps.isEmpty()) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_open_layout:
                // Open and uninstall act only when exactly one app is selected; otherwise the
                // click just clears the selection.
                if (appSelection.appsByPackage.size() == 1) {
                    PackageHelper.launchApp(this, appSelection.getSelectedApps().get(0).packageName);
                    EventTracker.logEvent(this, "appsmanager", "open");
                }
                clearSelection();
                break;
            case R.id.action_uninstall_layout:
                if (appSelection.appsByPackage.size() == 1) {
                    PackageHelper.uninstallApp(this, appSelection.getSelectedApps().get(0).packageName);
                    EventTracker.logEvent(this, "appsmanager", "uninstall");
                }
                clearSelection();
                break;
            case R.id.action_backup_layout:
                // startBackup reads the selection before the clear below empties it.
                startBackup();
                clearSelection();
                break;
            default:
                break;
        }
        clearSelection();
    }

    final void startBackup() {
        // An empty selection starts nothing. Otherwise a placement 31 ad loads alongside the
        // backup, for the sheet.
        if (appSelection.appsByPackage.size() > 0) {

            loadJob = new AdLoadTask(BearMg.this, 31, new AdLoadTask.AdLoadListener() {
                @Override
                public void onAdLoaded(Ad adContent) {
                    if (adContent != null) {
                        // Source 1 is shown without a container and source 2 is placed into
                        // backupAd in the sheet. Any other source returns early, so recordShow
                        // counts only these two.
                        if (adContent.source == 1) {
                            new AdLoader(getApplicationContext(), 31).showAd(null, null, null);
                        } else {
                            if (adContent.source != 2) {
                                return;
                            }
                            GeelyNF adView = backupAd;
                            List<View> clickViews = new ArrayList<>();
                            clickViews.add(adView.actionButton);
                            new AdLoader(adView.getContext(), 31).showAd(adView.container, clickViews, null);
                            blankView.setVisibility(View.GONE);
                            backupAd.setVisibility(View.VISIBLE);
                            // Expands the sheet so the newly shown ad can be seen.
                            if (bottomSheet.isSheetShowing()) {
                                bottomSheet.expandSheet();
                            }
                        }
                        ShowRecord.recordShow(getApplicationContext(), 31);
                    }
                }

                @Override
                public void onLoadFailed() {
                    // Without an ad, the blank view keeps the sheet at its usual size.
                    blankView.setVisibility(View.VISIBLE);
                    backupAd.setVisibility(View.GONE);
                }
            }, false);
            loadJob.execute(new Void[0]);

            List<AppBean> apps = appSelection.getSelectedApps();
            // Example: four selected apps log the event "backup(4)".
            String backupLog = "(" + apps.size() + ")";
            // Message 3 is only queued here and is handled after this method returns, so it sees
            // the totals set below. backingUp is set at once, since the first task may finish
            // before message 3 is handled.
            handler.sendMessage(handler.obtainMessage(3));
            this.backingUp = true;
            this.totalCount = apps.size();
            this.successCount = 0;
            this.doneSize = 0;
            this.totalSize = 0;
            // Example: apps of 10, 20 and 30 MB make totalSize 60 MB, the basis for the progress
            // percent.
            for (int i = 0; i < totalCount; i++) {
                AppBean bean = apps.get(i);
                totalSize += bean.size;
            }
            // Starts the chain; each task's result starts the next index.
            backupApp(apps, 0);


            EventTracker.logEvent(this, "appsmanager", "backup" + backupLog);
        }
    }

    /**
     * Clears the store and posts message 2, so the action bar and checkboxes follow the now empty
     * selection.
     */
    public final void clearSelection() {
        appSelection.clearSelection();
        postUpdate();
    }

    /**
     * Backs up apps one at a time. Each task's result starts index + 1 whatever its result, unless
     * the batch was cancelled, and the call with index == apps.size() posts message 5 to show the
     * summary. An index past the end does nothing.
     */
    private void backupApp(final List<AppBean> apps, final int index) {
        if (apps == null || apps.size() == 0) {
            return;
        }
        // The per-task delay given to BackupTask is DEFAULT_DELAY_MS divided by the batch size
        // with integer division, for example a quarter of it for four apps.
        long delay = BackupTask.DEFAULT_DELAY_MS / apps.size();
        AppBean currentApp = null;
        if (index < apps.size()) {
            currentApp = apps.get(index);
        }
        // When index equals apps.size() there is no app, and only the summary check below runs.
        if (currentApp != null) {
            final AppBean current = currentApp;
            backupTask = new BackupTask(BearMg.this, currentApp.apkPath, currentApp.appName, currentApp.versionName, new BackupTask.BackupListener() {
                @Override
                public void onBackupStarted() {
                    // 1-based, so the first app reads 1 of the total in message 4's text.
                    currentIndex = index + 1;
                    currentAppName = apps.get(index).appName;
                }

                @Override
                public void onBackupResult(int resultCode, File backupFile) {
                    // A cancel has already shown the summary; the rest of the batch is dropped.
                    if (!backingUp) {
                        return;
                    }
                    if (resultCode == BackupTask.RESULT_SUCCESS) {
                        // Records on the bean where the backup file was written; failed results
                        // only advance the chain.
                        current.apkPath = backupFile.getAbsolutePath();
                        successCount++;
                    }
                    // Cleared before the next call sets a new task, so a cancel never reaches a
                    // task that has already finished.
                    backupTask = null;
                    backupApp(apps, index + 1);
                }

                @Override
                public void onProgress(long size) {
                    // Each report adds its bytes to doneSize and posts message 4 to redraw the
                    // text and percent.
                    doneSize += size;
                    handler.sendMessage(handler.obtainMessage(4));
                }
            }, delay);
            backupTask.execute(new Void[0]);
        }
        // Only the call one past the last app posts the summary; a larger index neither backs up
        // nor posts.
        if (index == apps.size()) {
            handler.sendMessage(handler.obtainMessage(5));
        }
    }

    private Cursor queryAppsCursor() {
        // The default selection leaves out rows marked as uninstalled.
        String selection = "APP_IS_UNINSTALL = 0";
        return queryApps(selection);
    }

    /**
     * Uses the current sortClause. A failing query is printed and returns null, which the search
     * code shows as empty and changeCursor turns into an empty list.
     */
    private Cursor queryApps(String selection) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(AppsProvider.contentUri, null, selection, null, sortClause);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Cases 0 to 5 give name, size and last-modified time, each ascending then descending; for
     * example 3 builds "APP_TYPE ASC, APP_SIZE_VALUE DESC ".
     */
    final String applySort(int sortType) {
        sortClause = "APP_TYPE ASC, ";
        switch (sortType) {
            case 0:
                sortClause += "APP_NAME  COLLATE LOCALIZED ASC ";
                break;
            case 1:
                sortClause += "APP_NAME  COLLATE LOCALIZED DESC ";
                break;
            case 2:
                sortClause += "APP_SIZE_VALUE ASC ";
                break;
            case 3:
                sortClause += "APP_SIZE_VALUE DESC ";
                break;
            case 4:
                sortClause += "APP_LAST_MODI_VALUE ASC ";
                break;
            case 5:
                sortClause += "APP_LAST_MODI_VALUE DESC ";
                break;
            default:
                break;
        }
        return sortClause;
    }

    /**
     * Re-runs the default query under the current sort; changeCursor closes the old cursor.
     */
    public final void refreshCursor() {
        Cursor cursor = queryAppsCursor();

        if (adapter != null) {
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Resets the sheet to its progress state, hides the list and search box behind the loading
     * view, and clears the selection. With refresh, the app list is rescanned first and backup
     * keys reload once the scan reports done (AppListUpdatedEvent). Otherwise only the backup keys are reloaded before
     * the list is queried again.
     */
    public final void loadApps(boolean refresh) {
        progressLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
        searchBoxLayout.setVisibility(View.GONE);
        // Shows cancel while a batch runs, so a reload during a backup keeps the cancel path.
        viewButton.setText(backingUp ? R.string.cancel : R.string.backup_view);
        backupAd.setVisibility(View.GONE);
        blankView.setVisibility(View.VISIBLE);
        appSelection.clearSelection();
        // The selection total goes with the selection it counted.
        totalSize = 0;

        appListView.setVisibility(View.GONE);
        initProgressLayout.setVisibility(View.VISIBLE);

        if (refresh) {
            // Empties the list at once and closes the old cursor until the event arrives.
            adapter.changeCursor(null);

            // The rebuilt list is shown on the AppListUpdatedEvent the manager posts when done.
            AppListManager manager = AppListManager.getInstance(BearMg.this);
            // A new cached pool serves each refresh; AppsModelTask runs on it, away from the main
            // thread.
            Executor executor = Executors.newCachedThreadPool();
            executor.execute(new AppsModelTask(manager));
        } else {
            // The field holds only the newest task, which onDestroy cancels.
            loadBackupsTask = new LoadBackupsTask();
            loadBackupsTask.execute(new Void[0]);
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Built once per row view in newView and kept in its tag; updateCheckbox checks the tag's type
     * before casting.
     */
    static final class ViewHolder {
        TextView name;
        TextView version;
        TextView size;
        ImageView icon;
        ImageView checkbox;
        ImageView more;
        ImageView backedLogo;
        LinearLayout optionLayout;
        View divider;
    }

    /**
     * All four store callbacks post message 2, so the bar and dialog update on the handler's next
     * turn and not inside the store call.
     */
    @Override
    public final void onSelectionAdded() {
        postUpdate();
    }

    @Override
    public final void onSelectionRemoved() {
        postUpdate();
    }

    @Override
    public final void onAppsAdded() {
        postUpdate();
    }

    @Override
    public final void onSelectionCleared() {
        postUpdate();
    }

    private void postUpdate() {
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * Back is consumed while the bottom sheet is showing, asking to cancel a running backup. Next it
     * ends select mode, and only then reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // bottom sheet back key
            if (bottomSheet.isSheetShowing()) {
                if (backingUp) {
                    showCancelDialog();
                } else {
                    bottomSheet.dismissSheet();
                    // refresh list
                    loadApps(false);
                }
                return true;
            }

            if (selectMode) {
                clearSelection();
                // The selection total goes with the cleared selection, so the next selection
                // starts from zero.
                totalSize = 0;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen-view event on every resume, including the first after onCreate.
        EventTracker.logEvent(this, "appsmanager", "null");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_manager_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item=menu.findItem(R.id.menu_backup_select_all);
            if (item != null) {
                // Shows unselect-all once every row has been selected through the menu.
                item.setTitle(allSelected ? R.string.unselect_all : R.string.select_all);
            }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the bottom sheet is showing, every menu action is ignored.
        if (bottomSheet.isSheetShowing()) {
            return false;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_backup_hitsory) {
            startActivity(new Intent(this, BearBH.class));
        } else if (id == R.id.menu_backup_refresh) {
            if (bottomSheet.isSheetShowing()) {
                this.bottomSheet.dismissSheet();
            }
            // A full rescan; the list returns when AppListUpdatedEvent triggers loadApps(false).
            loadApps(true);
        } else if (id == R.id.menu_backup_select_all) {
            toggleSelectAll();
        } else if (id == R.id.menu_backup_sort) {
            SortDialog dialog = new SortDialog(this, new SortDialog.OnSortListener() {
                @Override
                public void onSortSelected(int sortType) {
                    // The choice is kept in the field and applied at once; the next loadApps
                    // re-runs applySort with it.
                    BearMg.this.sortType = sortType;
                    applySort(sortType);
                    refreshCursor();

                }
            });
            dialog.dialog.setContentView(dialog.popupView);
            dialog.dialog.show();
            Window window = dialog.dialog.getWindow();
            // The window takes four fifths of dialog.width, e.g. 1080 gives 864, with its height
            // fitted to the content.
            window.setLayout(dialog.width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // Every branch falls through to here, so the result is always the superclass's.
        return super.onOptionsItemSelected(item);
    }

    private void toggleSelectAll() {
        // Select mode turns on before the toggle; only the deselect branch turns it off again.
        selectMode = true;
        allSelected = !allSelected;
        // Selects every row of the adapter's current cursor, a search-filtered one included, and
        // sums their sizes; rows of 10, 20 and 30 MB give totalSize 60 MB.
        if (allSelected) {
            List<AppBean> beans = new ArrayList<>();
            Cursor cursor = adapter.getCursor();
            // A null or empty cursor adds an empty list and leaves totalSize at 0.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppBean bean = new AppBean();
                    bean.appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
                    bean.versionName = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));
                    bean.size = cursor.getLong(cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
                    bean.apkPath = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
                    bean.packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    bean.appType = cursor.getInt(cursor.getColumnIndexOrThrow("APP_TYPE"));
                    beans.add(bean);
                } while (cursor.moveToNext());
            }

            appSelection.addApps(beans);
            totalSize = 0;
            for (int i = 0; i < beans.size(); i++) {
                totalSize += beans.get(i).size;
            }
        } else {
            selectMode = false;
            appSelection.clearSelection();
            totalSize = 0;
        }
        adapter.notifyDataSetChanged();
    }

    final class AppsAdapter extends CursorAdapter {

        public AppsAdapter(Context context, Cursor c) {
            // true turns on auto-requery, so changes to the cursor's content re-run its query.
            super(context, c, true);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated against the parent without attaching it, so the list's row layout
            // parameters apply.
            View v = LayoutInflater.from(context).inflate(R.layout.apps_manager_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.size = (TextView) v.findViewById(R.id.size);
            holder.version = (TextView) v.findViewById(R.id.version);
            holder.checkbox = (ImageView) v.findViewById(R.id.checkbox);
            holder.more = (ImageView) v.findViewById(R.id.more);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.backedLogo = (ImageView) v.findViewById(R.id.backed_logo);
            holder.optionLayout = (LinearLayout) v.findViewById(R.id.app_option_layout);
            holder.divider = v.findViewById(R.id.divider);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(final View view, Context context, final Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final String size = cursor.getString(cursor.getColumnIndexOrThrow("APP_SIZE"));
            final String path = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
            final String pkg = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
            final String version = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));
            final String apkName = PackageHelper.sanitizeFileName(name) + "_" + PackageHelper.sanitizeFileName(version) + ".apk";
            final long sizeValue = cursor.getLong(cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
            final int type = cursor.getInt(cursor.getColumnIndexOrThrow("APP_TYPE"));
            holder.name.setText(name);
            holder.size.setText(size);
            holder.version.setText("V" + version);
            // The tag holds the package the icon was loaded for, so rebinding the same recycled
            // row doesn't start a new Picasso load.
            if (holder.icon.getTag() == null || !holder.icon.getTag().equals("pkg://" + pkg)) {
                Picasso.with(BearMg.this).load("pkg://" + pkg).fit().noPlaceholder().into(holder.icon, null);
                holder.icon.setTag("pkg://" + pkg);
            }

            // Example: a row at package com.example and version 1.2 shows the logo only if
            // "com.example:1.2" was loaded.
            if (backedUpKeys.contains(pkg + ":" + version)) {
                holder.backedLogo.setVisibility(View.VISIBLE);
            } else {
                holder.backedLogo.setVisibility(View.GONE);
            }

            updateCheckbox(view, pkg);
            int position = cursor.getPosition();

            // The first data row has no divider above it.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row selects or toggles it through selectApp, then posts an
                    // AppEvent on the bus.
                    selectApp(name, version, sizeValue, path, pkg, type);
                    EventBus.getDefault().post(new AppEvent("fb_mobile_achievement_unlocked"));
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppBean bean = createAppBean(name, version, sizeValue, path, pkg, type);
                    // Long-pressing an already selected app is consumed with no change.
                    if (appSelection == null || appSelection.isSelected(bean.packageName)) {
                        return true;
                    }
                    // The first long press outside select mode starts select mode with a fresh
                    // selection and zero total, so the toggle below adds only this app.
                    if (!selectMode) {
                        totalSize = 0;
                        clearSelection();
                        selectMode = true;
                    }
                    // toggleSelection's result keeps totalSize in step: true adds the app's size
                    // and false takes it away.
                    if (appSelection.toggleSelection(bean)) {
                        totalSize += sizeValue;
                    } else {
                        totalSize -= sizeValue;
                    }
                    updateCheckbox(v, pkg);
                    return true;
                }
            });

            // In select mode the option area toggles like a row tap. Outside it, it shows the
            // ripple background and a tap selects just this app, which posts message 2 and opens
            // the operation dialog.
            if (selectMode) {
                holder.optionLayout.setBackgroundResource(0);
                holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectApp(name, version, sizeValue, path, pkg, type);
                    }
                });
            } else {
                TypedValue value = new TypedValue();
                // Resolves the theme's selectable background to a resource id for the ripple.
                context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
                holder.optionLayout.setBackgroundResource(value.resourceId);
                holder.optionLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppBean app = createAppBean(name, version, sizeValue, path, pkg, type);
                        selectMode = false;
                        appSelection.toggleSelection(app);
                    }
                });
            }
        }
    }

    final void updateCheckbox(View view, String pkg) {
        // Only views carrying a ViewHolder are touched, so a view without one, such as the header,
        // is skipped.
        if (view.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Select mode swaps the more icon for a checkbox that shows whether the store holds
            // this package.
            if (selectMode) {
                holder.more.setVisibility(View.GONE);
                holder.checkbox.setVisibility(View.VISIBLE);

                if (holder.optionLayout != null && appSelection != null && appSelection.isSelected(pkg)) {
                    holder.checkbox.setImageResource(R.drawable.checkbox_selected);
                } else {
                    holder.checkbox.setImageResource(R.drawable.checkbox_normal);
                }
            } else {
                holder.more.setVisibility(View.VISIBLE);
                holder.checkbox.setVisibility(View.GONE);
            }
        }
    }


    public final void selectApp(String name, String version, long sizeValue, String path,
                                                String pkg, int type) {
        if (appSelection != null) {
            AppBean app;
            // Select mode toggles and keeps totalSize in step: selecting a 5 MB app and then
            // deselecting it returns the total to its old value.
            if (selectMode) {
                app = createAppBean(name, version, sizeValue, path, pkg, type);
                if (appSelection.toggleSelection(app)) { // select
                    totalSize += sizeValue;
                } else {
                    totalSize -= sizeValue;
                }
                adapter.notifyDataSetChanged();
            } else {
                // Outside select mode one app is toggled; message 2 then opens its dialog, which
                // clears the selection when dismissed.
                app = createAppBean(name, version, sizeValue, path, pkg, type);
                selectMode = false;
                appSelection.toggleSelection(app);
            }

        }
    }

    /**
     * Copies one row's values into a new bean for the selection store.
     */
    static AppBean createAppBean(String name, String version, long sizeValue, String path, String pkg, int type) {
        AppBean app = new AppBean();
        app.appName = name;
        app.versionName = version;
        app.size = sizeValue;
        app.apkPath = path;
        app.packageName = pkg;
        app.appType = type;
        return app;
    }

    /**
     * Clears the selection map and cancels the reload and ad tasks. The ad listener is removed
     * before destroy so a late callback doesn't touch views, and the bus is unregistered last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appSelection != null) {
            appSelection.appsByPackage.clear();
        }
        if (loadBackupsTask != null) {
            loadBackupsTask.cancel();
        }

        if (loadJob != null) {
            loadJob.cancelLoad();
            loadJob = null;
        }
        if (adLoader != null) {
            adLoader.listener = null;
        }

        if (adLoader != null) {
            adLoader.destroy();
        }
        EventBus.getDefault().unregister(this);
    }


    // Loads the "package:version" keys of backed up apps
    final class LoadBackupsTask extends AsyncLoader {

        @Override
        protected Object doInBackground() {
            // Rows come newest first by _id; a null cursor gives an empty list.
            Cursor cursor = getContentResolver().query(BackupAppsProvider.contentUri, null, "", null, "_id DESC");
            List<String> list = new ArrayList<>();

            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop doesn't
                // run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String pkg = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    String version = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));

                    list.add(pkg + ":" + version);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            return list;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread: it replaces the keys, rebuilds sortClause, swaps in a fresh
            // cursor, and the first run after the loading view hides it and shows the list and
            // search box.
            List<String> list = (List<String>) o;
            backedUpKeys.clear();
            backedUpKeys.addAll(list);

            applySort(sortType);
            Cursor cursor = queryAppsCursor();

            if (adapter == null) {
                adapter = new AppsAdapter(BearMg.this, cursor);
            } else {
                adapter.changeCursor(cursor);
            }
            if (initProgressLayout.getVisibility() == View.VISIBLE) {
                initProgressLayout.setVisibility(View.GONE);
                appListView.setVisibility(View.VISIBLE);
                searchBoxLayout.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * EventBus delivers this on the main thread, where loadApps may touch views.
     */
    public void onEventMainThread(AppListUpdatedEvent event) {
        this.loadApps(false);
    }

    /**
     * EventBus delivers this on the posting thread; the new Handler binds to that thread's Looper
     * and reloads after 300 ms.
     */
    public void onEvent(AppsChangedEvent event) {
        if (event != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadApps(false);
                }
            }, 300);
        }
    }

    /**
     * Same 300 ms delayed reload as for AppsChangedEvent, so the backed-up marks follow changes to
     * the backups.
     */
    public void onEvent(BackupsChangedEvent event) {
        if (event != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadApps(false);
                }
            }, 300);
        }
    }

}

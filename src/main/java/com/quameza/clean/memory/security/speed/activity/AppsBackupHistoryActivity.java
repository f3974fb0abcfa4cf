package com.quameza.clean.memory.security.speed.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.event.BackupHistoryClearedEvent;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;
import com.quameza.clean.memory.security.speed.util.DialogHelper;
import com.quameza.clean.memory.security.speed.view.ConfirmDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.io.File;

import de.greenrobot.event.EventBus;

public class AppsBackupHistoryActivity extends BaseActivity {
    ConfirmDialog deleteConfirmDialog;
    private MenuItem deleteAllItem;
    private BottomSheetLayout bottomSheetLayout;
    private int margin48Px;
    private Toolbar toolbar;
    private ListView listView;
    private BackupHistoryAdapter adapter;
    LinearLayout emptyLayout;

    /**
     * Runs on a new thread so deleting every record and file does not block the main thread.
     */
    static void deleteAllBackups(AppsBackupHistoryActivity activity) {
        new Thread(new DeleteAllBackupsTask(activity)).start();
    }

    /**
     * Removes the backup record of the given package and its backup file, if any.
     */
    static void deleteBackup(AppsBackupHistoryActivity activity, String pkgName, String realPath) {
        // Removes every row with this package name. String.valueOf turns a null name into the text
        // "null".
        activity.getContentResolver().delete(BackupAppsProvider.CONTENT_URI, "PACKAGE_NAME=?",
                new String[]{String.valueOf(pkgName)});
        // A null or empty path skips the file step. The result of delete is not checked, so a file
        // that cannot be removed stays while its row is gone.
        if (!TextUtils.isEmpty(realPath)) {
            File file = new File(realPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    static void confirmDeleteBackup(AppsBackupHistoryActivity activity, String pkgName, String realPath, String appName) {
        // delType 2 means a single backup; 1 means all backups.
        activity.showDeleteConfirm(2, pkgName, realPath, appName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_backup_history);

        margin48Px = getResources().getDimensionPixelSize(R.dimen.margin_48);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.backup_history));
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        bottomSheetLayout.setPeekSheetTranslation(getResources().getDimensionPixelSize(R.dimen.bottomsheet_default_peek_height));

        listView = (ListView) findViewById(R.id.file_manager_lv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // An empty selection with no arguments matches all rows, newest first by _id.
        Cursor cur = getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, "", null, "_id DESC");
        // The adapter is built once and owns the cursor passed to it.
        if (adapter == null) {
            adapter = new BackupHistoryAdapter(this, this, cur);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_backup_history_menu, menu);
        deleteAllItem = menu.findItem(R.id.delete_all);
        deleteAllItem.setVisible(true);
        deleteAllItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.delete_all) {
            // Null package, path and name, since delete-all needs none of them.
            showDeleteConfirm(1, null, null, null);
        }
        // Both handled items still fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted every time the screen is destroyed, whether or not anything was deleted.
        EventBus.getDefault().post(new BackupHistoryClearedEvent());
    }

    private void showDeleteConfirm(int delType, String pkgName, String realPath, String appName) {
        // Used for any delType other than 2, including 1.
        String msg = getString(R.string.delete_confirm_dialog_msg3);

        if (delType == 1) {
            msg = getString(R.string.delete_confirm_dialog_msg3);
        } else if (delType == 2) {
            // Only the single-backup message names the app.
            msg = getString(R.string.delete_confirm_dialog_msg2, appName);
        }
        DialogInterface.OnClickListener btnListener1 = new CancelDeleteListener(this);
        DialogInterface.OnClickListener btnListener2 = new ConfirmDeleteListener(this, delType, pkgName, realPath);

        deleteConfirmDialog = DialogHelper.showConfirmDialog(this, getString(R.string.delete_confirm_dialog_title),
                msg,
                R.string.cancel,
                btnListener1,
                R.string.ok,
                btnListener2);
    }
}

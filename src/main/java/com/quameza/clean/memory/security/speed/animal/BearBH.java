/*
 * Lists the saved APK backups from BackupAppsProvider through a CursorAdapter and lets the user
 * install one, delete one or delete all of them. A row tap opens an OperationDialog whose actions
 * go through static helpers. Every delete first passes through showDeleteConfirm, which keeps its
 * dialog in deleteConfirmDialog so the cancel and confirm listeners can dismiss it. A single
 * delete runs on the main thread and delete-all runs on a worker thread. The self-requerying
 * cursor keeps the list current, and leaving the screen posts BackupsChangedEvent.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.device.DialogFactory;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;
import com.quameza.clean.memory.security.speed.model2.BackupsChangedEvent;
import com.quameza.clean.memory.security.speed.traffic.dialog.BaseDialog;
import com.quameza.clean.memory.security.speed.traffic.dialog.OperationDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Backup history: the APKs saved by the app manager, newest first, each with Install and Delete.
 */
public class BearBH extends BaseActivity {
    /**
     * Holds the dialog most recently built by showDeleteConfirm. Both delete listeners dismiss
     * whatever this field holds, so it must be set before either of them can fire.
     */
    BaseDialog deleteConfirmDialog;
    private MenuItem deleteAllItem;
    private BottomSheetLayout bottomSheetLayout;
    private int margin48Px;
    private Toolbar toolbar;
    private ListView listView;
    private BackupAdapter adapter;
    LinearLayout emptyLayout;

    /**
     * Runs on a new thread so deleting every record and file does not block the main thread.
     */
    static void deleteAllBackups(BearBH activity) {
        // The task keeps this activity and reaches the ContentResolver through it, so the deletes
        // go on even if the screen closes first.
        new Thread(new DeleteAllBackupsTask(activity)).start();
    }

    /**
     * Removes the backup record of the given package's file and that backup file, if any.
     */
    static void deleteBackup(BearBH activity, String pkgName, String realPath) {
        // Removes the rows of this package that name this file, so backups of other versions keep
        // their records. String.valueOf turns a null value into the text "null".
        activity.getContentResolver().delete(BackupAppsProvider.contentUri, "PACKAGE_NAME=? AND APP_APK_PATH=?",
                new String[]{String.valueOf(pkgName), String.valueOf(realPath)});
        // A null or empty path skips the file step. The result of delete is not checked, so a file
        // that cannot be removed stays while its row is gone.
        if (!TextUtils.isEmpty(realPath)) {
            File file = new File(realPath);
            // When the file is already gone, only the record is removed.
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Reached from DeleteClickListener in the row dialog. It only opens the confirm dialog; the
     * record and file are removed once the user presses OK there.
     */
    static void confirmDeleteBackup(BearBH activity, String pkgName, String realPath, String appName) {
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
        // Sets how far the bottom sheet shows when it is in its peeked state.
        bottomSheetLayout.setPeekSheetTranslation(getResources().getDimensionPixelSize(R.dimen.bottomsheet_default_peek_height));

        listView = (ListView) findViewById(R.id.file_manager_lv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // The ListView shows emptyLayout in place of itself whenever the adapter has no rows,
        // including right after a delete-all empties the table.
        listView.setEmptyView(emptyLayout);
        // An empty selection with no arguments matches all rows, newest first by _id.
        Cursor cur = getContentResolver().query(BackupAppsProvider.contentUri, null, "", null, "_id DESC");
        // The adapter is built once and owns the cursor passed to it.
        if (adapter == null) {
            adapter = new BackupAdapter(this, cur);
        }
        // The cursor was queried on the main thread before this point, so the list has rows ready
        // as soon as it is attached.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_backup_history_menu, menu);
        // The item is forced visible and enabled every time the menu is built, whatever the menu
        // resource says.
        deleteAllItem = menu.findItem(R.id.delete_all);
        deleteAllItem.setVisible(true);
        deleteAllItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The back arrow set on the toolbar in onCreate arrives here as android.R.id.home.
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
        // The superclass call comes first; the event below is still posted even while the activity
        // is being torn down.
        super.onDestroy();
        // Posted every time the screen is destroyed, whether or not anything was deleted. The app
        // manager reloads its "backed up" badges on it.
        EventBus.getDefault().post(new BackupsChangedEvent());
    }

    private void showDeleteConfirm(int delType, String pkgName, String realPath, String appName) {
        // Used for any delType other than 2, including 1.
        String msg = getString(R.string.delete_confirm_dialog_msg3);

        // delType 1 gives the same message as the default, so only delType 2 changes the text.
        if (delType == 1) {
            msg = getString(R.string.delete_confirm_dialog_msg3);
        } else if (delType == 2) {
            // Only the single-backup message names the app.
            msg = getString(R.string.delete_confirm_dialog_msg2, appName);
        }
        // Cancel only dismisses the dialog, so nothing changes on the provider or the disk.
        View.OnClickListener cancelListener = new CancelDeleteListener(this);
        // The listener captures the package, path and delType now. The values that are current
        // when the dialog opens are the ones deleted on OK.
        View.OnClickListener confirmListener = new ConfirmDeleteListener(this, delType, pkgName, realPath);

        // Every call replaces deleteConfirmDialog, so only the latest dialog can be reached from
        // the listeners.
        deleteConfirmDialog = DialogFactory.createDialog(this, getString(R.string.delete_confirm_dialog_title),
                msg,
                R.string.cancel,
                cancelListener,
                R.string.ok,
                confirmListener);
    }

    static final class CancelDeleteListener implements View.OnClickListener {
        final BearBH activity;

        CancelDeleteListener(BearBH activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Dismisses the dialog only; no record or file is touched.
            activity.deleteConfirmDialog.dismiss();
        }
    }

    /**
     * delType 1 deletes every backup on a new thread; delType 2 deletes the one backup named by
     * pkgName and realPath.
     */
    static final class ConfirmDeleteListener implements View.OnClickListener {
        final BearBH activity;
        final int delType;
        final String pkgName;
        final String realPath;

        ConfirmDeleteListener(BearBH activity, int delType, String pkgName, String realPath) {
            this.activity = activity;
            this.delType = delType;
            this.pkgName = pkgName;
            this.realPath = realPath;
        }

        @Override
        public void onClick(View view) {
            if (delType == 1) {
                // Returns at once, so the dialog below closes before the worker thread has
                // finished.
                deleteAllBackups(activity);
            } else if (delType == 2) {
                // Runs on the main thread: one provider delete and at most one file delete.
                deleteBackup(activity, pkgName, realPath);
            }
            // Dismissed after the delete in both cases, and also for any other delType, where
            // nothing is deleted.
            activity.deleteConfirmDialog.dismiss();
        }
    }

    /**
     * Clears every backup: it deletes each file named in column 6 of the backup rows, then deletes all
     * the rows.
     */
    static final class DeleteAllBackupsTask implements Runnable {
        final BearBH activity;
        final int mode;
        final boolean deleteFiles;

        /**
         * mode and deleteFiles are fixed at 1 and true here, so run() always takes both branches.
         */
        DeleteAllBackupsTask(final BearBH activity) {
            this.activity = activity;
            this.mode = 1;
            this.deleteFiles = true;
        }

        @Override
        public final void run() {
            // Always true here, because the constructor fixes mode at 1.
            if (this.mode == 1) {
                // The paths are read before the rows are deleted. In the other order, the files would
                // be left with no record naming them.
                final Cursor cursor = this.activity.getContentResolver().query(BackupAppsProvider.contentUri, null, null, null, null);
                // moveToFirst returns false on an empty table, so the loop body never runs and the
                // code goes straight to close.
                if (this.deleteFiles && cursor != null && cursor.moveToFirst()) {
                    do {
                        // Column 6 is read by position, so this depends on the provider's column
                        // order for a null projection. The adapter reads APP_APK_PATH by name
                        // instead.
                        final String apkPath = cursor.getString(6);
                        // Rows with an empty or null path are skipped, and so are files that no longer
                        // exist.
                        if (!TextUtils.isEmpty(apkPath)) {
                            final File file = new File(apkPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    // Closed on every path, and before the bulk delete below.
                    cursor.close();
                }
                // A null selection removes every row. The adapter requeries on the change, so the
                // list empties and the empty view appears.
                this.activity.getContentResolver().delete(BackupAppsProvider.contentUri, null, null);
            }
        }
    }

    /**
     * The true flag makes the adapter requery when the provider reports a change, so the list
     * follows deletes by itself. A row tap opens Install and Delete for that backup.
     */
    final class BackupAdapter extends CursorAdapter {
        /**
         * The outer instance is kept in a field so the nested click listeners can reach the
         * activity through adapter.owner.
         */
        final BearBH owner = BearBH.this;

        BackupAdapter(Context context, Cursor c) {
            super(context, c, true);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView attaches the row itself.
            return LayoutInflater.from(context).inflate(R.layout.apps_backup_history_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Columns are looked up by name, and getColumnIndexOrThrow throws if the provider does
            // not have one.
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
            final String pkg = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
            // These values are read at bind time and captured by the click listener, so each row's
            // dialog acts on the row it was bound to.
            final String path = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
            ((TextView) view.findViewById(R.id.name)).setText(name);
            ((TextView) view.findViewById(R.id.version)).setText("V" + cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION")));
            ((TextView) view.findViewById(R.id.size)).setText(cursor.getString(cursor.getColumnIndexOrThrow("APP_SIZE")));
            ((TextView) view.findViewById(R.id.time)).setText(cursor.getString(cursor.getColumnIndexOrThrow("APP_LAST_MODI")));
            // A new listener is set on every bind, replacing the one from the row this view showed
            // before it was reused.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every tap, and the two actions below both keep a
                    // reference to it so they can dismiss it.
                    OperationDialog cmdDialog = new OperationDialog(BearBH.this);
                    cmdDialog.addAction(R.drawable.ic_action_install, R.string.install, new InstallClickListener(BackupAdapter.this, path, cmdDialog));
                    cmdDialog.addAction(R.drawable.ic_action_delete_black, R.string.delete, new DeleteClickListener(BackupAdapter.this, pkg, path, name, cmdDialog));
                    cmdDialog.show(null);
                }
            });
        }

        /**
         * Click handler for a backup entry. It installs the file at the path apk through the adapter's
         * outer BearBH, then dismisses the dialog.
         */
        static final class InstallClickListener implements View.OnClickListener {
            final BackupAdapter adapter;
            final String apk;
            final OperationDialog cmdDialog;

            InstallClickListener(final BackupAdapter adapter, final String apk, final OperationDialog cmdDialog) {
                this.adapter = adapter;
                this.apk = apk;
                this.cmdDialog = cmdDialog;
            }

            @Override
            public final void onClick(final View view) {
                // The File is built from the path captured at bind time.
                PackageHelper.installApk(this.adapter.owner, new File(this.apk));
                // Dismissed right after the install request, whatever the request did.
                this.cmdDialog.dismiss();
            }
        }

        /**
         * Click handler that passes the backup's pkgName, realPath and appName to
         * confirmDeleteBackup on the adapter's outer instance, then dismisses the dialog.
         */
        static final class DeleteClickListener implements View.OnClickListener {
            final BackupAdapter adapter;
            final String pkgName;
            final String realPath;
            final String appName;
            final OperationDialog cmdDialog;

            DeleteClickListener(final BackupAdapter adapter, final String pkgName, final String realPath, final String appName, final OperationDialog cmdDialog) {
                this.adapter = adapter;
                this.pkgName = pkgName;
                this.realPath = realPath;
                this.appName = appName;
                this.cmdDialog = cmdDialog;
            }

            @Override
            public final void onClick(final View view) {
                // Only opens the confirm dialog; the delete waits for OK there.
                BearBH.confirmDeleteBackup(this.adapter.owner, this.pkgName, this.realPath, this.appName);
                this.cmdDialog.dismiss();
            }
        }
    }
}

package com.quameza.clean.memory.security.speed.animal;

import android.view.View;

import com.quameza.clean.memory.security.speed.traffic.dialog.OperationDialog;
import com.quameza.clean.memory.security.speed.c.PackageHelper;

import java.io.File;

/**
 * Click handler for a backup entry. It installs the file at the path apk through the adapter's
 * outer BearBH, then dismisses the dialog.
 */
final class BearBH$BackupAdapter$3 implements View.OnClickListener {
    final BearBH.BackupAdapter adapter;
    final String apk;
    final OperationDialog cmdDialog;

    BearBH$BackupAdapter$3(final BearBH.BackupAdapter adapter, final String apk, final OperationDialog cmdDialog) {
        this.adapter = adapter;
        this.apk = apk;
        this.cmdDialog = cmdDialog;
    }

    @Override
    public final void onClick(final View view) {
        PackageHelper.installApk(this.adapter.this$0, new File(this.apk));
        this.cmdDialog.dismiss();
    }
}

package com.quameza.clean.memory.security.speed.animal;

import android.view.View;

import com.quameza.clean.memory.security.speed.traffic.dialog.OperationDialog;

/**
 * Click handler that passes apk, apkFilePath and origAppPkgName to BearBH.access$1800 on the
 * adapter's outer instance, then dismisses the dialog.
 */
final class BearBH$BackupAdapter$4 implements View.OnClickListener {
    final BearBH.BackupAdapter adapter;
    final String apk;
    final String apkFilePath;
    final String origAppPkgName;
    final OperationDialog cmdDialog;

    BearBH$BackupAdapter$4(final BearBH.BackupAdapter adapter, final String apk, final String apkFilePath, final String origAppPkgName, final OperationDialog cmdDialog) {
        this.adapter = adapter;
        this.apk = apk;
        this.apkFilePath = apkFilePath;
        this.origAppPkgName = origAppPkgName;
        this.cmdDialog = cmdDialog;
    }

    @Override
    public final void onClick(final View view) {
        BearBH.access$1800(this.adapter.this$0, this.apk, this.apkFilePath, this.origAppPkgName);
        this.cmdDialog.dismiss();
    }
}

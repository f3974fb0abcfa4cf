package com.quameza.clean.memory.security.speed.animal;

import android.database.Cursor;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;

import java.io.File;

/**
 * Clears every backup: it deletes each file named in column 6 of the backup rows, then deletes all
 * the rows.
 */
final class BearBH$3 implements Runnable {
    final BearBH activity;
    final int mode;
    final boolean deleteFiles;

    /**
     * mode and deleteFiles are fixed at 1 and true here, so run() always takes both branches.
     */
    BearBH$3(final BearBH bearBH) {
        this.activity = bearBH;
        this.mode = 1;
        this.deleteFiles = true;
    }

    @Override
    public final void run() {
        if (this.mode == 1) {
            // The paths are read before the rows are deleted. In the other order, the files would
            // be left with no record naming them.
            final Cursor query = this.activity.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, null, null, null);
            if (this.deleteFiles && query != null && query.moveToFirst()) {
                do {
                    final String string = query.getString(6);
                    // Rows with an empty or null path are skipped, and so are files that no longer
                    // exist.
                    if (!TextUtils.isEmpty(string)) {
                        final File file = new File(string);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } while (query.moveToNext());
            }
            if (query != null) {
                query.close();
            }
            this.activity.getContentResolver().delete(BackupAppsProvider.CONTENT_URI, null, null);
        }
    }
}

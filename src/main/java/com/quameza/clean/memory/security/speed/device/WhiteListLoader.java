/*
 * Loads the package names flagged as clean-whitelisted from the AppsProvider content URI into a
 * set.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;
import android.database.Cursor;

import com.quameza.clean.memory.security.speed.model.AppsProvider;

import java.util.HashSet;

public final class WhiteListLoader
{
    /**
     * Any failure, including a null context or a missing PACKAGE_NAME column, is logged and
     * returns the names read so far, possibly none. A cursor that was opened is closed in finally.
     * The query's name ordering has no effect on the returned HashSet.
     */
    public static HashSet<String> loadWhiteList(final Context context) {
        final HashSet<String> set = new HashSet<String>();
        Cursor query = null;
        try {
            query = context.getContentResolver().query(AppsProvider.contentUri, null, "IS_CLEAN_WHITE = 1", null, "APP_NAME  COLLATE LOCALIZED ASC ");
            if (query != null) {
                if (query.moveToFirst()) {
                    do {
                        set.add(query.getString(query.getColumnIndexOrThrow("PACKAGE_NAME")));
                    } while (query.moveToNext());
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        return set;
    }
}

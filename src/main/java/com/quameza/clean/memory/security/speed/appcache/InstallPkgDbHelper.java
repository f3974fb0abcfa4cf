/*
 * Opens the SQLite database file install_pkgc.db at schema version 1.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class InstallPkgDbHelper extends SQLiteOpenHelper {

  public InstallPkgDbHelper(Context context) {
    super(context, "install_pkgc.db", null, 1);
  }

  /**
   * Creates no tables, and the upgrade hook does nothing, so raising the version changes no schema
   * here.
   */
  public final void onCreate(SQLiteDatabase db) {
  }

  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}

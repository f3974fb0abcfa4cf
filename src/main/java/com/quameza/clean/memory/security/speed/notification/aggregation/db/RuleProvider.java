/*
 * Holds three tables in rule.db: downloaded rules, custom rules and a log. All three sit behind
 * one provider authority, and each has its own uri. Every operation maps the incoming uri to a
 * table name through getTableName before touching the database. Changes are announced on the same
 * uri, so observers of one table are not woken by writes to another. RuleSync uses the public
 * authority and ruleUri to clear the rule table and refill it in one batch. As in the other
 * providers, errors come back as Uri.EMPTY, null or -1.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public final class RuleProvider extends ContentProvider {

    /**
     * Each uri matches one table by its whole string: /rule goes to rule, /customrule to
     * custom_rule and /log to log.
     */
    public static final Uri ruleUri;
    public static final Uri customRuleUri;
    public static final Uri logUri;
    private static String createRuleSql;
    private static String createCustomRuleSql;
    private static String createLogSql;
    /**
     * Public so that ContentResolver.applyBatch callers can address this provider by authority.
     */
    public static String authority = "com.quameza.clean.memory.security.speed.notifyrule";

    static {
        ruleUri = Uri.parse("content://" + authority + "/rule");
        customRuleUri = Uri.parse("content://" + authority + "/customrule");
        logUri = Uri.parse("content://" + authority + "/log");
        createRuleSql = "CREATE TABLE rule(_id INTEGER PRIMARY KEY AUTOINCREMENT,pkg TEXT, nid INTEGER, rule TEXT );";
        createCustomRuleSql = "CREATE TABLE custom_rule(_id INTEGER PRIMARY KEY AUTOINCREMENT,pkg TEXT, nid INTEGER, key TEXT, tag TEXT, type INTEGER, category INTEGER );";
        createLogSql = "CREATE TABLE log(_id INTEGER PRIMARY KEY AUTOINCREMENT,pkg TEXT, nid INTEGER, key TEXT, tag TEXT, title TEXT, content TEXT );";
    }

    private SQLiteOpenHelper dbHelper = null;

    @Override
    public final boolean onCreate() {
        this.dbHelper = new RuleDbHelper(getContext());
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    // maps a content uri to its table, falling back to the rule table
    private static String getTableName(Uri uri) {
        // Unmatched uris fall back to the rule table. For example, ruleUri with "/5" appended, or
        // any unknown path, reads and writes rule.
        String tableName = "rule";
        String uriString = uri.toString();
        // The comparison is on the full string and ignores case, so ".../LOG" selects log, but an
        // appended row id stops any exact match.
        if (uriString.equalsIgnoreCase(ruleUri.toString())) {
            tableName = "rule";
        } else if (uriString.equalsIgnoreCase(customRuleUri.toString())) {
            tableName = "custom_rule";
        } else if (uriString.equalsIgnoreCase(logUri.toString())) {
            tableName = "log";
        }
        return tableName;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase database = this.dbHelper.getWritableDatabase();
            long rowId = database.insert(getTableName(uri), null, values);
            if (rowId != -1L) {
                this.getContext().getContentResolver().notifyChange(uri, null);
            }
            // Unlike the other providers, the returned uri is built from the caller's uri, so an
            // insert on logUri yields logUri followed by "/" and the row id.
            return Uri.parse(uri.toString() + "/" + rowId);
        } catch (Exception e) {
            return Uri.EMPTY;
        }

    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // The table is chosen per call, so the projection and selection must name columns of
            // whichever table the uri selects.
            queryBuilder.setTables(getTableName(uri));
            cursor = queryBuilder.query(db, projection, selection,
                    selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(this.getContext().getContentResolver(),
                    uri);
        } catch (Exception e) {
            cursor = null;
        }
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        int updateRows = -1;
        try {
            SQLiteDatabase database = this.dbHelper.getWritableDatabase();
            updateRows = database.update(getTableName(uri), values, selection,
                    selectionArgs);
            // Notifies only the caller's uri, so a cursor on ruleUri is not told about writes made
            // through customRuleUri.
            this.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            updateRows = -1;
        }
        return updateRows;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteRows = -1;
        try {
            SQLiteDatabase database = this.dbHelper.getWritableDatabase();
            // With a null selection every row of the chosen table is removed. RuleSync.syncRules
            // relies on this to empty the rule table before it inserts again.
            deleteRows = database.delete(getTableName(uri), selection,
                    selectionArgs);
            this.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            deleteRows = -1;
        }
        return deleteRows;
    }

    private final class RuleDbHelper extends SQLiteOpenHelper {
        public RuleDbHelper(Context context) {
            // Version 1 with an empty onUpgrade, so the three tables keep the schema created here.
            super(context, "rule.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // All three tables are created together on first open. If one CREATE throws, the
            // exception leaves onCreate.
            db.execSQL(RuleProvider.createRuleSql);
            db.execSQL(RuleProvider.createCustomRuleSql);
            db.execSQL(RuleProvider.createLogSql);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                    int newVersion) {

        }
    }
}

/*
 * Keeps string key-value pairs in an SQLite table; setContext must precede init, which opens the
 * table, and before that getItem returns null and setItem does nothing.
 */
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the Cocos2d-x engine's localStorage: a key-value table in an SQLite database
 * (the script's localStorage and the Java side share it).
 */
public class Cocos2dxLocalStorage {
    private static Context context;
    private static String tableName = "data";
    private static SQLiteDatabase db;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static boolean init(String dbName, String table) {
        if (context == null) return false;
        tableName = table;
        final String create = "CREATE TABLE IF NOT EXISTS " + table + "(key TEXT PRIMARY KEY, value TEXT)";
        db = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL(create);
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        }.getWritableDatabase();
        db.execSQL(create);
        return true;
    }

    public static String getItem(String key) {
        if (db == null) return null;
        try (Cursor c = db.rawQuery("SELECT value FROM " + tableName + " WHERE key=?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static void setItem(String key, String value) {
        if (db == null) return;
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

/*
 * Keeps cross-game shared data in the "sharedData" table of a local SQLite database. The write
 * methods always store the row under id 14. insertContact inserts only when the table is empty and
 * otherwise updates the id-14 row. updateContact only updates that row. getData and deleteContact
 * take any id. The schema is at version 2, and any upgrade drops the table and recreates it,
 * discarding the stored data.
 */
package in.mellavo.pspn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "PSShareData.db";
    public static final String CONTACTS_TABLE_NAME = "sharedData";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";

    public static final String CONTACTS_CROSS_GAME_PROGRESS = "crossGameProgress";

    private HashMap cache = null;
    
    public DBHelper(Context context) {
        // Version 2 is compared with the stored schema version. A lower stored version triggers
        // onUpgrade.
        super(context, DATABASE_NAME, null, 2);
       
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table sharedData "
                + "(id int, allGamesData text, lastUpdate int8, crossGameProgress text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are lost on upgrade because the table is dropped before being recreated
        // empty.
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        onCreate(db);
    }

    public boolean insertContact(String allGamesData, long lastUpdate, String crossGameProgress) {
        Log.i("WordBliss", "this is sql insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_ID, 14);
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdate);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS, crossGameProgress);
        // The count covers every row, whatever its id. The choice between insert and update
        // therefore depends on the table being empty, not on a row with id 14 existing.
        if (numberOfRows() == 0) {
            db.insert(CONTACTS_TABLE_NAME, null, contentValues);
        } else {
            db.update(CONTACTS_TABLE_NAME, contentValues, CONTACTS_COLUMN_ID + " = ? ", new String[]{Integer.toString(14)});
        }
        return true;
    }



    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is an int, so the concatenated query holds only digits. The caller owns the
        // returned cursor and must close it.
        Cursor res = db.rawQuery("select * from " + CONTACTS_TABLE_NAME + " where id=" + Integer.toString(id), null);
        return res;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long that is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }

    public boolean updateContact(String allGamesData, long lastUpdate, String crossGameProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_ID, 14);
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdate);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS,crossGameProgress);
        // When no row with id 14 exists, this update changes nothing and adds no row.
        db.update(CONTACTS_TABLE_NAME, contentValues, CONTACTS_COLUMN_ID + " = ? ", new String[]{Integer.toString(14)});
        return true;
    }

    public Integer deleteContact(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted. A null id throws when it is unboxed for
        // Integer.toString.
        return db.delete(CONTACTS_TABLE_NAME,
                CONTACTS_COLUMN_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

}

/*
 * SQLite store holding one row of shared data in table sharedData, always written under the fixed
 * id 14. insertContact acts as an upsert: it inserts when the table is empty and otherwise updates
 * row 14, while updateContact only updates. The schema version is 1, and onUpgrade drops and
 * recreates the table, so a version bump discards the stored row.
 */
package in.mellavo.common;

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
	public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
	public static final String CONTACTS_COLUMN_ID = "id";
	public static final String CONTACTS_COLUMN_DAILY_QUEST_DATA = "dqData";
	public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";
	private HashMap hp;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table sharedData "
				+ "(id int, allGamesData text,dqData text,lastUpdate int8)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS sharedData");
		onCreate(db);
	}

	/**
	 * Every write here uses id 14, so a non-empty table holds that row and the update branch finds
	 * it. The result is true whatever insert or update returned.
	 */
	public boolean insertContact(String allGamesData, String dqData,
			long lastUpdate) {
		Log.i("WordBliss", "this is sql insert");
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", 14);
		contentValues.put("allGamesData", allGamesData);
		contentValues.put("dqData", dqData);
		contentValues.put("lastUpdate", lastUpdate);
				
		if (numberOfRows() == 0) {
			db.insert("sharedData", null, contentValues);
		} else {
			db.update("sharedData", contentValues, "id = ? ",
					new String[] { Integer.toString(14) });
		}

		return true;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getData(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from sharedData where id="
				+ Integer.toString(id), null);
		return res;
	}

	public int numberOfRows() {
		SQLiteDatabase db = this.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db, "sharedData");
		return numRows;
	}

	/**
	 * If no row 14 exists yet, this changes nothing and still returns true; use insertContact for
	 * the first write.
	 */
	public boolean updateContact(String allGamesData, String dqData,
			long lastUpdate) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", 14);
		contentValues.put("allGamesData", allGamesData);
		contentValues.put("dqData", dqData);
		contentValues.put("lastUpdate", lastUpdate);

		db.update("sharedData", contentValues, "id = ? ",
				new String[] { Integer.toString(14) });
		return true;
	}

	/**
	 * Returns how many rows were removed, 0 when the id is absent.
	 */
	public Integer deleteContact(Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("sharedData", "id = ? ",
				new String[] { Integer.toString(id) });
	}

}

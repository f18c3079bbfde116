/*
 * Looks up region records kept in a local SQLite database named AreaData. One AreaDao, built from
 * the application context, owns an inner SQLiteOpenHelper. Each public lookup opens the database
 * for reading and passes it to the helper, which runs the query, turns each row into a StatusItem
 * and closes the cursor. The helper creates the single table on first open, and nothing in this
 * class inserts rows.
 */
package ideal.pet.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ideal.pet.userInfo.StatusItem;

import java.util.ArrayList;

public class AreaDao {

	private static AreaDao instance;
	private static Context appContext;
	private AreaDbHelper dbHelper;

	private AreaDao(Context context) {
		appContext = context;
		this.dbHelper = new AreaDbHelper(appContext);
	}

	/**
	 * Creates the single instance on the first call and ignores the context passed on later calls;
	 * getApplicationContext keeps the helper from holding on to an Activity.
	 */
	public static AreaDao getInstance(Context context) {
		if (instance == null) {
			instance = new AreaDao(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Returns the first row whose region_id matches, or null when none does; matching uses
	 * region_id, not the autoincrement _id key.
	 */
	public StatusItem getAreaById(int region_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return dbHelper.queryAreaById(db, region_id);
	}
	
	/**
	 * Returns every row matching both region_type and parent_id, possibly empty but not null; rows
	 * come in cursor order because the query sets no ORDER BY.
	 */
	public ArrayList<StatusItem> getAreasByTypeAndParent(int region_type, int parent_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return dbHelper.queryAreas(db, region_type, parent_id);
	}

	private class AreaDbHelper extends SQLiteOpenHelper {
		
		private final static String TABLE_NAME = "AreaDataTable";
		private final static String To_REGION_NAME = "region_name";
		private final static String To_REGION_ID = "region_id";
		private final static String To_REGION_TYPE = "region_type";
		private final static String To_PARENT_ID = "parent_id";
		
		public final static String _ID="_id";

		public AreaDbHelper(Context context) {
			// With database version 1, onCreate runs once, when the file is first created;
			// onUpgrade would only run after this number is raised.
			super(context, "AreaData", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		}

		private void createTable(SQLiteDatabase db) {
			StringBuilder sBuffer = new StringBuilder();
			sBuffer.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
			sBuffer.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sBuffer.append(To_REGION_NAME).append(" TEXT,");
			sBuffer.append(To_REGION_ID).append(" INTEGER,");
			sBuffer.append(To_PARENT_ID).append(" INTEGER,");
			sBuffer.append(To_REGION_TYPE).append(" INTEGER");
			sBuffer.append(");");
			db.execSQL(sBuffer.toString());
		}
		
		/**
		 * The integer is bound as a string selection argument, and SQLite's numeric affinity on
		 * the INTEGER column lets it compare as a number.
		 */
		public StatusItem queryAreaById(SQLiteDatabase db, int region_id) {
			StatusItem item = null;
			Cursor cursor = db.query(TABLE_NAME, null, To_REGION_ID + "=?",
					new String[] { "" + region_id }, null, null, null);
			if(cursor.moveToFirst()){
				// StatusItem receives the columns in the order region id, name, parent id, type;
				// looking each index up by name keeps this independent of the table's column
				// order.
				item = new StatusItem(cursor.getInt(cursor
						.getColumnIndex(To_REGION_ID)), cursor.getString(cursor
						.getColumnIndex(To_REGION_NAME)), cursor.getInt(cursor
						.getColumnIndex(To_PARENT_ID)), cursor.getInt(cursor
						.getColumnIndex(To_REGION_TYPE)));
			}
			cursor.close();
			return item;
		}
		
		public ArrayList<StatusItem> queryAreas(SQLiteDatabase db, int region_type, int parent_id) {
			ArrayList<StatusItem> list = new ArrayList<StatusItem>();
			Cursor cursor = db.query(TABLE_NAME, null, To_REGION_TYPE + "=? and " + To_PARENT_ID + "=?",
					new String[] {"" + region_type, "" + parent_id},
					null, null, null);
			// The cursor starts before the first row, so moveToNext visits every row and the list
			// stays empty when nothing matches.
			while (cursor.moveToNext()) {
				StatusItem item = new StatusItem(cursor.getInt(cursor
						.getColumnIndex(To_REGION_ID)), cursor.getString(cursor
						.getColumnIndex(To_REGION_NAME)), cursor.getInt(cursor
						.getColumnIndex(To_PARENT_ID)), cursor.getInt(cursor
						.getColumnIndex(To_REGION_TYPE)));
				list.add(item);
			}
			cursor.close();
			return list;
		}

	}
}

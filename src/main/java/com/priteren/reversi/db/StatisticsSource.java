/*
 * Stores one row per finished match in a single SQLite table and reports per-level totals for
 * computer games and one total for two-player games. A row with the level "beginner", "novice" or
 * "expert" counts as a computer match, and a row whose level is null counts as multiplayer. open()
 * must run before dropTable and the six getters because they read the database field it sets,
 * while addMatch fetches its own handle. Failures are caught and logged, so the getters return
 * zero or partial totals instead of throwing.
 */
package com.priteren.reversi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priteren.reversi.utils.Logger;

public class StatisticsSource {

	
	Context context;
	
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "statisticsManager";

	// Statistics table name
	private static final String TABLE_STATISTICS = "statistics";

	// Statistics table column names
	private static final String KEY_ID = "id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_WON = "won";
	private static final String KEY_LOST = "lost";
	private static final String KEY_DRAW = "draw";

	
	private static final String TAG = "StatisticsSource";
	
	/**
	 * Set only by open() and null until then, so the getters and dropTable depend on open() having
	 * run.
	 */
	private SQLiteDatabase database;
	private DatabaseHandler dbHelper;

	/**
	 * Building the helper does not create or open the file; that waits for the first
	 * getWritableDatabase call. If this throws, dbHelper stays null.
	 */
	public StatisticsSource(Context context) {
		try {
			this.context = context;
			dbHelper = new DatabaseHandler(context);
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
	}

	/**
	 * On first use getWritableDatabase creates the file and runs onCreate, or runs onUpgrade when
	 * DATABASE_VERSION rises. Errors are logged rather than thrown despite the throws clause,
	 * which leaves database null.
	 */
	public void open() throws SQLException {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
	}

	/**
	 * Closing the helper closes the shared connection, so open() is needed again before any query
	 * through database.
	 */
	public void close() {
		try {
			dbHelper.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
	}
	/**
	 * Owns the schema; the framework calls onCreate only when the database file does not exist
	 * yet.
	 */
	public class DatabaseHandler extends SQLiteOpenHelper {

		public DatabaseHandler(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// Creating Tables
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// SQLite fills in id itself. A null level is what the getters treat as a
				// multiplayer match.
				String CREATE_STATISTICS_TABLE = "CREATE TABLE "
						+ TABLE_STATISTICS + "(" + KEY_ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "'" + KEY_TYPE + "' TEXT," + "'" + KEY_LEVEL
						+ "' TEXT," + "'" + KEY_WON + "' INTEGER," + "'"
						+ KEY_LOST + "' INTEGER," + "'" + KEY_DRAW
						+ "' INTEGER" + ");";
				db.execSQL(CREATE_STATISTICS_TABLE);

			} catch (Exception e) {

				Logger.logException(TAG, e);
			}
		}

		// Upgrading database
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop older table if existed
			try {
				// Upgrading discards every stored match and rebuilds the table empty.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS);
				// Create tables again
				onCreate(db);
			} catch (Exception e) {

				Logger.logException(TAG, e);
			}

		}
	}
	/**
	 * Wipes all statistics. Unlike the other methods it has no catch, so a failure reaches the
	 * caller, and it needs open() first.
	 */
	public void dropTable() {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS);
		// Created again empty, so later matches are stored
		dbHelper.onCreate(database);
	}

	
	/**
	 * Each call adds a new row, so totals are sums over all matches rather than one row per level;
	 * pass a null level for a multiplayer match. insert returns -1 on failure without throwing.
	 */
	public void addMatch(String type, String level, int won, int lost, int draw) {
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_TYPE, type);
			values.put(KEY_LEVEL, level);
			values.put(KEY_WON, won);
			values.put(KEY_LOST, lost);
			values.put(KEY_DRAW, draw);
			
			// Inserting Row
			db.insert(TABLE_STATISTICS, null, values);
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}

	}
	

	/**
	 * Sums the won column per level over all rows and returns "beginner,novice,expert". For
	 * example, rows (beginner,2), (expert,1), (beginner,3) and (null,4) give "5,0,1". Level
	 * matching is exact and case-sensitive. A null won value makes parseInt throw, which ends the
	 * loop and returns the totals summed so far.
	 */
	public String getCPUWon() {
		int beginner = 0;
		int novice = 0;
		int expert = 0;
		try {
			Cursor cursor = this.database.query(TABLE_STATISTICS, new String[] { KEY_LEVEL,
					KEY_WON }, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Multiplayer rows have no level and are skipped
					if ("beginner".equals(cursor.getString(0)))
						beginner = beginner + Integer.parseInt(cursor.getString(1));
					else if ("novice".equals(cursor.getString(0)))
						novice = novice + Integer.parseInt(cursor.getString(1));
					else if ("expert".equals(cursor.getString(0)))
						expert = expert + Integer.parseInt(cursor.getString(1));
					
						
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return String.valueOf(beginner) + "," + String.valueOf(novice) + "," + String.valueOf(expert);
	}

	/**
	 * Adds won only for rows whose level is null, so the rows above give 4. A failed query leaves
	 * the result at 0.
	 */
	public int getMultiplayerWon() {
		int counter = 0;
		try {
			Cursor cursor = this.database.query(TABLE_STATISTICS, new String[] { KEY_LEVEL,
					KEY_WON }, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (cursor.getString(0) == null)
						counter = counter + Integer.parseInt(cursor.getString(1));
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return counter;
	}

	/**
	 * Uses the same per-level summing as getCPUWon, but over the lost column and in the same
	 * order.
	 */
	public String getCPULost() {
		int beginner = 0;
		int novice = 0;
		int expert = 0;
		try {
			Cursor cursor = this.database.query(TABLE_STATISTICS, new String[] { KEY_LEVEL,
					KEY_LOST }, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if ("beginner".equals(cursor.getString(0)))
						beginner = beginner + Integer.parseInt(cursor.getString(1));
					else if ("novice".equals(cursor.getString(0)))
						novice = novice + Integer.parseInt(cursor.getString(1));
					else if ("expert".equals(cursor.getString(0)))
						expert = expert + Integer.parseInt(cursor.getString(1));
					
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return String.valueOf(beginner) + "," + String.valueOf(novice) + "," + String.valueOf(expert);
	}

	/**
	 * Totals lost over rows with a null level, and returns 0 for an empty table.
	 */
	public int getMultiplayerLost() {
		int counter = 0;
		try {
			Cursor cursor = this.database.query(TABLE_STATISTICS, new String[] { KEY_LEVEL,
					KEY_LOST }, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (cursor.getString(0) == null)
						counter = counter + Integer.parseInt(cursor.getString(1));
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return counter;
	}

	/**
	 * Returns per-level draw totals in the same comma-separated order as getCPUWon.
	 */
	public String getCPUDraw() {
		int beginner = 0;
		int novice = 0;
		int expert = 0;
		try {
			Cursor cursor = this.database.query(TABLE_STATISTICS, new String[] { KEY_LEVEL,
					KEY_DRAW }, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					if ("beginner".equals(cursor.getString(0)))
						beginner = beginner + Integer.parseInt(cursor.getString(1));
					else if ("novice".equals(cursor.getString(0)))
						novice = novice + Integer.parseInt(cursor.getString(1));
					else if ("expert".equals(cursor.getString(0)))
						expert = expert + Integer.parseInt(cursor.getString(1));
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return String.valueOf(beginner) + "," + String.valueOf(novice) + "," + String.valueOf(expert);
	}

	/**
	 * Totals draw over rows whose level is null.
	 */
	public int getMultiplayerDraw() {
		int counter = 0;
		try {
			Cursor cursor = this.database.query(TABLE_STATISTICS, new String[] { KEY_LEVEL,
					KEY_DRAW }, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					if (cursor.getString(0) == null)
						counter = counter + Integer.parseInt(cursor.getString(1));
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return counter;
	}

	
}

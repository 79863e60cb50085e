/*
 * Keeps two local SQLite tables: notification records looked up by their id and type, and friend
 * profiles keyed by friend id. open() sets the shared database field that every insert, query and
 * delete here uses, so it must run first, and close() ends that connection. Lookups return a
 * boolean or a count, or hand back a Cursor that the caller then owns and must close. dumpDb
 * copies the raw database file to external storage. Every method catches and logs its errors,
 * giving false, -1, null or no change.
 */
package com.priteren.reversi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.priteren.reversi.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TwoPlayerHelper {

	
	/**
	 * Used by dumpDb to build the database file path from the package name.
	 */
	Context context;
	
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "twoplayerhelper";

	// notificationtype table name
	private static final String TABLE_NOTIFICATION_TYPE = "notificationType";

	// notificationtype table columns name
	private static final String KEY_NOTIFICATION_TYPE_ID = "notificationId";
	private static final String KEY_NOTIFICATION_TYPE = "notificationType";
	private static final String KEY_NOTIFICATION_STATUS = "notificationStatus";
	
	// facebookFriends table name
	private static final String TABLE_FACEBOOK_FRIENDS = "facebookFriends";

	//facebookFriends columns names
	private static final String KEY_FACEBOOK_FRIEND_ID = "friendId";
	private static final String KEY_FACEBOOK_FRIEND_USER_NAME = "friendUsername";
	private static final String KEY_FACEBOOK_FRIEND_FIRST_NAME = "friendFirstName";
	private static final String KEY_FACEBOOK_FRIEND_LAST_NAME = "friendLastName";
	private static final String KEY_FACEBOOK_FRIEND_PROFILE_PIC_URL = "friendProfilePic";
	
	private static final String TAG = "TwoPlayerHelper";
	
	/**
	 * Null until open() succeeds, and every data method below reads it.
	 */
	private SQLiteDatabase database;
	private DatabaseHandler dbHelper;

	/**
	 * Constructing the helper opens nothing; both tables are created on the first open().
	 */
	public TwoPlayerHelper(Context context) {
		try {
			this.context = context;
			dbHelper = new DatabaseHandler(context);
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
	}

	/**
	 * Errors are logged and database stays null, so later calls fail inside their own catch blocks
	 * and return their defaults.
	 */
	public void open() throws SQLException {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
	}

	public void close() {
		try {
			dbHelper.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
	}
	/**
	 * onCreate runs only when the file is new, and onUpgrade runs when DATABASE_VERSION increases.
	 */
	public class DatabaseHandler extends SQLiteOpenHelper {

		public DatabaseHandler(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// Creating Tables
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables are created in one pass, so if the first CREATE fails the catch skips
			// the second as well.
			try {
				//notificationType table create statement
				String CREATE_NOTIFICATION_TYPE_TABLE = "CREATE TABLE "+ TABLE_NOTIFICATION_TYPE
						+ " ('ID' INTEGER PRIMARY KEY AUTOINCREMENT,"+
								"'"+KEY_NOTIFICATION_TYPE_ID+"' varchar(255) NOT NULL,"+
								"'" + KEY_NOTIFICATION_TYPE+ "' varchar(255) NOT NULL,"+
								"'" + KEY_NOTIFICATION_STATUS+ "' varchar(255)"+
								")";
				db.execSQL(CREATE_NOTIFICATION_TYPE_TABLE);
				
				//facebook friends table create statement
				String CREATE_FACEBOOK_FRIEND_TABLE = "CREATE TABLE "+ TABLE_FACEBOOK_FRIENDS +
						"('"+KEY_FACEBOOK_FRIEND_ID+"' varchar(255) NOT NULL," +
						"'"+KEY_FACEBOOK_FRIEND_USER_NAME+"' varchar(255) NOT NULL," +
						"'"+KEY_FACEBOOK_FRIEND_FIRST_NAME+"' varchar(255) NOT NULL," +
						"'"+KEY_FACEBOOK_FRIEND_LAST_NAME+"' varchar(255) NOT NULL," +
						"'"+KEY_FACEBOOK_FRIEND_PROFILE_PIC_URL+"' text default ''," +
						"PRIMARY KEY  ('"+KEY_FACEBOOK_FRIEND_ID+"'))";
				// friendId is the primary key, so a second row with the same id is rejected. The
				// profile column's default '' applies only when an insert leaves that column out,
				// and addFriend always sets it.
				db.execSQL(CREATE_FACEBOOK_FRIEND_TABLE);
				

			} catch (Exception e) {

				Logger.logException(TAG, e);
			}
		}

		// Upgrading database
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop older table if existed
			try {
				//Drop notification table
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_TYPE);
				//Drop friends table
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_FACEBOOK_FRIENDS);
				// Create tables again
				onCreate(db);
			} catch (Exception e) {

				Logger.logException(TAG, e);
			}

		}
	}
	
	/**
	 * Inserts without checking, and no uniqueness rule covers id and type, so the same pair can be
	 * stored twice; containsNotification can check first. A null id or type breaks NOT NULL, and
	 * insert then returns -1 without throwing.
	 */
	public void addType(String notificationTypeId, String notificationType, String notificationTypeStatus){
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_NOTIFICATION_TYPE_ID, notificationTypeId);
			values.put(KEY_NOTIFICATION_TYPE, notificationType);
			values.put(KEY_NOTIFICATION_STATUS, notificationTypeStatus);
			database.insert(TABLE_NOTIFICATION_TYPE, null, values);
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
	}

	
	/**
	 * True only when a row matches both the id and the type; a match on just one of them does not
	 * count. A failed query also gives false.
	 */
	public boolean containsNotification(String notificationTypeId, String notificationType) {
		boolean isFound = false;
		try {
			Cursor cursor = this.database.query(TABLE_NOTIFICATION_TYPE,
					new String[] { KEY_NOTIFICATION_TYPE_ID }, KEY_NOTIFICATION_TYPE_ID
							+ "=? AND " + KEY_NOTIFICATION_TYPE + "=?",
					new String[] { String.valueOf(notificationTypeId), String.valueOf(notificationType) },
					null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				isFound = true;
			}
			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return isFound;
	}

	/**
	 * Counts every notification row; -1 means the query itself failed, for example before open().
	 */
	public int getRowCount() {
		int rowCount=-1;

		try {
			Cursor cursor = database.query(TABLE_NOTIFICATION_TYPE,
					new String[] { KEY_NOTIFICATION_TYPE_ID  }, null, null,
					null, null, null);
			cursor.moveToFirst();

			
				rowCount=cursor.getCount();
				cursor.close();
		
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}

		return rowCount;
	}
	

	/**
	 * Grouping by notificationId with an always-true HAVING lists each distinct id once, and every
	 * row with that id is then deleted. For example, ids a, a, b produce two deletes and empty the
	 * table, since notificationId can never be null.
	 */
	public void deleteRows(){
		try {
			Cursor cursor = this.database.query(TABLE_NOTIFICATION_TYPE,
					new String[] { KEY_NOTIFICATION_TYPE_ID}, null, null,
					KEY_NOTIFICATION_TYPE_ID, "1", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				this.database.delete(TABLE_NOTIFICATION_TYPE, KEY_NOTIFICATION_TYPE_ID
						+" = ?", new String[] { String.valueOf(cursor.getString(0)) });
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}

	}
	/**
	 * A friendId already stored, or a null in a NOT NULL column, makes insert return -1 instead of
	 * throwing, and any existing row stays unchanged.
	 */
	public void addFriend(String friendId, String friendUsername, String friendFirstName, 
			String friendLastName, String friendProfilePicURL){
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_FACEBOOK_FRIEND_ID, friendId);
			values.put(KEY_FACEBOOK_FRIEND_USER_NAME, friendUsername);
			values.put(KEY_FACEBOOK_FRIEND_FIRST_NAME, friendFirstName);
			values.put(KEY_FACEBOOK_FRIEND_LAST_NAME, friendLastName);
			values.put(KEY_FACEBOOK_FRIEND_PROFILE_PIC_URL, friendProfilePicURL);
			database.insert(TABLE_FACEBOOK_FRIENDS, null, values);
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}

	}
	
	/**
	 * Because friendId is the key, at most one row can match. A failed query gives false.
	 */
	public boolean containsFriend(String friendId) {
		boolean isFound = false;
		try {
			Cursor cursor = this.database.query(TABLE_FACEBOOK_FRIENDS,
					new String[] { KEY_FACEBOOK_FRIEND_ID }, KEY_FACEBOOK_FRIEND_ID
							+ "=?", new String[] { String.valueOf(friendId) }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				isFound = true;
			}
			cursor.close();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return isFound;
	}
	/**
	 * The returned cursor sits on the matching row, with first name, last name and picture URL at
	 * indexes 0, 1 and 2, and the caller must close it.
	 */
	public Cursor getFrienData(String friendID){
		Cursor friendData=null;
		try {
			friendData = this.database.query(TABLE_FACEBOOK_FRIENDS, new String[] 
					{KEY_FACEBOOK_FRIEND_FIRST_NAME, KEY_FACEBOOK_FRIEND_LAST_NAME, KEY_FACEBOOK_FRIEND_PROFILE_PIC_URL}, 
					KEY_FACEBOOK_FRIEND_ID+"=?", new String[] { String.valueOf(friendID) }, null, null, null);
			// A friend not stored gives null, the callers' sign for "no name known"
			if (!friendData.moveToFirst()) {
				friendData.close();
				friendData = null;
			}
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return friendData;
	}
	
	/**
	 * The cursor holds every stored friendId and is already on its first row, or past the end for
	 * an empty table. The caller closes it, and null means the query failed.
	 */
	public Cursor getFriendsList(){
		Cursor friendsList=null;
		try {
			friendsList = this.database.query(TABLE_FACEBOOK_FRIENDS, new String[] 
					{KEY_FACEBOOK_FRIEND_ID}, null, null, null, null, null);
			friendsList.moveToFirst();
		} catch (Exception e) {

			Logger.logException(TAG, e);
		}
		return friendsList;
	}
	
	
	// Copies the database file to external storage as dump.sqlite
	public void dumpDb(){

		  try{
		      // The path points into this package's private databases folder, at the file the
		      // helper opens.
		      String inFileName = "/data/data/" + context.getPackageName() + "/databases/" + DATABASE_NAME;

		       String outFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dump.sqlite";

		       // Because the input is opened first, a missing file throws here and is logged
		       // before the exists check is reached.
		       FileInputStream fis = new FileInputStream(inFileName);

		     File dbFile = new File(inFileName);

		       if (dbFile.exists()) {
		       OutputStream output = new FileOutputStream(outFileName);

		       //  Transfer bytes from the input file to the output file
		       byte[] buffer = new byte[1024];
		       int length;
		       // read returns -1 at end of file, so the loop copies 1024-byte chunks until then;
		       // an existing dump.sqlite is overwritten.
		       while ((length = fis.read(buffer)) > 0) {
		           output.write(buffer, 0, length);
		       }

		       //  Close the output stream
		       output.flush();
		       output.close();
		       fis.close();
		       }
		    }
		    catch (Exception e)
		    {
		    	Logger.logException(TAG, e);
		    }   
	

	}
}

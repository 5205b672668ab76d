/*
 * Stores and reads call log rows in the CallHistory SQLite table through a
 * CallHistoryDatabaseHelper. A caller builds it with a Context, calls open() to get a writable
 * database held in the instance, then inserts with createCallHistory and reads either with the
 * fetch methods, which return cursors the caller must close, or with the get methods, which turn
 * those cursors into lists of CallHistory and close them. It ends with close(). Every read selects
 * the same eight columns, and the limited queries sort by start_time descending. The data_mode
 * column is filled at insert time from the current data connection status, not from a parameter.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class CallHistoryUtil {
	/**
	 * Column names shared by the insert values, every query and the cursor reads in the get
	 * methods, so each must match a column name in the CallHistory table.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CONNECTION = "connection";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_START_TIME = "start_time";
	public static final String KEY_INCOMING = "incoming";
	public static final String KEY_RECEIVER_ID = "receiver_id";
	public static final String KEY_CALLER_ID = "caller_id";
	public static final String KEY_DATA_MODE = "data_mode";

	private static final String DATABASE_TABLE = "CallHistory";
	/**
	 * Kept so open() can build the helper and createContentValues can read the data connection
	 * status at insert time.
	 */
	private Context context;
	private CallHistoryDatabaseHelper dbHelper;
	/**
	 * Null until open() runs; createCallHistory checks for that, while the query and delete
	 * methods use it directly and so need open() first.
	 */
	private SQLiteDatabase database;

	public CallHistoryUtil(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new helper and writable database on each call and returns this so construction and
	 * opening can be chained; a failure to open the database surfaces as an SQLException from
	 * getWritableDatabase.
	 */
	public CallHistoryUtil open() throws SQLException {
		dbHelper = new CallHistoryDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Returns the new row id, -1 if SQLite reports an insert failure, or 0 when open() has not
	 * run. Start time is later read back with getLong and duration with getInt, so these strings
	 * are expected to hold numbers, startTime as epoch milliseconds.
	 */
	public long createCallHistory(int connection, String duration,
			String startTime, boolean incoming, String callerId,
			String receiverId) {
		ContentValues initialValues = createContentValues(connection, duration,
				startTime, incoming, callerId, receiverId);
		if (database != null) {
			if (!Constants.release) Log.d(Constants.LOG_TAG, "database.insert Call Log: Connection "
					+ connection + " Duration: " + duration + " SartTime "
					+ startTime + " incoming " + incoming + " callerid "
					+ callerId + " receiverId " + receiverId);
			return database.insert(DATABASE_TABLE, null, initialValues);
		} else {
			if (!Constants.release) Log.d(Constants.LOG_TAG, "Database is null");
		}
		return 0;
	}

	/**
	 * The id is concatenated into the where clause; the result is true only when at least one row
	 * was removed.
	 */
	public boolean deleteCallHistory(long rowId) {
		return database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * A null where clause removes every row, so this returns false only when the table was already
	 * empty.
	 */
	public boolean deleteAllCallHistory() {
		return database.delete(DATABASE_TABLE, null, null) > 0;
	}

	public Cursor fetchAllCallHistory() {
		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING,
				KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, null, null, null, null,
				null);
	}

	/**
	 * The number is bound twice so a row matches as either receiver or caller; the limit goes into
	 * the order-by argument, so limit 20 gives 'start_time desc  LIMIT 20'.
	 */
	public Cursor fetchLastestCallHistoryByNumber(int limit, String number) {
		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING,
				KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, 
								KEY_RECEIVER_ID +" = ? or " + KEY_CALLER_ID + " =?", new String[] {number, number}, 
								null, null,
								KEY_START_TIME + " desc " + " LIMIT " + limit);
	}

	public Cursor fetchLastestCallHistory(int limit) {
		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING,
				KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, null, null, null, null,
				KEY_START_TIME + " desc " + " LIMIT " + limit);
	}

	/**
	 * Any connection value other than 1006 gives a single equality test, for example
	 * 'connection=1007'; 1006 widens it to 'connection=1006 OR connection=1008'.
	 */
	public Cursor fetchLastestCallHistory(int connection, int limit) {
		
		// connection 1006 also includes the entries with connection 1008
		if (connection == 1006) {
			return database.query(DATABASE_TABLE, new String[] { KEY_ROWID,
					KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING,
					KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, KEY_CONNECTION + "=" + connection + " OR " + KEY_CONNECTION + "=" + 1008 , null, null,
					null, KEY_START_TIME + " desc " + " LIMIT " + limit);
		}
		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING,
				KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, KEY_CONNECTION + "=" + connection,
				null, null, null,
				KEY_START_TIME + " desc " + " LIMIT " + limit);
	}

	/**
	 * Only 1005 selects rows with incoming=1; every other direction value falls through to
	 * incoming=0, so an unexpected value returns the non-incoming rows rather than nothing.
	 */
	public Cursor fetchLastestCallHistoryByDirection(int direction, int limit) {
		// direction 1005 selects the incoming calls
		if (direction == 1005) {
			return database.query(DATABASE_TABLE, new String[] { KEY_ROWID,
					KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING,
					KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, KEY_INCOMING + "=1", null,
					null, null,
					KEY_START_TIME + " desc " + " LIMIT " + limit);
		}

		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_CONNECTION, KEY_DURATION, KEY_START_TIME, KEY_INCOMING,
				KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, KEY_INCOMING + "=0", null, null,
				null, KEY_START_TIME + " desc " + " LIMIT " + limit);
	}

	/**
	 * Runs a distinct query for one row id and moves to its first row, so the caller can read
	 * columns at once when the row exists; with no match the cursor is empty. The caller must
	 * close it.
	 */
	public Cursor fetchCallHistory(long rowId) throws SQLException {

		Cursor cursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_CONNECTION, KEY_DURATION, KEY_START_TIME,
				KEY_INCOMING, KEY_RECEIVER_ID, KEY_CALLER_ID, KEY_DATA_MODE }, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Closes the database through the helper, which is only set by open(), so open() must come
	 * first.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * The boolean incoming is stored by SQLite as 1 or 0, which the incoming=1 and incoming=0
	 * filters and the '> 0' read in the get methods depend on.
	 */
	private ContentValues createContentValues(int connection, String duration,
			String startTime, boolean incoming, String callerId,
			String receiverId) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONNECTION, connection);
		values.put(KEY_DURATION, duration);
		values.put(KEY_START_TIME, startTime);
		values.put(KEY_INCOMING, incoming);
		values.put(KEY_CALLER_ID, callerId);
		values.put(KEY_RECEIVER_ID, receiverId);
		
		// Status 1 records data mode 2002; any other status, including 0, records 2001.
		if(AppUtil.getDataConnectionStatus(context) == 1){
			values.put(KEY_DATA_MODE, 2002);
		}else{
			values.put(KEY_DATA_MODE, 2001);
		}
		return values;
	}

	/**
	 * Builds at most limit CallHistory entries, newest first, for calls to or from the number; an
	 * empty result returns an empty list after the cursor is closed.
	 */
	public ArrayList<CallHistory> getHistoryByNumber(int limit, String number) {
		CallHistory tempCallHistory = null;
		ArrayList<CallHistory> ret = new ArrayList<CallHistory>();

		Cursor c = fetchLastestCallHistoryByNumber(limit, number);
		if (c.getCount() == 0) {
			c.close();
			return ret;
		}
		int rowId = 0;
		int rowConnection = 0;
		int rowDuration = 0;
		boolean rowDirection = false;
		Date rowStartTime = null;
		String callerId = "";
		String receiverId = "";
		int dataMode = 0;
		// The count check above ensures at least one row, so this positioning lets the do/while
		// read valid data on its first pass.
		c.moveToFirst();
		do {
			rowId = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_ROWID));
			rowConnection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_CONNECTION));
			rowDuration = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_DURATION));
			rowDirection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_INCOMING)) > 0 ? true
					: false;
			// start_time is read as a long of epoch milliseconds, so a stored 0 becomes the epoch
			// instant.
			rowStartTime = new Date(c.getLong(c
					.getColumnIndex(CallHistoryUtil.KEY_START_TIME)));
			receiverId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_RECEIVER_ID));
			callerId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_CALLER_ID));
			dataMode = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_DATA_MODE));

			tempCallHistory = new CallHistory(rowId, rowConnection,
					rowDuration, rowStartTime, rowDirection, callerId, receiverId, dataMode);
			ret.add(tempCallHistory);
		} while (c.moveToNext());
		c.close();

		return ret;
	}
	
	/**
	 * Same row conversion as getHistoryByNumber, applied to the newest limit rows of the whole
	 * table.
	 */
	public ArrayList<CallHistory> getHistory(int limit) {
		CallHistory tempCallHistory = null;
		ArrayList<CallHistory> ret = new ArrayList<CallHistory>();

		Cursor c = fetchLastestCallHistory(limit);
		if (c.getCount() == 0) {
			c.close();
			return ret;
		}
		int rowId = 0;
		int rowConnection = 0;
		int rowDuration = 0;
		boolean rowDirection = false;
		Date rowStartTime = null;
		String callerId = "";
		String receiverId = "";
		int dataMode = 0;
		c.moveToFirst();
		do {
			rowId = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_ROWID));
			rowConnection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_CONNECTION));
			rowDuration = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_DURATION));
			rowDirection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_INCOMING)) > 0 ? true
					: false;
			rowStartTime = new Date(c.getLong(c
					.getColumnIndex(CallHistoryUtil.KEY_START_TIME)));
			receiverId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_RECEIVER_ID));
			callerId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_CALLER_ID));
			dataMode = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_DATA_MODE));

			tempCallHistory = new CallHistory(rowId, rowConnection,
					rowDuration, rowStartTime, rowDirection, callerId, receiverId, dataMode);
			ret.add(tempCallHistory);
		} while (c.moveToNext());
		c.close();

		return ret;
	}

	/**
	 * Same conversion over the connection query, so asking for 1006 also returns rows stored with
	 * 1008.
	 */
	public ArrayList<CallHistory> getHistory(int connection, int limit) {
		CallHistory tempCallHistory = null;
		ArrayList<CallHistory> ret = new ArrayList<CallHistory>();

		Cursor c = fetchLastestCallHistory(connection, limit);
		if (c.getCount() == 0) {
			c.close();
			return ret;
		}
		int rowId = 0;
		int rowConnection = 0;
		int rowDuration = 0;
		boolean rowDirection = false;
		Date rowStartTime = null;
		String callerId = "";
		String receiverId = "";
		int dataMode = 0;
		c.moveToFirst();
		do {
			rowId = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_ROWID));
			rowConnection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_CONNECTION));
			rowDuration = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_DURATION));
			rowDirection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_INCOMING)) > 0 ? true
					: false;
			rowStartTime = new Date(c.getLong(c
					.getColumnIndex(CallHistoryUtil.KEY_START_TIME)));
			receiverId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_RECEIVER_ID));
			callerId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_CALLER_ID));
			dataMode = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_DATA_MODE));
			
			tempCallHistory = new CallHistory(rowId, rowConnection,
					rowDuration, rowStartTime, rowDirection, callerId, receiverId, dataMode);
			ret.add(tempCallHistory);
		} while (c.moveToNext());
		c.close();

		return ret;
	}

	/**
	 * Same conversion over the direction query; rowDirection comes out true for rows stored with
	 * incoming set.
	 */
	public ArrayList<CallHistory> getHistoryByDirection(int direction, int limit) {
		CallHistory tempCallHistory = null;
		ArrayList<CallHistory> ret = new ArrayList<CallHistory>();

		Cursor c = fetchLastestCallHistoryByDirection(direction, limit);
		if (c.getCount() == 0) {
			c.close();
			return ret;
		}
		int rowId = 0;
		int rowConnection = 0;
		int rowDuration = 0;
		boolean rowDirection = false;
		Date rowStartTime = null;
		String callerId = "";
		String receiverId = "";
		int dataMode = 0;
		c.moveToFirst();
		do {
			rowId = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_ROWID));
			rowConnection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_CONNECTION));
			rowDuration = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_DURATION));
			rowDirection = c.getInt(c
					.getColumnIndex(CallHistoryUtil.KEY_INCOMING)) > 0 ? true
					: false;
			rowStartTime = new Date(c.getLong(c
					.getColumnIndex(CallHistoryUtil.KEY_START_TIME)));
			receiverId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_RECEIVER_ID));
			callerId = c.getString(c.getColumnIndex(CallHistoryUtil.KEY_CALLER_ID));
			dataMode = c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_DATA_MODE));

			tempCallHistory = new CallHistory(rowId, rowConnection,
					rowDuration, rowStartTime, rowDirection, callerId, receiverId, dataMode);
			ret.add(tempCallHistory);
		} while (c.moveToNext());
		c.close();

		return ret;
	}

	/**
	 * In release builds the cursor is still walked and closed, only the log calls are skipped.
	 */
	public void print() {
		Date startTime = null;
		Cursor c = fetchAllCallHistory();
		// A false result means the table is empty, so the method closes the cursor and returns.
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		do {
			startTime = new Date(c.getLong(c
					.getColumnIndex(CallHistoryUtil.KEY_START_TIME)));
			if (!Constants.release) Log.d(Constants.LOG_TAG, "row = " + c.getString(c.getColumnIndex(CallHistoryUtil.KEY_ROWID)));
			if (!Constants.release) Log.d(Constants.LOG_TAG, c.getString(c.getColumnIndex(CallHistoryUtil.KEY_CONNECTION)));
			if (!Constants.release) Log.d(Constants.LOG_TAG, "" + c.getInt(c.getColumnIndex(CallHistoryUtil.KEY_DURATION)));
			if (!Constants.release) Log.d(Constants.LOG_TAG, startTime.toGMTString());
			if (!Constants.release) Log.d(Constants.LOG_TAG, c.getString(c.getColumnIndex(CallHistoryUtil.KEY_RECEIVER_ID)));

		} while (c.moveToNext());
		c.close();
	}
}

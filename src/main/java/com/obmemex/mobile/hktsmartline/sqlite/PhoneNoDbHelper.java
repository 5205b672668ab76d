/*
 * Provides static create, read, update and delete helpers over TBL_PHONE_NUMBER, mapping rows to
 * PhoneNo objects. Every method first calls setDatabaseHelper, which creates one shared
 * DatabaseHelper on first use. It then opens the database into a static field, runs its SQL with
 * bound parameters, and closes the database before returning. The write methods report success as
 * a boolean instead of throwing, and each statement is printed to standard output when
 * Constants.release is false.
 */
package com.obmemex.mobile.hktsmartline.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class PhoneNoDbHelper {

	/**
	 * A single handle shared by all methods; each method reassigns it on entry and closes it on
	 * exit.
	 */
	private static SQLiteDatabase sqLiteDatabase;
	/**
	 * Created lazily by setDatabaseHelper and then reused for the life of the process.
	 */
	private static DatabaseHelper databaseHelper = null;

	public static boolean insert(Context context, PhoneNo phoneNo) {

		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append(" INSERT INTO ");
		sb.append("TBL_PHONE_NUMBER");
		// ID is bound as null so that AUTOINCREMENT assigns it, which means any id already set on
		// the PhoneNo is ignored.
		sb.append(" (ID, PHONE_NUMBER, DESCRIPTION) VALUES (null, ?, ?) ");

		if (!Constants.release) {
			System.out.println(sb.toString());
		}

		try {
			sqLiteDatabase.execSQL(sb.toString(), new Object[] { phoneNo.getPhoneNumber(), phoneNo.getDescription() });
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The finally block closes the database on both the success and the failure path.
			sqLiteDatabase.close();
		}

		return true;
	}

	public static boolean insertList(Context context, ArrayList<PhoneNo> phoneNoList) {

		// A null or empty list returns false without opening the database.
		if (phoneNoList != null && phoneNoList.size() > 0) {

			setDatabaseHelper(context);
			sqLiteDatabase = databaseHelper.getWritableDatabase();
			int count = phoneNoList.size();

			StringBuffer sb = new StringBuffer();
			sb.append(" INSERT INTO ");
			sb.append("TBL_PHONE_NUMBER");
			sb.append(" (ID, PHONE_NUMBER, DESCRIPTION) VALUES (null, ?, ?) ");

			if (!Constants.release) {
				System.out.println(sb.toString());
			}

			// The transaction makes the batch all-or-nothing. If the third of five inserts throws,
			// setTransactionSuccessful is never reached, endTransaction rolls back the first two,
			// and the method returns false.
			sqLiteDatabase.beginTransaction();

			try {
				for (int i = 0; i < count; i++) {
					sqLiteDatabase.execSQL(sb.toString(), new Object[] { phoneNoList.get(i).getPhoneNumber(),
							phoneNoList.get(i).getDescription() });
				}
				sqLiteDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				// endTransaction must run before close, because it commits or rolls back on the
				// open connection.
				sqLiteDatabase.endTransaction();
				sqLiteDatabase.close();
			}

			return true;
		}

		return false;
	}

	public static boolean delete(Context context, int id) {

		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		if (!Constants.release) {
			System.out.println("DELETE FROM TBL_PHONE_NUMBER WHERE ID = ? ".toString());
		}

		try {
			// execSQL reports no row count, so deleting an id that does not exist still returns
			// true.
			sqLiteDatabase.execSQL("DELETE FROM TBL_PHONE_NUMBER WHERE ID = ? ", new Object[] { id });
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			sqLiteDatabase.close();
		}

		return true;
	}

	public static boolean deleteAll(Context context) {

		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		if (!Constants.release) {
			System.out.println("DELETE FROM TBL_PHONE_NUMBER".toString());
		}

		boolean isSuccess = false;
		try {
			// SQLite's AUTOINCREMENT counter is kept after a plain DELETE, so new rows do not
			// reuse old IDs.
			sqLiteDatabase.execSQL("DELETE FROM TBL_PHONE_NUMBER", new Object[] {});
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
		return isSuccess;
	}

	public static boolean update(Context context, PhoneNo phoneNo) {

		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append(" UPDATE ");
		sb.append("TBL_PHONE_NUMBER");
		sb.append(" SET ");
		sb.append(" PHONE_NUMBER = ?, DESCRIPTION = ? WHERE ID = ? ");

		if (!Constants.release) {
			System.out.println(sb.toString());
		}

		try {
			// The row is chosen by phoneNo.getId(). When no row matches, nothing changes and the
			// method still returns true.
			sqLiteDatabase.execSQL(sb.toString(),
					new Object[] { phoneNo.getPhoneNumber(), phoneNo.getDescription(), phoneNo.getId() });
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			sqLiteDatabase.close();
		}

		return true;
	}

	public static PhoneNo queryById(Context context, int id) {

		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getReadableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ID, PHONE_NUMBER, DESCRIPTION FROM ");
		sb.append("TBL_PHONE_NUMBER");
		sb.append(" WHERE ID = ? ");

		if (!Constants.release) {
			System.out.println(sb.toString());
		}

		// rawQuery only takes string arguments, so the id is bound as text.
		Cursor cursor = sqLiteDatabase.rawQuery(sb.toString(), new String[] { id + "" });
		PhoneNo phoneNo = null;

		// ID is the primary key, so at most one row matches. The method returns null when none
		// does.
		if (cursor.moveToNext()) {
			phoneNo = new PhoneNo();
			phoneNo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			phoneNo.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
			phoneNo.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
		}

		cursor.close();
		sqLiteDatabase.close();

		return phoneNo;
	}

	public static List<PhoneNo> queryAll(Context context) {

		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getReadableDatabase();
		List<PhoneNo> list = new ArrayList<PhoneNo>();

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ID, PHONE_NUMBER, DESCRIPTION FROM ");
		sb.append("TBL_PHONE_NUMBER");

		if (!Constants.release) {
			System.out.println(sb.toString());
		}

		Cursor cursor = sqLiteDatabase.rawQuery(sb.toString(), null);

		while (cursor.moveToNext()) {
			PhoneNo phoneNo = new PhoneNo();
			phoneNo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			phoneNo.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
			phoneNo.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));

			list.add(phoneNo);
		}

		cursor.close();

		sqLiteDatabase.close();

		// An empty table yields null rather than an empty list, so callers must check for null.
		return (list.size() > 0) ? list : null;
	}

	/**
	 * Only the context from the first call is used, and later contexts are ignored once the helper
	 * exists.
	 */
	public static void setDatabaseHelper(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
	}

	public static int getTotalCount(Context context) {

		setDatabaseHelper(context);
		sqLiteDatabase = databaseHelper.getReadableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT COUNT(*) FROM ");
		sb.append("TBL_PHONE_NUMBER");

		if (!Constants.release) {
			System.out.println(sb.toString());
		}

		Cursor cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
		int count = 0;

		// COUNT(*) always returns exactly one row. count starts at 0 and takes that row's value.
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}

		cursor.close();
		sqLiteDatabase.close();

		return count;
	}

}

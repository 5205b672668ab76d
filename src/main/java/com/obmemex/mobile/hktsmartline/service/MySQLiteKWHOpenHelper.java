package com.obmemex.mobile.hktsmartline.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "kwhphonebook" database: table kwhphonebook (name, department, mobile1, mobile2,
 * mobile3, ext1), the hospital (doctor) phone book. An upgrade drops and recreates the table.
 */
public class MySQLiteKWHOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "kwhphonebook.db";
	private static final int DATABASE_VERSION = 1;

	public MySQLiteKWHOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE kwhphonebook (name TEXT, department TEXT, "
				+ "mobile1 TEXT, mobile2 TEXT, mobile3 TEXT, ext1 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS kwhphonebook");
		onCreate(db);
	}
}

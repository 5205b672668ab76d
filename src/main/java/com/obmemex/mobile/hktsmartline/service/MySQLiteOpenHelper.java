package com.obmemex.mobile.hktsmartline.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "phonebook" database: table phonebook (name, number), the phone book synchronised
 * on Wi-Fi connection. An upgrade drops and recreates the table.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "phonebook.db";
	private static final int DATABASE_VERSION = 1;

	public MySQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE phonebook (name TEXT, number TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS phonebook");
		onCreate(db);
	}
}

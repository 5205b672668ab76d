/*
 * Creates and upgrades the SQLite table that holds call history rows. SQLiteOpenHelper calls
 * onCreate when the database is first opened and onUpgrade when the stored version is lower than
 * DATABASE_VERSION.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// maintain the database for call history
public class CallHistoryDatabaseHelper extends SQLiteOpenHelper {
	 
    private static final String DATABASE_NAME = "CallHistory";
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "CallHistory";
    /**
     * Columns match CallHistory's fields, with incoming stored as an integer and start_time as
     * text.
     */
    private static final String DATABASE_CREATE =
        "create table " + TABLE_NAME
        + " (_id integer primary key autoincrement, " 
        + " connection integer not null," 
        + " duration integer not null,"
        + " start_time text not null,"
        + " incoming integer not null,"
        + " caller_id text not null,"
        + " receiver_id text not null,"
        + " data_mode integer not null); ";

    public CallHistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Lets callers choose another file name, cursor factory or schema version.
     */
    public CallHistoryDatabaseHelper(Context context, String name,
		SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(!Constants.release) Log.d("OneComm", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // An upgrade drops the table and rebuilds it empty, so going from version 1 to 2 loses
        // every stored call record.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}

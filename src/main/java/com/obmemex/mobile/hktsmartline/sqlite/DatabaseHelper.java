/*
 * Defines the app's SQLite database "DB_IFMC" at schema version 2, with a phone-number table and a
 * contacts favourites table keyed by the contacts lookup key. On a fresh install onCreate builds
 * both tables. A database still at version 1 goes through onUpgrade instead: it creates the
 * favourites table, resolves each old phone-number favourite through the contacts provider, and
 * drops the old table. The other classes in this package open their databases through this helper.
 */
package com.obmemex.mobile.hktsmartline.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Holds the application context rather than the caller's context, and onUpgrade uses it to
	 * reach the contacts content resolver.
	 */
	private Context appContext;

	public DatabaseHelper(Context context) {
		// Opening at version 2 is what makes SQLiteOpenHelper call onUpgrade on a database created
		// at version 1. onUpgrade only has a branch for oldVersion < 2.
		this(context, "DB_IFMC", null, 2);
		
	}

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version){

		super(context, name, factory, version);
	    this.appContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append(" CREATE TABLE ");
		sb.append("TBL_PHONE_NUMBER");
		sb.append(" (");
		sb.append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(" PHONE_NUMBER TEXT NOT NULL,");
		sb.append(" DESCRIPTION TEXT");
		sb.append(" )");

		// The CREATE statement is echoed to standard output only when Constants.release is false.
		if (!Constants.release) {
			System.out.println(sb.toString());
		}

		db.execSQL(sb.toString());		
		
	    // This favourites definition must match the one in onUpgrade, so that fresh and upgraded
	    // installs end with the same schema.
	    db.execSQL("CREATE TABLE " + FavoritesDBAdapter.Table_Favorite + 
        		" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
        		+FavoritesDBAdapter.Column_Contact_ID + " INTEGER, "
        		+FavoritesDBAdapter.Column_Contact_Lookup_Key + " TEXT NOT NULL, "
        		+FavoritesDBAdapter.Column_Name	 + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migrate favourites stored by phone number into the lookup-key based table
		if(oldVersion < 2){
			if(!Constants.release) Log.d("OneComm", "DatabaseHelper: onUpgrade oldVersion = " + oldVersion);
			db.execSQL("CREATE TABLE " + FavoritesDBAdapter.Table_Favorite + 
	        		" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
	        		+FavoritesDBAdapter.Column_Contact_ID + " INTEGER, "
	        		+FavoritesDBAdapter.Column_Contact_Lookup_Key + " TEXT NOT NULL, "
	        		+FavoritesDBAdapter.Column_Name	 + " TEXT)");
			// Only the row id and phone number are read from the old table, because the phone
			// number alone drives the migration.
			Cursor c0 = db.query(FavoritesDBAdapter.Table_Favorite_V1, 
					new String[] {
					FavoritesDBAdapter.Column_ID,
					FavoritesDBAdapter.Column_Phone_Number				
					}, 
					null, 
					null, 
					null, 
					null, 
					null);
			if(c0 != null && c0.moveToFirst() ){
				do{
					String phnum = c0.getString(c0.getColumnIndex(FavoritesDBAdapter.Column_Phone_Number));
					// Uri.encode keeps characters such as '+' or '#' in the number from breaking
					// the filter path. One number can match several contacts, and every match is
					// migrated.
					Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
	                		Uri.encode(phnum));
					Cursor c1 = appContext.getContentResolver().query(uri, 
    	            		new String[] {
    	            		ContactsContract.PhoneLookup._ID, 
    	            		ContactsContract.PhoneLookup.LOOKUP_KEY,
    	            		ContactsContract.PhoneLookup.DISPLAY_NAME
    	            		},
    	            		null,
    	            		null,
    	            		null);
					if(c1!= null && c1.moveToFirst() ){	
						String lookupKey;
						String name;
						String contactID;
						do{
							Cursor c2;
							lookupKey = c1.getString(c1.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
	                		name      = c1.getString(c1.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	                		
	                		// The lookup URI is built from the lookup key with contact id 0, and
	                		// querying it returns the contact's current _ID to store.
	                		Uri oURLookup = ContactsContract.Contacts.getLookupUri(0, lookupKey);
		    				c2 = appContext.getContentResolver().query(
		    						oURLookup, 
		    						new String[] {
		    						ContactsContract.Contacts._ID
		    						},
		    						null,
		    						null,
		    						null);
		    				if (c2 != null && c2.moveToFirst()){
		    					contactID = c2.getString(c2.getColumnIndex(ContactsContract.Contacts._ID));
		    				
								Cursor c3 = db.query(FavoritesDBAdapter.Table_Favorite,
										new String[] {                                            
										FavoritesDBAdapter.Column_ID,
										FavoritesDBAdapter.Column_Contact_ID,
										FavoritesDBAdapter.Column_Contact_Lookup_Key,
		    	                        FavoritesDBAdapter.Column_Name }, 
										FavoritesDBAdapter.Column_Contact_Lookup_Key + "=?",
		    	                        new String[] {lookupKey}, 
		    	                        null,
		    	                        null, 
		    	                        null);
								
		    					
		    	            // This is a duplicate check on the lookup key. If old numbers A and B
		    	            // belong to one contact, A inserts a row, then B finds a count of 1
		    	            // and is skipped.
		    	            boolean existDup = (c3 != null && c3.getCount() != 0);             
		    	            
		    	            if (null != c3) {                                           
		    	                c3.close();                                            
		    	            }                                                          
		    	            if (!existDup) {                                            
		    	                ContentValues initialValues = new ContentValues();
		    	                initialValues.put(FavoritesDBAdapter.Column_Contact_ID, contactID);
		    	                initialValues.put(FavoritesDBAdapter.Column_Contact_Lookup_Key, lookupKey);
		    	                initialValues.put(FavoritesDBAdapter.Column_Name, name);
		    	                db.insert(FavoritesDBAdapter.Table_Favorite, null, initialValues);   
		    	            }                                                          
		    				}
		    				// Each per-contact cursor is closed after its match is handled,
		    				// whether or not it yielded a row.
		    				if(c2!=null) c2.close();
	    			}while(c1.moveToNext());
	    		}
				if(c1!=null) c1.close();
			}while(c0.moveToNext());	
			}
			if(c0!=null) c0.close();
			// The old table is dropped only after every row has been processed. SQLiteOpenHelper
			// runs onUpgrade inside a transaction, so an exception before this point rolls back
			// the whole migration.
			db.execSQL("DROP TABLE " + FavoritesDBAdapter.Table_Favorite_V1);
		}//if
	}
}

/*
 * Stores contact favourites in the table favoriteV2, where each row holds a contact id, a contacts
 * lookup key and a display name. Callers must call open() first, because the instance methods use
 * the database it stores in mSQLiteDatabase; after that they insert, fetch or delete, and finally
 * call close(). fetchAllData first runs updateFavData, which resyncs every row against the
 * contacts provider: it refreshes a changed id or name, and deletes rows whose contact is gone or
 * has no phone number. It then returns the rows sorted by name. deleteAllData is static and opens
 * its own connection.
 */
package com.obmemex.mobile.hktsmartline.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class FavoritesDBAdapter {

    /**
     * DatabaseHelper builds and migrates the tables from these names, so renaming one changes the
     * on-disk schema.
     */
    public static final String Table_Favorite = "favoriteV2";
    public static final String Table_Favorite_V1 = "favorite";
    public static final String Column_ID = "_id";
    public static final String Column_Contact_ID = "fav_id";
    public static final String Column_Contact_Lookup_Key = "fav_lookup_key";
    public static final String Column_Name = "name";
    public static final String Column_Phone_Number = "phone_number";
    public static final String Column_Phone_Type = "phone_type";
    public static final String Fav_Flag = "common.save favorite";
    
    static final String debug_tag = "Favorites";
    
    private DatabaseHelper mDatabaseHelper;
    private Context mContext;
    private SQLiteDatabase mSQLiteDatabase;

    public FavoritesDBAdapter(Context context) {
        mContext = context;
    }

    public void open() throws SQLException {
        if(!Constants.release) Log.d(debug_tag, "call open in FavoritesDBAdapter");
        mDatabaseHelper = new DatabaseHelper(mContext);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
        mSQLiteDatabase.close();
    }

    public long insertData(long cid,String key, String name){
        ContentValues initialValues = new ContentValues();
        initialValues.put(Column_Contact_ID, cid);
        initialValues.put(Column_Contact_Lookup_Key, key);
        initialValues.put(Column_Name, name);

        // Returns the new row id. insertOrThrow raises SQLException when the insert fails, for
        // example when a null key breaks the NOT NULL rule. No duplicate check is made here.
        return mSQLiteDatabase.insertOrThrow(Table_Favorite, null, initialValues);
    }

    /**
     * The parameter shadows the field, so the content resolver comes from the context passed in.
     */
    public Cursor fetchAllData(Context mContext) {
        updateFavData(mContext);
        // The rows are read after the resync, so the result reflects current contact names,
        // ordered by the name column.
        return mSQLiteDatabase.query(Table_Favorite, new String[] {Column_ID, Column_Contact_ID, Column_Contact_Lookup_Key, Column_Name }, null, null, null, null, Column_Name);
    }
    
    public boolean deleteData(long recid) {
        // recid is the row's _id, not the contact id. The method returns true only when at least
        // one row was removed.
        return mSQLiteDatabase.delete(Table_Favorite, Column_ID + "=" + recid, null) > 0;
    }
    
    /**
     * Needs no prior open(), because it creates its own helper and database and closes that
     * database when done.
     */
    public static void deleteAllData (Context mContext){
        DatabaseHelper mDatabaseHelper;
        SQLiteDatabase mSQLiteDatabase;
        mDatabaseHelper = new DatabaseHelper(mContext);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        mSQLiteDatabase.delete(Table_Favorite, null, null);
        mSQLiteDatabase.close();

    }

    public void updateFavData(Context mContext) {
        Cursor c = mSQLiteDatabase.query(Table_Favorite, new String[] {Column_ID, Column_Contact_ID, Column_Contact_Lookup_Key, Column_Name }, null, null, null, null, null);
        if (c.moveToFirst()) {
           do {
                long fav_id   = c.getLong(c.getColumnIndex(Column_Contact_ID));
                String lookup_key = c.getString(c.getColumnIndex(Column_Contact_Lookup_Key));
                String fav_name = c.getString(c.getColumnIndex(Column_Name));
                // Building the URI from both the stored id and the key lets the provider find the
                // contact by its key. The query is limited to contacts with HAS_PHONE_NUMBER = 1.
                Uri lookupUri = ContactsContract.Contacts.getLookupUri(fav_id, lookup_key);
                Cursor oCR2nd = mContext.getContentResolver().query(lookupUri, 
                    new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?", 
                    new String[] {"1"}, 
                    null);
                
                // An empty result means the contact no longer exists or has no phone number, and
                // the else branch removes the favourite.
                if (oCR2nd.moveToFirst()){
                    long fav_cto_id = oCR2nd.getLong(oCR2nd.getColumnIndex(ContactsContract.Contacts._ID));
                    String fav_cto_name = oCR2nd.getString(oCR2nd.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    
                    // For example, if the stored id is 12 and the provider returns 15, fav_id
                    // becomes 15 in every row with this lookup key.
                    if(fav_cto_id != fav_id){
                        ContentValues cValues = new ContentValues();
                        cValues.put(Column_Contact_ID, fav_cto_id);
                        mSQLiteDatabase.update(Table_Favorite, cValues, Column_Contact_Lookup_Key + "=?", new String[] {lookup_key});
                    }

                    if(!fav_cto_name.equals(fav_name)){
                        ContentValues cValues = new ContentValues();
                        cValues.put(Column_Name, fav_cto_name);
                        mSQLiteDatabase.update(Table_Favorite, cValues, Column_Contact_Lookup_Key + "=?", new String[] {lookup_key});
                    }
                    
                }else{
                    
                    // Deleting by key removes every row that shares the key. A failure is printed
                    // and the loop carries on with the next row.
                    try{
                        mSQLiteDatabase.delete(Table_Favorite, Column_Contact_Lookup_Key + "=?", new String[] {lookup_key});
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    
                }
                oCR2nd.close();
                
                    // The cursor is advanced here and the while condition tests isAfterLast, so
                    // the loop ends after the last row.
                    c.moveToNext();
            } while (!c.isAfterLast());
            
            
        }
        c.close();
    }
    
    /**
     * Returns an open cursor of rows whose key matches exactly, and the caller must close it.
     */
    public Cursor fetchByLookupKey(String key) {
        return mSQLiteDatabase.query(Table_Favorite, new String[] { Column_ID, Column_Contact_ID, Column_Contact_Lookup_Key,
                Column_Name }, Column_Contact_Lookup_Key + "=?", new String[] { key }, null,
                null, null);

    }
    
}

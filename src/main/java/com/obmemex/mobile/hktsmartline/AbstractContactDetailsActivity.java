/*
 * Shows one contact's name, organisation line, photo, favourite state and phone numbers, and hands
 * a tapped number back to the caller as the activity result. onResume starts a SetupViewTask,
 * which runs setupViewHelper on a worker thread to query the contacts provider and the favourites
 * database; onPostExecute then fills the views and binds the phone cursor to PhoneAdapter. Tapping
 * a phone row checks the number against IDD prefixes and may walk a chain of yes/no dialogs that
 * can rewrite the stored number into a "+" form before selectedNumberForCall finishes. The
 * favourites adapter also serves as the lock that guards the destroyed flag, which keeps the
 * worker off the database and phone cursor once onDestroy has run. The favourite count is read
 * from shared preferences in onCreate and written back in onDestroy.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class AbstractContactDetailsActivity extends CustomActivity {
	// INTENT KEYS
	public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";
	/**
	 * Optional extra; when it is absent the id passed to getLookupUri is -1. Only the lookup key
	 * extra is required for anything to load.
	 */
	public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
	/**
	 * Only the presence of this extra matters: it makes selectedNumberForCall copy the mode extra
	 * into the result as well.
	 */
	public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD";
	public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE";

	// RESULT KEYS
	public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";
	
	// FAVOURITE LEVELS
	public static final int FAV_LEVEL_SET = 0;
	/**
	 * Image levels for favButton's drawable. Level 0 shows the set state and level 1 the unset
	 * state.
	 */
	public static final int FAV_LEVEL_NOTSET = 1;
	
	// UI ELEMENTS
	private ImageButton favButton;
	private TextView displayNameView;
	private TextView orgInfoView;
	private ImageView photoView;
	private ListView phoneList;
	
	/**
	 * The worker thread assigns this in setupViewHelper and the UI thread hands it to the adapter
	 * in onPostExecute. onPause and onDestroy close it.
	 */
	private Cursor mPhoneCursor = null;
	private PhoneAdapter mPhoneAdapter = null;
	
	// AsyncTasks
	private SetupViewTask setupViewTask = null;

	// contact and favourite info
	private long currentContactId = -1;
	private String currentLookupKey = null;
	private boolean currentIsFav = false;
	private FavoritesDBAdapter mFavoritesDBAdapter = null;
	// Set in onDestroy under the mFavoritesDBAdapter lock.
	private boolean destroyed = false;
	
	// Idd Prefix
	private ArrayList<String> iddPrefixes = null;
	
	// DataManipulator
	private DataManipulate dataStorage = null;
	
	/**
	 * temp_id and temp_num are parallel lists, so index k of one pairs with index k of the other.
	 * bindView fills them with each phone row's data id and its formatted number, and the row
	 * click searches them to find which data row was tapped.
	 */
	private ArrayList<Long> temp_id = new ArrayList<Long>();
	private ArrayList<String> temp_num = new ArrayList<String>();
	/**
	 * numOfPhoneNum holds the cursor's row count from the latest bind. i counts the rows recorded
	 * so far, and recording stops once i reaches that count.
	 */
	private int numOfPhoneNum = 0;
	private int i = 0;
	SharedPreferences sp = null;
	/**
	 * Local mirror of the stored favourite count. It is compared with
	 * FavoritesActivity.maxNumOfFav before an insert, and it changes only when an insert or delete
	 * succeeds.
	 */
	int numOfFavContact = 0;
	
	/**
	 * Data row id of the number tapped last. iddPrefixAlertAgree writes the "+" form of the number
	 * into this row.
	 */
	private long select_temp_id;
	private int label;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_detail_view);
		
		// Find view elements
		phoneList = (ListView) findViewById(R.id.phone_list);
		photoView = (ImageView) findViewById(R.id.photo);
		favButton = (ImageButton) findViewById(R.id.fav_icon);
		displayNameView = (TextView) findViewById(R.id.display_name);
		orgInfoView = (TextView) findViewById(R.id.org_info);
		
		// Shows unset until the background task reports the real favourite state.
		favButton.setImageLevel(FAV_LEVEL_NOTSET);
		
		// Start up the adapter
		mFavoritesDBAdapter = new FavoritesDBAdapter(getApplicationContext());
		// Opened once here and closed only in onDestroy. The click handler and the worker both use
		// it in between.
		mFavoritesDBAdapter.open();
		
		sp = this.getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
		numOfFavContact = sp.getInt("numOfFavContact", 0);

		// started the dataStorage class
		dataStorage = new DataManipulate(this);

		// create an arraylist
		iddPrefixes = new ArrayList<String>();

		// read the idd prefix string
		String iddPrefixString = dataStorage.getIddPrefix();
		// A missing or empty stored string leaves the list empty, so only the hard-coded prefixes
		// in the row click can start the dialogs.
		if (iddPrefixString != null && !"".equals(iddPrefixString)) {
			// if not empty, split it into the prefix list
			if (!Constants.release) {
				Log.d("OneComm", "iddPrefixString = " + iddPrefixString);
			}
			// Comma-separated: "12,345" gives ["12", "345"]. The row click uses the first entry
			// that matches, so list order decides which prefix is stripped.
			Collections.addAll(iddPrefixes, iddPrefixString.split(","));
		}
	
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A task left over from an earlier resume is cancelled so that its onPostExecute changes
		// nothing. cancel(false) still lets its doInBackground run to the end.
		if(setupViewTask!=null && !setupViewTask.isCancelled()){
			setupViewTask.cancel(false);
		}
		setupViewTask = new SetupViewTask();
		setupViewTask.execute();
		
		// The listener uses currentIsFav, currentLookupKey and currentContactId, which the most
		// recent completed setupViewHelper run set.
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// if it is an favourite
				if (currentIsFav) {
					// Delete
					long toBeDeleted = -1;
					// Find it
					Cursor cursor = mFavoritesDBAdapter.fetchByLookupKey(currentLookupKey);
					// The favourite row is found by lookup key, and its _id is the key that
					// deleteData takes.
					if (cursor != null && cursor.moveToFirst()) {
						toBeDeleted = cursor.getLong(cursor.getColumnIndex("_id"));
					}
					cursor.close();
					// -1 means no row matched, so nothing is deleted and the counter stays as it
					// is.
					if (toBeDeleted != -1) {
						// Same lock as the worker and onDestroy, so a delete cannot overlap the
						// favourite query or the adapter close.
						synchronized (mFavoritesDBAdapter) {
							if (mFavoritesDBAdapter.deleteData(toBeDeleted)) {
								currentIsFav = false;
								favButton.setImageLevel(FAV_LEVEL_NOTSET);
								numOfFavContact--;
								if (!Constants.release) {
									Log.d("OneComm", "Num of Favourite = " + numOfFavContact);
								}
							}
						}
					}
				} else {
					// if it is not, add a favourite
					if (numOfFavContact >= FavoritesActivity.maxNumOfFav) {
						// popup an alert
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AbstractContactDetailsActivity.this);
						builder.setMessage(R.string.favorite_reach_maximum);
						builder.setPositiveButton(R.string.common_ok, null);
						builder.create().show();
					} else {
						// Stays -1 if insertData throws. Only a different returned id marks the
						// contact as favourite and raises the counter.
						long insertedId = -1;
						synchronized (mFavoritesDBAdapter) {
							try{
								// Insert
								insertedId = mFavoritesDBAdapter
									.insertData(currentContactId, currentLookupKey,
											displayNameView.getText().toString());
							}catch(SQLException e){
								if (!Constants.release) {
									e.printStackTrace();
								}
							}
						}
						if (insertedId != -1) {
							currentIsFav = true;
							// Level 0 is FAV_LEVEL_SET.
							favButton.setImageLevel(0);
							numOfFavContact++;
							if (!Constants.release) {
								Log.d("OneComm", "Num of Favourite = " + numOfFavContact);
							}
						}

					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	
		// CLEAN UP PHONE CURSOR
		if(mPhoneCursor!=null){
			// Locking the cursor matches the lock in PhoneAdapter.bindView, so a row bind that is
			// in progress finishes before the close.
			synchronized (mPhoneCursor) {
				if(!mPhoneCursor.isClosed()){
					mPhoneCursor.close();
				}
			}
		}
		// Clearing both fields lets the next onResume start a fresh task and query.
		mPhoneCursor = null;
		if(setupViewTask!=null && !setupViewTask.isCancelled()){
			setupViewTask.cancel(false);
		}
		setupViewTask = null;
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!Constants.release) {
			Log.d("OneComm", "ContactsDetailActivity: close the database adapter");
		}
		// commit writes synchronously, so the count is stored before the adapter is closed.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("numOfFavContact", numOfFavContact);
		editor.commit();
		// Setting destroyed under the adapter lock means setupViewHelper sees it at its next
		// check, and from then on returns null instead of querying a closed adapter.
		synchronized (mFavoritesDBAdapter) {
			destroyed = true;
			if (mPhoneCursor != null && !mPhoneCursor.isClosed()) {
				mPhoneCursor.close();
			}
			mFavoritesDBAdapter.close();
		}
	}

	
	
	/**
	 * Strips the matched prefix and puts "+" in front: prefix "99" with number "991234" gives
	 * "+1234". Yes goes to the final confirmation. No ends the chain at once for "0060" and moves
	 * to the second question for every other prefix.
	 */
	private void iddPrefixAlertOne(final String prefix, final String formattedNumber) {
		final String passing2Number = "+" + formattedNumber.substring(prefix.length());
		new AlertDialog.Builder(AbstractContactDetailsActivity.this).setMessage(String.format(getString(R.string.idd_prefix_alert_one), passing2Number))
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// if user agree, go to next alert
				iddPrefixAlertAgree(passing2Number, formattedNumber);
				
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For the "0060" prefix only one question is asked; No returns the number
				// unchanged.
				if (prefix.equalsIgnoreCase("0060")) {
					
					selectedNumberForCall(formattedNumber);
				} else {
					iddPrefixAlertTwo(passing2Number, formattedNumber);
				}
			}
		}).create().show();
	}

	/**
	 * Second question. Yes goes to the final confirmation and No goes to the third question.
	 */
	private void iddPrefixAlertTwo(final String passing2Number,
			final String formattedNumber) {
		new AlertDialog.Builder(AbstractContactDetailsActivity.this)
				.setMessage(String.format(getString(R.string.idd_prefix_alert_two), passing2Number))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// if user agree, go to next alert
						iddPrefixAlertAgree(passing2Number, formattedNumber);

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						iddPrefixAlertThree(passing2Number, formattedNumber);
					}
				}).create().show();
	}

	/**
	 * Last question. No returns the original number, and Yes still needs the final confirmation.
	 */
	private void iddPrefixAlertThree(final String passing2Number, final String formattedNumber) {
		new AlertDialog.Builder(AbstractContactDetailsActivity.this)
				.setMessage(String.format(getString(R.string.idd_prefix_alert_three), passing2Number))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// if user agree, go to next alert
						iddPrefixAlertAgree(passing2Number, formattedNumber);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedNumberForCall(formattedNumber);
					}
				}).create().show();
	}

	/**
	 * Final confirmation. Yes writes passing2Number into the phone row chosen by select_temp_id
	 * and returns the "+" form. No returns the original number.
	 */
	private void iddPrefixAlertAgree(final String passing2Number, final String formattedNumber) {
		new AlertDialog.Builder(AbstractContactDetailsActivity.this)
				.setMessage(String.format(getString(R.string.idd_prefix_alert_agree),
															passing2Number))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// if user agree, update the db value
						try{
							// One update operation, selected by Data._ID. If it fails, the
							// exception is only printed and the "+" number is still returned
							// below.
							ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
							ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									.withSelection(ContactsContract.Data._ID + "=?",
											new String[]{String.valueOf(select_temp_id)})
									.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
											passing2Number)
									.build());
							getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
						}catch(RemoteException e){
							e.printStackTrace();
						}catch(OperationApplicationException e){
							e.printStackTrace();
						}
						selectedNumberForCall(passing2Number);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// go to the default behavior
						selectedNumberForCall(formattedNumber);
					}
				}).create().show();
	}

	/**
	 * Runs setupViewHelper off the UI thread. A null result means no lookup key, no matching
	 * contact, or that the activity was destroyed during the load.
	 */
	private class SetupViewTask extends AsyncTask<Void, Void, DetailViewInfo>{
		
		@Override
		protected DetailViewInfo doInBackground(Void... params) {
			DetailViewInfo ret = setupViewHelper();
			return ret;
		}
		
		@Override
		protected void onPostExecute(DetailViewInfo result) {
			// A cancelled task leaves the views alone. A null result clears the phone list but
			// keeps the name, photo and favourite views as they are.
			if(isCancelled()==false && result != null){
				// SET UP FAVORITE BUTTON
				if(result.isFav){
					favButton.setImageLevel(FAV_LEVEL_SET);
				}else{
					favButton.setImageLevel(FAV_LEVEL_NOTSET);
				}
				
				// TEXT VIEWS
				if(result.displayName != null){
					displayNameView.setText(result.displayName);
				}else{
					displayNameView.setText(R.string.unknown);
				}
				
				if(result.orgInfo != null){
					orgInfoView.setVisibility(View.VISIBLE);
					orgInfoView.setText(result.orgInfo);
				}else{
					orgInfoView.setVisibility(View.GONE);
				}
				
				// PHOTO
				if(result.photo!=null){
					photoView.setImageDrawable(result.photo);
				}else{
					photoView.setImageDrawable(getResources().getDrawable(R.drawable.contacts_unknown));
				}
						
				// PHONE LIST
				if(mPhoneCursor!=null){
					if(mPhoneAdapter != null){
						// CursorAdapter.changeCursor closes the cursor it replaces.
						mPhoneAdapter.changeCursor(mPhoneCursor);
					}else{
						// The empty from/to arrays turn off automatic column binding; bindView
						// fills each row itself.
						mPhoneAdapter = new PhoneAdapter(AbstractContactDetailsActivity.this, 
														R.layout.contacts_list_item, 
														mPhoneCursor, 
														new String[]{}, 
														new int[]{});
						phoneList.setAdapter(mPhoneAdapter);
					}
				}else{
					mPhoneAdapter = null;
					phoneList.setAdapter(null);
				}
			}else if(result == null){
				mPhoneAdapter = null;
				phoneList.setAdapter(null);
			}
		}
	}
	
	/**
	 * Carries the finished text, photo and favourite flag from the worker to the UI thread. The
	 * phone cursor travels through mPhoneCursor instead.
	 */
	private class DetailViewInfo{
		public String displayName;
		public String orgInfo;
		public Drawable photo;
		public boolean isFav;
	}
	
	/**
	 * Runs on the worker thread. Apart from its return value it sets currentContactId,
	 * currentLookupKey, currentIsFav and mPhoneCursor. It returns null when the lookup-key extra
	 * is missing, the contact query finds no row, or destroyed is set.
	 */
	private DetailViewInfo setupViewHelper(){
		// needed details
		final String[] projection = new String[] {
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.LOOKUP_KEY,
			ContactsContract.Contacts.DISPLAY_NAME
		};
		final String[] phoneProjection = new String[] {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.LABEL
		};
		
		// Read Intent
		Intent intent = getIntent();
		if(intent.hasExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY)){
			String lookupKey = intent.getStringExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY);
			long contactId = -1;
			if(intent.hasExtra(CONTACT_DETAILS_INTENT_CONTACT_ID)){
				contactId = intent.getLongExtra(CONTACT_DETAILS_INTENT_CONTACT_ID, -1);
			}
			
			//pre prune the lookup using intentExtras
			Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
			
			Cursor cursor = getContentResolver().query(uri, 
														projection, 
														null, 
														null, 
														null);
			
			if(cursor != null && cursor.moveToFirst()){
				// The id read from the provider replaces the intent's id, and every later query
				// uses it.
				contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				
				if(cursor!=null){
					cursor.close();
				}
				
				currentContactId = contactId;
				currentLookupKey = lookupKey;
				
				// PHOTO
				Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				// Returns null when the contact has no photo; onPostExecute then shows the default
				// drawable.
				InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactPhotoUri);
				Drawable photo = null;
				if (is != null) {
					photo = Drawable.createFromStream(is, "");
				}
				
				// ORG INFO
				Cursor orgCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
						new String[]{
							ContactsContract.CommonDataKinds.Organization._ID, 
							ContactsContract.CommonDataKinds.Organization.IS_PRIMARY,
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							ContactsContract.CommonDataKinds.Organization.TITLE,
							ContactsContract.CommonDataKinds.Organization.DEPARTMENT
						},
						ContactsContract.Data.CONTACT_ID+"=? AND "+
						ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE+"'", 
						new String[]{
							String.valueOf(contactId)
						}, 
						null);
				
				String orgInfo = null;
				
				// Uses the first row plus every primary row. Each used row resets the text if it
				// has a title and otherwise appends to it. First row T/D/C gives "T, D, C"; a
				// later primary row with only company Y gives "T, D, C, Y"; a later primary row
				// with title X restarts the text at "X".
				if(orgCursor!=null && orgCursor.moveToFirst()){
					boolean firstDone = false;
					while(!orgCursor.isAfterLast()){
						boolean isPrimary = (orgCursor.getInt(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY)) != 0);
						
						// use the first entry and any primary entry
						if(!firstDone || isPrimary){
							String company = orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
							String title = orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
							String department = orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
							
							// Blank or whitespace-only fields are skipped, so they add no stray ",
							// ".
							if(title != null && !StringUtils.isBlank(title.trim())){
								orgInfo = title.trim();
							}
							if(department != null && !StringUtils.isBlank(department.trim())){
								if(orgInfo == null){
									orgInfo = department.trim();
								}else{
									orgInfo += ", "+department.trim();
								}
							}
							if(company != null && !StringUtils.isBlank(company.trim())){
								if(orgInfo == null){
									orgInfo = company.trim();
								}else{
									orgInfo += ", "+company.trim();
								}
							}
							
							if(!firstDone){
								firstDone = true;
							}
						}
						orgCursor.moveToNext();
					}
				}
				
				if(orgCursor!=null){
					orgCursor.close();
				}
				
				// END OF GET ORG INFO
				
				// check if it is favourite
				boolean isFav = false;
				// First destroyed check, made before the adapter is touched so a closed database
				// is never queried.
				synchronized (mFavoritesDBAdapter) {
					if (destroyed) {
						return null;
					}
					Cursor favCursor = mFavoritesDBAdapter.fetchByLookupKey(lookupKey);
					if (favCursor != null && favCursor.moveToFirst()) {
						isFav = true;
					}
					if (favCursor != null) {
						favCursor.close();
					}
				}
				// Written on the worker thread and read by the favourite click handler on the UI
				// thread.
				currentIsFav = isFav;
				
				// PHONE NUMBER LIST
				if(mPhoneCursor!=null && !mPhoneCursor.isClosed()){
					mPhoneCursor.close();
				}
				mPhoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							phoneProjection, 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?", 
							new String[]{
								String.valueOf(contactId)
							}, 
							null);
				

				
				// Second check. If onDestroy ran during the phone query, its own close missed this
				// new cursor, so it is closed here and null is returned.
				synchronized (mFavoritesDBAdapter) {
					if (destroyed) {
						if (mPhoneCursor != null && !mPhoneCursor.isClosed()) {
							mPhoneCursor.close();
						}
						return null;
					}
				}
				DetailViewInfo ret = new DetailViewInfo();
				ret.displayName = name;
				ret.orgInfo = orgInfo;
				ret.photo = photo;
				ret.isFav = isFav;
				
				return ret;
			}else{
				if(cursor != null){
					cursor.close();
				}
				return null;
			}
		}else{
			return null;
		}
	}

	/**
	 * Every path sets RESULT_OK with the number and finishes. The forward-mode path also copies
	 * the caller's mode value into the result.
	 */
	private void selectedNumberForCall(String formattedNumber) {
		if(!Constants.release){
			Log.d("OneComm", "CONTACTDETAILS: " + this.getIntent().getStringExtra(
					CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD));
		}
		if(this.getIntent().hasExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD)){
			Intent intent = new Intent();
			intent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formattedNumber);
			intent.putExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE, this.getIntent().getStringExtra(
					CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
			if(!Constants.release){
				Log.d("OneComm", "CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number:  " + PhoneNumberUtils.stripSeparators(formattedNumber).toString());
			}
			if(!Constants.release){
				Log.d("OneComm", "CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE:  "
						+ this.getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
			}
			setResult(RESULT_OK, intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formattedNumber);
			if(!Constants.release){
				Log.d("OneComm", "Formatted Number:  " + PhoneNumberUtils.stripSeparators(formattedNumber).toString());
			}
			setResult(RESULT_OK, intent);
			finish();
		}	
	}
	
	private class PhoneAdapter extends SimpleCursorAdapter{

		public PhoneAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor != null) {
				// Same cursor lock as onPause, so the cursor cannot be closed while a row is
				// reading it.
				synchronized (cursor) {
					final TextView numberView = (TextView) view.findViewById(R.id.number);
					String numberIndex = cursor.getString(cursor.getColumnIndex(
							ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Letters become keypad digits, everything after the network portion is
					// dropped, then separators are stripped. For example, "1-800-FLOWERS" becomes
					// "18003569377".
					final String formattedNumber = PhoneNumberUtils.stripSeparators(
							PhoneNumberUtils.formatNumber(
									PhoneNumberUtils.extractNetworkPortion(
											PhoneNumberUtils.convertKeypadLettersToDigits(
													numberIndex)))).toString();
					numberView.setText(formattedNumber);
					if(!Constants.release){
						Log.d("OneComm", "Formatted number = " + formattedNumber);
					}
					
					// remember each phone row id with its number once
					numOfPhoneNum = cursor.getCount();
					if(numOfPhoneNum>0 && i < numOfPhoneNum){
						long first_id = cursor.getLong(
								cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
						Boolean null_id = true;
						for(int index=0; index<temp_id.size(); index++){
							if(temp_id.get(index) == first_id){
								null_id = false;
							}
						}
						if(null_id){
							temp_id.add(first_id);
							temp_num.add(formattedNumber);
							i++;
							if(i==numOfPhoneNum && !Constants.release){
								Log.d("OneComm", "----------REACH THE MAX. OF PHONE NUMBER");
							}
						}
					}
										
					final TextView labelView = (TextView) view.findViewById(R.id.line1);
					int typeIndex = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					// TYPE 0 is Phone.TYPE_CUSTOM. Its own LABEL text is shown when present; any
					// other type, or a custom type with no label, shows the platform's standard
					// label for that type.
					if (typeIndex == 0 && cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) != null) {
						labelView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));
					} else {
						int typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(typeIndex);
						labelView.setText(getString(typeLabel));
					}					
					
					
					// First finds the data id for this number; when two rows share a number, the
					// first one recorded wins. Numbers starting with "001" return at once, "0060"
					// always gets the dialog chain, and any other number is checked against
					// iddPrefixes in list order.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// match the selected number
							for(int index=0; index<numOfPhoneNum; index++){
								
								if(temp_num.get(index).equals(formattedNumber)){
									select_temp_id = temp_id.get(index);
									if(!Constants.release){
										Log.d("OneComm", "User Select ID = " + select_temp_id);
									}
									break;
								}
							}
							//if the number start with 001 (dont need checking)
							if(formattedNumber.startsWith("001")){
								selectedNumberForCall(formattedNumber);
							} else if(formattedNumber.startsWith("0060")){
								if(!Constants.release){
									Log.d("OneComm", "Checked and Found IDD Prefix = 0060");
								}
								iddPrefixAlertOne("0060", formattedNumber);
							} else {
								String iddFound = null;
								for (String idd : iddPrefixes) {
									if (formattedNumber.startsWith(idd)) {
										iddFound = idd;
										break;
									}
								}

								if (iddFound != null) {
									if(!Constants.release){
										Log.d("OneComm", "Checked and Found IDD Prefix = " + iddFound);
									}
									iddPrefixAlertOne(iddFound, formattedNumber);
									return;
								} else {
									selectedNumberForCall(formattedNumber);
									return;
								}
							}
						}
					});
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Below API level 8 no menu is shown, because onCreateOptionsMenu returns false.
		if(android.os.Build.VERSION.SDK_INT < 8) return false;
		menu.add(R.string.contact_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(Intent.ACTION_EDIT);
				// The lookup URI is resolved to the contact's current URI. If that fails nothing
				// happens; otherwise the editor starts and this activity finishes.
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, currentLookupKey);
				Uri lookupUri = ContactsContract.Contacts.lookupContact(getContentResolver(), uri);
				if (lookupUri == null) {
					return false;
				}
				i.setData(lookupUri);
				startActivity(i);
				AbstractContactDetailsActivity.this.finish();
				return false;
			}
		});
		
		menu.add(R.string.contact_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				new AlertDialog.Builder(AbstractContactDetailsActivity.this)
							  .setMessage(R.string.common_delete_prompt)
							  .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletes the contact by lookup URI after the user
										// confirms, then finishes without setting a result.
										Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, currentLookupKey);
										getContentResolver().delete(contactUri, null, null);
										AbstractContactDetailsActivity.this.finish();
									}
							  }).setNegativeButton(R.string.common_no, null).create().show();
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}



}

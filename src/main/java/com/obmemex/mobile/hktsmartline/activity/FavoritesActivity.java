/*
 * Shows the user's saved favorite contacts as a list and routes taps to contact details, deletion
 * or the keypad tab. Each resume starts UpdateAdapterTask. It queries the favorites table on a
 * worker thread and stores the row count in shared preferences. Back on the UI thread, it hands
 * the cursor to MyCursorAdapter, which adds each contact's company from the system contacts. The
 * activity holds one FavoritesDBAdapter, open from onCreate to onDestroy, and at most one live
 * list cursor, which onPause closes and the next reload replaces. Numbers picked on other screens
 * return through onActivityResult and go to the keypad tab.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.ContactDetailsActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.RecentsActivity;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class FavoritesActivity extends CustomActivity {
	
	private Button goAddrBook;
	private ListView favListView;
	
	private FavoritesDBAdapter mFavoritesDBAdapter;
	
	/**
	 * Only the latest reload task is kept; UpdateAdapter cancels the previous one before replacing
	 * it.
	 */
	private UpdateAdapterTask updateAdapterTask = null;
	/**
	 * Cursor currently backing the list; it is set only in onPostExecute and closed in onPause or
	 * when a newer cursor replaces it.
	 */
	private Cursor myCursor = null;
	private int count;
	
	public static int maxNumOfFav = 50;
	
	static final int PICK_CONTACT_REQUEST = 0;
	static final String debug_tag = "Favorites";
	
	SharedPreferences sp = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.favorites);
	    
	    goAddrBook = (Button) findViewById(R.id.favorite_go_addrbook);
	    favListView = (ListView) findViewById(R.id.favorite_listview);
	    
		// Every reload writes the favorites count into this preferences file under
		// "numOfFavContact".
		sp = this.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
	    
	    goAddrBook.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent callContact = new Intent(FavoritesActivity.this, ContactActivity.class);
			    // This uses the same request code as the detail screens, so every result lands in
			    // the one branch of onActivityResult.
			    startActivityForResult(callContact, PICK_CONTACT_REQUEST);
			    
			}
		});
	    
	    mFavoritesDBAdapter = new FavoritesDBAdapter(this.getApplicationContext());
	    // Opened once here and closed in onDestroy; every reload and delete goes through this open
	    // adapter.
	    mFavoritesDBAdapter.open();
	    
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Reloading on every resume refreshes the list after returning from the contact or details
		// screens.
		UpdateAdapter();
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();

		// cancel(false) lets a running query finish, but the task then gets onCancelled instead of
		// onPostExecute, so its cursor is closed there rather than installed.
		if(updateAdapterTask != null && !updateAdapterTask.isCancelled())
			updateAdapterTask.cancel(false);
		updateAdapterTask = null;
		if(myCursor != null){
			// Locks the same cursor object that setChildView locks while reading a row.
			synchronized(myCursor){
				if(!myCursor.isClosed())myCursor.close();
			}
		}
		// Cleared so the next reload starts with no old cursor to close.
		myCursor = null;
	}
	
	/**
	 * Called from onResume and after a delete; a task still in flight is cancelled so only the
	 * newest query's cursor reaches the list.
	 */
	public void UpdateAdapter() {
		if(updateAdapterTask != null){
			updateAdapterTask.cancel(false);
		}
		updateAdapterTask = new UpdateAdapterTask();
		updateAdapterTask.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave the screen when it is hosted in tabs: it switches to the "keypad"
		// tab, and it finishes only when there is no TabActivity parent. Returning true stops the
		// default Back handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			TabActivity tabActivity = (TabActivity) getParent();
			if (tabActivity!=null) {
				TabHost tabHost = tabActivity.getTabHost();
				tabHost.setCurrentTabByTag("keypad");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Check which request we're responding to
	    if (requestCode == PICK_CONTACT_REQUEST) {
	        // Make sure the request was successful
	        if (resultCode == RESULT_OK) {
	        	// A cancelled pick, or a result without a CONTACT_RESULT_NUMBER string, leaves the
	        	// screen unchanged.
	        	if (data==null || !data.hasExtra("CONTACT_RESULT_NUMBER") || data.getStringExtra("CONTACT_RESULT_NUMBER")==null) {	//no contact number was returned
	        		return;
	        	}
	            // The user picked a contact.
	        	
	        	String number = data.getStringExtra("CONTACT_RESULT_NUMBER");
	        	
        		// The number travels in a static Bundle on DialPadActivity rather than an Intent,
        		// with action "dial" and the "from" key set to RecentsActivity's simple class
        		// name. The keypad tab is selected afterwards.
        		DialPadActivity.resumeBundle = new Bundle();
        		DialPadActivity.resumeBundle.putString("from", RecentsActivity.class.getSimpleName());
        		DialPadActivity.resumeBundle.putString("action", "dial");
        		DialPadActivity.resumeBundle.putString("number", number);
        		
        		TabActivity tabActivity = (TabActivity) getParent();
        		if (tabActivity!=null) {
        			TabHost tabHost = tabActivity.getTabHost();
        			tabHost.setCurrentTabByTag("keypad");
        		} else {
        			finish();
        		}
	        }
	    }
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!Constants.release) Log.d(debug_tag, "close the database adapter");
		// Matches the open() call in onCreate.
		mFavoritesDBAdapter.close();
	}


	/**
	 * Binds each favorites row to a favorite_item view and needs a cursor with the columns _id,
	 * name, fav_id and fav_lookup_key.
	 */
	public class MyCursorAdapter extends CursorAdapter {

		private LayoutInflater mLayoutInflater;
		
		private MyCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public void bindView(View view, Context context, Cursor cursor) {
			
			setChildView(view, cursor);
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
			final View row = mLayoutInflater.inflate(R.layout.favorite_item, null);
			setChildView(row, cursor);
			return row;
		}

		/**
		 * Fills one row from the cursor's current position and installs its click handlers. The
		 * ids are copied into final locals because the listeners run later, after the cursor has
		 * moved on.
		 */
		private void setChildView(final View view, final Cursor cursor) {
			synchronized(cursor){
				String displayName = cursor.getString(cursor.getColumnIndex("name"));
				TextView name = (TextView) view.findViewById(R.id.favorite_name);
				name.setText(displayName);
				
				// _id is the favorites table key used for deletion, while fav_id is the contacts
				// id used for the company query and the details screen.
				final long favId = cursor.getLong(cursor.getColumnIndex("_id"));
				final long contactId = cursor.getLong(cursor.getColumnIndex("fav_id"));
				final String lookupKey = cursor.getString(cursor.getColumnIndex("fav_lookup_key"));
				
				String company = null;
				String companySelection;
				String[] companySelectionArgs;
				
				// Selects this contact's Data rows with the Organization MIME type; only the first
				// row's DATA1 is shown as the company.
				companySelection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
				companySelectionArgs = new String[] {contactId+"", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
				
				// A content-provider query runs on the UI thread each time a row is bound.
				Cursor companyCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, companySelection,companySelectionArgs, null);
				if (companyCursor.moveToFirst()) {
					company = companyCursor.getString(companyCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA1));
				}
				companyCursor.close();
				
				if (company != null) {
	    			TextView favoriteCompanyName = (TextView) view.findViewById(R.id.favorite_company_name);
	    			favoriteCompanyName.setText(company);
	    			favoriteCompanyName.setVisibility(View.VISIBLE);
	    		} else {
	    			// Hidden explicitly because row views are reused: without this, a contact with
	    			// no company would show the previous row's company.
	    			view.findViewById(R.id.favorite_company_name).setVisibility(View.GONE);
	    		}
	    		
	    		view.setOnClickListener(new View.OnClickListener() {

	    			public void onClick(View v) {
	    				Intent i = new Intent(FavoritesActivity.this, ContactDetailsActivity.class);
	    				i.putExtra("CONTACT_CONTACT_ID", contactId);
	    				i.putExtra("CONTACT_LOOKUP_KEY", lookupKey);
	    				// A number chosen on the details screen comes back through
	    				// onActivityResult and is sent to the keypad.
	    				startActivityForResult(i, PICK_CONTACT_REQUEST);
	    			}
	    		});
	    		
	    		
	    		view.setOnLongClickListener(new View.OnLongClickListener() {
	    			
	    			public boolean onLongClick(View v) {
	    				
	    				new AlertDialog.Builder(FavoritesActivity.this)
	    				.setTitle(((TextView)view.findViewById(R.id.favorite_name)).getText())
	    				.setItems(new String[] {getResources().getString(R.string.common_view_details), getResources().getString(R.string.favorite_delete)}
	    				, new DialogInterface.OnClickListener() {
	    					
	    					public void onClick(final DialogInterface dialog, int which) {
	    						// Item positions follow the string array, so 0 is view details and
	    						// 1 is delete.
	    						switch (which) {
	    						case 0:
	    							//view details
	    							Intent i = new Intent(FavoritesActivity.this, ContactDetailsActivity.class);
	    			    			i.putExtra("CONTACT_CONTACT_ID", contactId);
	    			    			i.putExtra("CONTACT_LOOKUP_KEY", lookupKey);
	    			    			startActivityForResult(i, PICK_CONTACT_REQUEST);
	    							break;
	    						case 1:
	    							//delete contact
	    							new AlertDialog.Builder(FavoritesActivity.this)
	    							.setMessage(R.string.favorite_delete_prompt)
	    							.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()  {
	    	    						public void onClick(DialogInterface dialog, int which)  {

	    	    							// Deletes by the favorites key, not the contact id,
	    	    							// then reloads so the list and the stored count
	    	    							// reflect the removal.
	    	    							mFavoritesDBAdapter.deleteData(favId);
	    	    							UpdateAdapter();
	    	    						}
	    	    					})
	    	    					.setNegativeButton(R.string.common_no, null)
	    	    			    	.create()
	    	    		        	.show();
	    							break;
	    						default:
	    							break;
	    						}
	    					}
	                    })
	    		        .create()
	    	        .show();
	    				// Consuming the long press keeps the plain click handler from also opening
	    				// the details.
	    				return true;
	    			}
	    		});
			}
		}
	}
	
	/**
	 * Loads all favorites in doInBackground on a worker thread; on the UI thread, onCancelled
	 * closes the cursor or onPostExecute installs it.
	 */
	private class UpdateAdapterTask extends AsyncTask<Void, Void, Void> {
		private Cursor cursor = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			// The query and the preference write both run off the UI thread. The cursor is kept
			// in the task until onPostExecute moves it to the field that onPause closes.
			cursor = mFavoritesDBAdapter.fetchAllData(FavoritesActivity.this);
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("numOfFavContact", cursor.getCount());
			editor.apply();
			return null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so its cursor would otherwise stay
			// open.
			if(cursor != null) cursor.close();
		}

		@Override
		protected void onPostExecute(Void result) {
			if(!isCancelled() && cursor != null && cursor.getCount() >= 0) {
				Cursor oldCursor = myCursor;
				myCursor = cursor;
				
				count = myCursor.getCount();
				
				if(!Constants.release)Log.i("OneComm" , "total favorites is: " + String.valueOf(count));
				
				favListView.setAdapter(new MyCursorAdapter(FavoritesActivity.this, myCursor));
				// The old cursor is closed only after the ListView has the new adapter, so the
				// list never reads from a closed cursor.
				if(oldCursor != null && oldCursor != myCursor && !oldCursor.isClosed()) oldCursor.close();
				
			}
		}
	}
	
}

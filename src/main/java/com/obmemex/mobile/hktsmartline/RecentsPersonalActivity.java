/*
 * Shows the detail screen for one phone number. It looks the number up as a local contact to get a
 * name, photo, contact id and lookup key, lets the user add or remove that contact as a favorite,
 * and, when no "from" extra is given, lists the number's call history. onCreate binds the views,
 * opens the favorites database, and reads the "number" and "from" extras and the saved favorites
 * count. onResume rebuilds the screen each time it comes back. Tapping call returns the number as
 * this activity's result, and a RESULT_OK coming back from contact details is passed on to the
 * caller. The favorites count is changed in memory while toggling and saved in onDestroy, which
 * also closes the database.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecentsPersonalActivity extends CustomActivity 
{
	/**
	 * Extra key under which the chosen number is returned, both by the call button and by
	 * forwarded contact-details results.
	 */
	public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";	
	
	String number = null;
	String from = null;
	
    private FavoritesDBAdapter mFavoritesDBAdapter = null;
    private ImageButton favButton =  null;
    ImageView personalImage = null;
	TextView displayNameView= null;
	LinearLayout historyListLayout = null;
	
    private String currentLookupKey = null;
    /**
     * Whether the contact currently has a favorites row, and so whether a tap on favButton deletes
     * or inserts.
     */
    private boolean currentIsFav = false;
    /**
     * Stays -1 until a contact id is found for the number, which keeps the details listener from
     * opening contact details.
     */
    private long currentContactId = -1;
    private Button callButton = null;
    
    SharedPreferences sp = null;
    /**
     * Running favorites count, loaded in onCreate and written back in onDestroy.
     */
    int numOfFavContact = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ifmc_recents_personal);
		
        if (!Constants.release) Log.d("OneComm","RecentsPersonalActivity onCreate---");
		
		personalImage = (ImageView) findViewById(R.id.personal_photo);
		favButton = (ImageButton) findViewById(R.id.personal_fav_icon);
		displayNameView = (TextView) findViewById(R.id.personal_display_name);
		historyListLayout= (LinearLayout) findViewById(R.id.personal_history_list);
		callButton = (Button) findViewById(R.id.recents_personal_call_button);
		
	    sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
	    numOfFavContact = sp.getInt("numOfFavContact", 0);
	    		
        // The adapter stays open until onDestroy, because onResume and the favorite click handler
        // query it each time.
        mFavoritesDBAdapter = new FavoritesDBAdapter(getApplicationContext());
        mFavoritesDBAdapter.open();
		
		Intent intent = getIntent();
		number = intent.getStringExtra("number");
		from = intent.getStringExtra("from");	
		
        if (!Constants.release) Log.d("OneComm","number is " + number);
        if (!Constants.release) Log.d("OneComm","from is " + from);
		
		
	}
	
	@Override
	protected void onResume() 
	{		
		
		super.onResume();
		
		if (!Constants.release) Log.d("OneComm","RecentsPersonalAct OnResume---");
		// onResume runs on every return to the screen, so old history rows are removed first to
		// avoid adding them twice.
		historyListLayout.removeAllViewsInLayout();
		// Hides the call button when the screen was opened with from "VM", or when the number is
		// "anonymous" whatever the value of from.
		if(from != null && from.equalsIgnoreCase("VM") || (number.equalsIgnoreCase("anonymous"))) 
		{
			callButton.setVisibility(View.INVISIBLE);
		}
		//check contact name	
		String localDisplayName = ContactUtilBridge.getInstance().getLocalDisplayName(this, number);

        if (!Constants.release) Log.d("OneComm","RecentsPersonalAct OnResume---" + localDisplayName);
		if (localDisplayName == null)
		{
			
			String mappedNum=null;
    		displayNameView.setText(number);
    		mappedNum=number;
    		// Numbers over 20 characters show the first 19 plus "..."; shorter ones get (20 -
    		// length) * 2 trailing spaces, e.g. an 8-digit number gets 24.
    		if(mappedNum.length() > 20)
    		{
    			displayNameView.setText(mappedNum.substring(0, 19) + "...");			
    		}
    		else
    		{
    			int paddingLength = (20 - mappedNum.length()) * 2;
    	    	
    	    	for(int i = 0; i < paddingLength ; i++)
    	    	{
    	    		mappedNum = mappedNum + " ";
    	    	}
    			displayNameView.setText(mappedNum);
    		}

    		// With no local contact there is nothing to favorite, so the star is hidden and adding
    		// the number as a new contact is offered instead.
    		favButton.setVisibility(View.GONE);
    		
    		Button addButton = (Button) findViewById(R.id.recents_btn_add_to_contact);
			addButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// start add to contact activity
		            Intent intent = new Intent(Intent.ACTION_INSERT);
		            // Opens the system contact insert screen with the phone field filled in from
		            // this number.
		            intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
		            intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, number);
		            
		            startActivity(intent);  
				}
			});
			
			if(number.equalsIgnoreCase("anonymous"))
			{
				addButton.setVisibility(View.GONE);
			}
			else
			{
				addButton.setVisibility(View.VISIBLE);
			}
			
		}
		else 
		{				
		
			String mappedNum = localDisplayName;
			displayNameView.setText(localDisplayName);
			// Names over 36 characters show the first 35 plus "...". Shorter names are padded with
			// (20 - length) * 2 spaces, so a name of 20 or more characters gets no padding.
			if(mappedNum.length() > 36)
    		{
				displayNameView.setText(mappedNum.substring(0, 35) + "...");		
    		}
    		else
    		{
    			int paddingLength = (20 - mappedNum.length()) * 2;
    	    	
    	    	for(int i = 0; i < paddingLength ; i++)
    	    	{
    	    		mappedNum = mappedNum + " ";
    	    	}
    			displayNameView.setText(mappedNum);
    		}
			
			
			favButton.setVisibility(View.VISIBLE);
		
			//hide add to contact button
			Button addButton = (Button) findViewById(R.id.recents_btn_add_to_contact);
			addButton.setVisibility(View.GONE);
			
			
		}		
		

		//look up the contact id
		final String contactIdString = ContactUtilBridge.getInstance().getLocalContactID(this, number);
		
        if (!Constants.release) Log.d("OneComm","contactId is " + contactIdString);
		

		Bitmap bitmap = null;
		if(contactIdString != null)
		{
			// The contact id comes back as a string and is parsed to a long here and again for
			// currentContactId.
			bitmap = ContactUtilBridge.getInstance().loadContactPhoto(this,Long.parseLong(contactIdString));
		}
		else
		{
			// Id 0 is passed when the number matches no contact; whatever bitmap comes back is set
			// either way.
			bitmap = ContactUtilBridge.getInstance().loadContactPhoto(this,0L);
		}
		personalImage.setImageBitmap(bitmap);
		
		if(contactIdString != null)
		{
			String lookupkeyString = ContactUtilBridge.getInstance().getLocalContactLookupkey(this,number);
			
			currentContactId = Long.parseLong(contactIdString);
			currentLookupKey = lookupkeyString;
			
			// A row found by lookup key marks the contact as a favorite. The cursor is only tested
			// for a first row and then closed.
			final Cursor cursor = mFavoritesDBAdapter.fetchByLookupKey(lookupkeyString);	
			
			boolean dataExists = false;
			
			if(cursor !=null)
			{
				if(cursor.moveToFirst())
				{
					dataExists=true;
				}
			}
			
			if(cursor != null)
				cursor.close();
			
			currentIsFav = dataExists;
			
			if(currentIsFav == true)
			{
				// Image level 0 shows the favorite state and level 1 the non-favorite state; the
				// click handler keeps to the same mapping.
				favButton.setImageLevel(0);
			}
			else
			{
				favButton.setImageLevel(1);
			}
			
			favButton.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					if(currentIsFav == true)
					{
						// delete from database
						long delteRow = -1;
						// The row is fetched again by lookup key to get its _id. Nothing is
						// deleted if no row is found.
						final Cursor cursor = mFavoritesDBAdapter.fetchByLookupKey(currentLookupKey);
						
						if(cursor!=null)
						{
							if(cursor.moveToFirst())
							{
								delteRow = cursor.getLong(cursor.getColumnIndex("_id"));
							}
						}
						
						if(cursor != null)
							cursor.close();
						
						if(delteRow != -1)
						{
							synchronized (mFavoritesDBAdapter) 
							{											
								// The state, the icon and the counter change only when the delete
								// reports success.
								if(mFavoritesDBAdapter.deleteData(delteRow) == true)
								{
						    		// to update the current status
									currentIsFav = false;
									favButton.setImageLevel(1);
						    		
						    		numOfFavContact --;
						    	    
						    	    if (!Constants.release) Log.d("OneComm","Num of Favourite = " + numOfFavContact);
								}
							}						
						}														
					}
					else
					{
						// insert to database
						long curRow = -1;
						synchronized (mFavoritesDBAdapter) 
						{
							try
							{
								// The stored name is the view's text as displayed, so it includes
								// any padding or "..." added above.
								curRow = mFavoritesDBAdapter.insertData(
										currentContactId, currentLookupKey, 
										displayNameView.getText().toString());
							}
							catch (SQLException e) 
							{
								if(!Constants.release) e.printStackTrace();
							}
						}					
						// A return of -1, whether from insertData or because an SQLException was
						// caught, leaves the state and the counter unchanged.
						if(curRow != -1)
						{
							//to update the current status
							currentIsFav = true;
							favButton.setImageLevel(0);				    			

							numOfFavContact++;
							
				    	    if (!Constants.release) Log.d("OneComm","Num of Favourite = " + numOfFavContact);
						}
						
					}
					
				}				
			});
		}
		
		
		View.OnClickListener detailsClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only opens contact details once onResume has found a contact id. Request code
				// 1001 is matched in onActivityResult.
				if(currentContactId >= 0)
				{
					Intent intentEdit = new Intent(RecentsPersonalActivity.this, ContactDetailsActivity.class);
					intentEdit.putExtra("CONTACT_CONTACT_ID", currentContactId);
					intentEdit.putExtra("CONTACT_LOOKUP_KEY", currentLookupKey);
					startActivityForResult(intentEdit, 1001); 
				}				
			}
		};
		
		personalImage.setOnClickListener(detailsClickListener);
		displayNameView.setOnClickListener(detailsClickListener);
		
		// History is only listed when the activity was started without a "from" extra.
		if(from == null)
		{
			//get data from sqlite
			CallHistoryUtil historyUtil = new CallHistoryUtil(this);
			// The helper is opened for this single fetch and closed straight away; the rows are
			// built from the returned list.
			historyUtil.open();

			
			
			ArrayList<CallHistory> historyArray=historyUtil.getHistoryByNumber(50,number);		
			
			historyUtil.close();
			
			
			for( CallHistory callHistory : historyArray)
			{
				
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View newUserView = inflater.inflate(R.layout.ifmc_recents_row, null);
				
				TextView recentsRowConnectionMode = (TextView) newUserView.findViewById(R.id.recents_row_connection_mode);
				TextView recentsRowDataMode = (TextView) newUserView.findViewById(R.id.recents_row_data_mode);
				TextView recentsRowDuration = (TextView) newUserView.findViewById(R.id.recents_row_duration);
				TextView recentsRowTime = (TextView) newUserView.findViewById(R.id.recents_row_time);				
				ImageView recentsRowInOut = (ImageView) newUserView.findViewById(R.id.recents_row_inout);
				TextView recentsRowName = (TextView) newUserView.findViewById(R.id.recents_row_name);
				TextView recentsRowNumber = (TextView) newUserView.findViewById(R.id.recents_row_number);
				
				
				
				// The connection code picks the label: 1003 uses the IDD string, 1006 and 1008 the
				// callback string, and 1007 or any other code the internet string.
				if(callHistory.getConnection() == 1003)
				{
					recentsRowConnectionMode.setText(getResources().getString(R.string.recents_idd_connection));	
				}
				else if(callHistory.getConnection() == 1007)
				{
					recentsRowConnectionMode.setText(getResources().getString(R.string.recents_internet_connection));
				}
				else if(callHistory.getConnection() == 1006 ||
						callHistory.getConnection() == 1008)
				{
					recentsRowConnectionMode.setText(getResources().getString(R.string.recents_callback_connection));	
				}
				else
				{
					recentsRowConnectionMode.setText(getResources().getString(R.string.recents_internet_connection));
				}
				
				if(callHistory.isIncoming() == true)
				{
					recentsRowInOut.setImageResource(R.drawable.sym_call_incoming);
					recentsRowNumber.setText(callHistory.getCallerID());
					
					// Numbers over 15 characters become 14 characters plus "...". Shorter ones get
					// (15 - length) * 2 spaces, e.g. a 10-digit number gets 10.
					if(callHistory.getCallerID().length() > 15)
		    		{
						recentsRowNumber.setText(callHistory.getCallerID().substring(0, 14) + "...");								
		    		}
		    		else
		    		{
		    			String paddedMappedNum = callHistory.getCallerID();
		    			int paddingLength = (15 - callHistory.getCallerID().length()) * 2;
		    	    	
		    	    	for(int i = 0; i < paddingLength ; i++)
		    	    	{
		    	    		paddedMappedNum = paddedMappedNum + " ";
		    	    	}
		    	    	
		    			recentsRowNumber.setText(paddedMappedNum);
		    		}
				}
				else
				{
					recentsRowInOut.setImageResource(R.drawable.sym_call_outgoing);
					recentsRowNumber.setText(callHistory.getReceiverID());
					
					
					if(callHistory.getReceiverID().length() > 15)
		    		{
						recentsRowNumber.setText(callHistory.getReceiverID().substring(0, 14) + "...");								
		    		}
		    		else
		    		{
		    			String paddedMappedNum = callHistory.getReceiverID();
		    			int paddingLength = (15 - callHistory.getReceiverID().length()) * 2;
		    	    	
		    	    	for(int i = 0; i < paddingLength ; i++)
		    	    	{
		    	    		paddedMappedNum = paddedMappedNum + " ";
		    	    	}
		    	    	
		    			recentsRowNumber.setText(paddedMappedNum);
		    		}
				}
				
				
				// Every row shows the same contact name, since all of them belong to this one
				// number.
				if(localDisplayName == null)
				{
					recentsRowName.setVisibility(View.GONE);					
				}
				else
				{
					recentsRowName.setText(localDisplayName);
					
					if(!Constants.release) Log.d("OneComm","local Name length = " + localDisplayName.length());
					// Names over 12 characters become 11 plus "...". Shorter ones get (12 -
					// length) * 2 spaces, e.g. "Ann" gets 18.
					if(localDisplayName.length() > 12)
		    		{
						recentsRowName.setText(localDisplayName.substring(0, 11) + "...");		
		    		}
		    		else
					{
		    			String paddedMappedNum = localDisplayName;
		    			int paddingLength = (12 - localDisplayName.length()) * 2;
		    	    	
		    	    	for(int i = 0; i < paddingLength ; i++)
		    	    	{
		    	    		paddedMappedNum = paddedMappedNum + " ";
		    	    	}
		    	    	
		    	    	recentsRowName.setText(paddedMappedNum);
					}
					if(!Constants.release) Log.d("OneComm","local Name show = " + recentsRowName.getText());
					
				}
				
				
				
				// check data mode
				if(callHistory.getConnection() == 1003)
				{
					recentsRowDataMode.setText("");
				}
				else if(callHistory.getDataMode() == 2001)
				{
					recentsRowDataMode.setText("3G");
				}
				else if(callHistory.getDataMode() == 2002)
				{
					recentsRowDataMode.setText("WIFI");
				}
				
				// Runs after the data-mode check, so connection 1008 always shows "SMS".
				if(callHistory.getConnection() == 1008)
				{
					recentsRowDataMode.setText("SMS");
				}
				
				// Connections 1006 and 1008 show no duration.
				if (callHistory.getConnection() == 1006 || 
						callHistory.getConnection() == 1008)
				{
					recentsRowDuration.setText("");
				}
				else
				{
					recentsRowDuration.setText(getDurationString(callHistory.getDuration()));
				}
				
				recentsRowTime.setText(getDateString(callHistory.getStartTime()));

				historyListLayout.addView(newUserView);
				
				
				if(!Constants.release) Log.d("OneComm","caller = " + callHistory.getCallerID());
				if(!Constants.release) Log.d("OneComm","receiver = " + callHistory.getReceiverID());
				
			}
		}
		

		callButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View view) 
			{

		        // An anonymous number cannot be returned for dialing, so the tap is ignored.
		        if(number.equalsIgnoreCase("anonymous")) 
		        	return;
		        
				Intent intent = new Intent();
				intent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, number);     	
				// The caller reads the number from CONTACT_DETAILS_RESULT_NUMBER in the result.
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}
	
	/**
	 * A negative duration gives an empty string and zero gives "00:00". Otherwise the seconds are
	 * shown as minutes:seconds, and minutes are not wrapped at 60, e.g. 3725 gives "62:05".
	 */
	public String getDurationString(int duration)
	{
		if(duration < 0)
		{
			return "";
		}
		else if(duration == 0)
		{
			return "00:00";
		}
		else
		{
			int sec = duration % 60;
			int min = duration / 60;
			int hr = duration / 3600;
			
		    String timeString = sec<10 ? "0"+ sec : sec+"";
		    timeString = min <10 ? "0"+ min + ":" + timeString : min + ":" + timeString;

		    return timeString;
		}
	}
	
	
	public String getDateString(Date startDate)
	{
		Date calDate = Calendar.getInstance().getTime();
		// Compares the calendar day, using the default time zone, with the current one.
		if(calDate.getYear() == startDate.getYear() && calDate.getMonth() == startDate.getMonth() && calDate.getDate() == startDate.getDate())
		{
			// Calls from today show the time, e.g. "14:07"; older calls show the day and month,
			// e.g. "05 Mar".
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			return sdf.format(startDate);
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);
			return sdf.format(startDate);
		}
	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results from the contact-details request (1001) are handled. With RESULT_OK and no
		// data the screen closes without setting a result; otherwise the returned intent is passed
		// on unchanged.
		if(resultCode == RESULT_OK && requestCode == 1001)
		{
			if(data == null)
			{
				finish();
				return;
			}
			
	        if (!Constants.release) Log.d("OneComm","RPA data returned is " + data.getStringExtra(CONTACT_DETAILS_RESULT_NUMBER));	        
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();

		// commit writes synchronously, so the count is saved before the database is closed.
		SharedPreferences.Editor editor = sp.edit();

	    editor.putInt("numOfFavContact", numOfFavContact);

	    editor.commit();
	    
		if(mFavoritesDBAdapter != null)
			mFavoritesDBAdapter.close();		
	}
}

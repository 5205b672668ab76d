/*
 * Lists the countries in the IDD whitelist by name and dialing prefix. onCreate reads a
 * comma-separated whitelist from DataManipulate. setupCountryWhitelist matches each entry against
 * the app's country code resources, and displayStatus binds the matches to the list. An empty
 * whitelist shows an information dialog instead.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * (IDD Service) Activity for viewing IDD Country Whitelist .
 */
public class IDDCountryWhitelistActivity extends ListActivity {
	
	/**
	 * Used only as a dialog id for showDialog and onCreateDialog.
	 */
	private final int EMPTY_LIST = 6480;
	private final String COUNTRY_NAME = "CountryName";
	private final String COUNTRY_PREFIX = "CountryPrefix";
	
	private String whitelistStr = "";
	private DataManipulate dm = null;
	
	private List<HashMap<String, String>> countryWhitelistMap;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.idd_management_country_whitelist);
	    
	    dm = new DataManipulate(this);
	    whitelistStr = dm.getIddWhiteList();
	    
	    // An empty string means no whitelist is stored, so the list stays empty and the dialog
	    // explains why.
	    if(!whitelistStr.equals("")){
	    	setupCountryWhitelist();
	    	displayStatus();
	    }
	    else{
	    	showDialog(EMPTY_LIST);
	    }
	}
	
    private void displayStatus() {
        String[] from = new String[]{COUNTRY_PREFIX, COUNTRY_NAME};
        int[] to = new int[] { R.id.country_code_item_prefix, R.id.country_code_item_name};
        SimpleAdapter adapter = new SimpleAdapter(this, countryWhitelistMap, R.layout.country_code_item, from, to);
        this.getListView().setAdapter(adapter);
    }
    
    private void setupCountryWhitelist() {

    	countryWhitelistMap = new ArrayList<HashMap<String,String>>();
    	
		// The two arrays are parallel: a code's name is taken from the same index, so both must
		// keep the same length and order.
		String[] countryCode = getResources().getStringArray(R.array.country_code);  // +44
		String[] country = getResources().getStringArray(R.array.country_name);		// UK
		
		if(!Constants.release)Log.d("OneComm", "Code Size: " + countryCode.length + "  Name Size: " + country.length);
		
		// Entries are bare prefixes without "+": for "44,852" the loop adds rows for the codes
		// equal to "+44" and "+852", in whitelist order. An entry with no matching code adds
		// nothing, and a code listed under several names adds a row for each.
		for(String s:whitelistStr.split(",")){
			for(int i = 0; i < countryCode.length; i++){
				if(countryCode[i].equals("+"+s)){
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(COUNTRY_NAME, country[i].trim());
					item.put(COUNTRY_PREFIX, countryCode[i].trim());
					countryWhitelistMap.add(item);
				}
			}
		}
	  	   
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;    	
		switch(id)
		{
	        case EMPTY_LIST:
	        	dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.idd_mgnt_country_whitelist_emptylist)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()  {
					// The listener is empty because the AlertDialog button dismisses the dialog by
					// itself.
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
	        	break;
	        default:
	        	// Unknown ids get no dialog.
	        	return null;
		}
		return dialog;
	}
    
}

/*
 * Lists the area codes for the country code passed in the launching intent's "prefix" extra, and
 * returns the chosen full prefix to the caller. CountryCodeHandler supplies the AreaCode entries,
 * which become prefix/name maps for a SimpleAdapter. The search box feeds each edit to that
 * adapter's filter, and a row click joins the country code with the row's area prefix before
 * finishing with RESULT_OK.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaCodeActivity extends ListActivity {
	
	private ListView listview;
	
	private EditText searchField = null;

	private CountryCodeHandler handle = null; 
	/**
	 * Country code received at launch; it is prepended to the chosen area prefix in
	 * onListItemClick.
	 */
	private String selectedCountryCode = null;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.area_code); //in res/layout/area_code.xml
    	
    	//Get intent bundle with country code as prefix
    	Bundle extras = getIntent().getExtras();
    	
    	selectedCountryCode = extras.getString("prefix");
    	
    	//If selectedCountryCode is null or empty
    	if( selectedCountryCode == null || selectedCountryCode.length() == 0)
    	{
    		finish();
    	}
    	
    	//Get data handler
    	handle = CountryCodeHandler.getInstance(this);
    	
    	//Initialize listView
    	listview = getListView();
    	
    	searchField = (EditText) this.findViewById(R.id.area_code_search_box);    	
    	
    	/**
    	 * event when area code search box is typing
    	 */
    	searchField.addTextChangedListener(new TextWatcher(){
    	 
    		@Override
    		public void afterTextChanged(Editable s) {
    			
    			//DEBUG
    			if (!Constants.release)
    			{
    				Log.d("OneComm", "afterTextChanged , text = " + s.toString());
    			}
    			
    			//Perform the filtering
    			((SimpleAdapter)listview.getAdapter()).getFilter().filter(s.toString());
    		}

    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    			
    		}

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    			
    		}
    	 
    	});
    	
    	//Get list of area codes for the selected country
        ArrayList<AreaCode> lstAreaCodes = handle.getAreaCodes(selectedCountryCode);
        
        // A null result leaves the list without an adapter.
        if (lstAreaCodes != null)
        {
        	ArrayList<String> lstAreaNames = new ArrayList<String>();
        	ArrayList<String> lstAreaCode = new ArrayList<String>();
        	
        	//Get all area names into ArrayList
        	for (AreaCode areaCode : lstAreaCodes) {
        		lstAreaNames.add(areaCode.getAreaName());
        		lstAreaCode.add(areaCode.getCode());
        	}
        	
        	//Cast arraylist to String[]
        	String items[] = lstAreaNames.toArray(new String[lstAreaNames.size()]);
        	String itemsPrefix[] = lstAreaCode.toArray(new String[lstAreaCode.size()]);
        	
        	// Each key here must match a map key below, and maps in order to the view id at the
        	// same position in to.
        	String[] from = {"prefix","name"};			//In area_code_item.xml
        	int[] to = {R.id.area_code_item_prefix, R.id.area_code_item_name};
            List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

            // Names and codes were filled in the same loop, so index i pairs each name with its
            // own code; both values are trimmed before display.
            for (int i = 0; i < items.length; i++) {
              HashMap<String, String> map = new HashMap<String, String>();
              map.put("prefix", itemsPrefix[i].trim());
              map.put("name", items[i].trim());
              fillMaps.add(map);
            }
            
            SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.area_code_item,
                    from, to);
            
            getListView().setAdapter(adapter);
        }
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Reads the prefix from the clicked row's own view rather than by position, so the result
		// stays right while the list is filtered. Example: country code "44" and row prefix " 20 "
		// trimmed to "20" give "4420".
		String rtnPrefix = ((TextView)v.findViewById(R.id.area_code_item_prefix)).getText().toString().trim();
		rtnPrefix = selectedCountryCode + rtnPrefix;
		
		if (!Constants.release)
		{
			Log.d("OneComm", "rtnPrefix =" + rtnPrefix);
		}
		
		// Sent back under the same "prefix" key the activity was launched with.
		Intent intent = new Intent();
		intent.putExtra("prefix", rtnPrefix);
		setResult(RESULT_OK, intent);
		finish();
	}
}

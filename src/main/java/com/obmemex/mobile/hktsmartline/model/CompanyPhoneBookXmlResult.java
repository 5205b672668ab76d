/*
 * Builds a list of company phone book records, each a map of string values, from text that arrives
 * in pieces, and also keeps a result code, config string and paging values. A caller opens each
 * record with startOfPhoneBook, which creates the list on first use and starts a fresh map. It
 * then calls the addPbUser methods, each appending text to one fixed key. It closes the record
 * with endOfPhoneBook, which adds the map to the list. The add methods append rather than replace,
 * so a value split across several calls is joined back together. The order matters: an add or an
 * end before any start meets a null map or list.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyPhoneBookXmlResult extends CommonXmlResult {
	
    private String resultCode = null;
    private String config = null;
    /**
     * One map per record, keyed by fixed strings such as "userId" and "number"; the values stored
     * are always Strings even though the map type says Object.
     */
    private List<Map<String, Object>> companyPbList = null;
    /**
     * The record currently being built; each startOfPhoneBook replaces it rather than clearing it,
     * so maps already in the list are left intact.
     */
    private Map<String,Object> entry = null;
    /**
     * Paging values stay as raw strings; nothing here parses or compares them.
     */
    private String startIndex = null;
    private String numberOfRecords = null;
    private String totalAvailableRecords = null;
    
    /**
     * Changed only through its setter; no other code in this class reads or writes it.
     */
    private boolean connectServerFailedFlag;
    
    public boolean isConnectServerFailedFlag() {
        return connectServerFailedFlag;
    }
    
    public void setConnectServerFailedFlag(boolean connectServerFailedFlag) {
        this.connectServerFailedFlag = connectServerFailedFlag;
    }
    
    public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------ResultCode---------" + resultCode);
		this.resultCode = resultCode;
	}
	
	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------Config---------" + config);
		this.config = config;
	}
	
	/**
	 * Returns the list itself, not a copy, so callers see records added later and their changes
	 * affect this object; null until the first startOfPhoneBook.
	 */
	public List<Map<String, Object>> getCompanyPbList() {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------getCompanyPbList---------");
		return companyPbList;
	}
	
	public void setstartIndex(String startIndex) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------startIndex---------" + startIndex);
	    this.startIndex = startIndex;
    }
       
    public String getstartIndex() {
        return startIndex;
    }
    
    public void setnumberOfRecords(String numberOfRecords) {
        if( !Constants.release )
            Log.d("OneComm", "-----------numberOfRecords---------" + numberOfRecords);
        this.numberOfRecords = numberOfRecords;
    }
    
    public String getnumberOfRecords() {
        return numberOfRecords;
    }

    public void settotalAvailableRecords(String totalAvailableRecords) {
        if( !Constants.release )
            Log.d("OneComm", "-----------totalAvailableRecords---------" + totalAvailableRecords);
        this.totalAvailableRecords = totalAvailableRecords;
    }

    public String gettotalAvailableRecords() {
        return totalAvailableRecords;
    }

    public void startOfPhoneBook() {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------startOfPhoneBook---------");
            
		// The list is created once and then reused, so records from repeated start and end cycles
		// build up in the same list.
		if (companyPbList == null)
			companyPbList = new ArrayList<Map<String, Object>>();
		
    	    // A new map for each record keeps the previous record, already added to the list, from
    	    // being overwritten by the next one's values.
    	    entry = new HashMap<String, Object>();
    }
	
	public void addPbUserId(String addStr) {
	    // If the key already holds text, the new chunk is appended to it, so "12" followed by "34"
	    // stores "1234"; otherwise the first chunk is stored as it is. The cast holds because only
	    // Strings are ever put into the map.
	    Object org = entry.get("userId");
	    if(org != null){
	      entry.put("userId", (String)org + addStr);
	    } else {
	      entry.put("userId", addStr);
	    }
    }
	
	public void addPbUserFName(String addStr) {
	    Object org = entry.get("firstName");
	    if(org != null){
	    	  entry.put("firstName", (String)org + addStr);
	    } else {
	    	  entry.put("firstName", addStr);
	    }
	}
	
	public void addPbUserLName(String addStr) {
	    Object org = entry.get("lastName");
	    if(org != null){
	    	  entry.put("lastName", (String)org + addStr);
	    } else {
	    	  entry.put("lastName", addStr);
	    }
	}
	
	/**
	 * Anything that reads these maps must use this exact key spelling.
	 */
	public void addPbUserHLName(String addStr) {
	    Object org = entry.get("hiranganaLastName");
	    if(org != null){
	    	  entry.put("hiranganaLastName", (String)org + addStr);
	    } else {
	    	  entry.put("hiranganaLastName", addStr);
	    }
	}
	
	public void addPbUserHFName(String addStr) {
	    Object org = entry.get("hiranganaFirstName");
	    if(org != null){
	    	  entry.put("hiranganaFirstName", (String)org + addStr);
	    } else {
	    	  entry.put("hiranganaFirstName", addStr);
	    }
	}
	
	public void addPbUserGroupId(String addStr) {
	    Object org = entry.get("groupId");
	    if(org != null){
	    	  entry.put("groupId", (String)org + addStr);
	    } else {
	    	  entry.put("groupId", addStr);
	    }
	}
	
	/**
	 * A number that arrives in two chunks, "0312" then "3456", ends up stored as "03123456".
	 */
	public void addPbUserNumber(String addStr) {
	    Object org = entry.get("number");
	    if(org != null){
	    	  entry.put("number", (String)org + addStr);
	    } else {
	    	  entry.put("number", addStr);
	    }
	}
	
	public void addPbUserExtension(String addStr) {
	    Object org = entry.get("extension");
	    if(org != null){
	    	  entry.put("extension", (String)org + addStr);
	    } else {
	    	  entry.put("extension", addStr);
	    }
	}
	
	/**
	 * Same append rule as the other add methods, under the key "firstNameUnicode".
	 */
	public void addPbUserFNU(String addStr) {
	    Object org = entry.get("firstNameUnicode");
	    if(org != null){
	    	  entry.put("firstNameUnicode", (String)org + addStr);
	    } else {
	    	  entry.put("firstNameUnicode", addStr);
	    }
	}
	
	public void addPbUserLNU(String addStr) {
	    Object org = entry.get("lastNameUnicode");
	    if(org != null){
	    	  entry.put("lastNameUnicode", (String)org + addStr);
	    } else {
	    	  entry.put("lastNameUnicode", addStr);
	    }
	}
	
	public void addPbUserYahooId(String addStr) {
	    Object org = entry.get("yahooId");
	    if(org != null){
	    	  entry.put("yahooId", (String)org + addStr);
	    } else {
	    	  entry.put("yahooId", addStr);
	    }
	}
	
	/**
	 * Appends to "emailAddress"; calling this method across two records without a startOfPhoneBook
	 * in between would merge both values into one entry.
	 */
	public void addPbUserEmail(String addStr) {
	    Object org = entry.get("emailAddress");
	    if(org != null){
	    	  entry.put("emailAddress", (String)org + addStr);
	    } else {
	    	  entry.put("emailAddress", addStr);
	    }
	}
	
	public void addPbUserZip(String addStr) {
	    Object org = entry.get("zip");
	    if(org != null){
	    	  entry.put("zip", (String)org + addStr);
	    } else {
	    	  entry.put("zip", addStr);
	    }
	}
	
	public void addPbUserCountry(String addStr) {
	    Object org = entry.get("country");
	    if(org != null){
	    	  entry.put("country", (String)org + addStr);
	    } else {
	    	  entry.put("country", addStr);
	    }
	}
		
	/**
	 * Adds the current map without copying it; a second call with no new start adds the same map
	 * object again, and later appends change both list slots.
	 */
	public void endOfPhoneBook() {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------endOfPhoneBook---------" + entry.toString());
    	  companyPbList.add(entry);
    }

}

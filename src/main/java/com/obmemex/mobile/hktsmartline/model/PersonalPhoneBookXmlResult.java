/*
 * Collects a personal phone book from a sequence of callbacks into a list of string-keyed maps,
 * one map per contact, alongside paging fields and a result code. A caller opens each contact with
 * startOfPhoneBook, which creates the list on first use and a fresh entry map, feeds text through
 * the add methods, and closes the contact with endOfPhoneBook, which appends that map to the list.
 * The add methods and endOfPhoneBook all work on the shared entry field, so startOfPhoneBook must
 * come first for every contact. Getters then expose the list and the paging values as received.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalPhoneBookXmlResult extends CommonXmlResult {
	/**
	 * Plain flag with no logic here; it is false until setConnectServerFailedFlag sets it, and
	 * nothing in this class reads it.
	 */
	private boolean connectServerFailedFlag;


	public boolean isConnectServerFailedFlag() {   
 		return connectServerFailedFlag;  
 	}

	public void setConnectServerFailedFlag(boolean connectServerFailedFlag) {   
  		this.connectServerFailedFlag = connectServerFailedFlag;  
  	}

	
	
	private String resultCode = null;
	private String config = null;
	/**
	 * Null until the first startOfPhoneBook; after that the same list is reused and keeps growing
	 * with every later contact, and this class never resets it.
	 */
	private List<Map<String, Object>> personalPbList = null;
	/**
	 * Map of the contact being built; replaced by a new HashMap on each startOfPhoneBook, so it is
	 * null before the first one, and the add methods need it to be set first.
	 */
	private Map<String, Object> entry = null;

	/**
	 * Paging values are kept as the raw strings received and are never parsed to numbers here, so
	 * a caller must convert them itself; their setters replace the value rather than appending to
	 * it.
	 */
	private String startIndex = null;
	private String numberOfRecords = null;
	private String totalAvailableRecords = null;


	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
        if(!Constants.release){
			Log.d("OneComm", "-----------ResultCode---------" + resultCode);
		}
		this.resultCode = resultCode;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
        if(!Constants.release){
			Log.d("OneComm", "-----------Config---------" + config);
		}
		this.config = config;
	}

	/**
	 * Returns the live list, not a copy, so it is null if no contact was started, and later
	 * contacts keep adding to the list the caller already holds.
	 */
	public List<Map<String, Object>> getPersonalPbList() {
        if(!Constants.release){
			Log.d("OneComm", "-----------getCompanyPbList---------");
		}
		return personalPbList;
	}

	public void setstartIndex(String startIndex) {
        if(!Constants.release){
			Log.d("OneComm", "-----------startIndex---------" + startIndex);
		}
		this.startIndex = startIndex;
	}

	public String getstartIndex() {
		return startIndex;
	}

	public void setnumberOfRecords(String numberOfRecords) {
        if(!Constants.release){
			Log.d("OneComm", "-----------numberOfRecords---------"
					+ numberOfRecords);
		}
		this.numberOfRecords = numberOfRecords;
	}

	public String getnumberOfRecords() {
		return numberOfRecords;
	}

	public void settotalAvailableRecords(String totalAvailableRecords) {
        if(!Constants.release){
			Log.d("OneComm", "-----------totalAvailableRecords---------"
					+ totalAvailableRecords);
		}
		this.totalAvailableRecords = totalAvailableRecords;
	}

	public String gettotalAvailableRecords() {
		return totalAvailableRecords;
	}

	/**
	 * The null check means the list is created once and shared by all contacts, while a new empty
	 * entry map is made on every call for the next contact.
	 */
	public void startOfPhoneBook() {
        if(!Constants.release){
			Log.d("OneComm", "-----------startOfPhoneBook---------");
		}
		if (personalPbList == null) {
			personalPbList = new ArrayList<Map<String, Object>>();
		}

		entry = new HashMap<String, Object>();
	}

	/**
	 * Appends to the userId key instead of overwriting, so text delivered for one field over
	 * several calls is joined; for example addPbUserId("12") then addPbUserId("34") stores "1234".
	 * Every other add method below follows the same pattern on its own key.
	 */
	public void addPbUserId(String pbUserId) {
		String msg = (String) entry.get("userId");
        if(msg != null) {
        	entry.put("userId", msg + pbUserId);
        }else {
        	entry.put("userId", pbUserId);
        }
	}
	
	public void addPbUserName(String pbUserName) {
		String msg = (String) entry.get("name");
		
        if(msg != null) {
        	entry.put("name", msg + pbUserName);
        }else {
        	entry.put("name", pbUserName);
        }
	}

	public void addPbUserFName(String pbUserFName) {
		String msg = (String) entry.get("firstName");
		if(msg != null) {
        	entry.put("firstName", msg + pbUserFName);
        }else {
        	entry.put("firstName", pbUserFName);
        }	
	}

	public void addPbUserLName(String pbUserLName) {
		String msg = (String) entry.get("lastName");
		if(msg != null) {
        	entry.put("lastName", msg + pbUserLName);
        }else {
        	entry.put("lastName", pbUserLName);
        }	
	}

	/**
	 * Readers of the entry map must look this value up under the hiranganaLastName key exactly as
	 * written here; the first-name counterpart below uses hiranganaFirstName.
	 */
	public void addPbUserHLName(String addPbUserHLName) {
		String msg = (String) entry.get("hiranganaLastName");
		if(msg != null) {
        	entry.put("hiranganaLastName", msg + addPbUserHLName);
        }else {
        	entry.put("hiranganaLastName", addPbUserHLName);
        }
	}

	public void addPbUserHFName(String addPbUserHFName) {
		String msg = (String) entry.get("hiranganaFirstName");
		if(msg != null) {
			entry.put("hiranganaFirstName", msg + addPbUserHFName);
        }else {
        	entry.put("hiranganaFirstName", addPbUserHFName);
        }
	}

	public void addPbUserGroupId(String pbUserGroupId) {
		String msg = (String) entry.get("groupId");
		if(msg != null) {
			entry.put("groupId", msg + pbUserGroupId);
        }else {
        	entry.put("groupId", pbUserGroupId);
        }	
	}

	public void addPbUserNumber(String pbUserNumber) {
		String msg = (String) entry.get("number");
		if(msg != null) {
			entry.put("number", msg + pbUserNumber);
        }else {
        	entry.put("number", pbUserNumber);
        }
	}

	public void addPbUserExtension(String pbUserExtension) {
		String msg = (String) entry.get("extension");
		if(msg != null) {
			entry.put("extension", msg + pbUserExtension);
        }else {
        	entry.put("extension", pbUserExtension);
        }
	}

	public void addPbUserFNU(String pbUserFNU) {
		String msg = (String) entry.get("firstNameUnicode");
		if(msg != null) {
			entry.put("firstNameUnicode", msg + pbUserFNU);
        }else {
        	entry.put("firstNameUnicode", pbUserFNU);
        }	
	}

	public void addPbUserLNU(String pbUserLNU) {
		String msg = (String) entry.get("lastNameUnicode");
		if(msg != null) {
			entry.put("lastNameUnicode", msg + pbUserLNU);
        }else {
        	entry.put("lastNameUnicode", pbUserLNU);
        }
	}

	public void addPbUserYahooId(String pbUserYahooId) {
		String msg = (String) entry.get("yahooId");
		if(msg != null) {
			entry.put("yahooId", msg + pbUserYahooId);
        }else {
        	entry.put("yahooId", pbUserYahooId);
        }	
	}

	public void addPbUserEmail(String pbUserEmail) {
		String msg = (String) entry.get("emailAddress");
		if(msg != null) {
			entry.put("emailAddress", msg + pbUserEmail);
        }else {
        	entry.put("emailAddress", pbUserEmail);
        }	
	}

	public void addPbUserZip(String pbUserZip) {
		String msg = (String) entry.get("zip");
		if(msg != null) {
			entry.put("zip", msg + pbUserZip);
        }else {
        	entry.put("zip", pbUserZip);
        }	
	}

	public void addPbUserCountry(String pbUserCountry) {
		String msg = (String) entry.get("country");
		if(msg != null) {
			entry.put("country", msg + pbUserCountry);
        }else {
        	entry.put("country", pbUserCountry);
        }	
	}

	/**
	 * Adds the current entry map by reference; the next contact's add calls must follow a new
	 * startOfPhoneBook, or they would modify the map already placed in the list.
	 */
	public void endOfPhoneBook() {
        if(!Constants.release){
			Log.d("OneComm", "-----------endOfPhoneBook---------"
					+ entry.toString());
		}

		personalPbList.add(entry);
	}

}

/*
 * Collects a paged list of phone-book entries, each a map from fixed string keys to text values. A
 * caller must call startOfPhoneBook to open an entry, feed its parts through the addPbUser
 * methods, then call endOfPhoneBook to append that map to the list; an add method or
 * endOfPhoneBook called before any startOfPhoneBook fails because the current entry is still null.
 * The add methods join repeated pieces for the same key, while the result code, config and paging
 * setters simply overwrite. The list is created on the first startOfPhoneBook and kept across
 * entries.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCommonPhoneBookXmlResult extends CommonXmlResult {

	private String resultCode = null;
	private String config = null;
	/**
	 * Created lazily by startOfPhoneBook, so it stays null for a result that never opened an
	 * entry.
	 */
	private List<Map<String, Object>> groupCommonPbList = null;
	/**
	 * The entry currently being filled; it is replaced by a fresh map on each startOfPhoneBook, so
	 * pieces never carry over from one entry to the next.
	 */
	private Map<String, Object> entry = null;
	private boolean connectServerFailedFlag;
	/**
	 * Paging values are kept as the strings received; nothing here parses them or checks them
	 * against the list size.
	 */
	private String startIndex = null;
	private String numberOfRecords = null;
	private String totalAvailableRecords = null;

	/**
	 * @return the connectServerFailedFlag
	 */
	public boolean isConnectServerFailedFlag() {
		return connectServerFailedFlag;
	}

	/**
	 * @param connectServerFailedFlag
	 *            the connectServerFailedFlag to set
	 */
	public void setConnectServerFailedFlag(boolean connectServerFailedFlag) {
		this.connectServerFailedFlag = connectServerFailedFlag;
	}

	/**
	 * @return the resultCode
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * @param resultCode
	 *            the resultCode to set
	 */
	public void setResultCode(String resultCode) {
		if (!Constants.release)
			Log.d("OneComm", "-----------ResultCode---------" + resultCode);
		this.resultCode = resultCode;
	}

	/**
	 * @return the config
	 */
	public String getConfig() {
		return config;
	}

	/**
	 * @param config
	 *            the config to set
	 */
	public void setConfig(String config) {
		if (!Constants.release)
			Log.d("OneComm", "-----------Config---------" + config);
		this.config = config;
	}

	/**
	 * @return the groupCommonPbList
	 */
	public List<Map<String, Object>> getGroupCommonPbList() {
		if (!Constants.release)
			Log.d("OneComm", "-----------getCompanyPbList---------");
		// Returns the list field itself, so changes a caller makes to it show up in this object.
		return groupCommonPbList;
	}

	public void setstartIndex(String startIndex) {
		if (!Constants.release)
			Log.d("OneComm", "-----------startIndex---------" + startIndex);
		this.startIndex = startIndex;
	}
	public String getstartIndex() {
		return this.startIndex;
	}

	public void setnumberOfRecords(String numberOfRecords) {
		if (!Constants.release)
			Log.d("OneComm", "-----------numberOfRecords---------" + numberOfRecords);
		this.numberOfRecords = numberOfRecords;
	}
	public String getnumberOfRecords() {
		return this.numberOfRecords;
	}

	public void settotalAvailableRecords(String totalAvailableRecords) {
		if (!Constants.release)
			Log.d("OneComm", "-----------totalAvailableRecords---------" + totalAvailableRecords);
		this.totalAvailableRecords = totalAvailableRecords;
	}
	public String gettotalAvailableRecords() {
		return this.totalAvailableRecords;
	}

	public void startOfPhoneBook() {
		if (!Constants.release)
			Log.d("OneComm", "-----------startOfPhoneBook---------");
		// The null check keeps entries already collected when a later entry starts, instead of
		// discarding the list.
		if (this.groupCommonPbList == null)
			this.groupCommonPbList = new ArrayList<Map<String, Object>>();
		// A new map per entry matters: endOfPhoneBook adds this exact map, so reusing one would
		// make every list element the same object.
		this.entry = new HashMap<String, Object>();
	}

	public void addPbUserId(String userId) {
		// Each add method reads the key's current text and appends to it, so "Ab" then "cd" under
		// "userId" becomes "Abcd"; the cast assumes only strings are ever stored under these keys.
		String tempValue = (String) this.entry.get("userId");
		if (tempValue != null)
			this.entry.put("userId", tempValue + userId);
		else
			this.entry.put("userId", userId);
	}

	public void addPbUserName(String name) {
		String tempValue = (String) this.entry.get("name");
		if (tempValue != null)
			this.entry.put("name", tempValue + name);
		else
			this.entry.put("name", name);
	}

	public void addPbUserFName(String fName) {
		String tempValue = (String) this.entry.get("firstName");
		if (tempValue != null)
			this.entry.put("firstName", tempValue + fName);
		else
			this.entry.put("firstName", fName);
	}

	public void addPbUserLName(String lName) {
		String tempValue = (String) this.entry.get("lastName");
		if (tempValue != null)
			this.entry.put("lastName", tempValue + lName);
		else
			this.entry.put("lastName", lName);
	}

	public void addPbUserHLName(String hLName) {
		String tempValue = (String) this.entry.get("hiranganaLastName");
		if (tempValue != null)
			this.entry.put("hiranganaLastName", tempValue + hLName);
		else
			this.entry.put("hiranganaLastName", hLName);
	}

	public void addPbUserHFName(String hFName) {
		String tempValue = (String) this.entry.get("hiranganaFirstName");
		if (tempValue != null)
			this.entry.put("hiranganaFirstName", tempValue + hFName);
		else
			this.entry.put("hiranganaFirstName", hFName);
	}

	public void addPbUserGroupId(String groupId) {
		String tempValue = (String) this.entry.get("groupId");
		if (tempValue != null)
			this.entry.put("groupId", tempValue + groupId);
		else
			this.entry.put("groupId", groupId);
	}

	public void addPbUserNumber(String number) {
		String tempValue = (String) this.entry.get("number");
		if (tempValue != null)
			this.entry.put("number", tempValue + number);
		else
			this.entry.put("number", number);
	}

	public void addPbUserExtension(String extension) {
		String tempValue = (String) this.entry.get("extension");
		if (tempValue != null)
			this.entry.put("extension", tempValue + extension);
		else
			this.entry.put("extension", extension);
	}

	public void addPbUserFNU(String fNU) {
		String tempValue = (String) this.entry.get("firstNameUnicode");
		if (tempValue != null)
			this.entry.put("firstNameUnicode", tempValue + fNU);
		else
			this.entry.put("firstNameUnicode", fNU);
	}

	public void addPbUserLNU(String lNU) {
		String tempValue = (String) this.entry.get("lastNameUnicode");
		if (tempValue != null)
			this.entry.put("lastNameUnicode", tempValue + lNU);
		else
			this.entry.put("lastNameUnicode", lNU);
	}

	public void addPbUserYahooId(String yahodId) {
		String tempValue = (String) this.entry.get("yahooId");
		if (tempValue != null)
			this.entry.put("yahooId", tempValue + yahodId);
		else
			this.entry.put("yahooId", yahodId);
	}

	public void addPbUserEmail(String email) {
		String tempValue = (String) this.entry.get("emailAddress");
		if (tempValue != null)
			this.entry.put("emailAddress", tempValue + email);
		else
			this.entry.put("emailAddress", email);
	}

	public void addPbUserZip(String zipCode) {
		String tempValue = (String) this.entry.get("zip");
		if (tempValue != null)
			this.entry.put("zip", tempValue + zipCode);
		else
			this.entry.put("zip", zipCode);
	}

	public void addPbUserCountry(String country) {
		String tempValue = (String) this.entry.get("country");
		if (tempValue != null)
			this.entry.put("country", tempValue + country);
		else
			this.entry.put("country", country);
	}

	public void endOfPhoneBook() {
		// The debug log prints the completed entry map before it is stored.
		if (!Constants.release)
			Log.d("OneComm", "-----------endOfPhoneBook---------"
					+ this.entry.toString());
		// Calling endOfPhoneBook twice without a new startOfPhoneBook adds the same map twice, and
		// any later add call would change both list elements.
		this.groupCommonPbList.add(this.entry);
	}
}

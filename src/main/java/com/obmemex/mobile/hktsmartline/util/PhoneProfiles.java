/*
 * Loads up to five stored phone profile strings from the app's private SharedPreferences file into
 * an in-memory list when constructed, and appends new profiles to that same file under numbered
 * keys. The list is a snapshot: profiles added later show up only in a newly constructed instance.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PhoneProfiles {
	
	SharedPreferences sp;
	Context context;
	/**
	 * Only keys phoneProfile0 to phoneProfile4 are read. Missing indices are skipped rather than
	 * kept as gaps, so stored keys 0 and 3 give a list of size 2 with no null entries.
	 */
	private static int numberOfProfiles = 5;
	private static String phoneProfileNamePrefix = "phoneProfile";
	private ArrayList<String> phoneNumbers = null;
	/**
	 * Both numbers live only in memory. setActivePhoneNumber does not write to SharedPreferences,
	 * so a new instance starts again from the initial value.
	 */
	private String defaultPhoneNumber = "12345678";
	private String activePhoneNumber = "12345678";

	public PhoneProfiles(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		
		// retrieve all phone profiles from SP
		phoneNumbers = new ArrayList<String>();
		for (int i=0; i < numberOfProfiles; i++) {
			String phoneProfile = sp.getString(phoneProfileNamePrefix + i, null);
			if (phoneProfile != null) {
				phoneNumbers.add(phoneProfile);
			}
		}
	}

	public int getCount() {
		return phoneNumbers.size();
	}
	
	/**
	 * Returns the field itself, not a copy, so a caller that adds or removes entries also changes
	 * what getCount reports.
	 */
	public ArrayList<String> getPhoneNumbers() {
		return phoneNumbers;
	}
	
	public String getActivePhoneNumber() {
		return activePhoneNumber;
	}
	
	public String getDefaultPhoneNumber(){
		return defaultPhoneNumber;
	}

	public void setActivePhoneNumber(String activePhoneNumber) {
		this.activePhoneNumber = activePhoneNumber;
		
	}
	
	/**
	 * Stores under the lowest unused key, e.g. phoneProfile0 and phoneProfile1 stored gives "phoneProfile2". The
	 * value is name + "[[[]]]" + value. phoneNumbers is not updated, so getCount is unchanged.
	 */
	public void addPhoneProfile(String phoneProfileName, String phoneProfileValue) {
		SharedPreferences.Editor shEditor = sp.edit();
		
		int numberOfProfilesSet = 0;
		while (sp.contains(phoneProfileNamePrefix + numberOfProfilesSet)) {
			numberOfProfilesSet++;
		}
		String phoneProfile = phoneProfileName + "[[[]]]" + phoneProfileValue;
		shEditor.putString(phoneProfileNamePrefix + numberOfProfilesSet, phoneProfile);
		shEditor.commit();
	}
	
}

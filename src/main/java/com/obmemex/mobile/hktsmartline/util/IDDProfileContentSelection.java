/*
 * Holds one IDD profile with a name, an office number and a mobile number, built from stored
 * strings of the form "name;office;mobile". getListOfProfile asks
 * getIDDProfileContentSelectionFromString for slots 0 to 10 and skips the slots that fail the
 * format check. For slot 0 it first rewrites a missing or malformed entry with the Hong Kong
 * defaults. convertContentStringToProfile parses a free string the same way and gives it id -1.
 * The Context is kept so the labels can be read from resources.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.util.ArrayList;
import java.util.List;

public class IDDProfileContentSelection {
	private String profileName;
	private String officeNum;
	private String mobileNum;
	private int profileId;
	Context ctx;
	
	public IDDProfileContentSelection(int id, String name, String office, String mobile, Context c) {
		this.profileId = id;
		this.profileName = name;
		this.officeNum = office;
		this.mobileNum = mobile;
		ctx = c;
	}
	
	public int getProfileId() { return this.profileId; }
	public String getProfileName() { return this.profileName; }
	public String getProfileOfficeNum() { return this.officeNum; }
	public String getProfileMobileNum() { return this.mobileNum; }
	/**
	 * With office "21234567" and mobile "" the result is the office label, ": " and "21234567".
	 * With both set, the office part ends in "\n" before the mobile part. If both are empty the
	 * result is "".
	 */
	public String getCombinedNumWithIdentifier() {
		String numStr = this.officeNum;
		String mobileStr = this.mobileNum;
		String str = "";
		//office number first, then the mobile number on the next line
		if(!numStr.equals("")){
			if(mobileStr.equals("")) str += ctx.getString(R.string.call_mgnt_profile_view_popup_office) + ": " + numStr;
			else str += ctx.getString(R.string.call_mgnt_profile_view_popup_office) + ": " + numStr + "\n";
		}
		if(!mobileStr.equals("")){
			str += ctx.getString(R.string.call_mgnt_profile_view_popup_mobile) + ": " + mobileStr;
		}
		
		str = str.trim();
		return str;
	}
	
	public static List<IDDProfileContentSelection> getListOfProfile(DataManipulate dataManipulate, Context c) {
		List<IDDProfileContentSelection> iProfileContent = new ArrayList<IDDProfileContentSelection>();
		// The bound is inclusive, so eleven slots, 0 through 10, are tried.
		for(int counter=0; counter <= 10; ++counter){ //no. 0 is the Hong Kong profile
			IDDProfileContentSelection mIDDContent = getIDDProfileContentSelectionFromString(counter, dataManipulate, c);
			if(mIDDContent != null) iProfileContent.add(mIDDContent);
		}
		return iProfileContent;
	}
	
	public static IDDProfileContentSelection getIDDProfileContentSelectionFromString(int index, DataManipulate dataManipulate, Context c) {
		if(index == 0){
			String setupStr = dataManipulate.getOverseaProfile(index);
			// Only slot 0 is repaired. An empty value, a value without ';' or one shorter than 6
			// characters is replaced by the default built from the fixed and HK mobile numbers,
			// and the new value is read again below.
			if (setupStr.equals("")
					|| (!(setupStr.contains(";")))
					|| ((setupStr.length()) < 6))
				dataManipulate.setOverseaProfile(0, c.getString(R.string.call_mgnt_profile_view_hong_kong_profile), dataManipulate.getFixedNumber(), dataManipulate.getSetupHkMobilePhone());
		}
		
		String str = dataManipulate.getOverseaProfile(index);
		if (!Constants.release)
			Log.d("OneComm", "ProfileStr " + index + " = " + str);
		// Values of six characters or fewer give null, as for any other slot.
		if(str.equals("") || !(str.contains(";")) || ((str.length()) <= 6)) return null;
		String name = "";
		String office = "";
		String mobile = "";
		String[] profTmpArr = str.split(";");
		
		//stored as "name;office;mobile"
		name = profTmpArr[0].trim();
		office = profTmpArr[1].trim();
		mobile = profTmpArr[2].trim();
		return new IDDProfileContentSelection(index, name, office, mobile, c);
	}
	
	public static IDDProfileContentSelection convertContentStringToProfile(Context ctx, String content) {
		if (!Constants.release)
			Log.d("OneComm", "content = " + content);
		if (content != null) {
			if (content.equals("")
					|| (!(content.contains(";")))
					|| ((content.length()) <= 6))
				return null;
			String name = "";
			String office = "";
			String mobile = "";
			String[] profTmpArr = content
					.split(";", -1);
			if (profTmpArr.length < 3)
				return null;

			name = profTmpArr[0].trim();
			office = profTmpArr[1].trim();
			mobile = profTmpArr[2].trim();
			return new IDDProfileContentSelection(-1, name, office, mobile, ctx);
		} else
			return null;
	}

}

package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Prefix rules for numbers being dialled. Every check uses startsWith on the number exactly as
 * given, so spaces or other formatting defeat a match.
 */
public class CallNumberProcess {
	/**
	 * check whether the number is blocked or not
	 * 
	 * @param number
	 * @param context
	 * @return true if the number is in the blocking set, otherwise false
	 */
	public static boolean isCallNumberBlocked(String number, Context context) {
		// The prefix list is rebuilt from preferences on every call. The first matching prefix
		// decides the result.
		ArrayList<String> prefixSet = setupBlockingPrefix(context);
		for (String prefix : prefixSet) {
			if (number.startsWith(prefix)) {
				if (!Constants.release) Log.d(Constants.LOG_TAG,
						"isCallNumberBlocked: " + prefix);
				return true;
			}
		}
		return false;
	}

	/**
	 * Set up the blocking prefix
	 * 
	 * @return the array list of the prefix
	 */
	public static ArrayList<String> setupBlockingPrefix(Context context) {
		DataManipulate mainController = new DataManipulate(context);
		ArrayList<String> set = new ArrayList<String>();
		Resources res = context.getResources();
		String prefixDelimitedByComma = mainController.getBlockingPrefix();
		// check the blocking prefix preference file, if it is null or "", use
		// the default prefix setting
		if (prefixDelimitedByComma == null
				|| "".equals(prefixDelimitedByComma)) {
			Collections.addAll(set, res.getStringArray(R.array.blocking_prefix));
		} else {
			String[] prefixs = prefixDelimitedByComma.split(",");
			Collections.addAll(set, prefixs);
		}
		return set;
	}

	/**
	 * Check whether the number is start with IDD prefix
	 * 
	 **/
	public static String targetFoundIddPrefix(String number, Context context) {
		ArrayList<String> prefixSet = setupIddPrefix(context);
		for (String prefix : prefixSet) {
			if (number.startsWith(prefix)) {
				if (!Constants.release) Log.d(Constants.LOG_TAG,
						"isTargetStartWithIddPrefix: " + prefix);
				return prefix;
			}
		}
		return null;
	}

	/**
	 * set up the IDD prefix
	 * 
	 * @return the array list of the prefix
	 */
	public static ArrayList<String> setupIddPrefix(Context context) {
		DataManipulate mainController = new DataManipulate(context);
		ArrayList<String> set = new ArrayList<String>();
		Resources res = context.getResources();
		String prefixDelimitedByComma = mainController.getIddPrefix();
		// check the value in the preference, if it is null or "", use the
		// default IDD prefix setting
		if (prefixDelimitedByComma == null
				|| "".equals(prefixDelimitedByComma)) {
			Collections.addAll(set, res.getStringArray(R.array.idd_prefix));
		} else {
			String[] prefixs = prefixDelimitedByComma.split(",");
			Collections.addAll(set, prefixs);
		}
		return set;
	}
	/**
	 * Map the number to a format which can be dialed out, with 0060 as IDD prefix
	 * @param number
	 * @return
	 */
	public static String callNumberMapping(String number) {
		if (number.startsWith("+852")) { //Hong Kong without IDD prefix
			number = number.substring(4);
		}else if(number.startsWith("00852")){ //Hong Kong with IDD prefix
			number =  number.substring(5);
		}else if(number.startsWith("852")){ //Hong Kong Local Number without prefix "+"
			number =  number.substring(3);
		}else if(number.startsWith("+") && !number.startsWith("+800")){ //Other Country without IDD prefix
			number =  "0060" + number.substring(1);
		}else if(number.startsWith("001") && !number.startsWith("001800")){ // Other Country with IDD prefix 
			number =  "0060" + number.substring(3);
		}

		return number;
	}
	
	/**
	 * Remove 852 from the phone number
	 */
	public static String remove852(String number) {
		if(number.startsWith("00852")){ //Hong Kong with IDD prefix
			number =  number.substring(5);
		}else if(number.startsWith("852")){ //Hong Kong Local Number without prefix "+"
			number =  number.substring(3);
		}else if (number.startsWith("+852")) { //Hong Kong without IDD prefix
			number = number.substring(4);
		}
		return number;
	}
	
	/**
	 * To check whether the phone number is allow for calling
	 */
	public static boolean isWithinWhitelist(String number, Context context) {
		ArrayList<String> prefixSet = setupWhitelist(context);
		if(prefixSet == null ){
			if (!Constants.release) Log.d(Constants.LOG_TAG,
					"White List - not restricted");
			return true;
		}
		
		//local call
		if(number.startsWith("852")){
			if (!Constants.release) Log.d(Constants.LOG_TAG,
					"White List - 852 not restricted");
			return true;
		}
			
		for (String prefix : prefixSet) {
			if (number.startsWith(prefix)) {
				if (!Constants.release) Log.d(Constants.LOG_TAG,
						"White List - Code found: " +  prefix);
				return true;
			}
		}
		if (!Constants.release) Log.d(Constants.LOG_TAG,
				"White List - Restricted, not allow to call");
		return false;
	}
	/**
	 * Returns null rather than an empty list when nothing is stored. isWithinWhitelist reads null
	 * as "unrestricted".
	 */
	public static ArrayList<String> setupWhitelist(Context context) {
		DataManipulate mainController = new DataManipulate(context);
		ArrayList<String> set = new ArrayList<String>();
		String prefixDelimitedByComma = mainController.getIddWhiteList();
		// check the white list preference, if it is null or "", there is
		// no restriction
		if (prefixDelimitedByComma == null
				|| "".equals(prefixDelimitedByComma)) {
			set = null;
		} else {
			String[] prefixs = prefixDelimitedByComma.split(",");
			Collections.addAll(set, prefixs);
		}
		return set;
	}
	
	/**
	 * Matches the number against the resource list only; preferences are not consulted.
	 */
	public static boolean isNumberBlocked(String number, Context context){
		ArrayList<String> numArray = setupNumBlockedList(context);
		if(numArray == null){
			if (!Constants.release) Log.d(Constants.LOG_TAG,
					"Block List - not restricted");
			return false;
		}
		for(String num : numArray){
			if(number.startsWith(num)){
				if (!Constants.release) Log.d(Constants.LOG_TAG,
						"Block List - matched with blocklist, BLOCK");
				return true;
			}
		}
		if (!Constants.release) Log.d(Constants.LOG_TAG,
				"Block List - passed, not block");
		return false;
	}
	
	public static ArrayList<String> setupNumBlockedList(Context context) {
		ArrayList<String> set = new ArrayList<String>();
		Collections.addAll(set, context.getResources().getStringArray(R.array.blocking_num_pres_mgnt_meeting));
		return set;
	}
	
	/**
	 * +800 and 001800 are rejected before the general check, so they return false even though they
	 * start with + or 001.
	 */
	public static boolean isIDDPrefixAbleToMakeCall(String number){
		if(number.startsWith("+800") || number.startsWith("001800")){
			return false;
		}else{
			if(number.startsWith("0060") || number.startsWith("001") || number.startsWith("+")){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * check whether the number is blocked or not - Office Line Special Case
	 * 
	 * @param number
	 * @param context
	 * @return true if the number is in the blocking set, otherwise false
	 */
	public static boolean isCallNumberBlockedOfficelineSpecialIDDPrefix(String number, Context context) {
		ArrayList<String> prefixSet = setupBlockingPrefix(context);
		for (String prefix : prefixSet) {
			if (number.startsWith(prefix)) {
				if (!Constants.release) Log.d(Constants.LOG_TAG,
						"isCallNumberBlocked: " + prefix);
				return true;
			}
		}
		if(number.startsWith("19033") || number.startsWith("19034")){
			return true;
		}
		return false;
	}
	
	/**
	 * Map the number to a format which can be dialed out - Office Line Special Case
	 * (+ and 001 become 19033, 0060 becomes 19034)
	 * @param number
	 * @return
	 */
	public static String callNumberMappingOfficelineSpecialIDDPrefix(String number, Context context) {
		if (number.startsWith("+852")) { //Hong Kong without IDD prefix
			number = number.substring(4);
		}else if(number.startsWith("00852")){ //Hong Kong with IDD prefix
			number =  number.substring(5);
		}else if(number.startsWith("852")){ //Hong Kong Local Number without prefix "+"
			number =  number.substring(3);
		}else if(number.startsWith("+")){ 
			number =  "19033" + number.substring(1);
			if (!Constants.release) Log.d(Constants.LOG_TAG,
					"Mapping Number from + to 19033");
		}else if(number.startsWith("001")){ //starts with 001 
			number =  "19033" + number.substring(3);
			if (!Constants.release) Log.d(Constants.LOG_TAG,
					"Mapping Number from 001 to 19033");
		}else if(number.startsWith("0060")){ //starts with 0060
			number =  "19034" + number.substring(4);
			if (!Constants.release) Log.d(Constants.LOG_TAG,
					"Mapping Number from 0060 to 19034");
		}
		return number;
	}
	
	/**
	 * Check whether the number starts with the Office Line special IDD prefix
	 * @param number
	 * @return true if the number starts with 19033 or 19034
	 */
	public static boolean isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(String number){
		if(number.startsWith("19033") || number.startsWith("19034")){
			return true;
		}else{
			return false;
		}
	
	}
	
	/**
	 * Accepts only digits and + - * #. An empty string returns true. Character.isDigit also
	 * accepts non-ASCII digits.
	 */
	public static boolean checkDestinationIsNumber(final String arg0){

		final char[] arg = arg0.toCharArray();

		boolean result = true;

		for (int i = 0,sz = arg.length; i < sz; i++) {
			if (Character.isDigit(arg[i]) || (String.valueOf(arg[i])).equals("+") || (String.valueOf(arg[i])).equals("-")
					|| (String.valueOf(arg[i])).equals("*") || (String.valueOf(arg[i])).equals("#")) {
	            } else {
	                result = false;
	                break;
	            }
			}

		return result;
	}	

	/**
	 * Remaining = limit + extra − used. For example, limit 100, extra 20 and used 30 give 90. Any
	 * parse failure gives -1, and a real overrun can also be negative.
	 */
	public static int remainingIDDMins(DataManipulate dm) {
		String mins = dm.getMinCounterMonthCounter().trim();
		String limit = dm.getMinCounterMonthLimit().trim();
		String extra = dm.getMinCounterMonthExtra().trim();
		
		int remainingMin = -1;
		
		try{
			remainingMin = Integer.parseInt(mins);
			int limitMin = Integer.parseInt(limit);
			int extraMin = Integer.parseInt(extra);
			remainingMin = limitMin + extraMin - remainingMin;
			if (!Constants.release) Log.d(Constants.LOG_TAG,
					"Remaining Minutes for idd = " + remainingMin);
		}catch(Exception e){
			remainingMin = -1;
			if (!Constants.release) Log.w(Constants.LOG_TAG,
					"Error in parsing String to int, return " + remainingMin);
		}
		return remainingMin;
	}
	
}

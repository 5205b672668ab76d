/*
 * Holds call-minute counters, limits and related values as raw strings on top of CommonXmlResult.
 * Each setter stores its value unchanged and, when Constants.release is false, first writes it to
 * the debug log under the "OneComm" tag. Nothing is parsed or validated, so a caller wanting
 * numbers must convert the strings itself and handle null from any field never set.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallMinsInfo extends CommonXmlResult {
	
    /**
     * All nine fields start null and change only through their setters.
     */
    private String callDirection;
    private String callType;
    private String dayCounter;
    private String dayLimit;
    private String monthCounter;
    private String monthLimit;
    private String monthExtra;
    private String monthResetDay;
    private String userPhoneNum;
    
	public String getCallDirection() {
		return callDirection;
	}
	public void setCallDirection(String callDirection) {
        // The log call comes before the assignment and runs only in non-release builds; string
        // concatenation prints a null argument as "null", so logging never fails on null.
        if( !Constants.release )
        	  Log.d("OneComm", "-----------callDirection---------" + callDirection);
		this.callDirection = callDirection;
	}
	
	public String getCallType() {
		return callType;
	}
	public void setCallType(String callType) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------callType---------" + callType);
		this.callType = callType;
	}
	
	public String getDayCounter() {
		return dayCounter;
	}
	public void setDayCounter(String dayCounter) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------dayCounter---------" + dayCounter);
		this.dayCounter = dayCounter;
	}
	
	public String getDayLimit() {
		return dayLimit;
	}
	public void setDayLimit(String dayLimit) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------dayLimit---------" + dayLimit);
		this.dayLimit = dayLimit;
	}
	
	public String getMonthCounter() {
		return monthCounter;
	}
	public void setMonthCounter(String monthCounter) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------monthCounter---------" + monthCounter);
		this.monthCounter = monthCounter;
	}
	
	public String getMonthLimit() {
		return monthLimit;
	}
	public void setMonthLimit(String monthLimit) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------monthLimit---------" + monthLimit);
		this.monthLimit = monthLimit;
	}
	
	public String getMonthExtra() {
		return monthExtra;
	}
	public void setMonthExtra(String monthExtra) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------monthExtra---------" + monthExtra);
		this.monthExtra = monthExtra;
	}
	
	public String getMonthResetDay() {
		return monthResetDay;
	}
	/**
	 * Stored as given, with no range or format check.
	 */
	public void setMonthResetDay(String monthResetDay) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------monthResetDay---------" + monthResetDay);
		this.monthResetDay = monthResetDay;
	}
	
	public String getUserPhoneNum() {
		return userPhoneNum;
	}
	/**
	 * In non-release builds the phone number is written to the debug log like every other value
	 * here.
	 */
	public void setUserPhoneNum(String userPhoneNum) {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------userPhoneNum---------" + userPhoneNum);
		this.userPhoneNum = userPhoneNum;
	}

}

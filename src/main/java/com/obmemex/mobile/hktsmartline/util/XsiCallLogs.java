/*
 * Mutable record of one call-log entry: type, name, country code, number, a raw time string, two
 * Date values and an ID. Both constructors set every field, and the getters and setters expose
 * each one directly. toString renders the entry as a single line of text.
 */
package com.obmemex.mobile.hktsmartline.util;

import java.util.Date;

public class XsiCallLogs {

	/**
	 * The no-argument constructor resets every field, so a new empty entry has an empty callType
	 * and null Dates.
	 */
	private String callType = "XSI_CALL_LOGS_PLACED";
	private String callName = "";
	private String callCountryCode = "";
	private String callNumber = "";
	private String callTimeStr = "";
	/**
	 * The Date values are stored by reference, with no copy made in the constructor or the
	 * setters. A caller that later mutates the same Date object therefore changes this entry.
	 */
	private Date callFormatedTime = null;
	private Date callFormatedDate = null;
	private String callLogID = "";
	
	public XsiCallLogs(){
		callType = "";
		callName = "";
		callCountryCode = "";
		callNumber = "";
		callTimeStr = "";
		callFormatedTime = null;
		callFormatedDate = null;
		callLogID = "";
	}
	
	public XsiCallLogs(String callType, String callName, String callCountryCode, String callNumber, String callTimeStr, Date callFormatedTime, Date callFormatedDate, String callLogID){
		this.callType = callType;
		this.callName = callName;
		this.callCountryCode = callCountryCode;
		this.callNumber = callNumber;
		this.callTimeStr = callTimeStr;
		this.callFormatedTime = callFormatedTime;
		this.callFormatedDate = callFormatedDate;
		this.callLogID = callLogID;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getCallName() {
		return callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public String getCallCountryCode() {
		return callCountryCode;
	}

	public void setCallCountryCode(String callCountryCode) {
		this.callCountryCode = callCountryCode;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getCallTimeStr() {
		return callTimeStr;
	}

	public void setCallTimeStr(String callTime) {
		this.callTimeStr = callTime;
	}
	
	public Date getCallFormatedTime() {
		return callFormatedTime;
	}

	public void setCallFormatedTime(Date callTime) {
		this.callFormatedTime = callTime;
	}

	public Date getCallFormatedDate() {
		return callFormatedDate;
	}

	public void setCallFormatedDate(Date callDate) {
		this.callFormatedDate = callDate;
	}
	
	public String getCallLogID() {
		return callLogID;
	}
	
	public void setCallLogID(String callLogID){
		this.callLogID = callLogID;
	}

	
	/**
	 * callFormatedDate and callTimeStr are dereferenced here, so both must be non-null before
	 * calling, and an entry from the no-argument constructor still has a null date.
	 * callFormatedTime is not printed; the time shown comes from callTimeStr.
	 */
	public String toString() {
	    return String.format("Type=%s, name=%s, countryCode=%s, number=%s, date=%s, time=%s, callLogID=%s",
	    		callType, callName, callCountryCode, callNumber, callFormatedDate.toString(), callTimeStr.toString(), callLogID);
	}
	
}

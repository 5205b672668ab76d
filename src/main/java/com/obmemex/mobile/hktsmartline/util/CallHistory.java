/*
 * Holds one call history entry as a mutable value object: an ID, connection and data mode codes, a
 * duration, the start time, the direction and the two party IDs. Each of the eight fields has a
 * getter and a setter, and toString prints them all.
 */
package com.obmemex.mobile.hktsmartline.util;

import java.util.Date;

// design of call history entry
public class CallHistory {
	/**
	 * These defaults never show, since the only constructor overwrites all eight fields.
	 */
	private int 	callHistoryID = 0;
	private int 	connection 	  = 0;
	private int 	duration 	  = 0;
	private Date 	startTime 	  = null;
	private boolean incoming 	  = false;
	private String  callerID 	  = "";
	private String  receiverID 	  = "";
	private int 	dataMode      = 0;
	
	/**
	 * Stores every argument as given with no checks, so a null startTime or null IDs are kept.
	 */
	public CallHistory(int callHistoryID, int connection, int duration, 
					   Date startTime, boolean incoming, String callerID, 
					   String receiverID, int data_mode) {
		this.callHistoryID = callHistoryID;
		this.connection = connection;
		this.duration = duration;
		this.startTime = startTime;
		this.incoming = incoming;
		this.callerID = callerID;
		this.receiverID = receiverID;
		this.dataMode = data_mode;
	}

	public int getCallHistoryID() {
		return callHistoryID;
	}

	public void setCallHistoryID(int callHistoryID) {
		this.callHistoryID = callHistoryID;
	}

	public int getConnection() {
		return connection;
	}

	public void setConnection(int connection) {
		this.connection = connection;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public String getCallerID() {
		return callerID;
	}

	public void setCallerID(String callerID) {
		this.callerID = callerID;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public int getDataMode() {
		return dataMode;
	}

	/**
	 * Though named setData_mode, it writes the dataMode field that getDataMode reads.
	 */
	public void setData_mode(int data_mode) {
		this.dataMode = data_mode;
	}
	
	@Override
	public String toString() {
		// startTime.toLocaleString() throws NullPointerException when startTime is null; the date
		// text follows the default locale.
		String print = String.format("ID=%d, connection=%d, duration=%d, startTime=%s, incoming=%b, "
									+"callerID=%s, receiverID=%s, data_mode=%d", callHistoryID, connection, 
									duration, startTime.toLocaleString(), incoming, callerID, receiverID, dataMode);
		return print;
	}
}

/*
 * Collects call-log entries from parsed XML into three lists: placed, received and missed. A
 * section start method sets the current type and creates that type's list if needed.
 * startOfCallLogsEntry creates a fresh entry, and the add methods fill its fields.
 * endOfCallLogsEntry stamps the call type, maps the display name to a local contact, parses the
 * timestamp and files the entry under the current type. Calls must therefore go: section start,
 * entry start, field adds, entry end, section end.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.activity.AbstractIDDCallLogsActivity;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.XsiCallLogs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XsiCallLogsXmlResult extends CommonXmlResult {

		private boolean connectServerFailedFlag;
		private String resultCode = null;
		private String config = null;
		/**
		 * Each list stays null until its section start method runs, so a getter returns null for a
		 * section the XML never contained.
		 */
		private List<XsiCallLogs> callLogsPlacedList = null;
	    private List<XsiCallLogs> callLogsReceivedList = null;
	    private List<XsiCallLogs> callLogsMissedList = null;
	    
	    // 0 = placed, 1 = received, 2 = missed, -1 = none
	    private int currentCallLogsType = -1;
	    /**
	     * The entry under construction; each startOfCallLogsEntry replaces it, so the add methods
	     * must follow that call.
	     */
	    private XsiCallLogs xsiCallLogEntry = null;
	    
	    /**
	     * Used only by mapContactName, which casts it to Activity, so callers must pass an
	     * Activity.
	     */
	    private Context ctx;
	    
		public XsiCallLogsXmlResult(Context ctx){
			this.ctx = ctx;
		}
	    
	    @Override
	    public boolean isConnectServerFailedFlag() {
			return connectServerFailedFlag;
		}
		@Override
		public void setConnectServerFailedFlag(boolean connectServerFailedFlag) {
			this.connectServerFailedFlag = connectServerFailedFlag;
		}
		@Override
		public String getResultCode() {
			return resultCode;
		}
		@Override
		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}
		public List<XsiCallLogs> getCallLogsPlacedList() {
			return callLogsPlacedList;
		}
		public List<XsiCallLogs> getCallLogsReceivedList() {
			return callLogsReceivedList;
		}
		public List<XsiCallLogs> getCallLogsMissedList() {
			return callLogsMissedList;
		}
		/**
		 * Repeating a section start keeps the existing list, so entries from several sections of
		 * one type gather in one list.
		 */
		public void startOfCallLogsPlaced(){
	    	currentCallLogsType = 0;
	    	if(callLogsPlacedList == null)
	    		callLogsPlacedList =  new ArrayList<XsiCallLogs>();
	    }
	    public void startOfCallLogsReceived(){
	    	currentCallLogsType = 1;
	    	if(callLogsReceivedList == null)
	    		callLogsReceivedList =  new ArrayList<XsiCallLogs>();
	    }
	    public void startOfCallLogsMissed(){
	    	currentCallLogsType = 2;
			if(callLogsMissedList == null)
				callLogsMissedList =  new ArrayList<XsiCallLogs>();
	    }
	    /**
	     * Resetting to -1 means any entry ended outside a section is logged and dropped rather
	     * than filed.
	     */
	    public void endOfCallLogsType(){
	    	currentCallLogsType = -1;
	    }
	    public void startOfCallLogsEntry(){
	    	xsiCallLogEntry = new XsiCallLogs();
	    }
	    /**
	     * Each add method appends to what is already stored, so text that arrives in several
	     * chunks for one element builds up a single value.
	     */
	    public void addCountryCode(String inCountryCode){
	    	String cc = xsiCallLogEntry.getCallCountryCode();
	    	xsiCallLogEntry.setCallCountryCode(cc+inCountryCode);
	    }
	    public void addPhoneNumber(String inPhoneNumber){
	    	String pn = xsiCallLogEntry.getCallNumber() + inPhoneNumber;

			// Replace the 19033 prefix with 001
			if (pn.startsWith("19033"))
				pn = "001" + pn.substring(5);
			// Replace the 19034 prefix with 0060
			else if (pn.startsWith("19034"))
				pn = "0060" + pn.substring(5);

			xsiCallLogEntry.setCallNumber(pn);
	    }
	    public void addName(String inName){
	    	String cn = xsiCallLogEntry.getCallName();
	    	xsiCallLogEntry.setCallName(cn+inName);
	    }
	    public void addTime(String inTime){
	    	String ts = xsiCallLogEntry.getCallTimeStr();
	    	xsiCallLogEntry.setCallTimeStr(ts+inTime);
	    }
	    public void addCallLogId(String inCallLogId){
	    	String clid = xsiCallLogEntry.getCallLogID();
	    	xsiCallLogEntry.setCallLogID(clid+inCallLogId);
	    }
	    public void endOfCallLogsEntry(){
	    	// The three branches differ only in the call type string and the target list, whose
	    	// current type was set by the matching section start.
	    	if(currentCallLogsType == 0){
	    		xsiCallLogEntry.setCallType("XSI_CALL_LOGS_PLACED");
	    		xsiCallLogEntry.setCallName(mapContactName(xsiCallLogEntry.getCallName(), xsiCallLogEntry.getCallCountryCode(), xsiCallLogEntry.getCallNumber()));		
				setFormatedTimeAndDate(xsiCallLogEntry);
	    		callLogsPlacedList.add(xsiCallLogEntry);
	    	}else if (currentCallLogsType == 1){
	    		xsiCallLogEntry.setCallType("XSI_CALL_LOGS_RECEIVED");
	    		xsiCallLogEntry.setCallName(mapContactName(xsiCallLogEntry.getCallName(), xsiCallLogEntry.getCallCountryCode(), xsiCallLogEntry.getCallNumber()));		
				setFormatedTimeAndDate(xsiCallLogEntry);
	    		callLogsReceivedList.add(xsiCallLogEntry);
	    	}else if (currentCallLogsType == 2){
	    		xsiCallLogEntry.setCallType("XSI_CALL_LOGS_MISSED");
	    		xsiCallLogEntry.setCallName(mapContactName(xsiCallLogEntry.getCallName(), xsiCallLogEntry.getCallCountryCode(), xsiCallLogEntry.getCallNumber()));		
				setFormatedTimeAndDate(xsiCallLogEntry);
	    		callLogsMissedList.add(xsiCallLogEntry);
	    	}else{
	    		if (!Constants.release) Log.d("OneComm","currentCallLogsType is unknown");
	    	}
	    }
	    /**
	     * Outside the call-log screen, the server name is kept unless it is "Unavailable" and a
	     * non-empty local contact name exists. When isFromCallLog is set, the local name always
	     * wins, and a missing one yields an empty name.
	     */
	    private String mapContactName(String inDisplayName, String inCC, String inNumber){
	    	String disName = inDisplayName;

			if(!AbstractIDDCallLogsActivity.isFromCallLog){

				if (inDisplayName.equals("Unavailable")) {
					String localDisplayName = ContactUtilBridge.getInstance().getLocalDisplayName((Activity) ctx, inNumber);

					if (localDisplayName != null && !localDisplayName.equals("")) {
						disName = localDisplayName;
					}
				}
			}
			else {
				String localDisplayName = ContactUtilBridge.getInstance().getLocalDisplayName((Activity) ctx, inNumber);

				if (localDisplayName != null && !localDisplayName.equals("")) {
					disName = localDisplayName;
				}
				else {
					disName = "";
				}
			}
	    	
	        return disName;
	    }
		/**
		 * The timestamp is split at "T": the part before is parsed as yyyy-MM-dd, and the first
		 * five characters after it as HH:mm. For example, "yyyy-MM-ddT14:30:00" gives the time
		 * 14:30. A string without "T" leaves both formatted fields null.
		 */
		private void setFormatedTimeAndDate(XsiCallLogs xsiCallLogEntry){
			String timeStr = xsiCallLogEntry.getCallTimeStr();
			
			if(timeStr.contains("T")){
				String[] tmp = timeStr.split("T");
				
				String strDate = tmp[0].trim();
				String strTime = tmp[1].trim().substring(0, 5);
				
				Date xdate = AppUtil.formatStringToDate(strDate, "yyyy-MM-dd");
				Date xtime = AppUtil.formatStringToDate(strTime, "HH:mm");
				
				xsiCallLogEntry.setCallFormatedDate(xdate);
				xsiCallLogEntry.setCallFormatedTime(xtime);
			}else{
				xsiCallLogEntry.setCallFormatedDate(null);
				xsiCallLogEntry.setCallFormatedTime(null);
			}
		}

}

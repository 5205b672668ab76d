/*
 * Builds a list of voicemail entries from a sequence of callbacks and fills in each entry's
 * display name from local contacts. startOfVoicemailXML creates the list, startOfVoicemailEntry
 * creates a new entry, the add methods append text to that entry's fields, and endOfVoicemailEntry
 * resolves the sender against contacts before adding the entry to the list. Calls must come in
 * that order, because the add methods and the end call use the entry and list that the start
 * methods create.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.VoicemailEntry;

import java.util.ArrayList;
import java.util.List;

public class VoicemailXmlResult extends CommonXmlResult {

	private List<VoicemailEntry> voicemailEntryList = null;
	private VoicemailEntry voicemailEntry = null;
	/**
	 * Used only in mapContactName, where it is cast to Activity, so the constructor must receive
	 * an Activity whenever an entry with a named sender is closed.
	 */
	private Context ctx;

	public VoicemailXmlResult(Context c) {
		this.ctx = c;
	}

	public List<VoicemailEntry> getVoicemailEntryList() {
        if(!Constants.release){
			Log.d("OneComm", "-----------getVoicemailEntryList---------");
		}	
		return voicemailEntryList;
	}

	public void startOfVoicemailXML() {
        if(!Constants.release){
			Log.d("OneComm", "-----------startOfVoicemailXML---------");
		}	

		// The list is created only while it is null, so a second call keeps earlier entries
		// instead of clearing them.
		if (voicemailEntryList == null) {
			voicemailEntryList = new ArrayList<VoicemailEntry>();
		}
	}

	public void startOfVoicemailEntry() {
        if(!Constants.release){
			Log.d("OneComm", "-----------startOfVoicemailEntry---------");
		}	
		voicemailEntry = new VoicemailEntry();
	}

	/**
	 * Concatenates the entry's current sender with value, so text split over several calls is
	 * joined; the other add methods do the same for their own fields.
	 */
	public void addSender(String value) {
		String msg = voicemailEntry.getVmSender();
		voicemailEntry.setVmSender(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addSender---------" + msg + " "
					+ value);
		}	
	}

	public void addFrom(String value) {
		String msg = voicemailEntry.getVmFrom();
		voicemailEntry.setVmFrom(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addFrom---------" + msg + " " + value);
		}	
	}

	public void addAddress(String value) {
		String msg = voicemailEntry.getVmAddress();
		voicemailEntry.setVmAddress(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addAddress---------" + msg + " "
					+ value);
		}	
	}

	public void addSize(String value) {
		String msg = voicemailEntry.getVmSize();
		voicemailEntry.setVmSize(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addSize---------" + msg + " " + value);
		}	
	}

	public void addDate(String value) {
		String msg = voicemailEntry.getVmDate();
		voicemailEntry.setVmDate(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addDate---------" + msg + " " + value);
		}	
	}

	public void addTime(String value) {
		String msg = voicemailEntry.getVmTime();
		voicemailEntry.setVmTime(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addTime---------" + msg + " " + value);
		}	
	}

	public void addUnseen(String value) {
		String msg = voicemailEntry.getVmUnseen();
		voicemailEntry.setVmUnseen(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addUnseen---------" + msg + " "
					+ value);
		}	
	}
	
	public void addFilename(String value) {
		String msg = voicemailEntry.getVmFilename();
		voicemailEntry.setVmFilename(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addFilename---------" + msg + " "
					+ value);
		}	
	}

	public void addUid(String value) {
		String msg = voicemailEntry.getVmUid();
		voicemailEntry.setVmUid(msg + value);
        if(!Constants.release){
			Log.d("OneComm", "-----------addUid---------" + msg + " " + value);
		}	
	}
	
	public void endOfVoicemailEntry() {
        if(!Constants.release){
			Log.d("OneComm", "-----------endOfVoicemailEntry---------"
					+ voicemailEntry.toString());
		}	
		// Runs before the add, so the entry stored in the list already carries the resolved
		// display name.
		mapContactName(voicemailEntry);
		voicemailEntryList.add(voicemailEntry);

	}
	
	/**
	 * An empty sender or the text "Private Number" sets From to "---". Any other sender is looked
	 * up in local contacts, and a non-empty name found there replaces the parsed From value;
	 * otherwise the parsed value stays.
	 */
	private void mapContactName(VoicemailEntry ve) {
		String sSender = ve.getVmSender();
		
		if("".equals(sSender) || sSender.equals("Private Number")){
			ve.setVmFrom("---");
		} else {
			String sContact = ContactUtilBridge.getInstance().getLocalDisplayName((Activity)ctx, ve.getVmSender() );
			if( sContact != null && !sContact.equals("") ){
				ve.setVmFrom(sContact);
			}
		}

	}

}

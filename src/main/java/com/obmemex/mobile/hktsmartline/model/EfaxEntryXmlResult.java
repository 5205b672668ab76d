/*
 * Builds a list of EfaxEntry objects from text that arrives in pieces, then fills each entry's
 * display name from the device contacts. startOfEfaxXML creates the list once, and
 * startOfEfaxEntry begins a new entry. Each add method appends text to one field of that entry.
 * endOfEfaxEntry maps the sender to a contact name and adds the entry to the list. The Context
 * passed to the constructor is cast to Activity for the contact lookup, so it must be an Activity.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.EfaxEntry;

import java.util.ArrayList;
import java.util.List;

public class EfaxEntryXmlResult extends CommonXmlResult {

    private List<EfaxEntry> efaxEntryList = null;
    private EfaxEntry efaxEntry = null;
    private Context ctx = null;
    
    public EfaxEntryXmlResult(Context context){
        
    	this.ctx = context;
    }
    
    /**
     * Returns the list itself, not a copy; it is null until startOfEfaxXML has run.
     */
    public List<EfaxEntry> getEfaxEntryList() {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------getEfaxEntryList---------");
		return efaxEntryList;
	}
	
    public void startOfEfaxXML() {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------startOfEfaxXML---------");
        
        // The list is created only once, so repeated startOfEfaxXML calls keep adding to the same
        // list.
        if (efaxEntryList == null)
        	efaxEntryList = new ArrayList<EfaxEntry>();
    }
    
    public void startOfEfaxEntry() {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------startOfEfaxEntry---------");
            
        // A fresh entry for each record keeps earlier entries, already in the list, from being
        // changed.
        efaxEntry = new EfaxEntry();
    }
	
	public void addType(String addStr) {
        // The new chunk is joined to the current value, so if the getter returns null, Java string
        // concatenation stores "null" followed by the text, for example "nullfax".
        String str = efaxEntry.getEfaxType();
        efaxEntry.setEfaxType(str + addStr);
    }
	
	public void addSender(String addStr) {
        String str = efaxEntry.getEfaxSender();
        efaxEntry.setEfaxSender(str + addStr);
    }
	
	public void addFrom(String addStr) {
        String str = efaxEntry.getEfaxFrom();
        efaxEntry.setEfaxFrom(str + addStr);
    }
	
	public void addAddress(String addStr) {
        String str = efaxEntry.getEfaxAddress();
        efaxEntry.setEfaxAddress(str + addStr);
    }
	
	public void addSize(String addStr) {
        String str = efaxEntry.getEfaxSize();
        efaxEntry.setEfaxSize(str + addStr);
    }
	
	public void addDate(String addStr) {
        String str = efaxEntry.getEfaxDate();
        efaxEntry.setEfaxDate(str + addStr);
    }
	
	public void addTime(String addStr) {
        String str = efaxEntry.getEfaxTime();
        efaxEntry.setEfaxTime(str + addStr);
    }
	
	public void addUnseen(String addStr) {
        String str = efaxEntry.getEfaxUnseen();
        efaxEntry.setEfaxUnseen(str + addStr);
    }
	
	public void addFilename(String addStr) {
        String str = efaxEntry.getEfaxFilename();
        efaxEntry.setEfaxFilename(str + addStr);
    }
	
	public void addUid(String addStr) {
        String str = efaxEntry.getEfaxUid();
        efaxEntry.setEfaxUid(str + addStr);
    }
	
	public void addMessageId(String addStr) {
        String str = efaxEntry.getEfaxMessageId();
        efaxEntry.setEfaxMessageId(str + addStr);
    }
		
	/**
	 * The name mapping runs before the add, so the stored entry already holds its display name.
	 */
	public void endOfEfaxEntry() {
        if( !Constants.release )
        	  Log.d("OneComm", "-----------endOfEfaxEntry---------" + efaxEntry.toString());
        	  
        mapContactName(efaxEntry);
        
        efaxEntryList.add(efaxEntry);
    }
	
	// Replaces the sender with the local contact name if one exists; unknown senders show "---".
	private void mapContactName(EfaxEntry ee){
	    
		// equals is called on the sender next, so it must not be null at this point.
		String from = ee.getEfaxSender();
		// Only a sender that is neither empty nor "Private Number" goes to the contact lookup.
		if( !from.equals("") && !from.equals("Private Number") ){
		    
    		String name = ContactUtilBridge.getInstance().getLocalDisplayName((Activity)ctx, from);
    		
    		// If no name is found, efaxFrom keeps whatever text addFrom built up.
    		if( name != null && !name.equals("") ){
    		    ee.setEfaxFrom(name);
    		}
		} else {
		
            ee.setEfaxFrom("---");
        }
	}

}

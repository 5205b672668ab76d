/*
 * Collects three voicemail redirect settings as strings, each built by appending every value
 * passed to its setter to whatever is already stored.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class UserVoiceManagementRequest extends CommonXmlResult{

	/**
	 * Each field starts null and, once set, can only grow; no method resets it, so reusing an
	 * instance for a second response would join both responses' values.
	 */
	private String alwaysRedirectToVoiceMail;
	private String busyRedirectToVoiceMail;
	private String noAnswerRedirectToVoiceMail;

	public String getUserVoiceMgntReqAlwaysVoicemail() {
		return alwaysRedirectToVoiceMail;
	}
	
	/**
	 * A null field takes value as is; otherwise the value is concatenated, so "ab" then "c" gives
	 * "abc". Logging runs only when Constants.release is false, and the busy and no-answer setters
	 * behave the same way on their own fields.
	 */
	public void setUserVoiceMgntReqAlwaysVoicemail(String value) {
		this.alwaysRedirectToVoiceMail = this.alwaysRedirectToVoiceMail != null ? this.alwaysRedirectToVoiceMail + value : value;
		if(!Constants.release){
			Log.d("OneComm", "-------------*alwaysRedirectToVoiceMail-----------" + alwaysRedirectToVoiceMail.toString());
		}
	}

	public String getUserVoiceMgntReqBusyVoicemail() {
		return busyRedirectToVoiceMail;
	}
	
	public void setUserVoiceMgntReqBusyVoicemail(String value) {
		this.busyRedirectToVoiceMail = this.busyRedirectToVoiceMail != null ? this.busyRedirectToVoiceMail + value : value;
		if(!Constants.release){
			Log.d("OneComm", "-------------*busyRedirectToVoiceMail-----------" + busyRedirectToVoiceMail.toString());
		}
	}

	public String getUserVoiceMgntReqNoAnswerVoicemail() {
		return noAnswerRedirectToVoiceMail;
	}
	
	public void setUserVoiceMgntReqNoAnswerVoicemail(String value) {
		this.noAnswerRedirectToVoiceMail = this.noAnswerRedirectToVoiceMail != null ? this.noAnswerRedirectToVoiceMail + value : value;
		if(!Constants.release){
			Log.d("OneComm", "-------------*noAnswerRedirectToVoiceMail-----------" + noAnswerRedirectToVoiceMail.toString());
		}
	}
	
	
}

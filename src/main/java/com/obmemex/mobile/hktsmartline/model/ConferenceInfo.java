package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Reply of the dial call: the common result plus the id of the new call leg.
 */
public class ConferenceInfo extends CommonXmlResult {

	private String callid = null;

	public String getCallid() {
		return callid;
	}

	public void setCallid(String callid) {
		if (!Constants.release)
			Log.d("OneComm", "-----------Callid---------" + callid);
		this.callid = callid;
	}
}

/*
 * Holds one subscription value from a response, built by appending each piece passed to
 * setServiceSubscribed.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class QueryMobileService extends CommonXmlResult{
	private String serviceSubscribed;

	public String getServiceSubscribed() {
		return serviceSubscribed;
	}
	
	/**
	 * A null field takes value as is; otherwise value is joined on, so "ab" then "c" gives "abc".
	 */
	public void setServiceSubscribed(String value) {
		this.serviceSubscribed = this.serviceSubscribed != null ? this.serviceSubscribed + value : value;
		if(!Constants.release){
			Log.d("OneComm", "-------------*MobileService serviceSubcribed-----------" + serviceSubscribed.toString());
		}
	}

	
	
}

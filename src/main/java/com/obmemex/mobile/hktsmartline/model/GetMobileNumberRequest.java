/*
 * Keeps a mobile number string that grows with each setMobile call, starting from null; the
 * running value is logged when Constants.release is false.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class GetMobileNumberRequest extends CommonXmlResult {

	private String mobile;
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = this.mobile == null ? mobile
				: (this.mobile + mobile);
		if (!Constants.release)
		Log.d("OneComm", "-------------*getMobile-----------"
				+ this.mobile.toString());
	}
}

package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Holds SIP credentials from an XML result. Fields have no defaults or checks, so each reads null
 * until its setter runs.
 */
public class ModifySipCredentials extends CommonXmlResult {

	private String sipPwd;
	private String sipAuthUsr;
	private String sipPhoneNum;
	private String sbcDomain;

	public String getSipPwd() {
        // Non-release builds log only a fixed label here, never the password value.
        if(!Constants.release){
			Log.d("OneComm", "SipCredentials pwd");
		}
		return sipPwd;
	}

	public void setSipPwd(String sipPwd) {
		this.sipPwd = sipPwd;
	}

	/**
	 * @return the sipAuthUsr
	 */
	public String getSipAuthUsr() {
		return sipAuthUsr;
	}

	/**
	 * @param sipAuthUsr
	 *            the sipAuthUsr to set
	 */
	public void setSipAuthUsr(String sipAuthUsr) {
		this.sipAuthUsr = sipAuthUsr;
	}

	/**
	 * @return the sipPhoneNum
	 */
	public String getSipPhoneNum() {
		return sipPhoneNum;
	}

	/**
	 * @param sipPhoneNum
	 *            the sipPhoneNum to set
	 */
	public void setSipPhoneNum(String sipPhoneNum) {
		this.sipPhoneNum = sipPhoneNum;
	}

	/**
	 * @return the sbcDomain
	 */
	public String getSbcDomain() {
		return sbcDomain;
	}

	/**
	 * @param sbcDomain
	 *            the sbcDomain to set
	 */
	public void setSbcDomain(String sbcDomain) {
		this.sbcDomain = sbcDomain;
	}

}

package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Result code and message of a platform XML reply, plus whether the server could be reached.
 * resultCode and message start null; the setters replace the stored value.
 */
public class CommonXmlResult {

	private String resultCode = null;
	private String message = null;

	/**
	 * True when the request timed out or the server could not be reached. Set by the HTTP layer.
	 */
	private boolean connectServerFailedFlag = false;

	public CommonXmlResult() {
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		if (!Constants.release)
			Log.d("OneComm", "-----------ResultCode---------" + resultCode);
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		if (!Constants.release)
			Log.d("OneComm", "-----------Message---------" + message);
		this.message = message;
	}

	public boolean isConnectServerFailedFlag() {
		return connectServerFailedFlag;
	}

	public void setConnectServerFailedFlag(boolean connectServerFailedFlag) {
		this.connectServerFailedFlag = connectServerFailedFlag;
	}
}

/*
 * Carries one line-port string, built by appending each setLinePort argument to the stored value,
 * which is logged in full under OneComm when Constants.release is false.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class GetFMIGatewayRequest extends CommonXmlResult{
	private String linePort;

	public String getLinePort() {
		return linePort;
	}

	public void setLinePort(String linePort) {
		this.linePort = this.linePort == null ? linePort
		: (this.linePort + linePort);
		if (!Constants.release)
		Log.d("OneComm", "-------------*GetFMIGatewayRequest Lineport-----------"
		+ this.linePort);
	}
	
	
}

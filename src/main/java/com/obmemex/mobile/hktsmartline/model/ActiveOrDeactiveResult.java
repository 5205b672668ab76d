/*
 * Adds one string, cfuSessionID, to CommonXmlResult, kept through a plain getter and setter with
 * no checks.
 */
package com.obmemex.mobile.hktsmartline.model;

public class ActiveOrDeactiveResult extends CommonXmlResult{
	private String cfuSessionID;

	public String getCfuSessionID() {
		return cfuSessionID;
	}

	public void setCfuSessionID(String cfuSessionID) {
		this.cfuSessionID = cfuSessionID;
	}
}

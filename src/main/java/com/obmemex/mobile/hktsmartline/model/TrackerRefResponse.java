/*
 * Plain holder for a response message of any type; applicationType has no accessor in this class.
 */
package com.obmemex.mobile.hktsmartline.model;

public class TrackerRefResponse {

	private Object responseMessage;
	private String applicationType;
	
	public Object getResponseMessage() {
		return responseMessage;
	}
	public void setResponseMessage(Object responseMessage) {
		this.responseMessage = responseMessage;
	}
}

/*
 * Holds the fields of a QR code lookup result as strings, bound through Simple XML @Element
 * annotations on the fields. Fields marked required = false may be missing from the document; the
 * others must be present for binding to succeed. Each setter stores its value and then, when
 * Constants.release is false, writes it to the debug log. Getters return the stored strings
 * without conversion.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import org.simpleframework.xml.Element;

public class QrcodeInfo extends CommonXmlResult {


	/**
	 * Optional element; this class declares no getter or setter for it.
	 */
	@Element(required = false)
	private String accessDevice;

	/**
	 * active, associationLimitHours, deviceName, deviceLevel, deviceLinePort and
	 * enableAssociationLimit are required elements, so a response lacking any one of them cannot
	 * be bound into this class.
	 */
	@Element
	private String active;

	@Element
	private String associationLimitHours;

	@Element
	private String deviceName;

	@Element
	private String deviceLevel;

	@Element
	private String deviceLinePort;

	/**
	 * The optional host fields stay null when their elements are absent, except hostUserId, which
	 * has an initial value.
	 */
	@Element(required = false)
	private String hostFirstName;

	@Element(required = false)
	private String hostLastName;

	@Element
	private String enableAssociationLimit;

	@Element(required = false)
	private String hostAssociationDateTime;

	@Element(required = false)
	private String hostEnforcesAssociationLimit;

	@Element(required = false)
	private String hostAssociationLimitHours;

	/**
	 * Starts as the literal "hostUserId", so getHostUserId returns that text rather than null when
	 * neither the element nor setHostUserId has supplied a value.
	 */
	@Element(required = false)
	private String hostUserId = "hostUserId";

	public String getActive() {
		return active;
	}

	/**
	 * Stores first and logs after, so the log line shows the value just kept; every setter in this
	 * class follows this order, and the logging is skipped when Constants.release is true.
	 */
	public void setActive(String active) {
		this.active = active;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode Active-----------" + active);
		}
	}

	/**
	 * No conversion happens here; callers that compare or parse this value, or
	 * associationLimitHours, must do so themselves.
	 */
	public String getEnableAssociationLimit() {
		return enableAssociationLimit;
	}

	public void setEnableAssociationLimit(String enableAssociationLimit) {
		this.enableAssociationLimit = enableAssociationLimit;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode enableAssociationLimit-----------" + enableAssociationLimit);
		}
	}

	public String getAssociationLimitHours() {
		return associationLimitHours;
	}

	public void setAssociationLimitHours(String associationLimitHours) {
		this.associationLimitHours = associationLimitHours;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode associationLimitHours-----------" + associationLimitHours);
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode deviceName-----------" + deviceName);
		}	
	}

	public String getDeviceLevel() {
		return deviceLevel;
	}

	public void setDeviceLevel(String deviceLevel) {
		this.deviceLevel = deviceLevel;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode deviceLevel-----------" + deviceLevel);
		}	
	}

	public String getDeviceLinePort() {
		return deviceLinePort;
	}

	public void setDeviceLinePort(String deviceLinePort) {
		this.deviceLinePort = deviceLinePort;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode deviceLinePort-----------" + deviceLinePort);
		}	
	}

	public String getHostUserId() {
		return hostUserId;
	}

	public void setHostUserId(String hostUserId) {
		this.hostUserId = hostUserId;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode hostUserId-----------" + hostUserId);
		}	
	}

	public String getHostLastName() {
		return hostLastName;
	}

	public void setHostLastName(String hostLastName) {
		this.hostLastName = hostLastName;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode hostLastName-----------" + hostLastName);
		}	
	}

	public String getHostFirstName() {
		return hostFirstName;
	}

	public void setHostFirstName(String hostFirstName) {
		this.hostFirstName = hostFirstName;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode hostFirstName-----------" + hostFirstName);
		}	
	}

	public String getHostAssociationDateTime() {
		return hostAssociationDateTime;
	}

	public void setHostAssociationDateTime(String hostAssociationDateTime) {
		this.hostAssociationDateTime = hostAssociationDateTime;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode hostAssociationDateTime-----------" + hostAssociationDateTime);
		}	
	}

	public String getHostEnforcesAssociationLimit() {
		return hostEnforcesAssociationLimit;
	}

	public void setHostEnforcesAssociationLimit(
			String hostEnforcesAssociationLimit) {
		this.hostEnforcesAssociationLimit = hostEnforcesAssociationLimit;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode hostEnforcesAssociationLimit-----------" + hostEnforcesAssociationLimit);
		}	
	}

	public String getHostAssociationLimitHours() {
		return hostAssociationLimitHours;
	}

	/**
	 * Independent of associationLimitHours; each of the two is set and read on its own, and
	 * neither setter touches the other.
	 */
	public void setHostAssociationLimitHours(String hostAssociationLimitHours) {
		this.hostAssociationLimitHours = hostAssociationLimitHours;
        if(!Constants.release){
			Log.d("OneComm", "-------------*Qrcode hostAssociationLimitHours-----------" + hostAssociationLimitHours);
		}	
	}

}

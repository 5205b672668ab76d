/*
 * Mutable holder for one voicemail's metadata, kept entirely as strings, with formatting to a
 * one-line summary and to a small XML fragment. The no-argument constructor leaves every field as
 * an empty string. The full constructor stores whatever it is given, including null.
 */
package com.obmemex.mobile.hktsmartline.util;

public class VoicemailEntry {

	/**
	 * Every field is a String, so size, date and time are kept as text and are never parsed or
	 * validated in this class.
	 */
	private String vmSender="";
	private String vmFrom="";
	private String vmAddress="";
	private String vmSize="";
	private String vmDate="";
	private String vmTime="";
	private String vmUnseen="";
	private String vmFilename="";
	private String vmUid="";
	
	
	public VoicemailEntry(){
		vmSender="";
		vmFrom="";
		vmAddress="";
		vmSize="";
		vmDate="";
		vmTime="";
		vmUnseen="";
		vmFilename="";
		vmUid="";	
	}
	
	/**
	 * Arguments are assigned in parameter order without checks. A null argument later prints as
	 * "null" in both toString and toXml.
	 */
	public VoicemailEntry(String vmSender, String vmFrom, String vmAddress, String vmSize, String vmDate, String vmTime, String vmUnseen, String vmFilename, String vmUid){
		this.vmSender=vmSender;
		this.vmFrom=vmFrom;
		this.vmAddress=vmAddress;
		this.vmSize=vmSize;
		this.vmDate=vmDate;
		this.vmTime=vmTime;
		this.vmUnseen=vmUnseen;
		this.vmFilename=vmFilename;
		this.vmUid=vmUid;		
	}
	
	public String getVmSender() {
		return vmSender;
	}
	public void setVmSender(String vmSender) {
		this.vmSender = vmSender;
	}
	public String getVmFrom() {
		return vmFrom;
	}
	public void setVmFrom(String vmFrom) {
		this.vmFrom = vmFrom;
	}
	public String getVmAddress() {
		return vmAddress;
	}
	public void setVmAddress(String vmAddress) {
		this.vmAddress = vmAddress;
	}
	public String getVmSize() {
		return vmSize;
	}
	public void setVmSize(String vmSize) {
		this.vmSize = vmSize;
	}
	public String getVmDate() {
		return vmDate;
	}
	public void setVmDate(String vmDate) {
		this.vmDate = vmDate;
	}
	public String getVmTime() {
		return vmTime;
	}
	public void setVmTime(String vmTime) {
		this.vmTime = vmTime;
	}
	public String getVmUnseen() {
		return vmUnseen;
	}
	public void setVmUnseen(String vmUnseen) {
		this.vmUnseen = vmUnseen;
	}
	public String getVmFilename() {
		return vmFilename;
	}
	public void setVmFilename(String vmFilename) {
		this.vmFilename = vmFilename;
	}
	public String getVmUid() {
		return vmUid;
	}
	public void setVmUid(String vmUid) {
		this.vmUid = vmUid;
	}
	
	/**
	 * Fields print in declaration order. Unlike in toXml, vmSize is shown here without a unit.
	 */
	public String toString() {
	    return String.format("vmSender=%s, vmFrom=%s, vmAddress=%s, vmSize=%s, vmDate=%s, vmTime=%s, vmUnseen=%s, vmFilename=%s, vmUid=%s",
	    		vmSender, vmFrom, vmAddress, vmSize, vmDate, vmTime, vmUnseen, vmFilename, vmUid);
	}
	
	/**
	 * Each field is placed verbatim between its own tags on its own line. vmSize gets a "KB"
	 * suffix, so "120" becomes <vmSize>120KB</vmSize>.
	 */
	public String toXml() {
	    return "<VoicemailEntry>\n<vmSender>" + vmSender + "</vmSender>\n"
	    		+ "<vmFrom>" + vmFrom + "</vmFrom>\n"
	    		+ "<vmAddress>" + vmAddress + "</vmAddress>\n"
	    		+ "<vmSize>" + vmSize + "KB</vmSize>\n"
	    		+ "<vmDate>" + vmDate + "</vmDate>\n"
	    		+ "<vmTime>" + vmTime + "</vmTime>\n"
	    		+ "<vmUnseen>" + vmUnseen + "</vmUnseen>\n"
	    		+ "<vmFilename>" + vmFilename + "</vmFilename>\n"
	    		+ "<vmUid>" + vmUid + "</vmUid>\n"
	    		+ "</VoicemailEntry>\n";
	}
	
}

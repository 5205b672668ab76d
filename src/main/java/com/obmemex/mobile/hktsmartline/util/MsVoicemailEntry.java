/*
 * Holds one voicemail record as nine string fields with getters and setters, and renders it as a
 * labelled string or an XML fragment.
 */
package com.obmemex.mobile.hktsmartline.util;

public class MsVoicemailEntry {

	private String vmSender;
	private String vmFrom;
	private String vmAddress;
	/**
	 * toXml appends KB after this value, so it should hold only the number.
	 */
	private String vmSize;
	private String vmDate;
	private String vmTime;
	private String vmUnseen;
	private String vmFilename;
	private String vmUid;

	/**
	 * Starts every field as an empty string, so toString and toXml print empty values instead of
	 * the text null that String.format and StringBuilder give for a null reference.
	 */
	public MsVoicemailEntry()
	{
		vmSender = "";
		vmFrom = "";
		vmAddress = "";
		vmSize = "";
		vmDate = "";
		vmTime ="";
		vmUnseen = "";
		vmFilename ="";
		vmUid="";
	}

	/**
	 * Stores each argument as given, null included; nothing is checked or trimmed.
	 */
	public MsVoicemailEntry(String vmSender, String vmFrom, String vmAddress, String vmSize, String vmDate, String vmTime, String vmUnseen,
							String vmFilename, String vmUid) {
		this.vmSender = vmSender;
		this.vmFrom = vmFrom;
		this.vmAddress = vmAddress;
		this.vmSize = vmSize;
		this.vmDate = vmDate;
		this.vmTime = vmTime;
		this.vmUnseen = vmUnseen;
		this.vmFilename = vmFilename;
		this.vmUid = vmUid;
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
	 * Fills the nine placeholders with the fields in declaration order, so each fixed label takes
	 * whichever field sits at its position.
	 */
	@Override
	public String toString() {
		return String.format("'Id': '%s', 'Read': '%s', 'Urgent': '%s', 'From': '%s', 'Name': '%s', 'CalledNumber': '%s', 'CalledNumberType': '%s',  'Name': '%s', vmUid=%s",
				vmSender,vmFrom,vmAddress,vmSize,vmDate,vmTime,vmUnseen,vmFilename,vmUid);
	}

	/**
	 * Writes one element per field inside VoicemailEntry, each on its own line, with values
	 * appended as they are and not escaped.
	 */
	public String toXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<VoicemailEntry>\n");
		builder.append("<vmSender>").append(vmSender).append("</vmSender>\n");
		builder.append("<vmFrom>").append(vmFrom).append("</vmFrom>\n");
		builder.append("<vmAddress>").append(vmAddress).append("</vmAddress>\n");
		builder.append("<vmSize>").append(vmSize).append("KB</vmSize>\n");
		builder.append("<vmDate>").append(vmDate).append("</vmDate>\n");
		builder.append("<vmTime>").append(vmTime).append("</vmTime>\n");
		builder.append("<vmUnseen>").append(vmUnseen).append("</vmUnseen>\n");
		builder.append("<vmFilename>").append(vmFilename).append("</vmFilename>\n");
		builder.append("<vmUid>").append(vmUid).append("</vmUid>\n");
		builder.append("</VoicemailEntry>\n");
		return builder.toString();
	}

}

/*
 * A plain mutable bean with no checks: each field keeps its default, 0 or null, until its setter
 * stores the value given, null included.
 */
package com.obmemex.mobile.hktsmartline.model;

/**
 * One row of TBL_PHONE_NUMBER (ID, PHONE_NUMBER, DESCRIPTION).
 */
public class PhoneNo {

	private int id;
	private String phoneNumber;
	private String description;

	public PhoneNo() {
	}

	public int getId() {
		return id;
	}

	/**
	 * Any int is stored as given; no range or uniqueness is checked here.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

/*
 * Holds one phone book record as six public string fields with no behavior.
 */
package com.obmemex.mobile.hktsmartline.gson;

public class DoctorPhoneBook {
	public String Name;
	public String Department;
	public String Mobile1;
	public String Mobile2;
	public String Mobile3;
	public String Ext1;

}

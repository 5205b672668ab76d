/*
 * Stand-in for com.chilkatsoft.SYSTEMTIME of the Chilkat IMAP/SMTP library (commercial, not served
 * by any registry). Written from the callers (EfaxActivity, EfaxTrashBoxActivity,
 * VoicemailActivityLite): an out-parameter filled by CkEmail.get_LocalDate. wMonth is 1-based and
 * wDay is the day of the month, as the callers use them.
 */
package com.chilkatsoft;

public class SYSTEMTIME {

	int wYear;
	int wMonth;
	int wDay;
	int wHour;
	int wMinute;

	public SYSTEMTIME() {
	}

	public int getWYear() {
		return wYear;
	}

	public int getWMonth() {
		return wMonth;
	}

	public int getWDay() {
		return wDay;
	}

	public int getWHour() {
		return wHour;
	}

	public int getWMinute() {
		return wMinute;
	}
}

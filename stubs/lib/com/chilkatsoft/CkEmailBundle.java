/*
 * Stand-in for com.chilkatsoft.CkEmailBundle of the Chilkat IMAP library (commercial, not served by
 * any registry). Written from the callers: the emails CkImap.FetchHeaders returns, sortable by date.
 */
package com.chilkatsoft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CkEmailBundle {

	final List<CkEmail> emails = new ArrayList<CkEmail>();

	CkEmailBundle() {
	}

	public int get_MessageCount() {
		return emails.size();
	}

	public CkEmail GetEmail(int index) {
		if (index < 0 || index >= emails.size()) {
			return null;
		}
		return emails.get(index);
	}

	/**
	 * Ascending puts the oldest first; false puts the newest first. Emails without a date count as
	 * the oldest.
	 */
	public void SortByDate(final boolean ascending) {
		Collections.sort(emails, new Comparator<CkEmail>() {
			@Override
			public int compare(CkEmail a, CkEmail b) {
				long da = a.date == null ? Long.MIN_VALUE : a.date.getTime();
				long db = b.date == null ? Long.MIN_VALUE : b.date.getTime();
				int c = Long.compare(da, db);
				return ascending ? c : -c;
			}
		});
	}
}

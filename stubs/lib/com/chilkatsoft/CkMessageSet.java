/*
 * Stand-in for com.chilkatsoft.CkMessageSet of the Chilkat IMAP library (commercial, not served by
 * any registry). Written from the callers: a list of message ids (UIDs or sequence numbers) that
 * CkImap.Search / GetAllUids return and FetchHeaders / SetFlags take.
 */
package com.chilkatsoft;

public class CkMessageSet {

	final int[] ids;
	final boolean hasUids;

	CkMessageSet(int[] ids, boolean hasUids) {
		this.ids = ids;
		this.hasUids = hasUids;
	}

	public int get_Count() {
		return ids.length;
	}

	public int GetId(int index) {
		return ids[index];
	}
}

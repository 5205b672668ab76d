/*
 * Plain holder for a contact's display name, photo and label, all public and mutable.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.graphics.drawable.Drawable;

public class Contact {
	public String displayName;
	public Drawable photo;
	public String label;

	public Contact(String displayName, Drawable photo, String label) {
		this.displayName = displayName;
		this.photo = photo;
		this.label = label;
	}
}

package com.obmemex.mobile.sip.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;

import java.io.InputStream;

/**
 * The device contact of a phone number for the in-call screen, found with ContactUtilBridge.
 */
public class ContactsUtils {

	private static ContactsUtils instance = null;

	public static synchronized ContactsUtils getInstance() {
		if (instance == null) {
			instance = new ContactsUtils();
		}
		return instance;
	}

	/**
	 * Name, photo (null when the contact has none) and phone type label of the contact that has
	 * the number; null when no contact has it.
	 */
	public Contact queryByPhoneNumber(Context ctx, String number) {
		ContactUtilBridge bridge = ContactUtilBridge.getInstance();
		String displayName = bridge.getLocalDisplayName(ctx, number);
		if (displayName == null) {
			return null;
		}

		String label = null;
		String type = bridge.getPhoneLabel(ctx, number);
		if (type != null && type.length() > 0) {
			label = ctx.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(type)));
		}

		Drawable photo = null;
		String contactId = bridge.getLocalContactID(ctx, number);
		if (contactId != null) {
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			if (input != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				if (bitmap != null) {
					photo = new BitmapDrawable(ctx.getResources(), bitmap);
				}
			}
		}

		return new Contact(displayName, photo, label);
	}
}

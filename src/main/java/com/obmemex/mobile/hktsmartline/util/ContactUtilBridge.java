package com.obmemex.mobile.hktsmartline.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.obmemex.mobile.hktsmartline.R;

import java.io.InputStream;

/**
 * Looks up the device contact of a phone number through ContactsContract.PhoneLookup. Every
 * lookup returns null when no contact has the number.
 */
public class ContactUtilBridge {

	private static ContactUtilBridge instance = null;

	public static synchronized ContactUtilBridge getInstance() {
		if (instance == null) {
			instance = new ContactUtilBridge();
		}
		return instance;
	}

	public String getLocalDisplayName(Context ctx, String number) {
		return lookup(ctx, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	/**
	 * The contact's _ID as a string.
	 */
	public String getLocalContactID(Context ctx, String number) {
		return lookup(ctx, number, ContactsContract.PhoneLookup._ID);
	}

	public String getLocalContactLookupkey(Context ctx, String number) {
		return lookup(ctx, number, ContactsContract.PhoneLookup.LOOKUP_KEY);
	}

	/**
	 * The phone type of the matching number as a string, e.g. "2" for Phone.TYPE_MOBILE; callers
	 * turn it into text with Phone.getTypeLabelResource.
	 */
	public String getPhoneLabel(Context ctx, String number) {
		return lookup(ctx, number, ContactsContract.PhoneLookup.TYPE);
	}

	/**
	 * The contact's photo; the unknown-contact picture for contact id 0 or a contact without
	 * photo.
	 */
	public Bitmap loadContactPhoto(Context ctx, long contactId) {
		if (contactId != 0) {
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), contactUri);
			if (input != null) {
				Bitmap photo = BitmapFactory.decodeStream(input);
				if (photo != null) {
					return photo;
				}
			}
		}
		Drawable unknown = ctx.getResources().getDrawable(R.drawable.contacts_unknown);
		int width = Math.max(1, unknown.getIntrinsicWidth());
		int height = Math.max(1, unknown.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		unknown.setBounds(0, 0, width, height);
		unknown.draw(new Canvas(bitmap));
		return bitmap;
	}

	private String lookup(Context ctx, String number, String column) {
		if (number == null || number.length() == 0) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = ctx.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}

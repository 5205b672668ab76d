package com.obmemex.mobile.hktsmartline.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;

import java.util.ArrayList;

/**
 * Before a native call through a call-through number, makes sure a device contact holds that
 * number (named after the app), so the call log entry can later be matched to a contact.
 */
public class ContactCallLogModifier {

	private Context context;
	private String number;

	public ContactCallLogModifier(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	/**
	 * Adds a contact with the number unless one exists. Returns false when the number is empty or
	 * the contact could not be added.
	 */
	public boolean setContactForSmartLine() {
		if (number == null || number.length() == 0) {
			return false;
		}
		if (ContactUtilBridge.getInstance().getLocalContactID(context, number) != null) {
			return true;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, context.getString(R.string.app_name))
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
				.build());
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "setContactForSmartLine - add contact failed: " + e);
			return false;
		}
	}
}

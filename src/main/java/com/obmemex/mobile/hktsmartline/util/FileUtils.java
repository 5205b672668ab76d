/*
 * Turns a Uri into a file-system path according to its kind. Document Uris are split by provider
 * authority, other content Uris are queried for their DATA column, and file Uris give their own
 * path. getDataColumn is the shared query step for the content cases, and the branches return null
 * when they cannot produce a path.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked file Uri to a file-system path.
 */
public class FileUtils {

	/**
	 * Handles document Uris of external storage, downloads and media (KitKat and later),
	 * content Uris with a DATA column, and file Uris. Returns null when the Uri cannot be
	 * resolved.
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String documentId = DocumentsContract.getDocumentId(uri);
			// The document id is type or volume, a colon, then the rest; for example
			// "primary:Download/a.pdf" splits into "primary" and "Download/a.pdf".
			String[] split = documentId.split(":");
			String authority = uri.getAuthority();

			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped. Other volumes fall through to the null at the
				// end of this branch, and the length check keeps split[1] in range.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" id already holds the path; "raw:/sdcard/a.pdf" gives "/sdcard/a.pdf".
				if (documentId.startsWith("raw:")) {
					return documentId.substring("raw:".length());
				}
				try {
					// Any other id must be a number, which is appended to the public downloads
					// Uri; a non-numeric id gives null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(documentId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null) {
					// Selects the media row whose _ID is the part after the colon; for example
					// "image:42" queries Images for _ID 42.
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
				}
			}
			return null;
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Gives the DATA value of the first row. It returns null when the cursor is null or empty,
	 * when the column is missing (getColumnIndexOrThrow throws and the exception is caught), or
	 * when the query throws. The cursor is closed on every path.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			// no DATA column, or the provider refused the query
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}

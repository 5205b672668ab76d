/*
 * Turns a string into single-line Base64 text and logs it in non-release builds.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.util.Base64;
import android.util.Log;

// Utility class for Base64 encoding
public class BaseEnc {
	
	/**
	 * Get base64encoded value
	 */
	public static String getBASE64(String inputString) {
		// getBytes() uses the platform default charset, and null input throws.
		String encodedString = Base64.encodeToString(inputString.getBytes(), Base64.NO_WRAP);
		
		if (!Constants.release) Log.d("OneComm", "Base64 Encoded String : " + encodedString);

		return encodedString;
	}
}

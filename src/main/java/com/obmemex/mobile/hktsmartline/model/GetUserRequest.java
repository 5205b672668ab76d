/*
 * Stores a language string through accessors named getUserRequestLanguage and
 * setUserRequestLanguage; each set appends to the current value, which starts null, and debug
 * builds log the result.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class GetUserRequest extends CommonXmlResult {
	
	private String language;

	public String getUserRequestLanguage() {
		return language;
	}

	public void setUserRequestLanguage(String language) {
		this.language = this.language == null ? language
				: (this.language + language);
		if (!Constants.release)
		Log.d("OneComm", "-------------*UserRequest language-----------"
				+ this.language.toString());
	}
}

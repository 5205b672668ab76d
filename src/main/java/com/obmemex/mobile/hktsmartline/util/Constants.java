/*
 * Collects app-wide constants: shared preference file names, the log tag used by all the debug
 * logging, application and service identifiers, and fixed links. The release flag read elsewhere
 * as Constants.release is not declared here, so it is inherited from AbstractConstants.
 * API_SERVICENAME is the only non-final field and can be reassigned at runtime.
 */
package com.obmemex.mobile.hktsmartline.util;

public class Constants extends AbstractConstants {
	public static final String SHARED_PREFERENCES_NAME = "com.obmemex.mobile.onecomm";
	public static final String SHARED_PREFERENCES_EFAX_NAME = "com.obmemex.mobile.onecomm.efax";
	public static final String SHARED_PREFERENCES_EFAX_TRASH_NAME = "com.obmemex.mobile.onecomm.efaxtrash";
	public static final String SHARED_PREFERENCES_VM_NAME = "com.obmemex.mobile.onecomm.vm";
	public static final String LOG_TAG = "OneComm";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String BROADSOFT_APPLICATION_ID = "com.obmemex.onecomm";
	public static final String BROADSOFT_APPLICATION_ID2 = "com.obmemex.onecomm2";
	public static final String APPLICATION_ID = "onecomm2";
	public static final int CURRENT_APP = 3;
	public static final String GOOGLE_PLAY_LINK= "market://details?id=com.obmemex.mobile.onecomm";
	public static final String user_guide_url = "http://guide.example/docs/UserGuide_AND_Eng.pdf";
	public static final String APP_FILE_FOLDER_NAME = "OneComm";
	public static String API_SERVICENAME = "onecomm";
}

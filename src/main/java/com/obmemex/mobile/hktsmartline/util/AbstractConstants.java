package com.obmemex.mobile.hktsmartline.util;

/**
 * Build switches, preference key names and server endpoints. Constants extends this class, so
 * every member is read as Constants.X as well as AbstractConstants.X.
 *
 * Each server's endpoints are built from one base: BASE_API_URL for the platform API (servlet
 * actions and the Retrofit paths under METASWITCH_PROFILE_PATH), EFAX_BASE_URL for the eFax REST
 * API.
 */
public class AbstractConstants {

	/**
	 * Release build: true silences the debug logging (if (!Constants.release) Log.d(...)) and the
	 * " UAT" suffix of the about screen.
	 */
	public static final boolean release = true;

	/** Multi-device push registration (mobile number lookup and Broadsoft push). */
	public static final boolean debugMultiDevicesLabel = true;
	/** Add-call and merge (SIP conference) controls in the in-call screen. */
	public static final boolean debugConferenceCall = true;
	/** Language row in the settings and the stored LANGUAGE applied on resume. */
	public static final boolean multiLanguage = true;
	/** IDD country whitelist check before dialling and for stored numbers. */
	public static final boolean useWhiteList = true;
	/** Monthly IDD minute counter checked before an IDD call. */
	public static final boolean useIddCallMinsCounter = true;
	/** Company logo download after login. */
	public static final boolean useWhiteLabel = true;
	/** Demo builds cap the IDD plan and limits. */
	public static final boolean isDemoOnly = false;
	/** When true, UserProfile.getSbcIpLbc returns FIXED_SERVER_ADDRESS instead of the profile value. */
	public static final boolean use_tcp = false;

	/**
	 * The one fixed server address the code names (the TCP SBC in UserProfile and the SIP log
	 * server in PlatformAPI). The system property hktsmartline.fixedServerAddress points it
	 * elsewhere, e.g. at this machine.
	 */
	public static String FIXED_SERVER_ADDRESS = System.getProperty("hktsmartline.fixedServerAddress", "203.0.113.10");

	// SharedPreferences key names
	/** Key of the flag "mobile number still to be fetched". */
	public static final String getMobileNumberAPI = "getMobileNumberAPI";
	/** Key of the MetaSwitch session id. */
	public static final String sessionid = "sessionid";
	/** Key of the MetaSwitch route domain (https://host). */
	public static final String routeDomain = "routeDomain";

	/** MetaSwitch call-forwarding data name, set before each CommPortal request. */
	public static String metaswitchCF = "";

	/** A "#" inside a tel: URI. */
	public static final String ussdHash = "%23";

	/** Result of the XSP (BroadWorks XSI) calls: success, failure, or HTTP 401 (log in again). */
	public enum XSPStatusEnum {
		TRUE, FALSE, E401
	}

	// Platform API
	public static final String BASE_API_URL = "https://api.example";
	public static final String PLATFORM_SERVLET_URL = BASE_API_URL + "/ifmcServices_v2/ifmcServlet?action=";

	public static final String URL_LOGIN = PLATFORM_SERVLET_URL + "reqLogin4";
	public static final String URL_RETRIEVE_USER_PROFILE = PLATFORM_SERVLET_URL + "retrvProfile";
	public static final String URL_RETRIEVE_USER_PROFILE5 = PLATFORM_SERVLET_URL + "retrvProfile5";
	public static final String URL_META_SWITCH_RETRIEVE_USER_PROFILE5 = PLATFORM_SERVLET_URL + "metaSwitchRetrvProfile5";
	public static final String URL_CHANGE_USER_PASSWORD = PLATFORM_SERVLET_URL + "changeUserPassword";
	public static final String URL_FORGET_PASSWORD = PLATFORM_SERVLET_URL + "forgetPassword";
	public static final String URL_CLICK_TO_CALL = PLATFORM_SERVLET_URL + "clickToCall";
	public static final String URL_DIAL = PLATFORM_SERVLET_URL + "callDial";
	public static final String URL_HOLD = PLATFORM_SERVLET_URL + "callHold";
	public static final String URL_TALK = PLATFORM_SERVLET_URL + "callTalk";
	public static final String URL_DROP = PLATFORM_SERVLET_URL + "callDrop";
	public static final String URL_CONF_START = PLATFORM_SERVLET_URL + "confStart";
	public static final String URL_CONF_ADD_PART = PLATFORM_SERVLET_URL + "confAddPart";
	public static final String URL_CONF_HOLD = PLATFORM_SERVLET_URL + "confHold";
	public static final String URL_CONF_TALK = PLATFORM_SERVLET_URL + "confTalk";
	public static final String URL_CONF_DROP = PLATFORM_SERVLET_URL + "confDrop";
	public static final String URL_CONF_DROP_PART = PLATFORM_SERVLET_URL + "confDropPart";
	public static final String URL_CALL_FORWARDING = PLATFORM_SERVLET_URL + "callForwarding";
	public static final String URL_ACTIVATE_LINE_FEATURE = PLATFORM_SERVLET_URL + "activateLineFeature";
	public static final String URL_DEACTIVATE_LINE_FEATURE = PLATFORM_SERVLET_URL + "deactivateLineFeature";
	public static final String URL_QUERY_LINE_FEATURE = PLATFORM_SERVLET_URL + "queryLineFeature";
	public static final String URL_SET_FEATURE_GROUP = PLATFORM_SERVLET_URL + "setFeatureGroup";
	public static final String URL_SHARED_CALL_APPEARANCE = PLATFORM_SERVLET_URL + "sharedCallAppearance";
	public static final String URL_SIM_RING_PERSONAL_MODIFY_WHITELIST = PLATFORM_SERVLET_URL + "simRingPersonalModifyWhitelist";
	public static final String URL_SIM_RING_PERSONAL_MODIFY_CRITERIA = PLATFORM_SERVLET_URL + "simRingPersonalModifyCriteria";
	public static final String URL_SIM_RING_PERSONAL_DELETE_CRITERIA = PLATFORM_SERVLET_URL + "simRingPersonalDeleteCriteria";
	public static final String URL_SET_CS_BIZ_CAT = PLATFORM_SERVLET_URL + "setCSBizCat";
	public static final String URL_USER_ADD_ALIAS_LIST = PLATFORM_SERVLET_URL + "userAddAliasList";
	public static final String URL_USER_MODIFY_VOICE_MGNT = PLATFORM_SERVLET_URL + "userModifyVoiceMgnt";
	public static final String URL_GET_USER_VOICE_MANAGEMTN_REQUEST = PLATFORM_SERVLET_URL + "getUserVoiceManagementRequest";
	public static final String URL_SET_MOBILE_NUMBER = PLATFORM_SERVLET_URL + "setMobileNumber";
	public static final String URL_GET_MOBILE_NUMBER = PLATFORM_SERVLET_URL + "getMobileNumber";
	public static final String URL_USER_CALL_PROCESSING_MODIFY_POLICY = PLATFORM_SERVLET_URL + "userCallProcessingModifyPolicy";
	public static final String URL_SET_BW_PASSWORD = PLATFORM_SERVLET_URL + "setBwPassword";
	public static final String URL_GET_USER_REQUEST = PLATFORM_SERVLET_URL + "getUserRequest";
	public static final String URL_MODIFY_USER_LANGUAGE_REQUEST = PLATFORM_SERVLET_URL + "modifyUserLanguageRequest";
	public static final String URL_SET_IDAP_STATUS = PLATFORM_SERVLET_URL + "setIDAPStatus";
	public static final String URL_SET_BW_ANYWHERE = PLATFORM_SERVLET_URL + "setBWAnywhere";
	public static final String URL_CHECK_MOBILE_PROXY = PLATFORM_SERVLET_URL + "checkMobileProxy";
	public static final String URL_GET_COMPANY_PHONE_BOOK = PLATFORM_SERVLET_URL + "getCompanyPhoneBook";
	public static final String URL_GET_CALL_MINS = PLATFORM_SERVLET_URL + "getCallMins";
	public static final String URL_UPDATE_USER_PROFILE = PLATFORM_SERVLET_URL + "updateUserProfile";
	public static final String URL_ACTIVE_DEACTIVE_PROFILE = PLATFORM_SERVLET_URL + "actPhone";
	public static final String URL_MODIFY_SIP_CREDENTIALS = PLATFORM_SERVLET_URL + "modifySipCredentials";
	public static final String URL_QUERY_MOBILE_SERVICE = PLATFORM_SERVLET_URL + "queryMobileService";

	// Retrofit endpoints on BASE_API_URL (paths, starting with "/")
	public static final String METASWITCH_PROFILE_PATH = "/NgnServiceWeb/account/profile";
	public static final String METASWITCH_GET_PROFILE_LOGINID_ENDPOINT = METASWITCH_PROFILE_PATH + "/retrieve/loginid";
	public static final String METASWITCH_GET_PROFILE_ENDPOINT = METASWITCH_PROFILE_PATH + "/retrieve/profile";
	public static final String METASWITCH_PROFILE_UPDATE = METASWITCH_PROFILE_PATH + "/update";

	// eFax REST API (full URLs; the upload is opened as an HttpsURLConnection, so https)
	public static final String EFAX_BASE_URL = "https://efax.example";
	public static final String URL_EFAX_SETTING_GET_PROFILE = EFAX_BASE_URL + "/efax/user/profile";
	public static final String URL_EFAX_SETTING_AUTO_FORWARD_PATH = EFAX_BASE_URL + "/efax/user/update";
	public static final String URL_EFAX_UPLOAD = EFAX_BASE_URL + "/efax/fax/upload";
	public static final String URL_EFAX_SEND = EFAX_BASE_URL + "/efax/fax/send";
	public static final String URL_EFAX_BLACKLIST = EFAX_BASE_URL + "/efax/blacklist";
}

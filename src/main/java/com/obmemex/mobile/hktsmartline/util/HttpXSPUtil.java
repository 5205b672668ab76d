/*
 * Builds XML and JSON request bodies as plain strings and sends them with Apache HttpClient and
 * Basic authorization to a URL formed by joining a domain and a path. The static builders only
 * return text. An instance holds the domain, the path, the encoded credentials and an optional
 * body, and each run method sends one PUT, POST, GET or DELETE on a fresh client with 30-second
 * connect and read timeouts. PUT, POST and DELETE calls that fail with an HTTP status write that
 * status and the first summaryEnglish text of the XML error body into static fields of two
 * activity classes. The static location helpers at the end get credentials and the user name from
 * DataManipulate, build one body, run one request and map the outcome to a string or to TRUE,
 * FALSE or E401.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

// Result codes of runPut / runPost: 1103 = success, 1105 = unauthorized (401), 1104 = failure.
public class HttpXSPUtil {

	/**
	 * Connect timeout in milliseconds (30 s), set on every client the run methods create. A
	 * connect that runs past it throws ConnectTimeoutException, and only newRunPut reports that
	 * case separately, as 1107.
	 */
	private final int TIMEOUT_CONNECTION = 30000;

	/**
	 * Socket read timeout in milliseconds (30 s). A stalled response raises a socket timeout,
	 * which is not a ConnectTimeoutException, so newRunPut reports it as 1104 rather than 1107.
	 */
	private final int TIMEOUT_SOCKET = 30000;

	private String endpointDomain;

	private String endpointPath;

	/**
	 * Sent after "Basic " in the Authorization header with no further encoding, so it must already
	 * be the base64 form that scheme expects.
	 */
	private String authenticate;

	/**
	 * Request body for runPut, newRunPut and runPost. Only the four-argument constructor sets it,
	 * so an instance built with three arguments has no body to send, and those methods end in
	 * their exception path.
	 */
	private String xmlStr;

	/**
	 * Three-argument form for GET and DELETE, which send no body; xmlStr stays null.
	 */
	public HttpXSPUtil(String domain, String path, String authenticate) {

		this.endpointDomain = domain;
		this.endpointPath = path;
		this.authenticate = authenticate;

	}
	
	/**
	 * Four-argument form for PUT and POST; xmlStr is a body built by one of the static builders
	 * below.
	 */
	public HttpXSPUtil(String domain, String path, String authenticate, String xmlStr) {

		this.endpointDomain = domain;
		this.endpointPath = path;
		this.authenticate = authenticate;
		this.xmlStr = xmlStr;

	}

	/**
	 * Turns the mobility service on with phonesToRing fixed to Fixed and the given mobile number.
	 * In every builder here, arguments are spliced in as given, so each must already be valid
	 * element text.
	 */
	public static String setupHttpBroadWorksMobilityXML(String mobilePhoneNumber) {

		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksMobility xmlns=\"http://schema.broadsoft.com/xsi\"><active>true</active>"
						+ "<phonesToRing>Fixed</phonesToRing>"
						+ "<mobilePhoneNumber>"
						+ mobilePhoneNumber + "</mobilePhoneNumber>"
						+ "</BroadWorksMobility>";
	}
	
	/**
	 * Same document as the builder above, but the caller chooses the active flag and the mobile
	 * number is cleared. xs:nil="true" marks the element empty, and the xmlns:xs attribute binds
	 * the prefix to the XML Schema instance namespace.
	 */
	public static String setupHttpBroadWorksMobilityEnable(boolean active) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksMobility xmlns=\"http://schema.broadsoft.com/xsi\"><active>" 
						+ (active ? "true" : "false") 
						+ "</active>"
						+ "<phonesToRing>Fixed</phonesToRing>"
						+ "<mobilePhoneNumber xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\"/>"
						+ "</BroadWorksMobility>";
	}

	/**
	 * Partial location document that carries only active, so a PUT with it sets that one field.
	 * The ternary gives the same text that concatenating the boolean would.
	 */
	public static String setupHttpBroadWorksAnywhereLocationSetActiveXML(boolean active) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">"
						+ "<active>"
						+ (active ? "true" : "false")
						+ "</active>"
						+ "</BroadWorksAnywhereLocation>";
	}

	/**
	 * Java renders the boolean as "true" or "false" when concatenated, so the element text matches
	 * the ternary used by the active builder.
	 */
	public static String setupHttpBroadWorksAnywhereLocationSetAnswerConfirmationRequiredXML(boolean answerConfirmationRequired) {

		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">"
						+ "<answerConfirmationRequired>"
						+ answerConfirmationRequired
						+ "</answerConfirmationRequired>"
						+ "</BroadWorksAnywhereLocation>";
	}


	/**
	 * Builds one named criterion keyed on the calling number (criteriaFromDn). The selection is
	 * "Specified Only" when modifiedFilterForVip is true, else "Any". Each list entry becomes its
	 * own phoneNumber element, in list order.
	 */
	public static String setupHttpBroadWorksAnywhereLocationCriteriaXML(String criteriaName, boolean modifiedFilterForVip, ArrayList<String> listOfPhoneNumber) {
		String SimultaneousRingVIPListXML = "";

		StringBuilder stringbuilder = new StringBuilder();
		// Default list used when no numbers are given: a single phoneNumber of 0, so the list
		// element is never empty.
		String simultaneousRingPhoneNumber = "<phoneNumberList><phoneNumber>0</phoneNumber></phoneNumberList>";

		String simultaneousRingDN = "Any";
		if (modifiedFilterForVip) {
			simultaneousRingDN = "Specified Only";
		}

		// The null check comes first so that size() is never called on null. With an empty list
		// the default above is kept.
		if (listOfPhoneNumber != null && listOfPhoneNumber.size() != 0) {
			for (String number : listOfPhoneNumber) {
				stringbuilder.append("<phoneNumber>");
				stringbuilder.append(number);
				stringbuilder.append("</phoneNumber>");
			}

			// Wrapped only after the loop, so one phoneNumberList surrounds all entries. For
			// example, ["123","456"] gives
			// <phoneNumberList><phoneNumber>123</phoneNumber><phoneNumber>456</phoneNumber></phoneNumberList>.
			simultaneousRingPhoneNumber = "<phoneNumberList>" + stringbuilder.toString() + "</phoneNumberList>";

		}

		SimultaneousRingVIPListXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocationCriteria xmlns=\"http://schema.broadsoft.com/xsi\">"
			+ "<criteria>"
			+ "<criteriaName>" + criteriaName + "</criteriaName>"
			+ "<criteriaFromDn>"
			+ "<fromDnCriteriaSelection>" + simultaneousRingDN + "</fromDnCriteriaSelection>"
			+ simultaneousRingPhoneNumber
			+ "</criteriaFromDn>"
			+ "</criteria>"
			+ "</BroadWorksAnywhereLocationCriteria>";

		return SimultaneousRingVIPListXML;

	}

	/**
	 * Body for a new location: the number and whether answering needs confirmation. The add-number
	 * helper below sends it with POST.
	 */
	public static String setupHttpBroadWorksAnywhereLocationAddNumberXML(String phoneNumber, boolean answerConfirmationRequired) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">"
						+ "<phoneNumber>"
						+ phoneNumber
						+ "</phoneNumber>"
						+ "<answerConfirmationRequired>"
						+ answerConfirmationRequired
						+ "</answerConfirmationRequired>"
						+ "</BroadWorksAnywhereLocation>";
	}

	/**
	 * Carries only the new phoneNumber. The modify helper PUTs it to the URL of the old number, so
	 * the existing location is renumbered rather than a new one added.
	 */
	public static String setupHttpBroadWorksAnywhereLocationModifyNumberXML(String phoneNumber) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">"
						+ "<phoneNumber>"
						+ phoneNumber
						+ "</phoneNumber>"
						+ "</BroadWorksAnywhereLocation>";
	}

	/**
	 * Registers one device token for push notifications with exactly two events. deviceOSType is
	 * fixed to Android, and every other field is inserted as given. The space after the closing
	 * pushNotificationEvents tag is whitespace between elements and does not change the parsed
	 * content.
	 */
	public static String setupHttpPushNotificationRegistrationsXML(String applicationId, String applicationVersion, String registrationId, String deviceOSVersion, String deviceToken, String event1, String event2) {

		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PushNotificationRegistration xmlns=\"http://schema.broadsoft.com/xsi\">"
						+ "<applicationId>" + applicationId + "</applicationId>"
						+ "<applicationVersion>" + applicationVersion + "</applicationVersion>"
						+ "<registrationId>" + registrationId + "</registrationId>"
						+ "<deviceOSType>Android</deviceOSType>"
						+ "<deviceOSVersion>" + deviceOSVersion + "</deviceOSVersion>"
						+ "<deviceTokenList>"
						+ "<deviceToken>"
						+ "<token>" + deviceToken + "</token>"
						+ "<pushNotificationEvents>"
						+ "<event>" + event1 + "</event>"
						+ "<event>" + event2 + "</event>"
						+ "</pushNotificationEvents> "
						+ "</deviceToken>"
						+ "</deviceTokenList>"
						+ "</PushNotificationRegistration>";

	}

	/**
	 * Sets hostUserId to the given token. Unlike the logout body, this one has no XML declaration.
	 */
	public static String setupHttpQrcodeloginXML(String token) {

		return "<FlexibleSeatingGuest xmlns=\"http://schema.broadsoft.com/xsi\"><hostUserId>" + token + "</hostUserId></FlexibleSeatingGuest>";

	}

	/**
	 * Clears hostUserId with xs:nil; the counterpart of the login body above.
	 */
	public static String setupHttpQrcodelogoutXML() {

		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FlexibleSeatingGuest xmlns=\"http://schema.broadsoft.com/xsi\"><hostUserId xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" /></FlexibleSeatingGuest>";

	}
	
	/**
	 * Builds a two-entry JSON data array: the find-me-follow-me service settings, then its rule
	 * list. CallForwardingEnabled goes in unquoted, so it must be the JSON literal true or false.
	 * Only the exact string "true" adds the single rule with FwdNumber; any other value, including
	 * "TRUE", leaves Rule as an empty array, and a null value throws NullPointerException at
	 * equals.
	 */
	public static String setupFindMeFollowMeAndRules(String CallForwardingEnabled, String FwdNumber) {
		String data = "{"+
				"\n    \"data\": ["+
				"\n        {"+
				"\n            \"dataType\": \"Meta_Subscriber_Find-me-follow-me\","+
				"\n            \"data\": {"+
				"\n                \"Subscribed\": {"+
				"\n                    \"Value\": true"+
				"\n                },"+
				"\n                \"ServiceLevel\": {"+
				"\n                    \"UseDefault\": true,"+
				"\n                    \"Value\": \"Basic (SimRing)\""+
				"\n                },"+
				"\n                \"Enabled\": "+ CallForwardingEnabled+
				"\n            }"+
				"\n        },"+
				"\n        {"+
				"\n            \"dataType\": \"SubscriberFMFMRules\","+
				"\n            \"data\": {"+
				"\n                \"Rule\": ["+
				"\n"+ (CallForwardingEnabled.equals("true")?  
						"{"+
						"\n            \"NumberToRing\": \""+ FwdNumber + "\","+
						"\n            \"Comment\": \"Try Home\","+
						"\n            \"ForwardingPermitted\": true"+
						"\n          }" : "")+
				"                ]"+
				"\n            }"+
				"\n        }"+
				"\n    ]"+
				"\n}";
		
		return data;
	}
	
	/**
	 * Wraps two JSON object fragments as {"data": [a,b]}. Each argument must be one complete
	 * object, such as the output of the single-object builders below, or the result is not valid
	 * JSON.
	 */
	public static String metaSwitchMergeApi(String downStreamApi1, String downStreamApi2) {
		String data = 
				"{" +
		"\n\t\"data\": [" + 
				downStreamApi1 + "," + downStreamApi2 +
		"]" +
		"\n}";
		
		return data;
	}
	
	/**
	 * Three-fragment form of the merge above; the same rule holds for each argument.
	 */
	public static String metaSwitchMergeApi(String downStreamApi1, String downStreamApi2, String downStreamApi3) {
		String data = 
				"{" +
		"\n\t\"data\": [" + 
				downStreamApi1 + "," + downStreamApi2 + "," + downStreamApi3 +
		"]" +
		"\n}";
		
		return data;
	}
	
	/**
	 * One forwarding object with no outer data wrapper, meant to be passed to a merge method.
	 * dataType picks the forwarding kind and the variant is pinned to Fixed number. isEnabled is
	 * inserted unquoted, so it must be true or false.
	 */
	public static String metaSwitchCallForwarding(String dataType, String isEnabled, String callforwardPhoneNumber) {
		
		String data = "{" +
		"\n  \"dataType\": \""+ dataType +"\","+
		"\n  \"data\": {"+
		"\n    \"Subscribed\": {"+
		"\n      \"Value\": true"+
		"\n    },"+
		"\n    \"Variant\": {"+
		"\n      \"UseDefault\": false,"+
		"\n      \"Value\": \"Fixed number\""+
		"\n    },"+
		"\n    \"Variant_Default\": \"Variable\","+
		"\n    \"Enabled\": "+isEnabled+","+
		"\n    \"Number\": \""+ callforwardPhoneNumber +"\""+
		"\n  }"+
		"\n}";
		

		return data;
	}
	
	/**
	 * Unconditional-forwarding object without the data wrapper, for the merge methods. SingleRing
	 * keeps its default of true, and the same true/false rule applies to isEnabled.
	 */
	public static String metaSwitchCfa(String isEnabled, String phoneNumber) {
		String data = "{"+
				"\n      \"dataType\": \"Meta_Subscriber_UnconditionalCallForwarding\","+
				"\n      \"data\": {"+
				"\n        \"Subscribed\": {"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"Variant\": {"+
				"\n          \"UseDefault\": false,"+
				"\n          \"Value\": \"Fixed number\""+
				"\n        },"+
				"\n        \"Variant_Default\": \"Variable\","+
				"\n        \"Enabled\": "+isEnabled+","+
				"\n        \"Number\": \""+ phoneNumber +"\","+
				"\n        \"SingleRing\": {"+
				"\n          \"UseDefault\": true,"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"SingleRing_Default\": true"+
				"\n      }"+
				"\n    }";
		
		return data;
	}
	
	/**
	 * Delayed-forwarding object without the data wrapper. The no-reply time keeps its default of
	 * 8, the same value the full documents below use.
	 */
	public static String metaSwitchCfna(String isEnabled, String phoneNumber) {
		String data = "{"+
				"\n      \"dataType\": \"Meta_Subscriber_DelayedCallForwarding\","+
				"\n      \"data\": {"+
				"\n        \"Subscribed\": {"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"Variant\": {"+
				"\n          \"UseDefault\": false,"+
				"\n          \"Value\": \"Fixed number\""+
				"\n        },"+
				"\n        \"Variant_Default\": \"Variable\","+
				"\n        \"Enabled\": "+isEnabled+","+
				"\n        \"Number\": \""+ phoneNumber +"\","+
				"\n        \"NoReplyTime\": {"+
				"\n          \"UseDefault\": true,"+
				"\n          \"Value\": 8"+
				"\n        },"+
				"\n        \"NoReplyTime_Default\": 8"+
				"\n      }"+
				"\n    }";
		
		return data;
	}
	
	/**
	 * Voicemail object without the data wrapper. transferTime goes in unquoted, so it must be a
	 * JSON number: "15" gives "Value": 15, against the default of 20 sent alongside.
	 */
	public static String metaSwitchVm(String transferTime) {
		String data = "{"+
				"\n      \"dataType\": \"Meta_Subscriber_Voicemail\","+
				"\n      \"data\": {"+
				"\n        \"Subscribed\": {"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"MessageWaitingIndicatorStatus\": \"On\","+
				"\n        \"CallTransferTime\": {"+
				"\n          \"UseDefault\": false,"+
				"\n          \"Value\": "+ transferTime +
				"\n        },"+
				"\n        \"CallTransferTime_Default\": 20"+
				"\n      }"+
				"\n    }";
		
		return data;
	}
	
	/**
	 * Full document with the unconditional, delayed and voicemail entries, in that order. Both
	 * forwarding Numbers are sent as empty strings, so only the two enabled flags and the
	 * voicemail transfer time come from the caller. Each of these is inserted unquoted.
	 */
	public static String metaSwitchCfaCfnaVm(String cfa, String cfna, String vmTransferTime) {
		String data = "{"+
				"\n  \"data\": ["+
				"\n    {"+
				"\n      \"dataType\": \"Meta_Subscriber_UnconditionalCallForwarding\","+
				"\n      \"data\": {"+
				"\n        \"Subscribed\": {"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"Variant\": {"+
				"\n          \"UseDefault\": false,"+
				"\n          \"Value\": \"Fixed number\""+
				"\n        },"+
				"\n        \"Variant_Default\": \"Variable\","+
				"\n        \"Enabled\":  " + cfa + " ,"+
				"\n        \"Number\": \"\","+
				"\n        \"SingleRing\": {"+
				"\n          \"UseDefault\": true,"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"SingleRing_Default\": true"+
				"\n      }"+
				"\n    },"+
				"\n    {"+
				"\n      \"dataType\": \"Meta_Subscriber_DelayedCallForwarding\","+
				"\n      \"data\": {"+
				"\n        \"Subscribed\": {"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"Variant\": {"+
				"\n          \"UseDefault\": false,"+
				"\n          \"Value\": \"Fixed number\""+
				"\n        },"+
				"\n        \"Variant_Default\": \"Variable\","+
				"\n        \"Enabled\": "+ cfna +","+
				"\n        \"Number\": \"\","+
				"\n        \"NoReplyTime\": {"+
				"\n          \"UseDefault\": true,"+
				"\n          \"Value\": 8"+
				"\n        },"+
				"\n        \"NoReplyTime_Default\": 8"+
				"\n      }"+
				"\n    },"+
				"\n    {"+
				"\n      \"dataType\": \"Meta_Subscriber_Voicemail\","+
				"\n      \"data\": {"+
				"\n        \"Subscribed\": {"+
				"\n          \"Value\": true"+
				"\n        },"+
				"\n        \"MessageWaitingIndicatorStatus\": \"On\","+
				"\n        \"CallTransferTime\": {"+
				"\n          \"UseDefault\": false,"+
				"\n          \"Value\": "+ vmTransferTime +
				"\n        },"+
				"\n        \"CallTransferTime_Default\": 20"+
				"\n      }"+
				"\n    }"+
				"\n  ]"+
				"\n}";
		
		return data;
	}
	
	/**
	 * Full single-line document that turns off unconditional, busy and delayed forwarding for one
	 * line. Each entry is reset to the Variable variant with an empty number. line is placed
	 * inside quotes three times, so it must not itself contain a quote.
	 */
	public static String metaSwitchCF(String line) {
		String data = "{\"data\":[{\"objectIdentity\":{\"line\":\""+ line +"\"},\"dataType\":\"Meta_Subscriber_UnconditionalCallForwarding\",\"data\":{\"Subscribed\":{\"Value\":true},\"Variant\":{\"UseDefault\":true,\"Value\":\"Variable\"},\"Variant_Default\":\"Variable\",\"Enabled\":false,\"Number\":\"\",\"SingleRing\":{\"UseDefault\":true,\"Value\":true},\"SingleRing_Default\":true}},{\"objectIdentity\":{\"line\":\""+ line +"\"},\"dataType\":\"Meta_Subscriber_BusyCallForwarding\",\"data\":{\"Subscribed\":{\"Value\":true},\"Variant\":{\"UseDefault\":true,\"Value\":\"Variable\"},\"Variant_Default\":\"Variable\",\"Enabled\":false,\"Number\":\"\"}},{\"objectIdentity\":{\"line\":\""+ line +"\"},\"dataType\":\"Meta_Subscriber_DelayedCallForwarding\",\"data\":{\"Subscribed\":{\"Value\":true},\"Variant\":{\"UseDefault\":true,\"Value\":\"Variable\"},\"Variant_Default\":\"Variable\",\"Enabled\":false,\"Number\":\"\",\"NoReplyTime\":{\"UseDefault\":true,\"Value\":8},\"NoReplyTime_Default\":8}}]}";
		
		return data;
	}
	
	/**
	 * Turns off delayed forwarding for one line and keeps the Fixed number variant with an empty
	 * number.
	 */
	public static String metaSwitchCFNA(String line) {
		String data = "{\n  \"data\": [\n    {\n      \"objectIdentity\": {\n        \"line\": \""+ line +"\"\n      },\n      \"dataType\": \"Meta_Subscriber_DelayedCallForwarding\",\n      \"data\": {\n        \"Subscribed\": {\n          \"Value\": true\n        },\n        \"Variant\": {\n          \"UseDefault\": false,\n          \"Value\": \"Fixed number\"\n        },\n        \"Variant_Default\": \"Variable\",\n        \"Enabled\": false,\n        \"Number\": \"\",\n        \"NoReplyTime\": {\n          \"UseDefault\": true,\n          \"Value\": 8\n        },\n        \"NoReplyTime_Default\": 8\n      }\n    }\n  ]\n}";

		return data;
	}
	
	/**
	 * Turns off unconditional forwarding. The entry has no objectIdentity, so it names no line,
	 * and the method returns the same text on every call.
	 */
	public static String metaSwitchCFA() {
		String data = "{\n" + 
				"  \"data\": [\n" + 
				"    {\n" + 
				"      \"dataType\": \"Meta_Subscriber_UnconditionalCallForwarding\",\n" + 
				"      \"data\": {\n" + 
				"        \"Subscribed\": {\n" + 
				"          \"Value\": true\n" + 
				"        },\n" + 
				"        \"Variant\": {\n" + 
				"          \"UseDefault\": false,\n" + 
				"          \"Value\": \"Fixed number\"\n" + 
				"        },\n" + 
				"        \"Variant_Default\": \"Variable\",\n" + 
				"        \"Enabled\": false,\n" + 
				"        \"Number\": \"\",\n" + 
				"        \"SingleRing\": {\n" + 
				"          \"UseDefault\": true,\n" + 
				"          \"Value\": true\n" + 
				"        },\n" + 
				"        \"SingleRing_Default\": true\n" + 
				"      }\n" + 
				"    }\n" + 
				"  ]\n" + 
				"}";

		return data;
	}
	
	/**
	 * Replaces the rule list for one line with a single rule that rings callforwardPhoneNumber
	 * with forwarding permitted; the Comment text is fixed.
	 */
	public static String setupFMFMRules(String callforwardPhoneNumber, String line) {
		String data = "{\n" + 
				"\"data\": [\n" + 
				"{\n" + 
				"\"objectIdentity\": {\n" + 
				"\"line\": \""+ line +"\"\n" + 
				"},\n" + 
				"\"dataType\": \"SubscriberFMFMRules\",\n" + 
				"\"data\": {\n" + 
				"\"Rule\": [\n" + 
				"{\n" + 
				"\"NumberToRing\": \""+ callforwardPhoneNumber +"\",\n" + 
				"\"Comment\": \"Try Home\",\n" + 
				"\"ForwardingPermitted\": true\n" + 
				"}\n" + 
				"]\n" + 
				"}\n" + 
				"}\n" + 
				"]\n" + 
				"}\n";
		return data;
	}
	
	/**
	 * Full document for any forwarding kind named by dataType, using the Variable variant with its
	 * default. Unlike the single-object builder further up, it already has the data wrapper, so it
	 * is sent as is and not merged.
	 */
	public static String setupMetaSwitchCallForward(String dataType, String isEnabled, String callforwardPhoneNumber) {
		String data ="{\n" + 
				"    \"data\": [\n" + 
				"        {\n" + 
				"            \"dataType\": \""+ dataType +"\",\n" + 
				"            \"data\": {\n" + 
				"                \"Subscribed\": {\n" + 
				"                    \"Value\": true\n" + 
				"                },\n" + 
				"                \"Variant\": {\n" + 
				"                    \"UseDefault\": true,\n" + 
				"                    \"Value\": \"Variable\"\n" + 
				"                },\n" + 
				"                \"Variant_Default\": \"Variable\",\n" + 
				"                \"Enabled\": "+ isEnabled +",\n" +  
				"                \"Number\": \""+ callforwardPhoneNumber +"\"\n" + 
				"            }\n" + 
				"        }\n" + 
				"    ]\n" + 
				"}\n";
		
		return data;
	}

	/**
	 * Login body. username, password and otp are quoted, but last_update is not, so lastUpdate
	 * must be a JSON number or literal such as "0" or "null". The spaces after the username value
	 * are whitespace and do not change the parsed object.
	 */
	public static String KWHospitalContent(String username, String password, String otp, String lastUpdate) {
		String data = "{\n" + 
				"    \"username\": \""+username+"\",                               \n" + 
				"    \"password\": \""+password+"\",\n" + 
				"    \"otp\": \""+otp+"\",\n" + 
				"    \"last_update\": "+lastUpdate+" \n" + 
				"}\n";
		
		return data;
	}
	
	/**
	 * Requests deletion of one voicemail item, identified by itemId under the "_" key, from the
	 * given folder of the given line.
	 */
	public static String metaSwitchDelVoicemail(String line, String itemId, String folder) {
		String data = "{\n" + 
				"  \"data\": [\n" + 
				"    {\n" + 
				"      \"data\": [\n" + 
				"        {\n" + 
				"          \"_\": \""+ itemId +"\"\n" + 
				"        }\n" + 
				"      ],\n" + 
				"      \"dataType\": \"Meta_Subscriber_MetaSphere_VoicemailMessagesToDelete\",\n" + 
				"      \"objectIdentity\": {\n" + 
				"        \"line\": \""+ line +"\",\n" + 
				"        \"folder\": \""+ folder +"\"\n" + 
				"      }\n" + 
				"    }\n" + 
				"  ]\n" + 
				"}";
		
		return data;
	}

	/**
	 * Sends xmlStr as a PUT and maps the status: 200 gives 1103, 401 gives 1105, and any other
	 * status or any exception gives 1104, so a 201 counts as failure here, unlike in runPost. Each
	 * call makes a fresh client and shuts its connection manager down in finally, so the same
	 * instance can run again.
	 */
	public int runPut(Context context) {

		int returnValueInt = 0;

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		try {
			HttpPut method = new HttpPut(endpointDomain + endpointPath);

			StringEntity entity = new StringEntity(xmlStr);
			// The declared charset matches the encoding StringEntity uses for a String given
			// without a charset, which is ISO-8859-1.
			entity.setContentType("text/xml; charset=ISO-8859-1");
			method.setEntity(entity);
			// The Authorization header is added per request; the client itself holds no
			// credentials.
			method.addHeader("Authorization", "Basic " + authenticate);
			HttpResponse response = httpclient.execute(method);

			if (response.getStatusLine().getStatusCode() == 200) {
				returnValueInt = 1103;
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				}
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + String.valueOf(response.getEntity()));
				}
			} else if (response.getStatusLine().getStatusCode() == 401) {
				// A 401 maps to 1105 and leaves both static failure fields untouched, so they keep
				// whatever the last failing call wrote.
				returnValueInt = 1105;
				if (!Constants.release) {
					Log.d("OneComm", "Fail URL= " + endpointDomain + endpointPath);
				}
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				}
			} else {
				returnValueInt = 1104;
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				}

				// Stores the raw status as text (404 becomes "404") in a static field shared
				// across calls. It is written before the body is read, so it is set even if
				// reading fails.
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

				// If the response has no entity, getEntity() returns null and this line throws.
				// The outer catch still yields 1104, but callThruFailMessage is not reset in that
				// case.
				InputStream inputStream = response.getEntity().getContent();
				if (inputStream != null) {
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						// The error body is parsed straight from the open stream. Any parse error
						// goes to the inner catch, which clears the message but leaves the result
						// at 1104.
						Document doc = db.parse(inputStream);
						doc.getDocumentElement().normalize();

						String summaryEng = "";
						// Takes the text of the first summaryEnglish element in document order; if
						// there is none, the message stays the empty string.
						if (doc.getElementsByTagName("summaryEnglish").item(0) != null) {
							summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();

						}

						// Written for every parsed error body, so an error without summaryEnglish
						// clears any earlier message.
						DialPadActivity.callThruFailMessage = summaryEng;

						if (!Constants.release) {
							Log.d("OneComm", "XML summaryEng: " + summaryEng);
						}


					} catch (Exception e) {
						e.printStackTrace();
						DialPadActivity.callThruFailMessage = "";
					}
				} else {
					DialPadActivity.callThruFailMessage = "";
				}

			}

		} catch (Exception e) {
			// Network, I/O and request-building errors all become 1104, the same code as an HTTP
			// failure, so a caller cannot tell them apart.
			returnValueInt = 1104;
			if (!Constants.release) {
				Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			}
			e.printStackTrace();

		} finally {
			// Runs on every path. Everything needed from the response has been read by this point,
			// and nothing from it is returned.
			httpclient.getConnectionManager().shutdown();
		}

		return returnValueInt;

	}

	/**
	 * Sends a PUT like runPut but returns the HTTP status itself: 200 on success, or the server's
	 * code otherwise (401, 404, 500 and so on). Exceptions map to codes outside the HTTP range:
	 * 1107 for a connect timeout, 1104 for everything else, including a read timeout. Unlike
	 * runPut, it writes no static failure fields and reads no error body.
	 */
	public int newRunPut(Context context) {

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		try {
			HttpPut method = new HttpPut(endpointDomain + endpointPath);
			StringEntity entity = new StringEntity(xmlStr);
			entity.setContentType("text/xml; charset=ISO-8859-1");
			method.setEntity(entity);
			method.addHeader("Authorization", "Basic " + authenticate);
			HttpResponse response = httpclient.execute(method);

			if (response.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 Status Code, " + response.getStatusLine().getReasonPhrase());
				}
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 Status Code, " + String.valueOf(response.getEntity()));
				}
				// finally still runs before this value reaches the caller, so the client is shut
				// down on every return.
				return 200;

			} else {
				if (!Constants.release) {
					Log.d("OneComm", "Fail URL= " + endpointDomain + endpointPath);
				}

				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with Status Code" + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				}
				return response.getStatusLine().getStatusCode();
			}
		} catch (ConnectTimeoutException e) {
			// a connection timeout is reported as 1107 below

		} catch (Exception e) {
			// ConnectTimeoutException is caught before this general handler because it is itself
			// an Exception. This branch handles every other exception and returns before the final
			// 1107 is reached.
			if (!Constants.release) {
				Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			}
			e.printStackTrace();
			return 1104;
		} finally {
			httpclient.getConnectionManager().shutdown();

		}

		// Reached only from the ConnectTimeoutException catch, because both branches of the try
		// and the general catch return.
		return 1107;

	}

	/**
	 * POST counterpart of runPut, with the same codes and side effects except that 201 Created
	 * also counts as success: 200 or 201 gives 1103, 401 gives 1105, and any other status or an
	 * exception gives 1104.
	 */
	public int runPost(Context context) {

		int returnValueInt = 0;

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		try {
			HttpPost method = new HttpPost(endpointDomain + endpointPath);
			StringEntity entity = new StringEntity(xmlStr);
			entity.setContentType("text/xml; charset=ISO-8859-1");
			method.setEntity(entity);
			method.addHeader("Authorization", "Basic " + authenticate);
			HttpResponse response = httpclient.execute(method);

			// Both 200 and 201 map to 1103, so a server that answers a create with either is
			// treated alike.
			if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
				returnValueInt = 1103;
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				}
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + String.valueOf(response.getEntity()));
				}
			} else if (response.getStatusLine().getStatusCode() == 401) {
				returnValueInt = 1105;
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				}
			} else {
				returnValueInt = 1104;
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				}

				// Writes the same static failure fields as runPut: the status text first, then the
				// first summaryEnglish text or the empty string.
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

				InputStream inputStream = response.getEntity().getContent();
				if (inputStream != null) {
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						Document doc = db.parse(inputStream);
						doc.getDocumentElement().normalize();

						String summaryEng = "";
						if (doc.getElementsByTagName("summaryEnglish").item(0) != null) {
							summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();

						}

						DialPadActivity.callThruFailMessage = summaryEng;

						if (!Constants.release) {
							Log.d("OneComm", "XML summaryEng: " + summaryEng);
						}


					} catch (Exception e) {
						e.printStackTrace();
						DialPadActivity.callThruFailMessage = "";
					}
				} else {
					DialPadActivity.callThruFailMessage = "";
				}

			}

		} catch (Exception e) {
			returnValueInt = 1104;
			if (!Constants.release) {
				Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			}
			e.printStackTrace();

		} finally {
			httpclient.getConnectionManager().shutdown();

		}
		return returnValueInt;

	}

	/**
	 * Sends a DELETE and returns the open response, or null if execute throws. Status checks and
	 * any reading of the entity are left to the caller.
	 */
	public HttpResponse runDeleteResponse(Context context) {

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		try {
			HttpDelete method = new HttpDelete(endpointDomain + endpointPath);
			method.addHeader("Authorization", "Basic " + authenticate);

			HttpResponse response = httpclient.execute(method);
			// Returned without being read or closed, so the entity stream is still open for the
			// caller.
			return response;
		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("OneComm", "Call Fail, with exception: " + e.getLocalizedMessage());
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends a DELETE and returns true only for 200; any other status or an exception gives false.
	 * A non-200 status fills the same static failure fields as runPut, while an exception leaves
	 * them as they were.
	 */
	public boolean runDelete(Context context) {

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		try {
			HttpDelete method = new HttpDelete(endpointDomain + endpointPath);
			method.addHeader("Authorization", "Basic " + authenticate);

			HttpResponse response = httpclient.execute(method);

			if (response.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				}
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + String.valueOf(response.getEntity()));
				}
				return true;
			} else {
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				}

				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

				// An error response with no entity makes getContent() throw here. The outer catch
				// then returns false with callThruFailMessage unchanged.
				InputStream inputStream = response.getEntity().getContent();
				if (inputStream != null) {

					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						Document doc = db.parse(inputStream);
						doc.getDocumentElement().normalize();

						String summaryEng = "";
						if (doc.getElementsByTagName("summaryEnglish").item(0) != null) {
							summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();

						}
						DialPadActivity.callThruFailMessage = summaryEng;

						if (!Constants.release) {
							Log.d("OneComm", "XML summaryEng: " + summaryEng);
						}


					} catch (Exception e) {
						e.printStackTrace();
						DialPadActivity.callThruFailMessage = "";
					}

				} else {
					DialPadActivity.callThruFailMessage = "";
				}

			}

		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			}
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();

		}
		// Every failure path ends here, including a handled non-200 status, since only the 200
		// branch returns true.
		return false;
	}

	/**
	 * Sends a GET and returns the open response, or null on an exception. On success the client is
	 * not shut down, so the entity stream can still be read after return. Only the exception path
	 * shuts it down.
	 */
	public HttpResponse runGetResponse(Context context) {

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		try {
			HttpGet request = new HttpGet(endpointDomain + endpointPath);
			request.addHeader("Authorization", "Basic " + authenticate);

			HttpResponse response = httpclient.execute(request);
			return response;
		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("OneComm", "Call Fail, with exception: " + e.getLocalizedMessage());
			}
			e.printStackTrace();
			// Shut down only here, after a failed execute, when there is no response to read.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Sends a GET and returns the body as an in-memory stream on 200, or null on any other status
	 * or an exception. The body of a non-200 response is not read.
	 */
	public InputStream runGet(Context context) {

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		// set once the 200 path has buffered the body and shut the client down
		boolean isContentReturned = false;

		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		try {
			HttpGet request = new HttpGet(endpointDomain + endpointPath);
			request.addHeader("Authorization", "Basic " + authenticate);

			HttpResponse response = httpclient.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				}
				// The whole body is copied into memory before the connection manager is shut down,
				// because shutdown closes the connection and its entity stream. A caller reading
				// afterwards gets the bytes from the array.
				byte[] body = EntityUtils.toByteArray(response.getEntity());
				httpclient.getConnectionManager().shutdown();
				isContentReturned = true;
				// isContentReturned is already true, so finally does not shut down a second time
				// on this path.
				return new ByteArrayInputStream(body);
			} else {
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + String.valueOf(response.getEntity()));
				}
			}

		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("OneComm", "Call Fail, with exception: " + e.getLocalizedMessage());
			}
			e.printStackTrace();
		} finally {
			// Every path except the 200 branch shuts down here, so each client is shut down
			// exactly once.
			if (!isContentReturned) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	/**
	 * Fetches the location settings and returns the text of the first phoneNumber element. The
	 * result is that text, "" if the document has no such element, the string "E401" on a 401, or
	 * null for any other status, a null response, or a read or parse error. Callers must check for
	 * "E401" before treating the result as a number.
	 */
	public static String broadworksAnywhereGetDN(Context context) {
		DataManipulate dm = new DataManipulate(context);
		String dn = "";
		String authorization = "";

		// Credentials and the user name both come from DataManipulate; the user name goes into the
		// path without URL encoding.
		authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere";

		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization);

		HttpResponse httpGetResult = xspClient.runGetResponse(context);
		if (httpGetResult != null) {
			if (httpGetResult.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) {
					Log.d("OneComm", "broadworksAnywhereGetDN Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
				}

				InputStream is = null;
				try {
					is = httpGetResult.getEntity().getContent();
					if (!Constants.release) {
						Log.d("OneComm", "broadworksAnywhereGetDN - httpGetResult is not NULL");
					}

					// The reader decodes with the platform default charset. readLine drops each
					// line ending and the loop puts back "\n", so the text always ends with a
					// newline; whitespace outside the root element does not change the parse.
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line = br.readLine();
					while (line != null) {
						sb.append(line + "\n");
						line = br.readLine();
					}

					// The body is read into a string first so it can be logged, then turned back
					// into bytes for the parser.
					String resultString = sb.toString();

					if (!Constants.release) {
						Log.d("OneComm", "broadworksAnywhereGetDN - resultString: " + resultString);
					}

					// getBytes() encodes with the platform default charset, the same one the
					// reader decoded with, so the characters survive the round trip.
					InputStream inputStream = new ByteArrayInputStream(resultString.getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(inputStream);

					doc.getDocumentElement().normalize();

					// item(0) is the first phoneNumber element in document order, or null when
					// there is none.
					Node firstNameNode = doc.getElementsByTagName("phoneNumber").item(0);
					if (firstNameNode != null) {
						dn = firstNameNode.getTextContent();

						if (!Constants.release) {
							Log.d("OneComm", "XML phoneNumber: " + dn);
						}

					} else {
						dn = "";
					}

					// The finally block still runs after this return and closes the stream.
					return dn;

				} catch (Exception e) {
					if (!Constants.release) {
						Log.d("OneComm", "broadworksAnywhereGetDN - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
					}
				} finally {
					// If close() throws, the null returned here replaces any value the try block
					// was about to return, so even a phone number already found is lost.
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}

				// Reached only after the catch above, that is, after a read or parse error.
				return null;
			} else if (httpGetResult.getStatusLine().getStatusCode() == 401) {
				if (!Constants.release) {
					Log.d("OneComm", "broadworksAnywhereGetDN Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode() + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
							+ " Entity: " + String.valueOf(httpGetResult.getEntity()));
				}
				// A 401 is reported as the literal string "E401", in the same return type as a
				// real phone number.
				return "E401";
			} else {
				if (!Constants.release) {
					Log.d("OneComm", "broadworksAnywhereGetDN Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode() + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
							+ " Entity: " + String.valueOf(httpGetResult.getEntity()));
				}
				return null;
			}
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereGetDN - HttpResponse is  NULL");
			}
			return null;
		}

	}

	/**
	 * PUTs the active flag for the location addressed by number. Only on success does it save the
	 * new state through DataManipulate. A 401 maps to E401, and every other outcome maps to FALSE
	 * and leaves the stored state as it was.
	 */
	public static AbstractConstants.XSPStatusEnum broadworksAnywhereToggleSimRing(Context context, boolean isSimRingTurnOn, String number) {
		DataManipulate dm = new DataManipulate(context);

		String authorization = "";

		authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere/location/<phoneNumber>";
		// replace swaps the <phoneNumber> marker in the template for the number as given, without
		// URL encoding.
		endpointPath = endpointPath.replace("<phoneNumber>", number);

		String xmlStr = setupHttpBroadWorksAnywhereLocationSetActiveXML(isSimRingTurnOn);

		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization, xmlStr);

		// runPut returns only 1103, 1104 or 1105, so the three branches below cover every outcome.
		int xspReturn = xspClient.runPut(context);

		if (xspReturn == 1103) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereToggleSimRing - Toggle Sim Ring succeeded.");
			}

			// simultaneous ring status: 0 = on, 2 = off
			if (isSimRingTurnOn) {
				dm.setSimultaneousRingStatus(0);
			} else {
				dm.setSimultaneousRingStatus(2);
			}
			return AbstractConstants.XSPStatusEnum.TRUE;
		} else if (xspReturn == 1105) {
			return AbstractConstants.XSPStatusEnum.E401;
		} else {

			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereToggleSimRing - Toggle Sim Ring failed.");
			}

			return AbstractConstants.XSPStatusEnum.FALSE;
		}

	}

	/**
	 * GETs one location and returns the text of its first answerConfirmationRequired element, or
	 * "E401" on a 401. Unlike the phone-number lookup, a document without the element gives null
	 * rather than "", so null here can mean missing data as well as failure.
	 */
	public static String broadworksAnywhereGetSimRingDetial(Context context, String number) {
		DataManipulate dm = new DataManipulate(context);
		String answerConfirmationRequired = "";
		String authorization = "";

		authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere/location/<phoneNumber>";
		endpointPath = endpointPath.replace("<phoneNumber>", number);

		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization);

		HttpResponse httpGetResult = xspClient.runGetResponse(context);
		if (httpGetResult != null) {
			if (httpGetResult.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
				}

				InputStream is = null;
				try {
					is = httpGetResult.getEntity().getContent();
					if (!Constants.release) {
						Log.d("OneComm", "broadworksAnywhereGetSimRingDetial - httpGetResult is not NULL");
					}

					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line = br.readLine();
					while (line != null) {
						sb.append(line + "\n");
						line = br.readLine();
					}

					String resultString = sb.toString();

					if (!Constants.release) {
						Log.d("OneComm", "broadworksAnywhereGetSimRingDetial - resultString: " + resultString);
					}

					InputStream inputStream = new ByteArrayInputStream(resultString.getBytes());

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(inputStream);

					doc.getDocumentElement().normalize();

					Node firstNameNode = doc.getElementsByTagName("answerConfirmationRequired").item(0);
					if (firstNameNode != null) {
						answerConfirmationRequired = firstNameNode.getTextContent();

						if (!Constants.release) {
							Log.d("OneComm", "XML answerConfirmationRequired: " + answerConfirmationRequired);
						}

					} else {
						// null, not the empty string, marks a missing element here.
						answerConfirmationRequired = null;
					}

					return answerConfirmationRequired;

				} catch (Exception e) {
					if (!Constants.release) {
						Log.d("OneComm", "broadworksAnywhereGetSimRingDetial - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
					}
				} finally {
					// As in the phone-number lookup, an exception from close() turns the result
					// into null even after a successful read.
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}

				return null;
			} else if (httpGetResult.getStatusLine().getStatusCode() == 401) {
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode() + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase() + " Entity: " + String.valueOf(httpGetResult.getEntity()));
				}
				return "E401";
			} else {
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode() + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase() + " Entity: " + String.valueOf(httpGetResult.getEntity()));
				}
				return null;
			}
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereGetSimRingDetial - HttpResponse is  NULL");
			}
			return null;
		}

	}

	/**
	 * PUTs answerConfirmationRequired for the location last used for simultaneous ring, which
	 * comes from DataManipulate rather than from a parameter. Nothing is saved locally on success.
	 */
	public static AbstractConstants.XSPStatusEnum broadworksAnywhereToggleAnswerConfirmationRequired(Context context, boolean isAnswerConfirmationRequired) {
		DataManipulate dm = new DataManipulate(context);

		String authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere/location/<phoneNumber>";
		endpointPath = endpointPath.replace("<phoneNumber>", dm.getlastUseSimRingNumber());

		String xmlStr = setupHttpBroadWorksAnywhereLocationSetAnswerConfirmationRequiredXML(isAnswerConfirmationRequired);

		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization, xmlStr);

		int xspReturn = xspClient.runPut(context);

		if (xspReturn == 1103) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereToggleAnswerConfirmationRequired - Toggle answerConfirmationRequired succeeded.");
			}
			return AbstractConstants.XSPStatusEnum.TRUE;
		} else if (xspReturn == 1105) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereToggleAnswerConfirmationRequired - Toggle answerConfirmationRequired failed.");
			}
			return AbstractConstants.XSPStatusEnum.E401;
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereToggleAnswerConfirmationRequired - Toggle answerConfirmationRequired failed.");
			}
			return AbstractConstants.XSPStatusEnum.FALSE;
		}

	}

	/**
	 * POSTs a criteria document for the location addressed by number. The criteria name is the
	 * stored user name from DataManipulate, the same name the delete helper puts in its URL, so
	 * that helper addresses the criterion this call posts.
	 */
	public static AbstractConstants.XSPStatusEnum broadworksAnywhereModifyVIPList(Context context, String number, boolean sriModifiedFilterForVip, ArrayList<String> sriVipList) {
		DataManipulate dm = new DataManipulate(context);

		String authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere/location/<phoneNumber>/criteria";
		endpointPath = endpointPath.replace("<phoneNumber>", number);

		// A null or empty list still yields a complete body with the default number 0, as built
		// above.
		String xmlStr = setupHttpBroadWorksAnywhereLocationCriteriaXML(dm.getBwUsername(), sriModifiedFilterForVip, sriVipList);

		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization, xmlStr);

		int xspReturn = xspClient.runPost(context);

		if (xspReturn == 1103) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereModifyVIPList - Modify VIP List succeeded.");
			}
			return AbstractConstants.XSPStatusEnum.TRUE;
		} else if (xspReturn == 1105) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereModifyVIPList - Modify VIP List failed.");
			}
			return AbstractConstants.XSPStatusEnum.E401;
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereModifyVIPList - Modify VIP List failed.");
			}
			return AbstractConstants.XSPStatusEnum.FALSE;
		}

	}

	/**
	 * DELETEs the criterion named after the stored user name under the given location. 200 gives
	 * TRUE, 401 gives E401, and any other status or a null response gives FALSE. Other statuses
	 * also fill the static failure fields, while a null response clears only callThruFailMessage.
	 */
	public static AbstractConstants.XSPStatusEnum broadworksAnywhereDeleteVIPList(Context context, String number) {
		DataManipulate dm = new DataManipulate(context);

		String authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere/location/<phoneNumber>/criteria/<criterianame>";
		// Both markers are replaced in turn. The criterion name must match the one used when the
		// criteria were posted.
		endpointPath = endpointPath.replace("<phoneNumber>", number).replace("<criterianame>", dm.getBwUsername());

		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization);

		HttpResponse httpResponse = xspClient.runDeleteResponse(context);
		if (httpResponse != null) {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());
				}
				if (!Constants.release) {
					Log.d("OneComm", "Call OK, with 200 responseCode, " + String.valueOf(httpResponse.getEntity()));
				}
				if (!Constants.release) {
					Log.d("OneComm", "broadworksAnywhereDeleteVIPList - Delete VIP List succeeded.");
				}
				return AbstractConstants.XSPStatusEnum.TRUE;
			} else if (httpResponse.getStatusLine().getStatusCode() == 401) {
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode() + " Reason: " + httpResponse.getStatusLine().getReasonPhrase() + " Entity: " + String.valueOf(httpResponse.getEntity()));
				}
				if (!Constants.release) {
					Log.d("OneComm", "broadworksAnywhereDeleteVIPList - Delete VIP List failed.");
				}
				return AbstractConstants.XSPStatusEnum.E401;
			} else {
				if (!Constants.release) {
					Log.d("OneComm", "Call Fail, with " + httpResponse.getStatusLine().getStatusCode() + httpResponse.getStatusLine().getReasonPhrase());
				}
				if (!Constants.release) {
					Log.d("OneComm", "broadworksAnywhereDeleteVIPList - Delete VIP List failed.");
				}

				// The status text is stored before the body is read, as in the run methods.
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());

				InputStream inputStream = null;
				try {
					// Unlike in the run methods, a missing entity here throws into this method's
					// own catch, which clears the message and returns FALSE.
					inputStream = httpResponse.getEntity().getContent();
					if (inputStream != null){
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						Document doc = db.parse(inputStream);
						doc.getDocumentElement().normalize();

						String summaryEng = "";
						if (doc.getElementsByTagName("summaryEnglish").item(0) != null) {
							summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();

						}

						DialPadActivity.callThruFailMessage = summaryEng;

						if (!Constants.release) {
							Log.d("OneComm", "XML summaryEng: " + summaryEng);
						}


					} else {
						DialPadActivity.callThruFailMessage = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialPadActivity.callThruFailMessage = "";
					return AbstractConstants.XSPStatusEnum.FALSE;
				} finally {
					// The stream is closed on every path. A failing close() also returns FALSE,
					// the same result the method gives anyway.
					try {
						if (inputStream != null) inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						return AbstractConstants.XSPStatusEnum.FALSE;
					}
				}

				// Every status other than 200 and 401 ends as FALSE, whether or not the error text
				// could be read.
				return AbstractConstants.XSPStatusEnum.FALSE;
			}
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereDeleteVIPList - HttpResponse is  NULL");
			}
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereDeleteVIPList - Delete VIP List failed.");
			}
			// With no response there is no summary to show, so the message is cleared;
			// callForwardAsyncFailErrorCode keeps its last value.
			DialPadActivity.callThruFailMessage = "";

			return AbstractConstants.XSPStatusEnum.FALSE;
		}

	}

	/**
	 * POSTs a new location for number to the location collection URL, with answer confirmation
	 * copied from stored settings. runPost's codes map as 1103 to TRUE, 1105 to E401, and anything
	 * else to FALSE.
	 */
	public static AbstractConstants.XSPStatusEnum broadworksAnywhereAddNewNumber(Context context, String number) {
		DataManipulate dm = new DataManipulate(context);

		String authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere/location";

		boolean answerConfirmationRequired = false;
		// Only the exact string "TRUE" turns confirmation on; "true" or "True" gives false, so the
		// stored value must be upper case.
		if (dm.getAnswerConfirmationRequired().equals("TRUE")) {
			answerConfirmationRequired = true;
		}

		String xmlStr = setupHttpBroadWorksAnywhereLocationAddNumberXML(number, answerConfirmationRequired);

		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization, xmlStr);

		int xspReturn = xspClient.runPost(context);

		if (xspReturn == 1103) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereAddNewNumber - succeeded.");
			}
			return AbstractConstants.XSPStatusEnum.TRUE;
		} else if (xspReturn == 1105) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereAddNewNumber - failed.");
			}
			return AbstractConstants.XSPStatusEnum.E401;
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereAddNewNumber - failed.");
			}
			return AbstractConstants.XSPStatusEnum.FALSE;
		}

	}

	/**
	 * Renumbers a location: the PUT goes to the URL of scrNumber and the body carries desNumber.
	 * For example, scrNumber "111" and desNumber "222" send <phoneNumber>222</phoneNumber> to
	 * .../location/111. Nothing is saved locally, and the result maps like the other PUT helpers.
	 */
	public static AbstractConstants.XSPStatusEnum broadworksAnywhereModifyPhoneNumber(Context context, String scrNumber, String desNumber) {
		DataManipulate dm = new DataManipulate(context);

		String authorization = "";

		authorization = dm.getEncodedAuthXSP();

		String endpointDomain = "https://xsp.example";
		String endpointPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksanywhere/location/<phoneNumber>";
		endpointPath = endpointPath.replace("<phoneNumber>", scrNumber);

		String xmlStr = setupHttpBroadWorksAnywhereLocationModifyNumberXML(desNumber);
		HttpXSPUtil xspClient = new HttpXSPUtil(endpointDomain, endpointPath, authorization, xmlStr);

		int xspReturn = xspClient.runPut(context);

		if (xspReturn == 1103) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereModifyPhoneNumber - succeeded.");
			}
			return AbstractConstants.XSPStatusEnum.TRUE;
		} else if (xspReturn == 1105) {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereModifyPhoneNumber - failed.");
			}
			return AbstractConstants.XSPStatusEnum.E401;
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "broadworksAnywhereModifyPhoneNumber - failed.");
			}
			return AbstractConstants.XSPStatusEnum.FALSE;
		}

	}

}

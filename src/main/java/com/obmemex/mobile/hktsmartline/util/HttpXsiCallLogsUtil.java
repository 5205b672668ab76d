package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

/**
 * Each instance holds one endpoint and its credentials and serves one request; the static builders
 * produce the XML bodies for the PUT and POST calls.
 */
public class HttpXsiCallLogsUtil {
	
	/**
	 * Both limits are 15000 ms, so a request can wait up to 15 s to connect and then up to 15 s
	 * between reads.
	 */
	private final int TIMEOUT_CONNECTION = 15000;
	private final int TIMEOUT_SOCKET = 15000;
	
	private String endpointDomain;
	private String endpointPath;
	private String authenticate; //this is the authentication String with Base64 encoded string
	private String xmlStr;
	
	//for requests without a body, such as 'GET' and 'DELETE'
	public HttpXsiCallLogsUtil(String endpointDomain, String endpointPath, String authenticate) {
		this.endpointDomain = endpointDomain;
		this.endpointPath = endpointPath;
		this.authenticate = authenticate;
	}
	
	//for 'PUT' and 'POST' requests, which send xmlStr as the body
	public HttpXsiCallLogsUtil(String endpointDomain, String endpointPath, String authenticate, String xmlStr) {
		this.endpointDomain = endpointDomain;
		this.endpointPath = endpointPath;
		this.authenticate = authenticate;
		this.xmlStr = xmlStr;
	}
	
	/**
	 * The number and flag are placed into the body as given, with no escaping. The boolean is
	 * written as "true" or "false".
	 */
	public static String setupHttpBroadWorksAnywhereLocationAddNumberXML(String num, boolean answerConfirmationRequired){
		String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\"><phoneNumber>" //XML Header
				+ num //The Destination numbers for this criteria
				+ "</phoneNumber><answerConfirmationRequired>" 
				+ answerConfirmationRequired //The answer confirmation required
				+ "</answerConfirmationRequired></BroadWorksAnywhereLocation>"; //XML closing
        return xmlStr;
	}
	
	/**
	 * Example: ruleID "R1", isSpecifiedOnly true and ["23456789","98765432"] produce
	 * <criteriaName>R1</criteriaName>, the selection "Specified Only" and
	 * <phoneNumberList><phoneNumber>23456789</phoneNumber><phoneNumber>98765432</phoneNumber></phoneNumberList>.
	 */
	public static String setupHttpBroadWorksAnywhereLocationCriteriaXML(String ruleID, boolean isSpecifiedOnly, ArrayList<String> mDNDCheckedPhoneNumberArr){
		String xmlStr;
		String dnArr = "";
		String anyNumberStr = "";
		String mDNDCheckedPhoneNumber = ""; //all Phone Number in one String 
		if(isSpecifiedOnly) anyNumberStr = "Specified Only";
		else anyNumberStr = "Any";
		
		// A null or empty list still produces a list holding a single phoneNumber 0, so the
		// phoneNumberList element is never empty.
		if(mDNDCheckedPhoneNumberArr != null && mDNDCheckedPhoneNumberArr.size() != 0){
			for(int counter = 0; counter <  mDNDCheckedPhoneNumberArr.size(); ++counter)//append all the selected phone number
				mDNDCheckedPhoneNumber += "<phoneNumber>" + mDNDCheckedPhoneNumberArr.get(counter) + "</phoneNumber>";
			dnArr = "<phoneNumberList>" + mDNDCheckedPhoneNumber + "</phoneNumberList>";
		}else dnArr = "<phoneNumberList><phoneNumber>0</phoneNumber></phoneNumberList>"; //null selection
		
		xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocationCriteria xmlns=\"http://schema.broadsoft.com/xsi\"><criteria><criteriaName>" //XML Header
				+ ruleID //The Rule ID
				+ "</criteriaName>" //XML Start
				+ "<criteriaFromDn><fromDnCriteriaSelection>"//the FromDN On selection "Specified Only" or "Any"
				+ anyNumberStr
				+ "</fromDnCriteriaSelection>" //the FromDN On selection "Specified Only" or "Any"
				+ dnArr //The D# numbers for this criteria
				+ "</criteriaFromDn></criteria></BroadWorksAnywhereLocationCriteria>";//XML closing
		return xmlStr;
	}
	
	public static String setupHttpBroadWorksAnywhereLocationSetActiveXML(boolean isActive){
		String isActiveStr;
		if(isActive) isActiveStr = "true";
		else isActiveStr = "false";
		String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\"><active>" //XML Header
			+ isActiveStr //Set Active or Not
			+ "</active></BroadWorksAnywhereLocation>";
		return xmlStr;
	}
	
	//explicitly handle the PUT
	public int runPut(Context ctx) {
		HttpResponse response = null;
		BasicHttpParams	httpParameters	= new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); //Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET); //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		String URL = "";
		ctx.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		URL = endpointDomain + endpointPath;
		try {
			URL url = new URL(URL);//fails early on a malformed address
			HttpPut httpPut = new HttpPut(URL);
			
			// The declared ISO-8859-1 charset matches the encoding the single-argument
			// StringEntity constructor uses.
			StringEntity tmp = new StringEntity(xmlStr);
			tmp.setContentType("text/xml; charset=ISO-8859-1");
			httpPut.setEntity(tmp);

			httpPut.addHeader("Authorization", "Basic " + authenticate); //tell this is Basic Authentication, then append the Base64 encoded string
			response = httpclient.execute(httpPut);
			if (response.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getEntity());
				return 1103; //'PUT' success, sign as 1103
			} else {
				if (!Constants.release) Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				// The status code is stored before the body is parsed, so callers see it even when
				// parsing fails.
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());
				InputStream is = response.getEntity().getContent();
				if (is != null) {
	                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	                try {
	                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //no external entities
	                } catch (ParserConfigurationException ignored) {
	                }
	                DocumentBuilder dBuilder;
	                try {
	                    dBuilder = dbFactory.newDocumentBuilder();
	                    Document doc = dBuilder.parse(is);
	                    doc.getDocumentElement().normalize();

	                    String summaryEng = "";
	                    // Only the first summaryEnglish element is used. If it is absent, the
	                    // message becomes an empty string.
	                    if(doc.getElementsByTagName("summaryEnglish").item(0) != null) {
	                    	summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();
	                    }
	                    DialPadActivity.callThruFailMessage = summaryEng;
	                    if (!Constants.release) Log.d("OneComm", "XML summaryEng: " + summaryEng);
	                } catch (Exception e) {
	                	// The message is a static field, so it is reset here; otherwise text from
	                	// an earlier call would remain.
	                	e.printStackTrace();
	                	DialPadActivity.callThruFailMessage = "";
	                }	
				} else {
					DialPadActivity.callThruFailMessage = "";
				}
			}
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			return 1104;
		}finally {
			// Runs on every path, including the returns above, so each call releases its own
			// client.
			httpclient.getConnectionManager().shutdown();  //Releases the HTTP connection if it is open
		}
		// Reached only after a non-200 reply has been handled.
		return 1104;
	}
		
	//explicitly handle the POST
	public int runPost(Context ctx) {
		HttpResponse response = null;
		BasicHttpParams	httpParameters	= new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); //Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET); //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		String URL = "";
		ctx.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		URL = endpointDomain + endpointPath;
		try {
			HttpPost httpPost = new HttpPost(URL);
			StringEntity tmp = new StringEntity(xmlStr);
			tmp.setContentType("text/xml; charset=ISO-8859-1");
			httpPost.setEntity(tmp);
			
			httpPost.addHeader("Authorization", "Basic " + authenticate); //tell this is Basic Authentication, then append the Base64 encoded string
			response = httpclient.execute(httpPost);
			// POST treats 201 Created as success as well as 200.
			if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
				if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getEntity());
				return 1105; //'POST' success, sign as 1105
			} else {
				if (!Constants.release) Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());
				InputStream is = response.getEntity().getContent();
				if (is != null) {					
	                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	                try {
	                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //no external entities
	                } catch (ParserConfigurationException ignored) {
	                }
	                DocumentBuilder dBuilder;
	                try {
	                    dBuilder = dbFactory.newDocumentBuilder();
	                    Document doc = dBuilder.parse(is);
	                    doc.getDocumentElement().normalize();

	                    String summaryEng = "";
	                    if(doc.getElementsByTagName("summaryEnglish").item(0) != null) {
	                    	summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();
	                    }
	                    DialPadActivity.callThruFailMessage = summaryEng;
	                    if (!Constants.release) Log.d("OneComm", "XML summaryEng: " + summaryEng);
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	DialPadActivity.callThruFailMessage = "";
	                }	
				} else {
					DialPadActivity.callThruFailMessage = "";
				}
				// The failure code is returned only after the static message has been set, so
				// callers can read both together.
				return 1106;
			}
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			e.printStackTrace();
			return 1106;
		}finally {
			httpclient.getConnectionManager().shutdown();  //Releases the HTTP connection if it is open
		}
	}
	
	//explicitly handle the DELETE
	public boolean runDelete(Context ctx) {
		HttpResponse response = null;
		BasicHttpParams	httpParameters	= new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); //Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET); //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		String URL = "";
		ctx.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		URL = endpointDomain + endpointPath;
		try {
			HttpDelete httpDel = new HttpDelete(URL);
			httpDel.addHeader("Authorization", "Basic " + authenticate); //tell this is Basic Authentication, then append the Base64 encoded string
			response = httpclient.execute(httpDel);
			if (response.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getEntity());
				return true; //'DELETE' success, sign as true
			} else {
				if (!Constants.release) Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());
				InputStream is = response.getEntity().getContent();
				if (is != null) {
	                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	                try {
	                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //no external entities
	                } catch (ParserConfigurationException ignored) {
	                }
	                DocumentBuilder dBuilder;
	                try {
	                    dBuilder = dbFactory.newDocumentBuilder();
	                    Document doc = dBuilder.parse(is);
	                    doc.getDocumentElement().normalize();

	                    String summaryEng = "";
	                    if(doc.getElementsByTagName("summaryEnglish").item(0) != null) {
	                    	summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();
	                    }
	                    DialPadActivity.callThruFailMessage = summaryEng;
	                    if (!Constants.release) Log.d("OneComm", "XML summaryEng: " + summaryEng);
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	DialPadActivity.callThruFailMessage = "";
	                }	
				} else {
					DialPadActivity.callThruFailMessage = "";
				}
			}
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			e.printStackTrace();
			return false;
		}finally {
			httpclient.getConnectionManager().shutdown();  //Releases the HTTP connection if it is open
		}
		// Reached only after a non-200 reply has been handled.
		return false;
	}
	
	/**
	 * The new number replaces the location's phone number. It is inserted without escaping.
	 */
	public static String setupHttpBroadWorksAnywhereLocationModifyNumberXML(String num) {
		String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\"><phoneNumber>" //XML Header
			+ num //Change to the new phone number here
			+ "</phoneNumber></BroadWorksAnywhereLocation>"; //XML closing
		return xmlStr;
	}
	
	/**
	 * Returns the body stream for status 200, and null for any other status or any exception. The
	 * caller owns the returned stream and must read and close it.
	 */
	public InputStream runGet(Context ctx) {
		HttpResponse response = null;
		BasicHttpParams	httpParameters	= new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); //Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET); //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		String URL = "";
		ctx.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		URL = endpointDomain + endpointPath;
		try {
			HttpGet httpget = new HttpGet(URL);
			httpget.addHeader("Authorization", "Basic " + authenticate); //tell this is Basic Authentication, then append the Base64 encoded string
			response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
			} else {
				if (!Constants.release) Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
				return null;
			}
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getLocalizedMessage());
			return null;
		}finally {
			httpclient.getConnectionManager().shutdown();  //the body is already buffered, so every path releases the connection
		}	
	}
	
}

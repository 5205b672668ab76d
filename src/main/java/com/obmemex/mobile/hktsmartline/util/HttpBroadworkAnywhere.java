/*
 * Wraps the BroadWorks Anywhere service in static helpers. Most of them build an Xsi-Actions path
 * under the user's services/broadworksanywhere resource from the stored BroadWorks username, add
 * the encoded XSP authorization from DataManipulate, and pass the request to HttpXsiCallLogsUtil,
 * whose setup...XML builders also produce the request bodies. Each result is reduced to a boolean,
 * a phone number string or a result code. callAPISetBWAnywhere instead calls
 * PlatformAPI.setBWAnywhere with the stored profile, user, password and device PIN. No state is
 * kept between calls, and every method creates its own DataManipulate.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpBroadworkAnywhere
{

	/**
	 * Fetches the service document with a GET and returns the text of the first phoneNumber
	 * element. It returns null when no stream comes back or when reading or parsing throws. It
	 * returns an empty string when the response parses but has no such element.
	 */
	public static String broadworksAnywhereGetDN(Context context)
	{
    	DataManipulate dmHttpGet = new DataManipulate(context);
    	
		String xspHttpsURL = "https://xsp.telco.example"; 	//XSP
		String xspHttpsURLPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dmHttpGet.getBwUsername() + "/services/broadworksanywhere";
    	String xspHttpsAUTH = dmHttpGet.getEncodedAuthXSP();
    	HttpXsiCallLogsUtil httpGet = new HttpXsiCallLogsUtil(xspHttpsURL, xspHttpsURLPath, xspHttpsAUTH);
    	
    	InputStream httpGetResult = httpGet.runGet(context);
    	String phoneNumber = "";
    	
    	if(httpGetResult != null)
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereGetDN - httpGetResult is not NULL");
    	}
    	else
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereGetDN - httpGetResult is NULL");
			
			// Returning here, before the try block, keeps the finally block from ever closing a
			// null stream.
			return null;
    	}
    	
		//Read InputStream and convert it into String resultString
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		StringBuilder stringBuilder = null;
		String resultString = null;
		String line = null;
		 
		try
		{
			inputStreamReader = new InputStreamReader(httpGetResult);
			bufferedReader = new BufferedReader(inputStreamReader);
			stringBuilder = new StringBuilder();
			// readLine strips line terminators, so each line is appended again with a newline; a
			// body of two lines a and b becomes "a\nb\n".
			line = bufferedReader.readLine();
			
			while(line != null)
			{
				stringBuilder.append(line + "\n");
				line = bufferedReader.readLine();
			}
			
			resultString = stringBuilder.toString();
			
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereGetDN - resultString: " + resultString);
			
			// Retrieve the phoneNumber
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance(); 
			// Reject DOCTYPE declarations so the response cannot pull in external entities
			try
			{
				// If the parser does not support this feature, the exception is swallowed and
				// parsing goes ahead without the restriction.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException ignored)
			{
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// The collected text is turned back into bytes with the platform default charset
			// before parsing.
			Document doc = dBuilder.parse(new ByteArrayInputStream(resultString.getBytes()));
			// normalize merges adjacent text nodes and drops empty ones under the root before the
			// lookup.
			doc.getDocumentElement().normalize();
					
			// getElementsByTagName searches the whole tree, so if several elements are named
			// phoneNumber, the first in document order wins.
			NodeList nList = doc.getElementsByTagName("phoneNumber");

			// item(0) is null for an empty list, so this branch covers a well-formed response with
			// no phoneNumber element.
			if(nList.item(0) == null)
			{
				phoneNumber = "";
			}
			else
			{
				Node nNode = nList.item(0);
				phoneNumber = nNode.getTextContent();
				if(!Constants.release)
					Log.d("OneComm", "XML phoneNumber: " + phoneNumber);
			}
			
			return phoneNumber;
		}
		catch(Exception ex)
		{
			// IO, parse and parser configuration errors all end here and give null; the finally
			// block still closes the stream.
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereGetDN - httpGetResult is not NULL, but exception " + ex.getLocalizedMessage());
			ex.printStackTrace();
			return null;
		}
		finally
			{
				try
				{
					httpGetResult.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// A failed close discards the result
					return null;
				}
			}
	}
	
	
	/**
	 * Adds a location for phoneNumber by POSTing to the location collection. It returns true only
	 * when runPost returns 1105, and any other code gives false.
	 */
	public static boolean broadworksAnywhereAddNewNumber(Context context, String phoneNumber)
	{
    	DataManipulate dmHttpPost = new DataManipulate(context);
    	
		String xspHttpsURL = "https://xsp.telco.example"; 	//XSP
		String xspHttpsURLPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dmHttpPost.getBwUsername() + "/services/broadworksanywhere/location";
    	String xspHttpsAUTH = dmHttpPost.getEncodedAuthXSP();
    	// Answer confirmation is requested only when the stored value is exactly "TRUE"; "true" or
    	// any other string passes false.
    	String xml = HttpXsiCallLogsUtil.setupHttpBroadWorksAnywhereLocationAddNumberXML(phoneNumber, dmHttpPost.getAnswerConfirmationRequired().equals("TRUE"));
    	HttpXsiCallLogsUtil httpPost = new HttpXsiCallLogsUtil(xspHttpsURL, xspHttpsURLPath, xspHttpsAUTH, xml);
    	int result = httpPost.runPost(context);

    	if(result == 1105)
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereAddNewNumber - succeeded.");
    		
    		return true;
    	}
    	else
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereAddNewNumber - failed.");
    		
    		return false;
    	}
	}
	
	
	/**
	 * Changes an existing location's number: oldDN goes into the path and newDN into the PUT body.
	 * It returns true only when runPut returns 1103.
	 */
	public static boolean broadworksAnywhereModifyPhoneNumber(Context context, String oldDN, String newDN)
	{
    	DataManipulate dmHttpPut = new DataManipulate(context);
    	
		String xspHttpsURL = "https://xsp.telco.example"; 	//XSP
		// replace binds to the literal suffix before concatenation, so only its placeholder is
		// filled; oldDN is inserted as given, e.g. "+85212345678" gives .../location/+85212345678.
		String xspHttpsURLPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dmHttpPut.getBwUsername() + "/services/broadworksanywhere/location/<phoneNumber>".replace("<phoneNumber>", oldDN);
    	String xspHttpsAUTH = dmHttpPut.getEncodedAuthXSP();
    	String xml = HttpXsiCallLogsUtil.setupHttpBroadWorksAnywhereLocationModifyNumberXML(newDN);
    	HttpXsiCallLogsUtil httpPut = new HttpXsiCallLogsUtil(xspHttpsURL, xspHttpsURLPath, xspHttpsAUTH, xml);
    	int result = httpPut.runPut(context);

    	if(result == 1103)
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereModifyPhoneNumber - succeeded.");
    		
    		return true;
    	}
    	else
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereModifyPhoneNumber - failed.");
    		
    		return false;
    	}
	}

	
	/**
	 * Switches BroadWorks Anywhere through the platform API instead of XSP. It returns "0" on
	 * success, "1016" when the message mentions devicePIN, "1008" when it mentions Matched DN, and
	 * null otherwise, so callers can tell these two failures from the rest.
	 */
	public static String callAPISetBWAnywhere(String bwAnywhere, DataManipulate dmConfigURL)
	{
		String profileID = dmConfigURL.getPID();
		String userID = dmConfigURL.getUID();
		String pw = dmConfigURL.getPwd();
		String devicePIN = dmConfigURL.getDevicePin();
		String bwAnywhereValue = "FALSE";
		
		// Only the exact, case-sensitive "TRUE" enables the service; "true" or "yes" sends
		// "FALSE".
		if(bwAnywhere.equals("TRUE"))
			bwAnywhereValue = "TRUE";

		// The password and PIN are masked in this log, while the profile and user IDs appear in
		// clear.
		if(!Constants.release)
			Log.d("OneComm", "setBWAnywhereResult - profileID:" + profileID + " userID:" + userID + " pw:****" + " bwAnywhere:" + bwAnywhereValue + " devicePIN:****");
   		CommonXmlResult callAPI = PlatformAPI.setBWAnywhere(profileID, userID, pw, bwAnywhereValue, devicePIN);
   		String setBWAnywhereResultCode = callAPI.getResultCode();
   		String setBWAnywhereResultMessage = callAPI.getMessage();
   		
		if(!Constants.release)
			Log.d("OneComm", "setBWAnywhereResult Result Code: " + setBWAnywhereResultCode);

		if(!Constants.release)
			Log.d("OneComm", "setBWAnywhereResult Result Message: " + setBWAnywhereResultMessage);
   		
		if(setBWAnywhereResultCode != null && setBWAnywhereResultCode.equals("0"))
		{
			if(!Constants.release)
				Log.d("OneComm", "setBWAnywhereResult return true with " + setBWAnywhereResultCode + " Message: " + setBWAnywhereResultMessage);
			return setBWAnywhereResultCode;
		}
		else
		{
			if(!Constants.release)
				Log.i("OneComm", "setBWAnywhereResult return false: " + setBWAnywhereResultCode + " " + setBWAnywhereResultMessage);
		}
		
		if(setBWAnywhereResultCode != null)
		{
			// Each of these codes is passed back only together with its matching message text;
			// 1016 with any other message falls through to null.
			if( setBWAnywhereResultCode.equals("1016") && setBWAnywhereResultMessage.contains("devicePIN"))
				return setBWAnywhereResultCode;
			
			if( setBWAnywhereResultCode.equals("1008") && setBWAnywhereResultMessage.contains("Matched DN"))
				return setBWAnywhereResultCode;
		}
		
		return null;
	}
	

	/**
	 * Deletes one criteria entry of a location and returns runDelete's boolean unchanged. The
	 * chained replace calls act on the literal suffix, and the BroadWorks username fills both the
	 * user segment and the criteria name.
	 */
	public static boolean broadworksAnywhereDeleteVIPList(Context context, String existingPhoneNumber)
	{
    	DataManipulate dm = new DataManipulate(context);

		//ex: /com.broadsoft.xsi-actions/v2.0/user/RU_USR_NAME/services/broadworksanywhere/location/<phoneNumber>/criteria/<criterianame>
		String xspHttpsURLPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getBwUsername() + "/services/broadworksanywhere/location/<phoneNumber>/criteria/<criterianame>".
				replace("<phoneNumber>", existingPhoneNumber).
				replace("<criterianame>", dm.getBwUsername());
    	String xspHttpsAUTH = dm.getEncodedAuthXSP();

    	HttpXsiCallLogsUtil httpDeleteVIPList = new HttpXsiCallLogsUtil("https://xsp.telco.example", xspHttpsURLPath, xspHttpsAUTH);
    	boolean result = httpDeleteVIPList.runDelete(context);

    	if(result)
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereDeleteVIPList - Delete VIP List succeeded.");
    		
    		return true;
    	}
    	else
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereDeleteVIPList - Delete VIP List failed.");
    		
    		return false;
    	}
	}
	
	
	/**
	 * POSTs criteria XML, named after the BroadWorks username and carrying the allow flag and
	 * calling-line numbers, to an existing location's criteria collection. It returns true only
	 * when runPost returns 1105, the same code the add-number POST checks.
	 */
	public static boolean broadworksAnywhereModifyVIPList(Context context, String existingPhoneNumber, boolean allow, ArrayList<String> newCallingLineIdPhoneNumber)
	{
    	DataManipulate dm = new DataManipulate(context);
    	
    	//ex: /com.broadsoft.xsi-actions/v2.0/user/RU_USR_NAME/services/broadworksanywhere/location/<phoneNumber>/criteria
		String xspHttpsURLPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getBwUsername() + "/services/broadworksanywhere/location/<phoneNumber>/criteria".
				replace("<phoneNumber>", existingPhoneNumber);
    	String xspHttpsAUTH = dm.getEncodedAuthXSP();
    	String xml = HttpXsiCallLogsUtil.setupHttpBroadWorksAnywhereLocationCriteriaXML(dm.getBwUsername(), allow, newCallingLineIdPhoneNumber);
    	HttpXsiCallLogsUtil httpModifyVIPList = new HttpXsiCallLogsUtil("https://xsp.telco.example", xspHttpsURLPath, xspHttpsAUTH, xml);
    	
    	int result = httpModifyVIPList.runPost(context);

    	if(result == 1105)
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereModifyVIPList - Modify VIP List succeeded.");
    		
    		return true;
    	}
    	else
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereModifyVIPList - Modify VIP List failed.");
    		
    		return false;
    	}
	}
	
	
	/**
	 * Sets a location active or inactive with a PUT. It returns true only when runPut returns
	 * 1103, the same code checked after a number change.
	 */
	public static boolean broadworksAnywhereToggleSimRing(Context context, boolean isActive, String phoneNumber)
	{
    	DataManipulate dm = new DataManipulate(context);
    	
    	//ex: /com.broadsoft.xsi-actions/v2.0/user/RU_USR_NAME/services/broadworksanywhere/location/<phoneNumber>
		String xspHttpsURLPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getBwUsername() + "/services/broadworksanywhere/location/<phoneNumber>".
				replace("<phoneNumber>", phoneNumber);
    	String xspHttpsAUTH = dm.getEncodedAuthXSP();
    	String xml = HttpXsiCallLogsUtil.setupHttpBroadWorksAnywhereLocationSetActiveXML(isActive);
    	HttpXsiCallLogsUtil httpSetActive = new HttpXsiCallLogsUtil("https://xsp.telco.example", xspHttpsURLPath, xspHttpsAUTH, xml);
    	
    	int result = httpSetActive.runPut(context);

    	if(result == 1103)
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereToggleSimRing - Toggle Sim Ring succeeded.");
    		
    		return true;
    	}
    	else
    	{
			if(!Constants.release)
				Log.d("OneComm", "broadworksAnywhereToggleSimRing - Toggle Sim Ring failed.");
    		
    		return false;
    	}
	}
	
}

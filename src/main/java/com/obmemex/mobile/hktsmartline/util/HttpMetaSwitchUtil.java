/*
 * Calls one HTTP endpoint, whose domain and path are joined into the request URI, with an
 * Authorization header using the Basic scheme. Each call method builds its own DefaultHttpClient,
 * so no connection state is shared between calls, and every path except a successful
 * runGetResponse shuts its client down before returning. runGet copies a 200 body into memory
 * before shutting down, runGetResponse hands the open response to the caller, and runPost sends
 * the stored XML and maps the outcome to 1103, 1104 or 1105. On a failed post, the status and an
 * English summary from the XML error body are written into static fields of
 * CallMgntPresenceMgntActivity and DialPadActivity.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class HttpMetaSwitchUtil {

	private String 	endpointDomain	= null;
	private String 	endpointPath	= null;
	/**
	 * Placed verbatim after the scheme word in the Authorization header, so it must already be in
	 * the encoded form Basic authentication expects.
	 */
	private String  authenticate	= null;
	/**
	 * Request body for runPost; only the four-argument constructor sets it.
	 */
	private String	xmlStr			= null;
	
	public HttpMetaSwitchUtil(String endpointDomain, String endpointPath, String authenticate, String xmlStr) {
		this.endpointDomain 	= endpointDomain;
		this.endpointPath 		= endpointPath;
		this.authenticate		= authenticate;
		this.xmlStr				= xmlStr;
	}
	
	public HttpMetaSwitchUtil(String endpointDomain, String endpointPath, String authenticate) {
		this.endpointDomain 	= endpointDomain;
		this.endpointPath 		= endpointPath;
		this.authenticate		= authenticate;
	}


	/**
	 * Returns the response for any status, or null on any exception. The client is not shut down
	 * when a response is returned, so the caller owns the response and its connection.
	 */
	public HttpResponse runGetResponse(Context context) {
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse = null;
		
		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE); 
		
		 
		try {
			HttpGet httpGet = new HttpGet(endpointDomain + endpointPath);
			httpGet.addHeader("Authorization", "Basic " + authenticate);

            httpResponse = httpclient.execute(httpGet);
           
            return httpResponse;
           
		} catch (Exception e) {
			if(!Constants.release)
        		Log.d("OneComm","Call Fail, with exception: " + e.getLocalizedMessage());
			e.printStackTrace();
			httpclient.getConnectionManager().shutdown();
			return null;
			
		} 
	}
	
	
	/**
	 * Returns the body of a 200 response as an in-memory stream, or null for any other status or
	 * any exception, so the caller never holds an open connection.
	 */
	public InputStream runGet(Context context) {
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse = null;
		boolean isClosed = false;
		
		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE); 
		
		 
		try {
			HttpGet httpGet = new HttpGet(endpointDomain + endpointPath);
			httpGet.addHeader("Authorization", "basic " + authenticate);

            httpResponse = httpclient.execute(httpGet);

            // Only exactly 200 counts; other success codes such as 201 or 204 take the logging
            // branch and end in null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
            	
            	if(!Constants.release)
            		Log.d("OneComm","Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());
            	
            	// the body is buffered so the connection can be shut down before returning
            	byte[] body = EntityUtils.toByteArray(httpResponse.getEntity());
            	httpclient.getConnectionManager().shutdown();
            	isClosed = true;
            	
            	return new ByteArrayInputStream(body);
            	
            } else {
            	
            	if(!Constants.release)
            		Log.d("OneComm","Call Fail, with code " + httpResponse.getStatusLine().getStatusCode() + " Reason: " + httpResponse.getStatusLine().getReasonPhrase() + " Entity: " + httpResponse.getEntity());
            }
            
		} catch (Exception e) {
			if(!Constants.release)
        		Log.d("OneComm","Call Fail, with exception: " + e.getLocalizedMessage());
			e.printStackTrace();
			
		} finally {
			// Skipped only for the 200 return, which has already shut it down.
			if(!isClosed) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		return null;
		
	}
	
	/**
	 * Posts xmlStr and returns 1103 for status 200 or 201, 1105 for 401, and 1104 for any other
	 * status or for an exception thrown before or during the request.
	 */
	public int runPost(Context context) {
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse = null;
		
		context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE); 
		
		 
		try {
			HttpPost httpPost = new HttpPost(endpointDomain + endpointPath);
			
			StringEntity xmlEntity = new StringEntity(xmlStr);
			xmlEntity.setContentType("text/xml; charset=ISO-8859-1");
			httpPost.setEntity(xmlEntity);
			
			httpPost.addHeader("Authorization", "Basic " + authenticate);

			httpResponse = httpclient.execute(httpPost);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200 || httpResponse.getStatusLine().getStatusCode() == 201) {
				if(!Constants.release)
            		Log.d("OneComm","Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());
				if(!Constants.release)
            		Log.d("OneComm","Call OK, with 200 responseCode, " + httpResponse.getEntity());
				
				return 1103; // call OK
            	
            } else if (httpResponse.getStatusLine().getStatusCode() == 401) {
            	if(!Constants.release)
            		Log.d("OneComm","Call Fail, with " + httpResponse.getStatusLine().getStatusCode() + httpResponse.getStatusLine().getReasonPhrase());
            	return 1105; // unauthorized

            } else {
            	if(!Constants.release)
        		Log.d("OneComm","Call Fail, with " + httpResponse.getStatusLine().getStatusCode() + httpResponse.getStatusLine().getReasonPhrase());

            	// Set for every status outside 200, 201 and 401, as a decimal string such as
            	// "404", before the body is read, so it is recorded even when parsing fails.
            	CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            	// The body is read here, before the method returns, because the finally block
            	// shuts the connection manager down after the return value is fixed.
            	InputStream is = httpResponse.getEntity().getContent();
                if (is != null) {
	            	    try {
	            	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            	        try {
	            	            // With DOCTYPE declarations refused, a body that has one fails to
	            	            // parse and lands in the inner catch, leaving the message empty; a
	            	            // parser without this feature parses such a body as usual.
	            	            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            	        } catch (ParserConfigurationException ignored) {
	            	            // parser does not support this feature
	            	        }
	            	        DocumentBuilder builder = factory.newDocumentBuilder();
	            	        Document doc = builder.parse(is);
	            	        doc.getDocumentElement().normalize();

	            	        String summaryEng = "";

	            	        // Only the first summaryEnglish element anywhere in the document is
	            	        // used; without one the message becomes the empty string. Example: a
	            	        // 403 with body <err><summaryEnglish>Not
	            	        // allowed</summaryEnglish></err> sets the code to "403" and the
	            	        // message to "Not allowed", then returns 1104.
	            	        if (doc.getElementsByTagName("summaryEnglish").item(0) != null) {
	            	            summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();
	            	        }
	            	        
	            	        DialPadActivity.callThruFailMessage = summaryEng;
	            	        
	            	        if(!Constants.release)
	            	        	Log.d("OneComm", "XML summaryEng: " + summaryEng);
	            	    	
	            	    } catch (Exception e) {
	            	        e.printStackTrace();
	            	        // Any read or parse failure overwrites an earlier message with the
	            	        // empty string rather than leaving the previous text in place.
	            	        DialPadActivity.callThruFailMessage = "";
	            	    }
                } else
                	DialPadActivity.callThruFailMessage = "";
                

            	return 1104; // call failed
            }

			
		} catch (Exception e) {
			if(!Constants.release)
        		Log.d("OneComm","Call Fail, with exception: " + e.getMessage());
			e.printStackTrace();
			
			// This path leaves callForwardAsyncFailErrorCode and callThruFailMessage unchanged, so
			// they can still hold values from an earlier failed call.
			return 1104;
			
		} finally {
			// Runs after every return above, including the error path, after its body has been
			// parsed.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
}

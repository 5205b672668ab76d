/*
 * Sends XML to one HTTP endpoint with PUT, or reads from it with GET, using an Authorization
 * header with the Basic scheme and 15-second connect and read limits. Each call builds and shuts
 * down its own DefaultHttpClient, so calls share no connection state. runPut maps the outcome to
 * 1103 or 1104; on a non-200 status it records the status code in CallMgntPresenceMgntActivity and
 * an English summary parsed from the XML error body in DialPadActivity. runGet copies a 200 body
 * into memory and returns it as a stream, otherwise null.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class HttpSimRingUtil {

  /**
   * Joined with endpointPath by string concatenation into the full request URI.
   */
  private String 	endpointDomain	= null;
  private String 	endpointPath	= null;
  /**
   * Appended verbatim after "Basic " in the Authorization header, so it must already be the
   * encoded credential.
   */
  private String authenticate		= null;
  /**
   * PUT body; only the four-argument constructor sets it.
   */
  private String xmlStr				= null;
  
  public HttpSimRingUtil(String endpointDomain, String endpointPath, String authenticate, String xmlStr) {
    this.endpointDomain 	= endpointDomain;
    this.endpointPath 		= endpointPath;
    this.authenticate		= authenticate;
    this.xmlStr				= xmlStr;
  }
  
  public HttpSimRingUtil(String endpointDomain, String endpointPath, String authenticate) {
    this.endpointDomain 	= endpointDomain;
    this.endpointPath 		= endpointPath;
    this.authenticate		= authenticate;
  }
  
  public void stop() {
   
  }
  
  public int runPut(Context context) {
    BasicHttpParams httpParameters = new BasicHttpParams();
	  
	// Both limits are 15000 ms: a connect that takes longer, or a gap of more than 15 s between
	// received bytes, throws and ends the call as 1104.
	HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
    HttpConnectionParams.setSoTimeout(httpParameters, 15000);
    
    HttpClient httpclient = new DefaultHttpClient(httpParameters);
    HttpResponse httpResponse = null;
    
    context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);   
    
    try {           
      URL url = new URL(endpointDomain + endpointPath);
      
      HttpPut httpPut = new HttpPut(endpointDomain + endpointPath);
      
      StringEntity xmlEntity = new StringEntity(xmlStr);
      xmlEntity.setContentType("text/xml; charset=ISO-8859-1");
      httpPut.setEntity(xmlEntity);
      
      httpPut.addHeader("Authorization", "Basic " + authenticate);

        httpResponse = httpclient.execute(httpPut);
        
        // Only 200 is success; unlike runPost in HttpMetaSwitchUtil there is no 1105 case, so 201
        // and 401 both return 1104 after the error handling below.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
          if(!Constants.release)
                Log.d("OneComm","Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());
          if(!Constants.release)
                Log.d("OneComm","Call OK, with 200 responseCode, " + httpResponse.getEntity());
          
          return 1103; // call OK
            
        } else {
          if(!Constants.release)
            Log.d("OneComm","Call Fail, with " + httpResponse.getStatusLine().getStatusCode() + httpResponse.getStatusLine().getReasonPhrase());
          
          // Recorded as a decimal string, for example "500", before the body is read, so it is
          // kept even if parsing fails.
          CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
          // Read here because the finally block shuts the client down as soon as the method
          // returns.
          InputStream is = httpResponse.getEntity().getContent();
                if (is != null) {
                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            try {
                                // A body that declares a DOCTYPE then fails to parse, which clears
                                // the message in the catch below.
                                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException ignored) {
                                // parser does not support this feature
                            }
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document doc = builder.parse(is);
                            doc.getDocumentElement().normalize();

                            String summaryEng = "";

                            // Takes the text of the first summaryEnglish element in the document,
                            // or leaves the empty string when there is none.
                            if (doc.getElementsByTagName("summaryEnglish").item(0) != null) {
                                summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();
                            }
                            
                            DialPadActivity.callThruFailMessage = summaryEng;
                            
                            if(!Constants.release)
                              Log.d("OneComm", "XML summaryEng: " + summaryEng);
                          
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialPadActivity.callThruFailMessage = "";
                        }
                } else
                  DialPadActivity.callThruFailMessage = "";
          return 1104; // call failed
        }

      
    } catch (Exception e) {
      // Exceptions leave the static error code and message unchanged, so they may still hold
      // values from an earlier failure.
      e.printStackTrace();
      if(!Constants.release)
                Log.d("OneComm","Call Fail, with exception: " + e.getMessage());
     return 1104;
      
    } finally {
      // Runs after every return in the try, after any error body has been parsed.
      httpclient.getConnectionManager().shutdown();
    }
    
  }
  
  /**
   * Returns the body of a 200 response as an in-memory stream, or null for any other status or any
   * exception, so callers cannot tell the two apart.
   */
  public InputStream runGet(Context context) {
    
    BasicHttpParams httpParameters = new BasicHttpParams();
    
    // The read timeout also governs reading the body before it is returned.
    HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
    HttpConnectionParams.setSoTimeout(httpParameters, 15000);
    HttpClient httpclient = new DefaultHttpClient(httpParameters);
    HttpResponse httpResponse = null;
    boolean isClosed = false;
    
    context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE); 
    
     
    try {
      HttpGet httpGet = new HttpGet(endpointDomain + endpointPath);
      httpGet.addHeader("Authorization", "Basic " + authenticate);

            httpResponse = httpclient.execute(httpGet);

            // Exactly 200 only; any other code is logged in debug builds and ends in null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
              
              if(!Constants.release)
                Log.d("OneComm","Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());
              
              // the body is buffered so the connection can be shut down before returning
              byte[] body = EntityUtils.toByteArray(httpResponse.getEntity());
              httpclient.getConnectionManager().shutdown();
              // Marks the client as already shut down so the finally block does not shut it down a
              // second time.
              isClosed = true;
              
              return new ByteArrayInputStream(body);
              
            } else {
              
              if(!Constants.release)
                Log.d("OneComm","Call Fail, with code " + httpResponse.getStatusLine().getStatusCode() + " Reason: " + httpResponse.getStatusLine().getReasonPhrase() + " Entity: " + httpResponse.getEntity());
            }
            
    } catch (Exception e) {
      // The exception is logged only in non-release builds and is otherwise swallowed.
      if(!Constants.release)
                Log.d("OneComm","Call Fail, with exception: " + e.getLocalizedMessage());
    } finally {
      // Skipped only for the 200 return, which has already shut it down.
      if(!isClosed) {
        httpclient.getConnectionManager().shutdown();
      }
    }
    
    return null;
    
  }
}

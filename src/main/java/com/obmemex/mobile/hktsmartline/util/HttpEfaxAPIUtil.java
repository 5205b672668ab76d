/*
 * Sends HTTP requests to a fax service endpoint and turns each reply into a status code, a
 * boolean, a server file name or saved preferences. An instance holds the endpoint, a header
 * string and an optional XML body from its constructor. Each run method builds its own client or
 * connection for a single request and releases it in a finally block, so nothing is reused between
 * calls. Most methods expect headers as "name:value" pairs joined by semicolons. Failures are
 * caught and reported through the return value, and some failure details go to static fields of
 * other activities or to errorMsg for getErrorMsg.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxSendActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.EfaxProfile;
import com.obmemex.mobile.hktsmartline.xml.EfaxProfileXMLContentHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HttpEfaxAPIUtil {
	
	/**
	 * Request body sent as text/xml. It is null when the two-argument constructor is used, and
	 * then runPost and runSendFile send no body.
	 */
	private String xmlStr;
	private String endpointPath;
	/**
	 * Either a semicolon-separated list of "name:value" pairs, or, for runPut only, the credential
	 * appended after "Basic " in the Authorization header.
	 */
	private String header;
	/**
	 * Set only by runSendFile, from an error-message response header; otherwise it stays null.
	 */
	private String errorMsg;
	
	DataManipulate dataManipulate;

	/**
	 * Returned by callAPIGetEfaxUserProfile and kept apart from the 1103/1104 codes that the run
	 * methods return.
	 */
	public static final int GET_EFAX_PROFILE_SUCCESS = 6011;
	public static final int GET_EFAX_PROFILE_FAIL = 6012;
	
	public HttpEfaxAPIUtil( String endpointPath, String header, String XMLStr) {
		this.endpointPath = endpointPath;
		this.header = header;
		this.xmlStr = XMLStr;
		errorMsg = null;
	}
	
	public HttpEfaxAPIUtil(String endpointPath, String header){
		this.endpointPath = endpointPath;
		this.header = header;
		errorMsg = null;
	}
	
	/**
	 * Returns 1103 when the server answers HTTP 200, and 1104 for any other status or any
	 * exception, including a malformed header string.
	 */
	public int runPost() {
		int responseCode = 1104;
		HttpClient httpClient = getByPassCertificateHttpClient(setupHttpParams());
		
		try {
			HttpPost get = new HttpPost(endpointPath);
			
			if(xmlStr != null){
				StringEntity entity = new StringEntity(xmlStr);
				entity.setContentType("text/xml");
				get.setEntity(entity);
			}
			
			// "a:1;b:x:y;" splits into "a:1" and "b:x:y", because split drops the trailing empty
			// piece. The limit of 2 then gives name "b" with value "x:y". A piece with no colon
			// yields a single element, so reading index 1 throws and the call ends in the catch
			// with 1104.
			String[] headerParts = header.split(";");
			
			for(int count = 0; count < headerParts.length; count++){
				String[] currHeaderNameValue = headerParts[count].split(":", 2);
				String headerName = currHeaderNameValue[0];
				String headerValue = currHeaderNameValue[1];
				
				if(!Constants.release) Log.d("OneComm", headerName+":"+headerValue);
				get.addHeader(headerName, headerValue);
			}
			
			HttpResponse responseFromServer = httpClient.execute(get);
			if(responseFromServer.getStatusLine().getStatusCode()==200){
				responseCode = 1103;
				if(!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + responseFromServer.getStatusLine().getReasonPhrase());
				if(!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " +String.valueOf(responseFromServer.getEntity()));
			}
			
			else{
				responseCode = 1104;

				if(!Constants.release) Log.d("OneComm", "Call Fail, with " + responseFromServer.getStatusLine().getStatusCode() +  responseFromServer.getStatusLine().getReasonPhrase());
				
			}
			
		} 
		
		catch (Exception e) {	
			responseCode = 1104;
			if(!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			e.printStackTrace();	
		}
		
		finally{
			// Runs on every path, so the per-call connection manager is released even after an
			// exception.
			httpClient.getConnectionManager().shutdown();
		}		
		return responseCode;
	}
	
	/**
	 * Sends xmlStr with HTTP PUT, so it needs the three-argument constructor. Unlike the other run
	 * methods, it uses a plain DefaultHttpClient with 15-second timeouts instead of the custom TLS
	 * socket factory. Returns 1103 on HTTP 200, otherwise 1104.
	 */
	public int runPut(Context context) {
		
		int responseCode = 1104;
		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, 15000); //connect timeout
		HttpConnectionParams.setSoTimeout(httpparams, 15000); //socket timeout
		HttpClient httpClient =	new DefaultHttpClient(httpparams);
		
		context.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		
		try {
			HttpPut put = new HttpPut(endpointPath);
			
				StringEntity entity = new StringEntity(xmlStr);
				entity.setContentType("text/xml");
				put.setEntity(entity);

				// Here header is not split into pairs; the whole string is appended as the Basic
				// credential.
				put.addHeader("Authorization", "Basic " + header);

					
			HttpResponse responseFromServer = httpClient.execute(put);
			if(responseFromServer.getStatusLine().getStatusCode()==200){
				responseCode = 1103;
				if(!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + responseFromServer.getStatusLine().getReasonPhrase());
				if(!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " +String.valueOf(responseFromServer.getEntity()));
			}else{
				responseCode = 1104;

				if(!Constants.release) Log.d("OneComm", "Call Fail, with " + responseFromServer.getStatusLine().getStatusCode() +  responseFromServer.getStatusLine().getReasonPhrase());
				// The non-200 status is stored as text in a static field, where the calling screen
				// reads it later.
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(responseFromServer.getStatusLine().getStatusCode());

				InputStream is = responseFromServer.getEntity().getContent();

				// The error body is parsed as XML. The text of the first summaryEnglish element
				// becomes DialPadActivity.callThruFailMessage. A missing element, a null stream or
				// a parse error sets that message to "", so on these paths any earlier message is
				// overwritten.
				if(is!=null){

					try{
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(is);
						doc.getDocumentElement().normalize();

						String summaryEng = "";

						if(doc.getElementsByTagName("summaryEnglish").item(0)!=null)
							summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();
						DialPadActivity.callThruFailMessage = summaryEng;

						if(!Constants.release) Log.d("OneComm", "XML summaryEng: " + summaryEng);

					}catch(Exception e){
						e.printStackTrace();
						DialPadActivity.callThruFailMessage = "";

					}
				}else{
					DialPadActivity.callThruFailMessage = "";
				}

			}

		} 
		
		catch (Exception e) {	
			responseCode = 1104;
			if(!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
		}
		
		finally{
			httpClient.getConnectionManager().shutdown();
		}		
		return responseCode;
	}

	/**
	 * Feeds the response body into the given SAX content handler. Returns true only when the
	 * status is 200 and parsing finishes without throwing. A non-200 status, a bad header string
	 * or a parse error gives false, and in the last case the handler may already hold partial
	 * data.
	 */
	public boolean runGet(EfaxProfileXMLContentHandler ecp) {
		boolean successGettingEfaxProfile = false;
		HttpClient client = getByPassCertificateHttpClient(setupHttpParams());		
		
		try{
			HttpGet get = new HttpGet(endpointPath);
			
			String[] headerParts = header.split(";");
			
			for(int count = 0; count < headerParts.length; count++){
				String[] currHeaderNameValue = headerParts[count].split(":", 2);
				String headerName = currHeaderNameValue[0];
				String headerValue = currHeaderNameValue[1];				
				get.addHeader(headerName, headerValue);
			}			
			
			HttpResponse responseFromServer = client.execute(get);
			
			if(responseFromServer.getStatusLine().getStatusCode()==200){
				if(!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + responseFromServer.getStatusLine().getReasonPhrase());		
				InputStream inputStream = responseFromServer.getEntity().getContent();
				
				XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();					
				xmlReader.setContentHandler(ecp);
				// No charset is passed to InputStreamReader, so the body is decoded with the
				// platform default charset.
				xmlReader.parse(new InputSource(new BufferedReader(new InputStreamReader(inputStream))));

				successGettingEfaxProfile = true;
			}
			
			else
				if(!Constants.release) Log.d("OneComm", "Call Fail, with code " + responseFromServer.getStatusLine().getStatusCode() +  " Reason: " + responseFromServer.getStatusLine().getReasonPhrase() + " Entity: " + String.valueOf(responseFromServer.getEntity()));
				
		} catch (Exception e) {
			if(!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getLocalizedMessage());
			
		}		
		
		finally{
			client.getConnectionManager().shutdown();
		}			
		
		return successGettingEfaxProfile;
	}
	
	/**
	 * Posts the file at sourcePath as one multipart/form-data part named "filename". It returns
	 * the name the server assigned, read from the renameTo attribute of the first file-upload
	 * element in the XML reply. Returns "" when that element is absent, and also on any exception,
	 * such as an unreadable file, an error status that makes getInputStream throw, or a missing
	 * renameTo attribute.
	 */
	public String runUploadFile(String sourcePath, String fileName){
		String responseServerFileName ="";
		
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		HttpsURLConnection con = null;
		DataInputStream inStream = null;
			
		try{	
			
			int bytesRead, bytesAvailable;
			
	 		fileInputStream = new FileInputStream(new File(sourcePath));
	 		
	 		URL url = new URL(endpointPath); 
	 		
	 		con = (HttpsURLConnection) HttpAndHttpsUtils.getConnection(url);
	 		con.setConnectTimeout(30000);
	 		// The connect timeout is 30 s; the read timeout is 3,600,000 ms, which is one hour.
	 		con.setReadTimeout(3600000);
	 		con.setRequestMethod("POST");
	 		con.setDoOutput(true);
	 		con.setDoInput(true);
	 		con.setUseCaches(false);
	 		
	 		// The same fixed boundary opens the part and, with a trailing "--", closes the body,
	 		// so it must not appear inside the file bytes.
	 		String boundary = "multipartformboundary01";
	 		con.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary);

			String[] headerParts = header.split(";");
			
			for(int count = 0; count < headerParts.length; count++){
				String[] currHeaderNameValue = headerParts[count].split(":", 2);
				String headerName = currHeaderNameValue[0];
				String headerValue = currHeaderNameValue[1];
				
				con.setRequestProperty(headerName, headerValue);
			}
			
			String attachmentName = "filename";
	 		String attachmentFileName = "Content-Disposition: form-data; name=\""+attachmentName+"\"; filename=\""+fileName+"\"";
	 		String contentType = "Content-Type: image/jpeg";
	 		// Only a case-insensitive "pdf" extension changes the part type. "scan.PDF" is sent as
	 		// application/pdf, while "photo.png" still goes as image/jpeg.
	 		String extension = EfaxSendActivity.getFileExtension(sourcePath);
	 		
	 		if(extension.equalsIgnoreCase("pdf")) contentType = "Content-Type: application/pdf";
	 		
	 		if(!Constants.release){
	 			Log.d("OneComm", "Using Path: "+ endpointPath + " url: "+url);
	 			Log.d("OneComm", "Content Type: "+ contentType);
	 		}
	
	 		dos = new DataOutputStream(con.getOutputStream());
	 		dos.writeBytes("--" + boundary + "\r\n");
	 		dos.writeBytes(attachmentFileName + "\r\n");
	 		dos.writeBytes(contentType + "\r\n");
	 		dos.writeBytes("\r\n");
	 		// The buffer is sized to what available() reports before the first read. Each pass
	 		// writes bytesAvailable bytes. The loop stops once a read returns 0 or -1, which
	 		// happens when available() reports 0.
	 		bytesAvailable = fileInputStream.available();
	 		byte[] buffer = new byte[bytesAvailable];
	 		
	 		bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
	 		while (bytesRead > 0) {
	 			dos.write(buffer, 0, bytesAvailable);
	 			bytesAvailable = fileInputStream.available();
	 			bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
	 		}
	
	 		// The part body ends with CRLF, and then the closing delimiter "--boundary--" ends the
	 		// multipart body.
	 		dos.writeBytes("\r\n");
	 		dos.writeBytes("--" + boundary + "--");
	 		
	 		fileInputStream.close();
	 		dos.flush();
	 		
	 		// Calling getResponseCode completes the request before the reply stream is opened
	 		// below.
	 		if(!Constants.release) Log.d("OneComm", "Upload URL response="+con.getResponseCode()+","+con.getResponseMessage());
	 		
	 		inStream = new DataInputStream(con.getInputStream());
	 		
	 		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inStream);
			doc.getDocumentElement().normalize();

			// Only the first file-upload element is read; any later ones are ignored.
			if(doc.getElementsByTagName("file-upload").item(0) != null)
				responseServerFileName = doc.getElementsByTagName("file-upload").item(0).getAttributes().getNamedItem("renameTo").getNodeValue();
			
			if(!Constants.release) Log.d("OneComm", "Return XML: "+responseServerFileName);
			
			inStream.close();
			dos.close();
			return responseServerFileName;
				
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Each close is guarded separately, so a failure closing one stream does not skip the
			// others, and the connection is always disconnected.
			try { if(fileInputStream != null) fileInputStream.close(); } catch (IOException e) {}
			try { if(dos != null) dos.close(); } catch (IOException e) {}
			try { if(inStream != null) inStream.close(); } catch (IOException e) {}
			if(con != null) con.disconnect();
		}
		
	}
	
	/**
	 * Sends the same kind of request as runPost, but a non-200 reply returns the raw HTTP status
	 * (for example 400) instead of 1104. Callers can therefore tell apart 1103 for success, a
	 * server status, and 1104 for an exception.
	 */
	public int runSendFile() {
		int responseCode = 1104;

		HttpClient httpClient = getByPassCertificateHttpClient(setupHttpParams());
		
		try {
			HttpPost post = new HttpPost(endpointPath);
			
			if(xmlStr != null){
				StringEntity entity = new StringEntity(xmlStr);
				entity.setContentType("text/xml");
				post.setEntity(entity);
			}
			
			String[] headerParts = header.split(";");
			
			for(int count = 0; count < headerParts.length; count++){
				String[] currHeaderNameValue = headerParts[count].split(":", 2);
				String headerName = currHeaderNameValue[0];
				String headerValue = currHeaderNameValue[1];
				
				if(!Constants.release) Log.d("OneComm", headerName+":"+headerValue);
				post.addHeader(headerName, headerValue);
			}
			
			HttpResponse responseFromServer = httpClient.execute(post);
			if(responseFromServer.getStatusLine().getStatusCode()==200){
				responseCode = 1103;
				if(!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + responseFromServer.getStatusLine().getReasonPhrase());
				if(!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " +String.valueOf(responseFromServer.getEntity()));
			}
			
			else{
				if(!Constants.release) Log.d("OneComm", "Call Fail, with " + responseFromServer.getStatusLine().getStatusCode() +  responseFromServer.getStatusLine().getReasonPhrase());
				responseCode = responseFromServer.getStatusLine().getStatusCode();
				
				Header[] headers = responseFromServer.getAllHeaders();
				
				if(headers!=null && headers.length>0){
					for(int i=0; i< headers.length; i++){
						
						 if(!Constants.release) Log.d("OneComm", "Key : " + headers[i].getName() 
								  + " ,Value : " + headers[i].getValue());
						
						 // For an error-message value "code=7;message=Bad number", split gives
						 // "code=7;" and "Bad number", so errorMsg becomes "Bad number". Text
						 // after a second "message=" is cut off, and when several such headers
						 // arrive the last one wins. A value ending right after "message=" leaves
						 // no second piece, so parts[1] throws and the method returns 1104.
						 if(headers[i].getName().equals("error-message")){
							 String[] parts = headers[i].getValue().split("message=");
							 
							 if(headers[i].getValue().contains("message=")){
								 errorMsg = parts[1];
								 
							 }
						 }
					}
				}
			}
						
		} 
		
		catch (Exception e) {	
			responseCode = 1104;
			if(!Constants.release) Log.d("OneComm", "Call Fail, with exception: " + e.getMessage());
			e.printStackTrace();
		}
		
		finally{
			httpClient.getConnectionManager().shutdown();
		}		
		return responseCode;
	}
	
	/**
	 * Posts a form that asks the server to forward message messageId to forwardTo. The URL is
	 * built from endpointPath, a fixed account segment, userPath and folderName. Returns the HTTP
	 * status as text for any reply, and "" only when an exception occurs.
	 */
	public String runForwardFaxEmail(String userPath, String folderName, String forwardTo, String messageId, DataManipulate dataManipulate){
		String result = "";
		HttpClient httpClient = null;
		
		try {			
			// Fresh BasicHttpParams carry no timeouts, so this request uses the library defaults
			// instead of the 30 seconds from setupHttpParams.
			httpClient = getByPassCertificateHttpClient(new BasicHttpParams());

			HttpPost httpPost = new HttpPost(endpointPath+"/account@mail.example/"+userPath+"/"+folderName);
			
			String[] headerParts = header.split(";");
				
			for(int count = 0; count < headerParts.length; count++){
				String[] currHeaderNameValue = headerParts[count].split(":", 2);
				String headerName = currHeaderNameValue[0];
				String headerValue = currHeaderNameValue[1];
					
				httpPost.addHeader(headerName, headerValue);
			}
			
			httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
			
			if(!Constants.release) Log.d("OneComm", "Setting ValuePair");


			List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
			// The password value is encrypted by CryptoServices before it goes into the form; cc,
			// bcc, subject and body are sent empty.
			valuePair.add(new BasicNameValuePair("email.password", CryptoServices.aesEncryptedByMasterKey("<EMAIL_PASSWORD>")));
			valuePair.add(new BasicNameValuePair("email.message.id", messageId));
			valuePair.add(new BasicNameValuePair("forward.from", "sender@mail.example"));
			valuePair.add(new BasicNameValuePair("forward.to", forwardTo));
			valuePair.add(new BasicNameValuePair("forward.cc", ""));
			valuePair.add(new BasicNameValuePair("forward.bcc", ""));
			valuePair.add(new BasicNameValuePair("forward.subject", ""));
			valuePair.add(new BasicNameValuePair("forward.body", ""));

			if(!Constants.release) Log.d("OneComm", endpointPath+"/account@mail.example/"+userPath+"/"+folderName+"?email.password="+ CryptoServices.aesEncryptedByMasterKey("<EMAIL_PASSWORD>")+
					"&email.message.id="+messageId+
					"&forward.from=sender@mail.example"+
					"&forward.to="+forwardTo+
					"&forward.cc=&forward.bcc=&forward.subject=subject"+
					"&forward.bod=body");


			httpPost.setEntity(new UrlEncodedFormEntity(valuePair));
			
			if(!Constants.release) Log.d("OneComm", "Execute Post!");

			HttpResponse responseFromServer = httpClient.execute(httpPost);

			if(!Constants.release) Log.d("OneComm", "Response: "+responseFromServer.getStatusLine().getStatusCode());
			
			
			// Both branches return the same status string; on 200, the body is first read to its
			// end and the reader closed.
			if(responseFromServer.getStatusLine().getStatusCode()==200){
				InputStream is ;
				String line = "";
				InputStreamReader isr ;
				BufferedReader br ;
				StringBuilder response ;
				if(!Constants.release) Log.d("OneComm", "Getting InputStream");
				is = responseFromServer.getEntity().getContent();
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				response = new StringBuilder();
				if(!Constants.release) Log.d("OneComm", "Building Response");

				while((line = br.readLine()) != null){
					response.append(line);
				}
				br.close();
				
				return String.valueOf(responseFromServer.getStatusLine().getStatusCode());
			}
			
			else{
				return String.valueOf(responseFromServer.getStatusLine().getStatusCode());
			}
			
		} catch (Exception e){
			if(!Constants.release) Log.d("OneComm", e.getMessage());
		} finally {
			if(httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	
	
	/**
	 * Fetches the user's profile with login id and password headers and parses it into a new
	 * EfaxProfile. On success, it copies the profile's fields into the private shared preferences
	 * file under fixed keys. Returns GET_EFAX_PROFILE_SUCCESS or GET_EFAX_PROFILE_FAIL; on failure
	 * nothing is written.
	 */
	public static int callAPIGetEfaxUserProfile(DataManipulate dataManipulate, Context context){
		int result;
		String path = Constants.URL_EFAX_SETTING_GET_PROFILE;

		// Produces "userLoginId:<id>;password:<pwd>;", the pair format that runGet splits. A
		// semicolon inside either value would split it into extra pieces.
		String header = "userLoginId:"+dataManipulate.getLoginID()+";password:"+dataManipulate.getPwd()+";";
		if(!Constants.release) Log.d("OneComm", "header userLoginId: "+dataManipulate.getLoginID());

		HttpEfaxAPIUtil httpUtil = new HttpEfaxAPIUtil(path, header);
		EfaxProfile efaxProfile = new EfaxProfile();
		EfaxProfileXMLContentHandler ecp = new EfaxProfileXMLContentHandler(efaxProfile);

		if(httpUtil.runGet(ecp)){
			result = GET_EFAX_PROFILE_SUCCESS;
			
			SharedPreferences sp = context.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
			SharedPreferences.Editor editor = sp.edit();
			
			editor.putString("commonName", efaxProfile.getCommonName());
			editor.putString("surname", efaxProfile.getSurname());
			editor.putString("mail", efaxProfile.getMail());
			editor.putString("manager", efaxProfile.getManager());
			editor.putString("userid", efaxProfile.getUserid());
			editor.putString("allowToAcceptIncomingCallWithPhoneNumberNotAvailable", efaxProfile.getAllowToAcceptIncomingCallWithPhoneNumberNotAvailable());
			editor.putString("allowToAcceptLongDistanceCall", efaxProfile.getAllowToAcceptLongDistanceCall());
			editor.putString("allowToAddBlackWhite", efaxProfile.getAllowToAddBlackWhite());
			editor.putString("allowToBeCentralized", efaxProfile.getAllowToBeCentralized());
			editor.putString("allowToSendFax", efaxProfile.getAllowToSendFax());
			editor.putString("allowToSetAutoDelete", efaxProfile.getAllowToSetAutoDelete());
			editor.putString("allowToSetAutoForward", efaxProfile.getAllowToSetAutoForward());
			editor.putString("autoDelete", efaxProfile.getAutoDelete());
			editor.putString("autoForwardEmailList", efaxProfile.getAutoForwardEmailList());
			// The "last" keys change only when the new list is non-blank. After the server returns
			// an empty list, they still hold the previous non-empty one, while the current key is
			// overwritten with the empty value.
			if(efaxProfile.getAutoForwardEmailList()!=null && !efaxProfile.getAutoForwardEmailList().trim().equals(""))
				editor.putString("lastAutoForwardEmailList", efaxProfile.getAutoForwardEmailList());
			// The cloud forward list is stored under this key, and the same keep-last-non-blank
			// rule applies to its "last" key below.
			editor.putString("autoForwardHKTCloudIDUsing", efaxProfile.getCloudForwardEmailList());
			if(efaxProfile.getCloudForwardEmailList()!=null && !efaxProfile.getCloudForwardEmailList().trim().equals(""))
				editor.putString("lastAutoForwardHKTCloudID", efaxProfile.getCloudForwardEmailList());
			editor.putString("companyDn", efaxProfile.getCompanyDn());
			editor.putString("faxNumber", efaxProfile.getFaxNumber());
			editor.putString("faxPlan", efaxProfile.getFaxPlan());
			editor.putString("featureCodes", efaxProfile.getFeatureCodes());
			editor.putString("hardCopyRequire", efaxProfile.getHardCopyRequire());
			editor.putString("havePhysicalFaxMachine", efaxProfile.getHavePhysicalFaxMachine());
			editor.putString("numOfDecentralizedDestinationLimit", efaxProfile.getNumOfDecentralizedDestinationLimit());
			editor.putString("numOfForwardingEmailLimit", efaxProfile.getNumOfForwardingEmailLimit());
			editor.putString("preferredLanguage", efaxProfile.getPreferredLanguage());
			editor.putString("efaxProfileStatus", efaxProfile.getStatus());
			editor.putString("emailboxCommonName", efaxProfile.getEmailboxCommonName());
			editor.putString("emailboxSurname", efaxProfile.getEmailboxSurname());
			editor.putString("emailboxMail", efaxProfile.getEmailboxMail());
			editor.putString("emailboxManager", efaxProfile.getEmailboxManager());
			editor.putString("emailboxUserid", efaxProfile.getEmailboxUserid());
			editor.putString("emailboxPassword", efaxProfile.getEmailboxPassword());
			editor.putString("emailboxServer", efaxProfile.getEmailboxServer());
			editor.putString("emailboxServiceDn", efaxProfile.getEmailboxServiceDn());
			
			// commit saves all the queued values synchronously on the calling thread.
			editor.commit();
			
			if(!Constants.release) Log.d("OneComm", "Result userId: "+ dataManipulate.getEfaxUserId());
			if(!Constants.release) Log.d("OneComm", "Result autoFwdEmail: "+ dataManipulate.getEfaxAutoForwardEmailList());
			if(!Constants.release) Log.d("OneComm", "Result autoDelete: "+ dataManipulate.getEfaxAutoDelete());
			
		}
		
		else{
			result= GET_EFAX_PROFILE_FAIL;
		}
			
		
		return result;
	}
	
	/**
	 * Returns the message text parsed by runSendFile, or null if no such header has been seen.
	 */
	public String getErrorMsg(){
		return this.errorMsg;
	}
	
	public void stop(){
	}	
	
	
	/**
	 * Set up timeout connection parameters.
	 */
	public static HttpParams setupHttpParams() 
	{
		// A new params object per call matters, because getByPassCertificateHttpClient sets the
		// protocol version and charset on the object it receives. Both timeouts are 30,000 ms.
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);             
		HttpConnectionParams.setSoTimeout(params, 30000); 				
		return params;
	}

	/**
	 * Get an HttpClient with the http and https ports registered.
	 * The server certificate is checked for its authType, validity period and chain of trust.
	 * @param params
	 * @return
	 */
	public HttpClient getByPassCertificateHttpClient (HttpParams params) {
		// An empty keystore is loaded only to satisfy the SSLSocketFactory constructor; server
		// trust is decided by the trust manager inside MySSLSocketFactory. Port 80 uses plain
		// sockets and port 443 the custom factory. If any setup step throws, a default client is
		// returned without the passed params, so the timeouts are lost.
		try {
			// Create an empty keystore for the socket factory
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			// Browser-compatible matching lets a wildcard name such as *.example.com also match
			// deeper hosts like a.b.example.com.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");        

			// Register for port 443, Set up the Http and Https connection port
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);	
			return new DefaultHttpClient(manager, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * Additional self defined SSLSocketFactory for overriding the <strong>createSocket</strong> <code>checkServerTrusted</code> method 
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		/**
		 * Field initializers run after super(truststore) and before the constructor body, so this
		 * context exists when the body calls init. getInstance can throw NoSuchAlgorithmException,
		 * which is why the constructor declares it.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");   
		
		
		public MySSLSocketFactory (KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			// The first manager from the default factory is taken as the platform X509 trust
			// manager, and checkServerTrusted consults it last.
			final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];

			X509TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authTyp) throws CertificateException {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }

				// Checks run in this order: a non-empty chain and authType (failing with
				// IllegalArgumentException rather than CertificateException), an allowed key
				// exchange type, the leaf certificate's validity dates, then the platform trust
				// manager's chain check. For example, an authType of "DHE_RSA" is rejected before
				// any date or chain check.
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
				{
					if (chain == null || chain.length == 0) throw new IllegalArgumentException("Certificate is null or empty");
					if (authType == null || authType.length() == 0) throw new IllegalArgumentException("AuthType is null or empty");

					 if(!Constants.release)  Log.d("OneComm", "AuthType: "+authType);

					
					// The comparison ignores case, so "rsa" passes as well as "RSA".
					if (!(authType.equalsIgnoreCase("ECDHE_RSA") || authType.equalsIgnoreCase("ECDHE_ECDSA") || authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDSA"))) {
						throw new CertificateException("Cert is not trusted, authType not correct: " + authType);
					}
					
					// The first certificate must be within its validity period and the chain trusted by the platform trust store
					try {
						// Only chain[0] is date-checked here; the other certificates are left to
						// defaultTm.
						chain[0].checkValidity();						
					} catch (Exception e) {
						throw new CertificateException("Certificate not valid or trusted.");
					}
					defaultTm.checkServerTrusted(chain, authType);
				}
			};
			// The context gets no key managers and default randomness, with the anonymous manager
			// above as its only trust manager.
			sslContext.init(null, new TrustManager[] { tm }, null);                    
		}    
		
		// Sockets are created from the context that uses the trust manager above.
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// A layered socket wraps an existing connection in TLS for the given host and port.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			// An unconnected socket from the same context, so later handshakes also go through the
			// custom trust manager.
			return sslContext.getSocketFactory().createSocket();
		}
	}	
	
}

/*
 * Logs in to a fixed portal URL with the stored MetaSwitch directory number and decrypted
 * password, then saves the returned session id in shared preferences. getSessionId posts a task to
 * the main looper that at once starts a worker thread, so the blocking HTTP POST runs off the UI
 * thread. apigetSessionId form-encodes the parameters and sends them. It reads the body through
 * InputStreamToStringExample and stores it minus its first eight characters. Failures after the
 * connection is opened are printed and swallowed, so callers get no signal beyond the preference
 * staying unchanged. MyTrustManager wraps the platform's default X.509 trust manager.
 */
package com.obmemex.mobile.hktsmartline.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;


import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SessionId {


	/**
	 * Used by the worker thread for DataManipulate and preferences, and kept for the life of this
	 * object.
	 */
	private Context ctx;
    public SessionId(Context context) {
        ctx = context;
    }

    /**
     * Built once per SessionId. Each run starts a new thread, so repeated getSessionId calls can
     * run overlapping logins that write the same preference.
     */
    private final Runnable sessionIdTask = new Runnable() {
        public void run() {

        	new Thread(new Runnable() {
                public void run() {

                	  String url="https://portal.example/login?version=9.4";
                	  Map<String,String> params = new HashMap<String,String>();

                	  DataManipulate manipulate = new DataManipulate(ctx);

                	  String msUserPw = manipulate.getMetaSwitchUserPw();
                	  // The stored password is encrypted, so it is decrypted here before being
                	  // sent as a form field.
                	  String normalPwd = CryptoServices.aesDecryptByMasterKey(msUserPw);
                	  params.put("DirectoryNumber", manipulate.getMetaSwitchUserName());
                	  params.put("Password", normalPwd);
                	  apigetSessionId(url,params,ctx);
                }
    		}).start();

        }
    };


    public void getSessionId() {
        // Posts the login task to the main thread, which starts a worker thread
        new Handler(Looper.getMainLooper()).post(sessionIdTask);
    }
    
    private static void apigetSessionId( String url, Map<String,String> params, Context context ) {

        // The editor is obtained up front but only applied after a 200 response, so on any failure
        // nothing is written.
        SharedPreferences.Editor settings = context.getSharedPreferences(
                "com.obmemex.mobile.onecomm", Context.MODE_PRIVATE).edit();

        URL metaurl = null;
        try {
            metaurl = new URL(url);
        } catch (MalformedURLException e) {
            // This throw sits outside the try below, so it escapes to the worker thread rather
            // than being printed and swallowed.
            throw new IllegalArgumentException("invalid url: " + url);
        }

	   	  // Joins the URL-encoded params as key=value pairs with '&' only between them, in HashMap order. For
	   	  // example, {DirectoryNumber=123, Password=pw} can give
	   	  // "DirectoryNumber=123&Password=pw".
	   	  StringBuilder sb = new StringBuilder();
	       for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
	           Map.Entry<String, String> entry = iterator.next();
	           sb.append(formEncode(entry.getKey()));
	           sb.append('=').append(formEncode(entry.getValue()));
	           if (iterator.hasNext()) {
	           	sb.append('&');
	           }
	       }
	       String query = sb.toString();

        HttpURLConnection connection = null;

        try {

            //Create connection
            connection = (HttpURLConnection)metaurl.openConnection();
            Log.d("OneComm", "getSessionid URL:" + metaurl );
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // URLEncoder output is ASCII, so the byte count equals the character count. For
            // example, "DirectoryNumber=123&Password=pw" gives 31.
            connection.setRequestProperty("Content-Length", "" +
                    Integer.toString(query.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

           if (!Constants.release) Log.d("OneComm", "URL Protocal is: " + metaurl.getProtocol());
            if(metaurl.getProtocol().equals("https")) {
          	 
          	// Create the SSL connection
          	 	SSLContext sc;
          	 	sc = SSLContext.getInstance("TLS");
          	 	// Passing null trust managers makes the context use the platform's default trust
          	 	// managers. The empty KeyManager array means no client certificate is offered.
          	 	sc.init(new KeyManager[0], null, new java.security.SecureRandom());
          	 	
          	 	javax.net.ssl.SSLSocketFactory sslFactory = sc.getSocketFactory();
          	 	
          	// Use this connection instead of the regular one 
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory );
          	
            }
            //Send request
            DataOutputStream wr = new DataOutputStream (
                    connection.getOutputStream ());
            // writeBytes keeps only the low byte of each char. That loses nothing here because the
            // encoded query is plain ASCII.
            wr.writeBytes (query);
            wr.flush ();
            wr.close ();

            if (!Constants.release) Log.d("OneComm", "return code: " + connection.getResponseCode() );
            int status = connection.getResponseCode();
            // Any status other than 200, redirects included, becomes an IOException that the catch
            // below only prints.
            if ( status == HttpURLConnection.HTTP_OK ) {
	        	  	
	         
	            InputStream in = connection.getInputStream();
	            InputStreamToStringExample stringExample = new InputStreamToStringExample();
	            // The body is stored from index 8 onward, so a 10-character body keeps its last 2
	            // characters. A body shorter than 8 characters throws
	            // StringIndexOutOfBoundsException, which is caught below, and nothing is saved.
	            String resultString = stringExample.getStringFromInputStream(in);

				//SharedPreferences
                settings.putString(AbstractConstants.sessionid, resultString.substring(8));
                settings.apply();
                if (!Constants.release) Log.d("OneComm", "Sessionid = " + AbstractConstants.sessionid);
            }else{
	       	  
                throw new IOException("Post failed with error code " + status);
                
            }
            
        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // Runs on every path out of the try, including after a swallowed exception.
            if (connection != null) {
                connection.disconnect();
            }     
            
        }
    }

    /**
     * Encodes with form rules, so "a b&c" becomes "a+b%26c". Every Java platform must support
     * UTF-8, so the checked exception is rewrapped rather than declared.
     */
    private static String formEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /*
     * Convert InputStream to String
     * 
     * */
    
    	public static class InputStreamToStringExample {

            	/**
            	 * Standalone entry point that feeds a fixed in-memory string through the converter
            	 * and prints the result; apigetSessionId does not use it.
            	 */
            	public static void main(String[] args) throws IOException {

            	// intilize an InputStream
		            	InputStream is =
		            			new ByteArrayInputStream("file content..blah blah".getBytes());

		            		String result = getStringFromInputStream(is);

		            		System.out.println(result);
		            		System.out.println("Done");

            	}

            	// convert InputStream to String
            	private static String getStringFromInputStream(InputStream is) {

            		// readLine strips line terminators and lines are appended with no separator,
            		// so "ab\ncd" comes back as "abcd". An IOException mid-read returns whatever
            		// was read so far.
            		BufferedReader br = null;
            		StringBuilder sb = new StringBuilder();

            		String line;
            		try {

            			br = new BufferedReader(new InputStreamReader(is));
            			while ((line = br.readLine()) != null) {
            				sb.append(line);
            			}

            		} catch (IOException e) {
            			e.printStackTrace();
            		} finally {
            			if (br != null) {
            				try {
            					br.close();
            				} catch (IOException e) {
            					e.printStackTrace();
            				}
            			}
            		}

            		return sb.toString();

            	}

           }
   
    /**
     * Delegates client and server certificate checks, and the accepted-issuer list, to the
     * platform's default X.509 trust manager, which is loaded once per instance.
     */
    static class MyTrustManager implements X509TrustManager {

        private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
        	 try {
                 platformTrustManager.checkServerTrusted(chain, authType);
             } catch (Exception e) {
                 // Any failure, runtime exceptions included, becomes one generic
                 // CertificateException with the original cause not attached.
                 throw new CertificateException("Certificate not valid or trusted.");
             }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
             return platformTrustManager.getAcceptedIssuers();
        }

        private static X509TrustManager loadPlatformTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore initialises the factory with the system's default trust store.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // Reached only when the factory returned no X509TrustManager; otherwise the first one
            // found is returned above.
            throw new IllegalStateException("No X509TrustManager available");
        }
    }
    
}

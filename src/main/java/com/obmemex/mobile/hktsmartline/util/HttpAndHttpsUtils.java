package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.xml.CompanyPhoneBookXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Client of the platform XML API: the entity map is sent as a form POST and the reply is parsed
 * into the given handler with PlatformAPI.parseXml. A request that times out or cannot reach the
 * server (or gets no 2xx reply) sets the handler result's connect-failure flag.
 */
public class HttpAndHttpsUtils {

	private static final int TIMEOUT = 30000;

	/**
	 * Opens (does not connect) a connection to the URL. An https connection checks the server with
	 * AuthTypeCheckingTrustManager and the platform's host name verifier.
	 */
	public static URLConnection getConnection(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		if (conn instanceof HttpsURLConnection) {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new AuthTypeCheckingTrustManager() }, new SecureRandom());
				((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return conn;
	}

	/**
	 * The reply body of a form POST of the entity map to the URL, or of a GET when the map is
	 * null; null on any failure or a reply other than 2xx. The user and password are not sent
	 * (the platform takes its credentials as form fields).
	 */
	public InputStream getInputStream(HashMap<String, String> entityMap, String url, String user, String pw) {
		try {
			HttpURLConnection conn = (HttpURLConnection) getConnection(new URL(url));
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (entityMap == null) {
				conn.setRequestMethod("GET");
			} else {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> entry : entityMap.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					if (entry.getValue() != null) {
						body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
				}
				byte[] bytes = body.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int responseCode = conn.getResponseCode();
			if (responseCode / 100 != 2) {
				if (!Constants.release) Log.d("OneComm", "HttpAndHttpsUtils - " + url + " replied " + responseCode);
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "HttpAndHttpsUtils - " + url + " failed: " + e);
			return null;
		}
	}

	public void sendRequestAndProcessXmlResult(HashMap<String, String> entityMap, String url, String user, String pw,
			XMLContentHandler xmlHandler) {
		String reply = null;
		InputStream in = getInputStream(entityMap, url, user, pw);
		if (in != null) {
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				reply = body.toString("UTF-8");
			} catch (IOException e) {
				if (!Constants.release) Log.d("OneComm", "HttpAndHttpsUtils - reading " + url + " failed: " + e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		if (reply == null) {
			xmlHandler.getCommonXmlResult().setConnectServerFailedFlag(true);
			return;
		}
		PlatformAPI.parseXml(reply, xmlHandler);
	}

	public void sendRequestAndProcessXmlResultForCompanyPhoneBook(HashMap<String, String> entityMap, String url,
			String user, String pw, CompanyPhoneBookXmlResult result, Context context) {
		sendRequestAndProcessXmlResult(entityMap, url, user, pw, new CompanyPhoneBookXMLContentHandler(result));
	}
}

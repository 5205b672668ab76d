/*
 * Opens an HTTPS connection to a URL and returns the response body stream, or null when any step
 * throws. The trust decisions on the server chain go to the platform's default trust manager,
 * followed by a date check on the leaf certificate. Host name matching is handed to the platform's
 * default verifier. Both objects are built first and then set on this one connection before
 * connect(), so they affect no other connection.
 */
package com.obmemex.mobile.hktsmartline.util;

import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {
    /**
     * HttpsMethod goes straight to setRequestMethod. Output is enabled for any method other than
     * exactly "GET", though nothing is written to the connection. Any exception is printed and
     * gives null, so callers must check for null; this includes an HTTP error status that surfaces
     * from getInputStream.
     */
    public InputStream getInputStream(String url, String HttpsMethod){
        InputStream is=null;
        try{
            // Create a trust manager that checks the server certificate against the platform's trusted authorities and its validity period
            X509TrustManager itm = new MyTrustManager();
            TrustManager[] xtmArray = new TrustManager[]{itm};

            // Create an ssl socket factory with our trust manager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered during the
            // handshake.
            sslContext.init(null, xtmArray, new SecureRandom());
            HostnameVerifier hv = new MyHostnameVerifier();
            URL aURL = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) aURL.openConnection();
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setHostnameVerifier(hv);
            conn.setDoOutput(!"GET".equals(HttpsMethod));
            conn.setDoInput(true);
            conn.setRequestMethod(HttpsMethod);
            conn.connect();

            is = conn.getInputStream();
        }catch(Exception e){
            e.printStackTrace();
        }
        return is;
    }

    private class MyTrustManager implements X509TrustManager {
        private final X509TrustManager platformTrustManager;

        /**
         * Takes the first X509TrustManager from a factory initialised with a null KeyStore, which
         * loads the platform's default trusted roots. A missing manager or a failing factory is
         * rethrown unchecked, so it ends in getInputStream's catch and gives null.
         */
        public MyTrustManager(){
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                X509TrustManager found = null;
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        found = (X509TrustManager) tm;
                        break;
                    }
                }
                if (found == null) {
                    throw new IllegalStateException("No X509TrustManager available");
                }
                platformTrustManager = found;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    	@Override
		public void checkClientTrusted(X509Certificate[] chain,
            String authType) throws CertificateException {}
    
		@Override
		public void checkServerTrusted(X509Certificate[] chain,
            String authType) throws CertificateException {
			// The platform check runs first and throws on an untrusted chain. Only after it passes
			// is the leaf certificate's date range checked, and any failure there is reported as
			// one CertificateException.
			platformTrustManager.checkServerTrusted(chain, authType);
			try {
	            chain[0].checkValidity();
	        }catch(Exception e){
	            throw new CertificateException("Certificate not valid or trusted.");
	        }
		}
	
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return platformTrustManager.getAcceptedIssuers();
		}
    }
    
    private class MyHostnameVerifier implements HostnameVerifier{
        private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public MyHostnameVerifier(){
        }

        @Override
		public boolean verify(String hostname, SSLSession session) {
            return platformVerifier.verify(hostname, session);
        }

    }
}

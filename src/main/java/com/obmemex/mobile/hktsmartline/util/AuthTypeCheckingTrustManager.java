/*
 * Validates a server certificate chain in stages: argument checks, a whitelist of four auth type
 * names, and the first certificate's validity dates. Only then does it hand the chain to the
 * platform's default X509 trust manager. That default manager is rebuilt from the system CA store
 * on every server check, so nothing is kept between calls.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AuthTypeCheckingTrustManager implements X509TrustManager {

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // An empty chain or authType is treated as a caller error, so it raises
        // IllegalArgumentException rather than the CertificateException used for rejected
        // certificates.
        if (chain==null || chain.length==0)
            throw new IllegalArgumentException("Certificate is null or empty");
        if (authType==null || authType.length()==0)
            throw new IllegalArgumentException("AuthType is null or empty");
        
        if (!Constants.release) Log.d("OneComm", "AuthType: " + authType);
         
        // Matching ignores case, so "ecdhe_rsa" passes. Any other type, such as "DHE_RSA", is
        // rejected before any certificate is examined.
        if (!authType.equalsIgnoreCase("ECDHE_RSA") && 
        		!authType.equalsIgnoreCase("ECDHE_ECDSA") &&
        		!authType.equalsIgnoreCase("RSA") && 
        		!authType.equalsIgnoreCase("ECDSA")) {
            throw new CertificateException("Cert is not trusted, authType not correct: " + authType);
        } 
        // Only chain[0] has its dates checked here. Any exception from that check, whether the
        // certificate is expired or not yet valid, becomes the same generic CertificateException.
        try {
        	// check certificate expiry date
        	chain[0].checkValidity();
        } catch (Exception e) {
        	// throw exception to reject certificate
        	throw new CertificateException("Certificate not valid or trusted.");
        }

        // verify the chain against the platform's trusted CAs
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trusted CAs, and
     * the first X509TrustManager it offers is returned. Factory errors are wrapped as
     * CertificateException, so checkServerTrusted only ever surfaces that one checked type.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available.");
    }
}

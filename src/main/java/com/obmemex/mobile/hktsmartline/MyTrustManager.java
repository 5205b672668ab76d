/*
 * Checks server certificates for TLS. checkServerTrusted rejects a chain whose first certificate
 * is outside its validity period, then hands the chain to the platform's default X509 trust
 * manager. Any exception along the way, including one caused by an empty or null chain, is
 * rethrown as one CertificateException.
 */
package com.obmemex.mobile.hktsmartline;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MyTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {

        try {
            chain[0].checkValidity();
            // the chain must also lead to a root trusted by the system
            defaultTrustManager().checkServerTrusted(chain, authType);
        } catch (Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");

        }
    }

    /**
     * Initializing the factory with a null KeyStore loads the system's default trusted roots. The
     * first X509TrustManager found is returned, and a new factory is built on every call.
     */
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}

/*
 * Package-private trust manager that rejects a server chain whose first certificate is outside its
 * validity dates. Otherwise it defers to the platform's default X509 trust manager, which it
 * rebuilds from the system CA store on each check. authType is not inspected here; it is only
 * passed through to the default manager.
 */
package com.obmemex.mobile.hktsmartline.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MyTrustManager implements X509TrustManager {

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // A null or empty chain fails on chain[0] inside this try, so it too surfaces as the
        // generic CertificateException below instead of a runtime exception.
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
     * Returns the first X509TrustManager from a factory initialised with a null KeyStore, which
     * means the system default CAs. Algorithm lookup or init failures are rethrown as
     * CertificateException.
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

/*
 * Checks certificates against the platform's default trust store by delegating every call to the
 * first X509TrustManager that the default TrustManagerFactory yields. TrustSocketFactory installs
 * it in its TLS context, so certificate chains there are judged exactly as that default manager
 * judges them.
 */
package com.ixvevio.pay;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认的证书校验
 */
final class SystemTrustManager implements X509TrustManager {
    final TrustSocketFactory factory;
    private final X509TrustManager systemTrustManager;

    SystemTrustManager(TrustSocketFactory trustSocketFactory) throws NoSuchAlgorithmException, KeyStoreException {
        factory = trustSocketFactory;
        TrustManagerFactory managerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trusted certificates.
        managerFactory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : managerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Without an X509 manager nothing could check certificates, so construction fails here and
        // TrustSocketFactory's constructor fails with it.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        systemTrustManager = found;
    }

    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(x509Certificates, authType);
    }

    /**
     * A CertificateException from the delegate for an untrusted or invalid chain aborts the TLS
     * handshake.
     */
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        systemTrustManager.checkServerTrusted(x509Certificates, authType);
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }
}

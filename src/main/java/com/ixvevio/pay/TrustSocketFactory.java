/*
 * Adapts Apache HttpClient's SSLSocketFactory so that TLS sockets come from a private SSLContext
 * that trusts through SystemTrustManager, while host names are still checked by the base class's
 * verifier.
 */
package com.ixvevio.pay;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustSocketFactory extends SSLSocketFactory {

    /**
     * This initializer runs after super(keyStore) returns and before the constructor body, so the
     * context exists when init is called.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        // No key managers or random source are given, so the context falls back to the provider
        // defaults for both.
        sslContext.init(null, new TrustManager[]{new SystemTrustManager(this)}, null);
    }

    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // As in the base factory, the certificate must name the host.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        // verify throws an IOException on a host name mismatch, so the socket is returned only for
        // a matching host.
        return sslSocket;
    }
}

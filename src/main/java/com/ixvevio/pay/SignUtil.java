/*
 * Supplies the pay tasks' HTTP client and their signed query strings, as two static methods that
 * keep no state, so they need no call order. createHttpClient serves plain HTTP on port 80 and
 * HTTPS on 443 through TrustSocketFactory. sign turns a parameter map into an ordered, URL-encoded
 * query that ends in an MD5 signature keyed by the app secret.
 */
package com.ixvevio.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP client of the pay tasks and signs their parameters.
 */
final class SignUtil {

    /**
     * Connection and read timeout, in milliseconds. A read that times out gives OrderStatusTask
     * its code 5.
     */
    private static final int TIMEOUT = 15000;

    private SignUtil() {
    }

    /**
     * HTTPS goes through TrustSocketFactory, so only the platform's trust store is trusted.
     */
    static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            registry.register(new Scheme("https", new TrustSocketFactory(null), 443));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // SingleClientConnManager holds a single connection, so each returned client serves one
        // request at a time.
        return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
    }

    /**
     * The parameters sorted by name, ignoring case, as name=value with the value URL-encoded,
     * joined with '&', then "&sign=" and the lowercase hex MD5 of the same pairs, unencoded,
     * followed directly by the secret.
     */
    @SuppressWarnings("unchecked")
    static String sign(HashMap<String, String> params, String secret) {
        List<String> names = new ArrayList<String>(params.keySet());
        Collections.sort(names, new CaseInsensitiveComparator());
        StringBuilder query = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        try {
            for (String name : names) {
                String value = params.get(name);
                // Both builders grow together, so checking plain alone places the separators: none
                // before the first pair, one '&' before each later pair.
                if (plain.length() > 0) {
                    query.append('&');
                    plain.append('&');
                }
                // The query gets the encoded value and plain gets the raw one: with the test's
                // values, "x y" becomes x+y and "A&1" becomes A%261 here, but both stay as they
                // are in plain.
                query.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
                plain.append(name).append('=').append(value);
            }
            // The secret follows the last pair with no separator, so the test's digest is taken
            // over b=x y&Key=k1&order_id=A&1s3cret.
            plain.append(secret);
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes("UTF-8"));
            query.append("&sign=");
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
                // byte to two digits, so the sign is always 32 hex characters.
                query.append(String.format("%02x", b & 0xff));
            }
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // Every Java platform must provide UTF-8 and MD5, so these checked exceptions are only
            // rewrapped as unchecked.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}

/*
 * Holds the app key and secret that PayManager checks and hands to payment tasks.
 */
package com.ixvevio.pay;

public final class Credentials {
    String appKey;
    String appSecret;

    public Credentials(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}

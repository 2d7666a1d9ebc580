/*
 * Keeps every link inside XMXPayActivity's WebView and stops loading any page whose TLS
 * certificate has an error.
 */
package com.ixvevio.pay;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class XMXPayWebViewClient extends WebViewClient {
    final XMXPayActivity activity;

    XMXPayWebViewClient(XMXPayActivity payActivity) {
        this.activity = payActivity;
    }

    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() aborts the load instead of continuing past the certificate error.
        handler.cancel();
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        this.activity.webView.loadUrl(url);
        return true;
    }
}

/*
 * Adjusts how XMXPayActivity's WebView handles browser chrome events. Storage quotas are granted
 * at twice the size asked, location requests are refused, and JavaScript dialogs are answered
 * without being shown. The progress bar is hidden once loading reaches 100. A full-screen custom
 * view is swapped in for the WebView in its parent and swapped back on hide. customView and
 * customViewCallback hold the single custom view shown at a time.
 */
package com.ixvevio.pay;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

final class XMXPayChromeClient extends WebChromeClient {
    final XMXPayActivity activity;
    private View customView;
    private CustomViewCallback customViewCallback;

    XMXPayChromeClient(XMXPayActivity payAct) {
        activity = payAct;
        customView = null;
        customViewCallback = null;
    }

    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Example: an estimated size of 5,000,000 bytes sets the quota to 10,000,000.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Denies location to this origin without retaining the answer beyond this request.
        callback.invoke(origin, false, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    public final void onHideCustomView() {
        if (customView != null) {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                // Clearing the callback is what lets onShowCustomView accept the next view.
                customViewCallback = null;
            }
            // The custom view's parent is the container the WebView was taken from in
            // onShowCustomView, so the WebView returns to the same place.
            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
            parent.addView(activity.webView);
            // A second hide with no view shown now does nothing.
            customView = null;
        }
    }

    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true marks the dialog as handled, so WebView shows none. Each dialog is answered
        // as a browser answers one it does not show, so the page's script goes on.
        result.confirm();
        return true;
    }

    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Cancel makes the page's confirm() return false, as if the user had pressed Cancel.
        result.cancel();
        return true;
    }

    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Cancel makes the page's prompt() return null.
        result.cancel();
        return true;
    }

    public final boolean onJsTimeout() {
        return true;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        if (activity.progressBar != null) {
            // Example: progress 40 shows the bar, and 100 hides it.
            activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    public final void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Example: a required size of 2,000,000 bytes sets the quota to 4,000,000.
        quotaUpdater.updateQuota(requiredStorage * 2);
    }

    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // If a view is already shown, the new view is not shown, and its callback is told so.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The WebView's current parent takes the custom view in its place; onHideCustomView
        // reverses this.
        ViewGroup parent = (ViewGroup) activity.webView.getParent();
        parent.removeView(activity.webView);
        parent.addView(view);
        customView = view;
        customViewCallback = callback;
        activity.chromeClient = this;
    }
}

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

    public final void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated database size. For example, a 5 MB estimate gets a 10 MB
        // quota.
        quotaUpdater.updateQuota(l1 * 2);
    }

    public final void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
        // Denies location to this origin without retaining the answer beyond this request.
        callback.invoke(s, false, false);
        super.onGeolocationPermissionsShowPrompt(s, callback);
    }

    public final void onHideCustomView() {
        if (customView != null) {
            if (customViewCallback != null) {
                // The callback is notified first. The custom view is then removed from the web
                // view's former parent, and the web view is put back there.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            ViewGroup viewgroup = (ViewGroup) customView.getParent();
            viewgroup.removeView(customView);
            viewgroup.addView(activity.webView);
            customView = null;
        }
    }

    public final boolean onJsAlert(WebView webview, String s, String s1, JsResult jsresult) {
        // Returning true marks the dialog as handled, so WebView shows none. Each dialog is answered
        // as a browser answers one it does not show, so the page's script goes on.
        jsresult.confirm();
        return true;
    }

    public final boolean onJsBeforeUnload(WebView webview, String s, String s1, JsResult jsresult) {
        jsresult.confirm();
        return true;
    }

    public final boolean onJsConfirm(WebView webview, String s, String s1, JsResult jsresult) {
        jsresult.cancel();
        return true;
    }

    public final boolean onJsPrompt(WebView webview, String s, String s1, String s2, JsPromptResult jsresult) {
        jsresult.cancel();
        return true;
    }

    /**
     * Returning true lets the long-running script keep going.
     */
    public final boolean onJsTimeout() {
        return true;
    }

    public final void onProgressChanged(WebView webview, int i) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(i >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    public final void onReachedMaxAppCacheSize(long l, long l1, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the space the cache needs.
        quotaUpdater.updateQuota(l * 2);
    }

    public final void onShowCustomView(View view, CustomViewCallback customviewcallback) {
        // If a view is already shown, the new view is not shown, and its callback is told so.
        if (customViewCallback != null) {
            customviewcallback.onCustomViewHidden();
            return;
        }
        // The custom view takes the web view's place in the same parent, and onHideCustomView
        // swaps them back.
        ViewGroup viewgroup = (ViewGroup) activity.webView.getParent();
        viewgroup.removeView(activity.webView);
        viewgroup.addView(view);
        customView = view;
        customViewCallback = customviewcallback;
        activity.chromeClient = this;
    }
}

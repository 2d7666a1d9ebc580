/*
 * Robolectric tests of XMXPayActivity, the web page that shows a pay URL. setUp registers the
 * callback through openPayWay so that statuses from the page reach the recorder, and open starts
 * the page on a fixed URL. The tests drive the web view's clients, the JsBridge and the back key
 * directly.
 */
package com.ixvevio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class XMXPayActivityTest {

    static final String URL = "https://pay.store.example/pay/42";
    private Application app;
    final ResultRecorder callback = new ResultRecorder();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PayManager.release();
        PayManager.setKeys("k", "s");
        PayManager.getInstance(app).openPayWay(PayManagerTest.order(1, 1), callback);
    }

    private XMXPayActivity open() {
        // The page URL comes in the notify_url extra.
        Intent intent = new Intent(app, XMXPayActivity.class).putExtra("notify_url", URL);
        return Robolectric.buildActivity(XMXPayActivity.class, intent).setup().get();
    }

    @Test
    public void payPageLoadsItsUrlAndShowsProgress() {
        XMXPayActivity act = open();
        assertEquals(URL, shadowOf(act.webView).getLastLoadedUrl());
        act.chromeClient.onProgressChanged(act.webView, 40);
        // The bar shows below 100, hides at 100, and shows again when a later load starts low.
        assertEquals(View.VISIBLE, act.progressBar.getVisibility());
        act.chromeClient.onProgressChanged(act.webView, 100);
        assertEquals(View.GONE, act.progressBar.getVisibility());
        act.chromeClient.onProgressChanged(act.webView, 10);
        assertEquals(View.VISIBLE, act.progressBar.getVisibility());
        // A followed link is loaded in the same web view.
        shadowOf(act.webView).getWebViewClient().shouldOverrideUrlLoading(act.webView, URL + "/next");
        assertEquals(URL + "/next", shadowOf(act.webView).getLastLoadedUrl());
    }

    @Test
    public void jsBackAndBackKeyCloseThePageAndEachReportsOneStatus() throws Exception {
        XMXPayActivity act = open();
        act.new JsBridge().back();
        // The close completes through the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        // The status query for this order reports 3.
        assertEquals("[3]", callback.await(1).toString());

        act = open();
        ShadowWebView web = shadowOf(act.webView);
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "/next");
        // While there is history, back steps back in the web view and keeps the page open.
        act.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(act.isFinishing());
        // After one step back no history is left, so this back closes the page.
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertEquals("[3, 3]", callback.await(2).toString());
        // Waiting and idling again checks that each close reports only once, with no late
        // duplicate.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3, 3]", callback.codes().toString());
    }

    @Test
    public void pageDialogsAreAnsweredAndLocationIsNotGranted() {
        XMXPayActivity act = open();
        final List<JsResult> answered = new ArrayList<JsResult>();
        JsResult.ResultReceiver receiver = answered::add;
        JsResult alert = new JsResult(receiver);
        JsResult confirm = new JsResult(receiver);
        JsPromptResult prompt = new JsPromptResult(receiver);
        JsResult unload = new JsResult(receiver);
        // Each handler returns true, so the page's own dialogs are replaced: alert and
        // beforeunload reach the receiver, while confirm and prompt are cancelled.
        assertTrue(act.chromeClient.onJsAlert(act.webView, URL, "m", alert));
        assertTrue(act.chromeClient.onJsConfirm(act.webView, URL, "m", confirm));
        assertTrue(act.chromeClient.onJsPrompt(act.webView, URL, "m", "d", prompt));
        assertTrue(act.chromeClient.onJsBeforeUnload(act.webView, URL, "m", unload));
        assertEquals(Arrays.asList(alert, unload), answered);
        assertTrue(shadowOf(confirm).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());

        final boolean[] allowed = {true};
        // The geolocation callback is answered with allow set to false.
        act.chromeClient.onGeolocationPermissionsShowPrompt(URL, (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
    }
}

/*
 * Runs the pay flow over HTTPS against a fresh PayServer on port 443, which uses the same key and
 * secret that setUp gives PayManager. pay drives the pay-way screen and waits for the code its
 * button reports. close builds the pay page from the returned intent and returns the status that
 * its back call reports. The server's order and markPaid methods let a test read what the SDK sent
 * and change what it reads back.
 */
package com.ixvevio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import java.net.Socket;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paystub.PayServer;

/** The pay and status jobs against the stand-in pay server of stubs/, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class PayServerTest {

    /**
     * The server's pay page URLs are this prefix plus the order id, so cutting the prefix off
     * gives the id that order and markPaid take.
     */
    private static final String URL_PREFIX = "https://pay.store.example/pay/";
    private Application app;
    private PayServer server;
    final ResultRecorder callback = new ResultRecorder();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PayManager.release();
        PayManager.setKeys("app-key", "app-secret");
        server = start("stubs/pay.store.example.p12");
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next one can bind port 443 again.
        server.stop();
    }

    private static PayServer start(String keyStore) throws Exception {
        PayServer server = new PayServer("app-key", "app-secret", keyStore);
        server.start();
        return server;
    }

    /** Chooses a pay way on the SDK's screen and returns the pay page's intent, or null. */
    private Intent pay(boolean alipay, int expectedCode) throws Exception {
        PayWayAct act = PayManagerTest.openPayWay(app, PayManagerTest.order(6, 2), callback);
        Button button = alipay ? act.alipayButton : act.wechatButton;
        // Codes from earlier steps stay in the recorder, so only the code at this index counts.
        int before = callback.codes().size();
        button.performClick();
        // await runs the main looper until the result arrives; 1 comes with a pay page and 2 with
        // none.
        assertEquals(expectedCode, (int) callback.await(before + 1).get(before));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Closes a pay page opened on the intent and returns the status that the close reports. */
    private int close(Intent page) throws Exception {
        XMXPayActivity act = Robolectric.buildActivity(XMXPayActivity.class, page).setup().get();
        int before = callback.codes().size();
        // back on the page's JsBridge sends the status query, and the callback gets its result.
        act.new JsBridge().back();
        return callback.await(before + 1).get(before);
    }

    @Test
    public void alipayAndWechatSendTheOrderAndOpenThePayPage() throws Exception {
        for (int type = 1; type <= 2; type++) {
            Intent page = pay(type == 1, 1);
            assertEquals(XMXPayActivity.class.getName(), page.getComponent().getClassName());
            String url = page.getStringExtra("notify_url");
            Map<String, String> order = server.order(url.substring(URL_PREFIX.length()));
            assertEquals(String.valueOf(type), order.get("payment_type"));
            assertEquals("order-1", order.get("name"));
            // price is the unit amount that was sent, not the 12.0 total that the screen shows.
            assertEquals("6.0", order.get("price"));
            assertEquals("2", order.get("quantity"));
            assertEquals("Gold", order.get("notify_url"));
            assertEquals("{\"user\":\"u1\"}", order.get("custom_data"));
            XMXPayActivity act = Robolectric.buildActivity(XMXPayActivity.class, page).setup().get();
            assertEquals(url, shadowOf(act.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void closingThePayPageReportsUnpaidThenPaid() throws Exception {
        Intent page = pay(true, 1);
        // The server's status reaches the callback unchanged as the code: 0 while unpaid, and 9
        // once markPaid has set it.
        assertEquals(PayServer.UNPAID, close(page));
        server.markPaid(page.getStringExtra("notify_url").substring(URL_PREFIX.length()));
        assertEquals(PayServer.PAID, close(page));
    }

    @Test
    public void refusedRequestsReportTwoAndUnknownOrdersThree() throws Exception {
        // A wrong secret gives a sign that the server rejects, so pay reports 2 and no page opens.
        PayManager.setKeys("app-key", "wrong-secret");
        assertNull(pay(true, 2));

        PayManager.release();
        PayManager.setKeys("app-key", "app-secret");
        PayManager.getInstance(app).openPayWay(PayManagerTest.order(6, 2), callback);
        // An order id that the server never issued makes the status query fail with code 3.
        assertEquals(3, close(new Intent(app, XMXPayActivity.class).putExtra("notify_url", URL_PREFIX + "none")));

        server.stop();
        // Against a server with this other certificate the request fails, so it again reports 2
        // and opens no page.
        server = start("src/test/resources/untrusted.p12");
        // Drops the pay-way intent left by the direct openPayWay call above, which pay would
        // otherwise return instead of null.
        shadowOf(app).clearNextStartedActivities();
        assertNull(pay(true, 2));
    }

    /** Through a proxy tunnel the TLS socket is layered over a plain one, and still checked. */
    @Test
    public void aLayeredSocketIsCheckedAgainstItsHostName() throws Exception {
        TrustSocketFactory factory = new TrustSocketFactory(null);
        factory.createSocket(new Socket("pay.store.example", 443), "pay.store.example", 443, true).close();
        // The same kind of layered socket fails with SSLException when the host name given is not
        // one the certificate names.
        assertThrows(SSLException.class,
                () -> factory.createSocket(new Socket("pay.store.example", 443), "localhost", 443, true));
    }
}

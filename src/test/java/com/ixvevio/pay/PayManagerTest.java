/*
 * Robolectric tests of PayManager's set-up, its pay-way screen and cancelling. setUp releases the
 * static manager and clears its keys, because getInstance keeps one instance across tests.
 * metaData writes the host's manifest keys, order builds a fixed PayInfo, and openPayWay turns the
 * activity intent that PayManager starts into a running PayWayAct. Every result goes to the one
 * ResultRecorder, so within a test the list of codes only grows.
 */
package com.ixvevio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    private Application app;
    final ResultRecorder callback = new ResultRecorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PayManager.release();
        PayManager.setKeys(null, null);
    }

    /** The host's manifest meta-data, as a host app declares it. */
    static void metaData(Application app, String key, String secret) {
        // The package manager returns this mutable package info, so the Bundle set on it is what
        // PayManager reads as meta-data.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("pay.shafa.key", key);
        bundle.putString("pay.shafa.secret", secret);
        info.applicationInfo.metaData = bundle;
    }

    static PayInfo order(double amount, int count) throws Exception {
        PayInfo info = new PayInfo();
        info.setAmount(amount);
        info.setCount(count);
        info.setOrderId("order-1");
        info.setProductName("Gold");
        info.setExtra(new JSONObject().put("user", "u1"));
        return info;
    }

    /** Opens the pay-way screen the way PayManager asks for it. */
    static PayWayAct openPayWay(Application app, PayInfo info, PayManager.PayCallback callback) {
        PayManager.getInstance(app).openPayWay(info, callback);
        // Robolectric records started activities but does not launch them; this pops the intent,
        // and the next line builds and resumes the screen from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayWayAct.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PayWayAct.class, started).setup().get();
    }

    @Test
    public void setUpReadsMetaDataOrSetKeysAndRejectsAnEmptySecret() throws Exception {
        metaData(app, "meta-key", "meta-secret");
        PayManager manager = PayManager.getInstance(app);
        // Once built, the same instance comes back for any context, even null.
        assertTrue(manager == PayManager.getInstance(null));
        manager.openPayWay(order(1, 1), callback);

        PayManager.release();
        // An empty secret in the meta-data makes getInstance itself throw, before any pay call.
        metaData(app, "meta-key", "");
        try {
            PayManager.getInstance(app);
            fail("an empty secret must throw");
        } catch (RuntimeException expected) {
        }

        PayManager.release();
        // The meta-data is removed, so the keys below can only come from setKeys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        PayManager.setKeys("set-key", "set-secret");
        PayManager.getInstance(app).openPayWay(order(1, 1), callback);
        PayManager.release();
        // After release, a null context gives no manager rather than a new one.
        assertNull(PayManager.getInstance(null));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void openPayWayShowsThePriceAndLogoAndNeedsSetUp() throws Exception {
        try {
            // The keys were cleared in setUp and no meta-data was written, so this chain of calls
            // throws.
            PayManager.getInstance(app).openPayWay(order(6, 2), callback);
            fail("openPayWay without keys must throw");
        } catch (RuntimeException expected) {
        }
        PayManager.release();
        // The manager is released first so that the next getInstance builds one with these keys.
        PayManager.setKeys("k", "s");

        PayWayAct act = openPayWay(app, order(6, 2), callback);
        assertEquals("打开支付选择界面", ShadowToast.getTextOfLatestToast());
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        // The amount shown is amount times count: 6 × 2 gives 12.0. Children 1 and 3 of the
        // screen's root are the price text and the logo.
        assertEquals("支付金额:   12.0元", ((TextView) root.getChildAt(1)).getText().toString());
        assertNotNull(((ImageView) root.getChildAt(3)).getDrawable());
        assertEquals("选择支付宝", act.alipayButton.getText().toString());
        assertEquals("选择微信", act.wechatButton.getText().toString());
        assertEquals("取消", act.cancelButton.getText().toString());
        assertTrue(act.alipayButton.isFocused());
        // The 370 design width is halved on the 960dp-wide mdpi screen set by the qualifiers, as
        // in ScreenAdapterTest: 185.
        assertEquals(185, act.alipayButton.getLayoutParams().width);
    }

    @Test
    public void cancelButtonBackKeyAndCancelPayReportSeven() throws Exception {
        PayManager.setKeys("k", "s");
        PayWayAct act = openPayWay(app, order(1, 1), callback);
        // Each of the three exits (the button, the back key and cancelPay) reports code 7 once, so
        // the recorder ends with three sevens.
        act.cancelButton.performClick();
        assertTrue(act.isFinishing());

        act = openPayWay(app, order(1, 1), callback);
        act.onBackPressed();
        assertTrue(act.isFinishing());

        PayManager.getInstance(app).openPayWay(order(1, 1), callback);
        // cancelPay reports 7 even though the screen for this order was never built.
        PayManager.getInstance(app).cancelPay();
        assertEquals("[7, 7, 7]", callback.codes().toString());
    }
}

/*
 * Handles the three buttons of PayWayAct. Either pay button sets the type on the manager's pending
 * PayInfo (1 for alipayButton, 2 for wechatButton), starts the payment request and closes the
 * screen; cancelButton calls closePay.
 */
package com.ixvevio.pay;

import android.view.View;

final class PayWayClickListener implements View.OnClickListener {
    final PayWayAct activity;

    PayWayClickListener(PayWayAct payWayAct) {
        activity = payWayAct;
    }

    public final void onClick(View view) {
        if (view == this.activity.alipayButton || view == this.activity.wechatButton) {
            PayManager manager = PayManager.getInstance(activity.getApplicationContext());
            PayInfo payInfo = manager.getPayInfo();
            if (payInfo != null) {
                payInfo.setType(view == activity.alipayButton ? 1 : 2);
                manager.requestPayment(payInfo);
            }
            // The screen closes even when no PayInfo is pending, in which case nothing is
            // requested.
            activity.finish();
        } else if (view == activity.cancelButton) {
            activity.closePay();
        }
    }
}

/*
 * Turns a RequestPayTask outcome into the next payment step for PayManager. It first stores the
 * returned PayInfo on the manager. For code 1 it opens XMXPayActivity with the pay url that
 * RequestPayTask wrote into the order's description, then reports 1 to the manager's callback.
 * Codes -1, 0, 2 and 3 report 2, and any other code only updates payInfo.
 */
package com.ixvevio.pay;

import android.content.Intent;

final class RequestPayResultHandler implements RequestPayTask.RequestPayListener {
    final PayManager manager;

    RequestPayResultHandler(PayManager manager) {
        this.manager = manager;
    }

    public final void onRequestResult(int status, PayInfo info) {
        manager.payInfo = info;
        switch (status) {
            case 1: {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
                // non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(manager.context, XMXPayActivity.class);
                intent.putExtra("notify_url", info.getDescription());
                manager.context.startActivity(intent);
                if (manager.callback != null) {
                    manager.callback.onPayResult(1, manager.payInfo);
                }
                break;
            }

            case -1:
            case 0:
            case 2:
            case 3:
                if (manager.callback != null) {
                    manager.callback.onPayResult(2, manager.payInfo);
                    break;
                }
                break;
        }
    }
}

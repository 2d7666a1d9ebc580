/*
 * Forwards every status from OrderStatusTask to PayManager's callback together with the manager's
 * payInfo, both read at call time; nothing is sent while no callback is set.
 */
package com.ixvevio.pay;

final class PayStatusHandler implements OrderStatusTask.OrderStatusListener {
    final PayManager manager;

    PayStatusHandler(PayManager manager) {
        this.manager = manager;
    }

    /**
     * Hands each status code unchanged to the caller's callback.
     */
    public final void onStatus(int code) {
        if (manager.callback != null) {
            manager.callback.onPayResult(code, manager.payInfo);
        }
    }
}

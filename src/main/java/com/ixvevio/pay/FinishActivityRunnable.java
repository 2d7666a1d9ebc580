/*
 * Wraps an XMXPayActivity so that whatever runs this Runnable finishes that activity; the
 * reference is kept until then.
 */
package com.ixvevio.pay;

final class FinishActivityRunnable implements Runnable {
    final XMXPayActivity activity;

    FinishActivityRunnable(XMXPayActivity payActivity) {
        activity = payActivity;
    }

    public final void run() {
        activity.finish();
    }
}

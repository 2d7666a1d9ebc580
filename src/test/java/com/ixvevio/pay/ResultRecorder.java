/*
 * Records result codes in the order they arrive. The methods are synchronized so that a callback
 * from another thread and the test's reads do not interleave, and codes() hands out copies.
 */
package com.ixvevio.pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The host's callback in the tests: records every code that the SDK reports. */
final class ResultRecorder implements PayManager.PayCallback {
    private final List<Integer> codes = new ArrayList<Integer>();

    public synchronized void onPayResult(int code, PayInfo info) {
        codes.add(code);
    }

    synchronized List<Integer> codes() {
        return new ArrayList<Integer>(codes);
    }

    /** Runs the main looper until count codes have come, or 30 seconds have passed. */
    List<Integer> await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Idling the main looper runs callbacks posted there. After 30 seconds it returns whatever
        // has arrived, possibly too few, and leaves the failure to the caller's assertion.
        while (codes().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return codes();
    }
}

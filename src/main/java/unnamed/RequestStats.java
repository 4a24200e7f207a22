/*
 * Counts verification attempts and retries and records each status seen, with every method
 * synchronized on the object; toString gives a one-line summary of all three.
 */
package unnamed;

import java.util.ArrayList;

class RequestStats {
    private int verifyCount = 0;
    private int retryCount = 0;
    private final ArrayList<PurchaseStatus> responseCodes = new ArrayList<>();

    final synchronized void incrementVerifyCount() {
        verifyCount += 1;
    }

    final synchronized void incrementRetryCount() {
        retryCount += 1;
    }

    final synchronized void addResponseCode(PurchaseStatus responseCode) {
        responseCodes.add(responseCode);
    }

    @Override
    public synchronized String toString() {
        return "nSPV " + verifyCount + " nT " + retryCount + "; RC " + responseCodes;
    }
}

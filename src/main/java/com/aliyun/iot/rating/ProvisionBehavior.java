package com.aliyun.iot.rating;

/**
 * Counts the failures of the current provisioning run; a run that ends without one may ask the
 * user for a rating.
 */
public class ProvisionBehavior {

    public int failedCount = 0;

    public static final class SINGLETON {
        public static final ProvisionBehavior INSTANCE = new ProvisionBehavior();
    }

    public static ProvisionBehavior getInstance() {
        return SINGLETON.INSTANCE;
    }

    /**
     * A new provisioning run starts with no failure.
     */
    public synchronized void onStart() {
        failedCount = 0;
    }

    public synchronized void onFailed() {
        failedCount++;
    }

    public synchronized int getFailedCount() {
        return failedCount;
    }
}

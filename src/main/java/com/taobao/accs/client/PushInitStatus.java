/*
 * Keeps one shared push-initialisation flag and an optional listener slot, reachable from anywhere
 * through a single lazily created instance.
 */
package com.taobao.accs.client;

public class PushInitStatus {

    public boolean isInitPush = false;

    public IPushInitListener listener;

    public interface IPushInitListener {
        void onInitPush(boolean isInitPush);
    }

    private PushInitStatus() {
    }

    public static PushInitStatus getInstance() {
        return SingleHolder.INSTANCE;
    }

    public static class SingleHolder {
        /**
         * The JVM creates this instance once, without locking, when the holder class is first
         * used.
         */
        public static final PushInitStatus INSTANCE = new PushInitStatus();
    }
}

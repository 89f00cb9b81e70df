/* Stands in for the mobile analytics SDK: custom events are kept on the phone (the last ones, in memory). */
package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The analytics service: its default tracker keeps the last events sent. */
public class MANServiceProvider {

    private static final MANServiceProvider service = new MANServiceProvider();
    private final Analytics analytics = new Analytics();

    public static MANServiceProvider getService() {
        return service;
    }

    public Analytics getMANAnalytics() {
        return analytics;
    }

    public static class Analytics {
        private final Tracker tracker = new Tracker();

        public Tracker getDefaultTracker() {
            return tracker;
        }
    }

    public static class Tracker {
        private static final int KEPT = 200;
        private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

        public synchronized void send(Map<String, String> hit) {
            if (sent.size() == KEPT) sent.remove(0);
            sent.add(hit);
        }

        public synchronized List<Map<String, String>> getSent() {
            return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sent));
        }
    }
}

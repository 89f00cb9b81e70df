/*
 * start and stop add and remove this single shared listener in EventCenter. onEvent ignores every
 * event except 302. dispatch hands any trigger to TaskExecutor instead of running it on the
 * caller's thread.
 */
package com.alibaba.analytics.core.upload.dispatch;

import com.alibaba.analytics.event.EventCenter;
import com.alibaba.analytics.utils.TaskExecutor;

/**
 * Starts an upload whenever logs were stored (event 302) while started, or when asked.
 */
public class UploadDispatcher implements EventCenter.EventListener {
    public static final int EVENT_LOGS_STORED = 302;
    private static final UploadDispatcher sInstance = new UploadDispatcher();

    public static UploadDispatcher getInstance() {
        return sInstance;
    }

    public UploadTrigger getTrigger() {
        return UploadTrigger.getInstance();
    }

    public void start() {
        EventCenter.getInstance().register(this);
    }

    public void stop() {
        EventCenter.getInstance().unregister(this);
    }

    /**
     * Both onEvent and outside callers go through here, so every upload runs via TaskExecutor.
     */
    public void dispatch(UploadTrigger trigger) {
        TaskExecutor.getInstance().execute(trigger);
    }

    @Override
    public void onEvent(int event) {
        if (event == EVENT_LOGS_STORED) {
            dispatch(getTrigger());
        }
    }
}

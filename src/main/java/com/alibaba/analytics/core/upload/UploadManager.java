/*
 * Holds one lazily created manager that starts and stops upload dispatching and the sender's
 * uploader together, and records the result in running. isStopped reports the negation of that
 * flag, while uploadNow dispatches the dispatcher's current trigger without checking it.
 */
package com.alibaba.analytics.core.upload;

import com.alibaba.analytics.core.upload.dispatch.UploadDispatcher;
import com.alibaba.analytics.core.upload.sender.UploadSender;

public class UploadManager {
    public static volatile UploadManager instance;

    public boolean running = false;

    public synchronized void uploadNow() {
        UploadDispatcher.getInstance().dispatch(UploadDispatcher.getInstance().getTrigger());
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isStopped() {
        return !running;
    }

    public synchronized void start() {
        UploadDispatcher.getInstance().start();
        UploadSender.getInstance().getUploader().start();
        // running is set only after both components have been started.
        running = true;
    }

    public synchronized void stop() {
        UploadDispatcher.getInstance().stop();
        UploadSender.getInstance().getUploader().stop();
        running = false;
    }
}

/*
 * Runs on the owner's handler thread to finish a ManifestLoadTask and pass its model to the owning
 * BHAManifest.
 */
package com.aliyun.sdk.lighter.runtime;

import android.os.SystemClock;

public class ParseEndTask implements Runnable{

    public final ManifestLoadTask loadTask;
    public final BHAContainerModel model;

    public ParseEndTask(ManifestLoadTask loadTask, BHAContainerModel model) {
        this.loadTask = loadTask;
        this.model = model;
    }

    @Override
    public void run() {
        // This overwrites the pool thread's timestamp, so the parse end also counts the wait in
        // the handler queue.
        loadTask.owner.manifestParseEnd = SystemClock.uptimeMillis();
        loadTask.owner.onManifestCallback(loadTask.uri, model);
    }
}

/*
 * Keeps an ordered list of initialization workers and runs them one after another in a background
 * task. Workers can be inserted at the front or the back, and all access to the list is guarded by
 * locking the list itself.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.bundlemanager.initializer.InitializeWorker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CacheInitService {

    public BundleComponents components;
    public List<InitializeWorker> workers = new LinkedList<>();

    public CacheInitService(BundleComponents components) {
        this.components = components;
    }

    public void addInitializeWorker(InitializeWorker worker) {
        synchronized (workers) {
            workers.add(worker);
        }
    }

    public void addInitializeWorkerFirst(InitializeWorker worker) {
        synchronized (workers) {
            workers.add(0, worker);
        }
    }

    /**
     * Has the same effect as addInitializeWorker: the worker is appended at the end.
     */
    public void addInitializeWorkerLast(InitializeWorker worker) {
        synchronized (workers) {
            workers.add(workers.size(), worker);
        }
    }

    public void clearAll() {
        synchronized (workers) {
            workers.clear();
        }
    }

    /**
     * Each worker's exception is caught and printed so one failure does not stop the rest. Workers
     * added after the snapshot is taken are not run by this pass. The list is not emptied, so a
     * second call runs the same workers again.
     */
    public void runInitializeWorkers() {
        ThreadTools.submitTask(new Runnable() {
            public void run() {
                ALog.d("BundleManager", "bundle manager init plugin start");
                // Take a snapshot of the list under its lock, then iterate the snapshot.
                List<InitializeWorker> copy;
                synchronized (workers) {
                    copy = new ArrayList<>(workers);
                }
                for (InitializeWorker worker : copy) {
                    try {
                        worker.onInitialize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ALog.d("BundleManager", "bundle manager init plugin end");
            }
        }, false);
    }


}

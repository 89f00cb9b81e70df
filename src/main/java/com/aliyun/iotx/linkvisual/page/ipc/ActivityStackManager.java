package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera pages that are open, so that one page can close them all (after the camera is unbound).
 */
public class ActivityStackManager {

    public final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return Holder.instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every page still listed, the newest first, and forgets them. */
    public synchronized void finishAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static class Holder {
        public static final ActivityStackManager instance = new ActivityStackManager();
    }
}

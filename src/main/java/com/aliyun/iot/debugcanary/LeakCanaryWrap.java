/*
 * Registers an activity lifecycle callback whose only action is handing each destroyed activity to
 * refWatch. refWatch stores a weak reference in a shared list and posts one delayed check on the
 * main thread for each stored object. Each check requests a collection, then takes the oldest
 * entry and logs it if its object is still reachable.
 */
package com.aliyun.iot.debugcanary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Leak watch: objects that should be gone (each destroyed page, and what refWatch is given) are
 * held weakly; five seconds later, after a collection, each one still reachable is logged once as a
 * leak.
 */
public class LeakCanaryWrap {
    public static final String TAG = "LeakCanaryWrap";
    public static final long CHECK_DELAY_MILLIS = 5000;

    /**
     * Guarded by synchronizing on the list itself, since refWatch can be called from any thread
     * while check runs on the main thread.
     */
    private static final List<WeakReference<Object>> sWatched = new ArrayList<>();
    private static Handler sHandler;

    public static void init(Application application) {
        sHandler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                refWatch(activity);
            }
        });
    }

    public static void refWatch(Object target) {
        // Nothing is watched before init.
        if (sHandler == null || target == null) {
            return;
        }
        synchronized (sWatched) {
            sWatched.add(new WeakReference<>(target));
        }
        // One post per add keeps the two counts equal, so each entry gets exactly one check, about
        // five seconds after it was added.
        sHandler.postDelayed(LeakCanaryWrap::check, CHECK_DELAY_MILLIS);
    }

    private static void check() {
        // gc only requests a collection, so an object that is unreachable but not yet collected
        // can still be logged.
        Runtime.getRuntime().gc();
        synchronized (sWatched) {
            for (Iterator<WeakReference<Object>> it = sWatched.iterator(); it.hasNext(); ) {
                Object target = it.next().get();
                if (target != null) {
                    Log.w(TAG, "still reachable after " + CHECK_DELAY_MILLIS + " ms: " + target);
                }
                it.remove();
                // Leaving after the first entry means each check uses up one entry, oldest first,
                // whether or not it was logged.
                break;
            }
        }
    }
}

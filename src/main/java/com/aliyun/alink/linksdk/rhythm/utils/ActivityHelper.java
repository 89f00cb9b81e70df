/*
 * Keeps a bounded record of the app's live activities and answers whether the RN page for a given
 * iotId is in front. register installs lifecycle callbacks on the Application. Each created
 * activity is pushed as a weak reference onto the shared static activityStack, and each destroyed
 * one is removed, so tracking only starts once register has run. isRNActivityAtTop reads the
 * newest entry, looking one entry deeper when that entry is a DummyRNActivity, and isRNActivity
 * then checks the class name and the intent.
 */
package com.aliyun.alink.linksdk.rhythm.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.log.ALog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Objects;
import java.util.Stack;

public class ActivityHelper {
    /**
     * Stack capped at maxSize by discarding entries from the bottom, the oldest end, whenever push
     * is called.
     */
    public static class SizedStack<T> extends Stack<T> {
        public int maxSize;

        public SizedStack(int maxSize) {
            super();
            this.maxSize = maxSize;
        }

        @Override
        public T push(T object) {
            //If the stack is too big, remove elements until it's the right size.
            while (this.size() >= maxSize) {
                // Index 0 is the bottom of a Stack, so the oldest entry goes first: with maxSize
                // 24 and 24 entries, one is dropped and the new push leaves 24. maxSize must be
                // positive, because at 0 the loop would call remove(0) on an empty stack, which
                // throws.
                this.remove(0);
            }
            return super.push(object);
        }
    }


    public static final String TAG = "ActivityHelper";

    public static final String RN_ACT_CLASS_NAME = "com.aliyun.alink.page.rn.RNActivity";

    /**
     * Weak references let a destroyed activity be collected even before its entry is removed. The
     * capacity of 24 means that once more activities are created, the oldest ones stop being
     * tracked.
     */
    public volatile static SizedStack<WeakReference<Activity>> activityStack = new SizedStack<WeakReference<Activity>>(24);

    public Application.ActivityLifecycleCallbacks callback;

    public static final ActivityHelper ourInstance = new ActivityHelper();

    public static ActivityHelper getInstance() {
        return ourInstance;
    }


    /**
     * True only when the activity's class name is exactly RN_ACT_CLASS_NAME and its launch intent
     * carries an "iotId" string extra equal to iotId. A missing extra reads as null, which never
     * equals a non-null iotId.
     */
    public static boolean isRNActivity(@NonNull Activity activity, @NonNull String iotId) {
        ALog.d(TAG, "isRNActivity: ");
        boolean valid = false;
        if (Objects.equals(activity.getClass().getName(), RN_ACT_CLASS_NAME)) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                valid = Objects.equals(intent.getStringExtra("iotId"), iotId);
                if (!valid)
                    ALog.w(TAG, "pk or iotId not found in intent with: " + RN_ACT_CLASS_NAME);
            }
        } else {
            ALog.e(TAG, "activity class name is not: " + RN_ACT_CLASS_NAME);
        }
        return valid;
    }

    public static boolean isRNActivityAtTop(@NonNull String iotId) {
        ALog.d(TAG, "isTopActivity: ");
        if (activityStack.isEmpty()) {
            return false;
        }
        // lastElement is the most recently created activity still tracked, not necessarily the one
        // in the foreground, since only creation and destruction are recorded.
        WeakReference<Activity> wk = activityStack.lastElement();
        if (wk == null || wk.get() == null) {
            return false;
        }
        // A DummyRNActivity on top is looked past, so the check applies to the activity created
        // just before it.
        if (Objects.equals("com.aliyun.alink.linksdk.rhythm.DummyRNActivity", wk.get().getClass().getName())) {//如果栈顶的activity是DummyRNActivity

            ALog.d(TAG, "first activity in stack is .rhythm.DummyRNActivity");
            // The entry below the dummy is checked only when at least two entries are tracked.
            // With only the dummy this returns false.
            if (activityStack.size() > 1) {
                wk = activityStack.elementAt(activityStack.size() - 2);
                if (wk == null || wk.get() == null) {
                    return false;
                }
                return isRNActivity(wk.get(), iotId);
            } else {
                ALog.d(TAG, "only one activity in stack is .rhythm.DummyRNActivity");
                return false;
            }
        } else {
            return isRNActivity(wk.get(), iotId);
        }
    }


    private synchronized void pop() {
        if (activityStack.isEmpty()) {
            return;
        }
        activityStack.lastElement().clear();
        activityStack.pop();
    }


    /**
     * Removes every entry whose activity is the same instance (==) as the given one. Entries whose
     * activity was already collected stay until SizedStack.push trims them or register clears the
     * stack.
     */
    private synchronized void pop(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        if (activityStack.isEmpty()) {
            return;
        }

        for (Iterator<WeakReference<Activity>> it = activityStack.iterator(); it.hasNext(); ) {
            WeakReference<Activity> wk = it.next();
            if (wk.get() == activity) {
                wk.clear();
                it.remove();
            }
        }
    }


    /**
     * Null is ignored so that no empty reference is stored. A non-null push may evict the oldest
     * entry through SizedStack.push.
     */
    private synchronized void push(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.push(new WeakReference<>(activity));
    }

    /**
     * The context's application context must be an Application, otherwise the casts in this method
     * throw ClassCastException.
     */
    public void register(Context context) {
        // Entries from before this registration are discarded, so tracking restarts from the next
        // created activity.
        activityStack.clear();
        // Unregistering the previous callback first keeps repeated register calls from delivering
        // each lifecycle event twice.
        if (callback != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callback);
        }
        callback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Tracked on creation rather than on resume, so the stack holds entries in
                // creation order.
                push(activity);
            }


            // Start, resume, pause, stop and save-state events leave the stack unchanged.
            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                pop(activity);
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callback);
    }


    @Deprecated
    public void unregister(Context context) {
        if (callback != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callback);
            // Nulling the field stops a later register from unregistering this callback again. The
            // stack itself is left as it is.
            callback = null;
        }
    }

}

package com.aliyun.iot.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.WindowManager;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, oldest first, and the window parameters of the app's
 * floating view.
 */
public class BaseApplication extends AApplication {

    public static final List<Activity> mActivities = new ArrayList<>();

    public WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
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
                mActivities.remove(activity);
            }
        });
    }

    public WindowManager.LayoutParams getWmParams() {
        return wmParams;
    }

    /**
     * Finishes every open activity and opens the welcome page from the given one.
     */
    public static void closeActivityToWelCome(Activity activity) {
        Router.getInstance().toUrl(activity.getApplicationContext(), "https://com.aliyun.iot.ilop/page/loginWelcome");
        for (Activity item : new ArrayList<>(mActivities)) {
            item.finish();
        }
    }

    /**
     * After a sign-in started from a third-party authorisation, finishes the activities opened
     * above the newest authorisation page, which then shows again.
     */
    public static void closeActivityBackToAuth() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getName().endsWith(".AuthActivity")) {
                return;
            }
            activity.finish();
        }
    }

    public static void killProcess() {
        for (Activity item : new ArrayList<>(mActivities)) {
            item.finish();
        }
        Process.killProcess(Process.myPid());
    }
}

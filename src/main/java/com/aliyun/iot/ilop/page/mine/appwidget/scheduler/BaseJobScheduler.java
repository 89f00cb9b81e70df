/*
 * Job service base for widget work: an intent with no action or no extras starts a subclass
 * refresh, and any other intent is only logged here.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.scheduler;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.MyJobIntentService;

import com.aliyun.alink.linksdk.tools.ALog;

public abstract class BaseJobScheduler extends MyJobIntentService {

    public static final String TAG = "AppWidget";

    @WorkerThread
    public abstract void scheduleUpdating();

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Subclasses call super first, so click intents with extras just log here.
        if (TextUtils.isEmpty(intent.getAction()) || intent.getExtras() == null) {
            scheduleUpdating();
        } else {
            ALog.d(TAG, "onHandleWork: " + intent.getAction());
        }
    }

}

/*
 * Starts the login flow for a given StartActivity when run, passing the activity in a
 * WeakReference together with its application context.
 */
package com.aliyun.iot.ilop;

import com.aliyun.iot.utils.LoginUtils;

import java.lang.ref.WeakReference;

public class LoginRunnable implements Runnable {
    public final StartActivity activity;

    public LoginRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoginUtils.StartLogin(new WeakReference<>(activity), null, activity.getApplicationContext());
    }
}

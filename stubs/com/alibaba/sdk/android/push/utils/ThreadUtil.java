/* Stands in for the push SDK: the token and messages a phone-maker push channel reports, handed to the app. */
package com.alibaba.sdk.android.push.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return executor;
    }
}

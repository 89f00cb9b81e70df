package com.aliyun.iot.sdk.shortcut;

/**
 * A step run when the app is opened from a shortcut; it calls chain.next() to let the following
 * step run, or leaves it to stop there.
 */
public interface ShortcutInterceptor {

    void intercept(Chain chain);
}

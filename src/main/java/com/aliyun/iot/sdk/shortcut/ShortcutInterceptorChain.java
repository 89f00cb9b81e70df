/*
 * Passes a shared activity through a list of ShortcutInterceptor objects one at a time. next calls
 * the interceptor at index with a new chain for index + 1, so the following interceptor runs only
 * if the current one calls next. Past the end of the list, next returns quietly.
 */
package com.aliyun.iot.sdk.shortcut;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class ShortcutInterceptorChain implements Chain {
    public AppCompatActivity activity;
    public List<ShortcutInterceptor> interceptors;
    public int index;

    public ShortcutInterceptorChain(AppCompatActivity activity, List<ShortcutInterceptor> interceptors, int index) {
        this.activity = activity;
        this.interceptors = interceptors;
        this.index = index;
    }

    @Override
    public AppCompatActivity getCurrentActivity() {
        return activity;
    }

    @Override
    public void next() {
        if(index >= interceptors.size())return;
        ShortcutInterceptorChain shortcutInterceptorChain = new ShortcutInterceptorChain(activity, interceptors, index + 1);
        ShortcutInterceptor interceptor = interceptors.get(index);
        interceptor.intercept(shortcutInterceptorChain);
    }
}

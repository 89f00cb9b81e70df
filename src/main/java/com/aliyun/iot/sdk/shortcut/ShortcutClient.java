/*
 * Holds a process-wide, ordered list of ShortcutInterceptor objects behind a lazily created
 * singleton. Every change and the read in getInterceptor lock on the list itself.
 */
package com.aliyun.iot.sdk.shortcut;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutClient {
    public List<ShortcutInterceptor> interceptors = new ArrayList<>();
    public static ShortcutClient instance;

    /**
     * Checks again inside the class lock so two threads racing on the first call do not both
     * construct an instance.
     */
    public static ShortcutClient getInstance(){
        if(instance == null){
            synchronized (ShortcutClient.class){
                if(instance == null)
                    instance = new ShortcutClient();
            }
        }
        return instance;
    }

    /**
     * 添加拦截器
     */
    public void addInterceptor(ShortcutInterceptor interceptor) {
        synchronized (interceptors) {
            interceptors.add(interceptor);
        }
    }

    /**
     * 添加拦截器列表
     */
    public void addInterceptors(List<ShortcutInterceptor> interceptor) {
        // A null list is ignored, and duplicates are not filtered, so an interceptor added twice
        // is stored twice.
        if(interceptor == null) return;
        synchronized (interceptors) {
            interceptors.addAll(interceptor);
        }
    }

    /**
     * 清除所有拦截器
     */
    public void clearInterceptor(){
        synchronized (interceptors){
            interceptors.clear();
        }
    }

    /**
     * 移除特定拦截器
     */
    public void removeInterceptor(ShortcutInterceptor interceptor){
        synchronized (interceptors){
            // Removes only the first entry equal to the argument.
            interceptors.remove(interceptor);
        }
    }

    /**
     * 获取拦截器列表
     */
    public List<ShortcutInterceptor> getInterceptor() {
        // Returns a snapshot copy taken under the same lock the methods above use.
        synchronized (interceptors) {
            return new ArrayList<>(interceptors);
        }
    }
}

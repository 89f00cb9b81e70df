/*
 * Gives one shared entry point for starting stutter monitoring, leak monitoring and the i18n
 * auto-test tool, and for watching objects for leaks. Each method forwards to a wrapper and
 * catches any Throwable, Errors included, logging it instead of passing it to the caller.
 */
package com.aliyun.iot.debugcanary;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * 集成各种卡顿、内存泄露的帮助类
 */
public class DebugTestHelper {
    public static final String TAG = "DebugTestHelper";

    // 初始化卡顿监控
    public void initBlock(Context context, int type){
        try {
            BlockCanaryWrap.init(context,type);
        }catch (Throwable e) {
            Log.d(TAG,"init block error");
        }

    }
    // 初始化内存泄露监控
    public void initLeak(Application application){
        try {
            LeakCanaryWrap.init(application);
        }catch (Throwable e) {
            Log.d(TAG,"init leak error");
        }
    }
    // 初始化i18n自动测试工具
    public void initi18nAutoTest(Context context,I18NCallback callback){
        try {
            I18nTestWrap.init(context,callback);
        }catch (Throwable e) {
            Log.d(TAG,"init i18n error");
        }
    }
    // 监控leak
    public void leakWatcher(Object target){
        try {
            LeakCanaryWrap.refWatch(target);
        }catch (Throwable e){
            Log.d(TAG,"leak watcher error");
        }
    }

    /**
     * Implemented by the caller and handed to I18nTestWrap.init, whose handlers forward language
     * switches and URL jumps to it.
     */
    public interface I18NCallback {
        // 回调 切换多语言
        void onSwitchLanguage(String lang);

        // 回调 界面跳转
        void onJumpByUrl(String url);
    }

    private DebugTestHelper() {}
    /**
     * The holder class is initialised on the first getInstance call. The JVM's class-init rules
     * then create the single instance lazily and only once, even across threads.
     */
    public static class SingletonHolder {
        public static final DebugTestHelper INSTANCE = new DebugTestHelper();
    }
    public static final DebugTestHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }
}

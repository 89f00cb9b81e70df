/*
 * Base for per-process application logic: the application creates one and drives it through its
 * lifecycle callbacks. Its onCreate hands the application to each plugin returned by getAppPlugs,
 * in array order.
 */
package com.alibaba.ailabs.tg.app;

import androidx.annotation.CallSuper;

import com.alibaba.ailabs.tg.utils.ObjectUtils;

public abstract class AbsApplicationProxy {
    public AbsApplication mApplication;

    public AbsApplicationProxy(AbsApplication application) {
        mApplication = application;
    }

    public AbsApplication getApplication() {
        return mApplication;
    }

    /**
     * Overrides must call super, or no plugin gets registered.
     */
    @CallSuper
    public void onCreate() {
        // 注册App插件
        initAppPlugs();
    }

    private void initAppPlugs() {
        IAppPlug[] plugs = getAppPlugs();
        // When ObjectUtils.isEmpty reports the array empty, no plugin is registered.
        if (ObjectUtils.isEmpty(plugs)) {
            return;
        }
        for (IAppPlug item : plugs) {
            item.plugin(getApplication());
        }
    }

    public abstract int getProcessFlag();

    public abstract void onTerminate();

    public abstract void onLowMemory();

    public abstract void onTrimMemory(int level);

    public abstract boolean isMainProcess();

    public abstract IAppPlug[] getAppPlugs();
}

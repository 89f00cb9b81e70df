/*
 * Per-module startup settings read by ModuleManager. The defaults mean main thread, immediate init
 * and no dependencies.
 */
package com.aliyun.iot.modules.base;

import java.util.List;

public class InitConfig {
    public boolean isInitInMainThread = true;
    public InitPolicy initPolicy = InitPolicy.INIT_NOW;
    public List<Class> dependencies;

    public enum InitPolicy{
        INIT_NOW, INIT_AFTER_HOMEPAGE
    }

}

package com.aliyun.iot.modules.api;

import com.aliyun.iot.modules.base.InitConfig;

/**
 * A business module the ModuleManager finds, creates and initialises by its init policy.
 */
public interface IBaseModule {
    /**
     * How and when the module is initialised: by default at once, on the main thread, with no
     * dependencies.
     */
    default InitConfig getModuleInitConfig() {
        return new InitConfig();
    }

    boolean isModuleInitialized();

    void initModule();
}

/*
 * Raw-typed callback that getAllBindDevice requires; its results are delivered on the UI thread.
 */
package com.aliyun.iot.aep.page.debug.plugin;

public interface IPluginUICallBack extends IPluginCallBack {
}

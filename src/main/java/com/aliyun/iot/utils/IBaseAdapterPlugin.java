package com.aliyun.iot.utils;

/**
 * A plugin the app installs under a tag (hot fix, crash reporting, upgrades) in
 * AppTypeAdapterPlugin; the helpers use it only when one is installed.
 */
public interface IBaseAdapterPlugin {
}

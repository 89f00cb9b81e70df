package com.aliyun.iot.customize;

/**
 * Keeps the classes a customized app registers: a key within a group, and the class name.
 */
public interface ClassStore {

    void registerClass(String key, String def, String name);
}

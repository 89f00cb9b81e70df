/*
 * Plain mutable record of a key, a description and a numeric time, with a toString that prints all
 * three fields for logging.
 */
package com.aliyun.iot.ilop.mc.router.data;

public class MonitorData {
    public String key;
    public String desc;
    public long time;

    public MonitorData(String key, String desc, long time) {
        this.key = key;
        this.desc = desc;
        this.time = time;
    }

    @Override
    public String toString() {
        return "MonitorData{" +
                "key='" + key + '\'' +
                ", desc='" + desc + '\'' +
                ", time=" + time +
                '}';
    }

    /**
     * The no-arg constructor leaves key and desc null and time at 0.
     */
    public MonitorData() {
    }
}

/*
 * Orders devices by their sortLetters string, putting "#" ahead of every other value and "@"
 * behind every other value, and compares the rest lexicographically. For example, "#" against "A"
 * gives -1, and "@" against "Z" gives 1.
 */
package com.aliyun.iot.ilop.module.utils;

import com.aliyun.iot.data.find.DeviceData;

import java.util.Comparator;

public class PinyinComparator implements Comparator<DeviceData> {
    @Override
    public int compare(DeviceData deviceData, DeviceData t1) {
        if (deviceData.sortLetters.equals(t1.sortLetters)) {
            return 0;
        }
        if (deviceData.sortLetters.equals("@") || t1.sortLetters.equals("#")) {
            return 1;
        } else if (deviceData.sortLetters.equals("#") || t1.sortLetters.equals("@")) { // 排在前面
            return -1;
        }else {
            return deviceData.sortLetters.compareTo(t1.sortLetters);
        }
    }
}

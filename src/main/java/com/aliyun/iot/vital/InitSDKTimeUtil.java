/*
 * Holds one shared instance whose public lists and maps are used for timing records, along with
 * helpers for thread IDs and a device description. sortMapByValue copies a map into a
 * LinkedHashMap ordered from the largest value to the smallest, using MapValueComparator.
 */
package com.aliyun.iot.vital;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitSDKTimeUtil {


    /**
     * Eager singleton created when the class loads; getInstance returns it.
     */
    public static InitSDKTimeUtil instance = new InitSDKTimeUtil();

    public List<String> timeList = new ArrayList<>();

    public long totalTime = 0;

    public Map<String, Long> mapTime = new HashMap<>();

    public Map<String, String> mapThreadID = new HashMap<String, String>();

    public List<String> methodList = new ArrayList<>();

    public long mainThreadID;

    /**
     * 以下记录的是每个阶段的时间
     */
    public Map<String, Long> vitalTime = new HashMap<>();


    public static InitSDKTimeUtil getInstance() {
        return instance;
    }



    public String getCurrentThreadID() {
        // Converts the current thread's numeric ID to text, e.g. "1" for a thread whose ID is 1.
        return Thread.currentThread().getId() + "";
    }


    public void markTime(String vitalName) {
    }

    public void countSDKTime( ) {

    }

    /**
     * 通过 Comparator 比较器实现排序
     */
    private Map<String, Long> sortMapByValue(Map<String, Long> oriMap) {
        // Null or empty input gives null rather than an empty map, so callers must check.
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        // LinkedHashMap keeps insertion order, so inserting the sorted entries gives a map that
        // iterates from the largest value down; e.g. {a=5, b=9} becomes {b=9, a=5}.
        Map<String, Long> sortedMap = new LinkedHashMap<String, Long>();
        List<Map.Entry<String, Long>> entryList = new ArrayList<Map.Entry<String, Long>>(
                oriMap.entrySet());
        Collections.sort(entryList, new MapValueComparator());

        Iterator<Map.Entry<String, Long>> iter = entryList.iterator();
        Map.Entry<String, Long> tmpEntry = null;
        while (iter.hasNext()) {
            tmpEntry = iter.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }
        return sortedMap;
    }

    public String phoneType() {

        // mainThreadID is 0 unless setMainThreadID ran first.
        return "系统版本：" + android.os.Build.VERSION.RELEASE +
                " 手机型号：" + android.os.Build.MODEL +
                " 主线程ID :" + mainThreadID;
    }

    public void setMainThreadID(long mainThreadID) {
        this.mainThreadID = mainThreadID;
    }


}

/*
 * Orders map entries by their Long value, largest first. It returns 1 when the first value is
 * smaller, -1 when it is larger and 0 when they are equal.
 */
package com.aliyun.iot.vital;

import java.util.Comparator;
import java.util.Map;

public class MapValueComparator implements Comparator<Map.Entry<String, Long>> {

    @Override
    public int compare(Map.Entry<String, Long> me1, Map.Entry<String, Long> me2) {

        Long time1 = me1.getValue();
        Long time2 = me2.getValue();
        if (time1 < time2) {
            return 1;
        } else if(time1 > time2){
            return -1;
        }
        return 0;
    }



}

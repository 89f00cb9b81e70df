package com.aliyun.iot.ilop.page.scene.data;

import java.io.Serializable;

/**
 * A time-range condition of an automation: its begin and end in the given format (e.g. "HH:mm") and the days it
 * repeats on (cron day numbers, e.g. "1,2,3").
 */
public class ConditionTimeRange implements Serializable {
    public String format;
    public String beginDate;
    public String endDate;
    public String repeat;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}

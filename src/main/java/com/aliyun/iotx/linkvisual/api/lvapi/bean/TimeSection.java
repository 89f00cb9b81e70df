package com.aliyun.iotx.linkvisual.api.lvapi.bean;

import java.io.Serializable;

/**
 * One section of a recording plan as the cloud takes it: the day of the week and the begin and end
 * of the section in seconds of that day.
 */
public class TimeSection implements Serializable {
    private int dayOfWeek;
    private int begin;
    private int end;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}

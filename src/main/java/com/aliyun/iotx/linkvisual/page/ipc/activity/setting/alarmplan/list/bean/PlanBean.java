/*
 * Serializable data holder for one plan: name, id, event types, time sections, bound device ids,
 * an int all-day value, two recording durations and display flags, all exposed both as public
 * fields and through getters and setters. The nested TimeSection holds one time window, with start
 * and end as seconds of the day, and orders windows by their start time only.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class PlanBean implements Serializable {
    public String getName() {
        return name;
    }

    public String getPlanId() {
        return planId;
    }

    public List<Integer> getEventTypeList() {
        return eventTypeList;
    }

    public List<TimeSection> getTimeSectionList() {
        return timeSectionList;
    }

    public boolean isHasTimeSection() {
        return hasTimeSection;
    }

    public boolean isHasQueryBindDevice() {
        return hasQueryBindDevice;
    }

    public List<String> getBindIotIds() {
        return bindIotIds;
    }

    public int getAllDay() {
        return allDay;
    }

    public int getPreRecordDuration() {
        return preRecordDuration;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    public boolean isShowTimeDetail() {
        return showTimeDetail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setEventTypeList(List<Integer> eventTypeList) {
        this.eventTypeList = eventTypeList;
    }

    public void setTimeSectionList(List<TimeSection> timeSectionList) {
        this.timeSectionList = timeSectionList;
    }

    public void setHasTimeSection(boolean hasTimeSection) {
        this.hasTimeSection = hasTimeSection;
    }

    public void setHasQueryBindDevice(boolean hasQueryBindDevice) {
        this.hasQueryBindDevice = hasQueryBindDevice;
    }

    public void setBindIotIds(List<String> bindIotIds) {
        this.bindIotIds = bindIotIds;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setPreRecordDuration(int preRecordDuration) {
        this.preRecordDuration = preRecordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setShowTimeDetail(boolean showTimeDetail) {
        this.showTimeDetail = showTimeDetail;
    }

    /**
     * Declared with the raw Comparable type, so compareTo takes Object and casts it; comparing
     * against anything other than a TimeSection throws ClassCastException.
     */
    public static class TimeSection implements Serializable,Comparable{



        public int dayOffset;
        public int startTime;//一天中的秒数,例如8点->8*60*60->28800
        /**
         * Also seconds of the day; both value constructors set it to 86399 (23*3600 + 59*60 + 59),
         * the last second of the day.
         */
        public int endTime;
        public boolean enabled;
        /**
         * Leaves every field at its Java default: a disabled window from 0 to 0 with dayOffset 0.
         */
        public TimeSection() {
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getDayOffset() {
            return dayOffset;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setDayOffset(int dayOffset) {
            this.dayOffset = dayOffset;
        }

        /**
         * Opens a window from startTime to the end of the day, enabled and with dayOffset 0; new
         * TimeSection(28800) covers 08:00:00 to 23:59:59.
         */
        public TimeSection(int startTime) {
            this.dayOffset = 0;
            this.startTime = startTime;
            this.endTime = 23*60*60+59*60+59;
            this.enabled = true;
        }

        public int compareStart(@NonNull TimeSection timeSection) {
            // Integer.compare gives a negative result when this window starts earlier, and it
            // cannot overflow as a subtraction could. Comparing 28800 with 3600 gives a positive
            // result, so the 01:00 window sorts first.
            return Integer.compare(startTime,timeSection.getStartTime());
        }

        @Override
        public int compareTo(@NonNull Object o) {
            TimeSection other  = (TimeSection) o;
            // Windows with the same start time compare as equal whatever their endTime, dayOffset
            // or enabled flag.
            return this.compareStart(other);
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Same defaults as the one-argument constructor, except that the caller chooses the
         * enabled flag.
         */
        public TimeSection(int startTime, boolean enabled) {
            this.dayOffset = 0;
            this.startTime = startTime;
            this.endTime = 23*60*60+59*60+59;
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public String name;
    public String planId;
    public List<Integer> eventTypeList;
    public List<TimeSection> timeSectionList;
    public boolean hasTimeSection;
    public boolean hasQueryBindDevice;
    public List<String> bindIotIds;
    /**
     * Stored as an int and not a boolean; this class sets no fixed values for it.
     */
    public int allDay;
    public int preRecordDuration;
    public int recordDuration;
    public boolean showTimeDetail;

}

/*
 * Tracking record for Zigbee binding that adds permit start and end times and a topo add status to
 * the base record. The nested Builder collects these values, and the constructor reads the builder
 * fields directly. buildUTMap then appends them to the inherited utData map after the base
 * entries.
 */
package com.aliyun.iot.ilop.page.ut;

import android.text.TextUtils;

import com.aliyun.iot.ut.AbsLinkUserTrack;

public class ZigbeeLinkUserTrack extends AbsLinkUserTrack {

    public final static String EVENT_NMAE = "p-zigbeeBind";

    public String startTimePermit; //2.开启 Permit 开始时间
    public String endTimePermit;   //3.开启 Permit 结束时间
    public String topoAddStatus;   //提交到云端状态


    public ZigbeeLinkUserTrack(Builder builder) {
        super(builder);
        this.startTimePermit = builder.startTimePermit;
        this.endTimePermit = builder.endTimePermit;
        this.topoAddStatus = builder.topoAddStatus;
    }

    @Override
    public void buildUTMap() {
        super.buildUTMap();
        // Both permit times are always put, even when null, while topoAddStatus is added only when
        // it is non-empty.
        utData.put("startTime-permit", startTimePermit);
        utData.put("endTime-permit", endTimePermit);
        if (!TextUtils.isEmpty(topoAddStatus)) {
            utData.put("topoAddStatus", topoAddStatus);
        }
    }


    public static final class Builder extends AbsLinkUserTrack.Builder {
        public String startTimePermit; //4.开启 Permit 开始时间
        public String endTimePermit;   //5.开启 Permit 结束时间
        public String topoAddStatus; //提交到云端状态


        /**
         * Like the other setters here, this returns the base builder type, so chaining further
         * Zigbee setters needs a cast.
         */
        public AbsLinkUserTrack.Builder endTimePermit(String endTimePermit) {
            this.endTimePermit = endTimePermit;
            return this;
        }


        public AbsLinkUserTrack.Builder startTimePermit(String startTimePermit) {
            this.startTimePermit = startTimePermit;
            return this;
        }

        public AbsLinkUserTrack.Builder topoAddStatus(String topoAddStatus) {
            this.topoAddStatus = topoAddStatus;
            return this;
        }

        @Override
        public ZigbeeLinkUserTrack build() {
            return new ZigbeeLinkUserTrack(this);
        }
    }
}

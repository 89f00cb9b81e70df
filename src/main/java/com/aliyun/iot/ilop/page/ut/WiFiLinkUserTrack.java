/*
 * Tracking record for Wi-Fi binding that adds a link type and the start and end times of getting
 * the device token. Values are set on the nested Builder, and the constructor copies them into the
 * record. buildUTMap then writes them into the inherited utData map after the base entries.
 */
package com.aliyun.iot.ilop.page.ut;

import android.text.TextUtils;

import com.aliyun.iot.ut.AbsLinkUserTrack;

public class WiFiLinkUserTrack extends AbsLinkUserTrack {

    public final static String EVENT_NMAE = "p-wifiBind";
    public String linkType;
    public String startTimeGetDeviceToken; //2.获取 Token 开始时间
    public String endTimeGetDeviceToken;   //2.获取 Token 结束时间


    public WiFiLinkUserTrack(Builder builder) {
        super(builder);
        this.startTimeGetDeviceToken = builder.getStartTimeGetDeviceToken();
        this.endTimeGetDeviceToken = builder.getEndTimeGetDeviceToken();
        this.linkType = builder.getLinkType();
    }

    @Override
    public void buildUTMap() {
        super.buildUTMap();
        // linkType is put even when null or empty, unlike the two times below, which are left out
        // unless they are non-empty.
        utData.put("linkType", linkType);
        if (!TextUtils.isEmpty(startTimeGetDeviceToken))
            utData.put("startTime-getDeviceToken", startTimeGetDeviceToken);
        if (!TextUtils.isEmpty(endTimeGetDeviceToken))
            utData.put("endTime-getDeviceToken", endTimeGetDeviceToken);

    }

    public static final class Builder extends AbsLinkUserTrack.Builder {

        public String linkType;
        public String startTimeGetDeviceToken; //2.获取 Token 开始时间
        public String endTimeGetDeviceToken;   //2.获取 Token 结束时间

        public String getStartTimeGetDeviceToken() {
            return startTimeGetDeviceToken;
        }

        public String getEndTimeGetDeviceToken() {
            return endTimeGetDeviceToken;
        }

        /**
         * Returns the base builder type, so chaining a Wi-Fi setter after this call needs a cast
         * back to this Builder.
         */
        public AbsLinkUserTrack.Builder endTimeGetDeviceToken(String endTimeGetDeviceToken) {
            this.endTimeGetDeviceToken = endTimeGetDeviceToken;
            return this;
        }

        public String getLinkType() {
            return linkType;
        }

        public AbsLinkUserTrack.Builder linkType(String linkType) {
            this.linkType = linkType;
            return this;
        }

        public AbsLinkUserTrack.Builder startTimeGetDeviceToken(String startTimeGetDeviceToken) {
            this.startTimeGetDeviceToken = startTimeGetDeviceToken;
            return this;
        }

        @Override
        public WiFiLinkUserTrack build() {
            return new WiFiLinkUserTrack(this);
        }
    }
}

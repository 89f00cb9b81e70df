/*
 * Holds the values of one binding tracking event and turns them into a string map that
 * UTUserTrack.record sends under eventName. Values are filled through the Builder and copied by
 * the constructor, or changed later with setters. sendUT rebuilds utData from the current fields
 * on every call, so edits made after build are picked up. Which keys appear depends on pResult and
 * on which optional fields are non-empty.
 */
package com.aliyun.iot.ut;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点基类
 */
public class AbsLinkUserTrack {
    public String startTimeBinding;
    public String endTimeBinding;
    public String startTimeBind;
    public String endTimeBind;
    public String pResult;
    public String errorCode;
    public String subErrorCode;
    public String sdkVersion;
    public String netType;
    public String pk;
    public String dn;
    public String eventName;

    public Map<String, String> utData;

    /**
     * Copies all twelve builder fields; utData stays null until buildUTMap or sendUT runs.
     */
    public AbsLinkUserTrack(Builder builder) {
        this.startTimeBinding = builder.startTimeBinding;
        this.endTimeBinding = builder.endTimeBinding;
        this.startTimeBind = builder.startTimeBind;
        this.endTimeBind = builder.endTimeBind;
        this.pResult = builder.pResult;
        this.errorCode = builder.errorCode;
        this.subErrorCode = builder.subErrorCode;
        this.sdkVersion = builder.sdkVersion;
        this.netType = builder.netType;
        this.pk = builder.pk;
        this.dn = builder.dn;
        this.eventName = builder.eventName;
    }

    /**
     * Each setter returns the builder for chaining. Fields never set stay null, and build does no
     * checking.
     */
    public static class Builder {
        public String startTimeBinding;
        public String endTimeBinding;
        public String startTimeBind;
        public String endTimeBind;
        public String pResult;
        public String errorCode;
        public String subErrorCode;
        public String sdkVersion;
        public String netType;
        public String pk;
        public String dn;
        public String eventName;

        public Builder() {
        }

        public Builder startTimeBinding(String startTimeBinding) {
            this.startTimeBinding = startTimeBinding;
            return this;
        }

        public Builder endTimeBinding(String endTimeBinding) {
            this.endTimeBinding = endTimeBinding;
            return this;
        }

        public Builder startTimeBind(String startTimeBind) {
            this.startTimeBind = startTimeBind;
            return this;
        }

        public Builder endTimeBind(String endTimeBind) {
            this.endTimeBind = endTimeBind;
            return this;
        }

        public Builder pResult(String pResult) {
            this.pResult = pResult;
            return this;
        }

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder subErrorCode(String subErrorCode) {
            this.subErrorCode = subErrorCode;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder netType(String netType) {
            this.netType = netType;
            return this;
        }

        public Builder pk(String pk) {
            this.pk = pk;
            return this;
        }

        public Builder dn(String dn) {
            this.dn = dn;
            return this;
        }

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }


        public AbsLinkUserTrack build() {
            return new AbsLinkUserTrack(this);
        }
    }

    /**
     * Both binding times are always put, even when null, while the bind times, pk and dn appear
     * only when non-empty. For example, pResult "1" with errorCode "E1" gives no error keys.
     * pResult "0" with subErrorCode "" adds errorCode, sdkVersion and netType but not
     * subErrorCode.
     */
    public void buildUTMap() {
        utData = new HashMap<>();
        utData.put("startTime-binding", startTimeBinding);
        utData.put("endTime-binding", endTimeBinding);
        if (!TextUtils.isEmpty(startTimeBind)) {
            utData.put("startTime-bind", startTimeBind);
        }
        if (!TextUtils.isEmpty(endTimeBind)) {
            utData.put("endTime-bind", endTimeBind);
        }
        utData.put("pResult", pResult);
        // Only the exact string "0" adds the error fields. A null pResult throws
        // NullPointerException here, so pResult must be set before sending.
        if (pResult.equals("0")) {
            //仅仅失败时上传错误码
            utData.put("errorCode", errorCode);
            utData.put("sdkVersion", sdkVersion);
            utData.put("netType", netType);
            if (!TextUtils.isEmpty(subErrorCode)){
                utData.put("subErrorCode", subErrorCode);
            }
        }

        if (!TextUtils.isEmpty(pk)) {
            utData.put("pk", pk);
        }
        if (!TextUtils.isEmpty(dn)) {
            utData.put("dn", dn);
        }
    }

    /**
     * Replaces any earlier utData with a fresh map and passes eventName as it is, even when null.
     */
    public void sendUT() {
        buildUTMap();
        UTUserTrack.record(eventName, utData);
    }

    public String getDn() {
        return dn;
    }

    public String getEndTimeBind() {
        return endTimeBind;
    }

    public String getEndTimeBinding() {
        return endTimeBinding;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getSubErrorCode() {
        return subErrorCode;
    }

    public String getEventName() {
        return eventName;
    }

    public String getNetType() {
        return netType;
    }

    public String getPk() {
        return pk;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getStartTimeBind() {
        return startTimeBind;
    }

    public String getStartTimeBinding() {
        return startTimeBinding;
    }

    public String getpResult() {
        return pResult;
    }

    /**
     * Setters change the fields that the next sendUT reads, because the map is rebuilt on each
     * send.
     */
    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setEndTimeBind(String endTimeBind) {
        this.endTimeBind = endTimeBind;
    }

    public void setEndTimeBinding(String endTimeBinding) {
        this.endTimeBinding = endTimeBinding;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setSubErrorCode(String subErrorCode) {
        this.subErrorCode = subErrorCode;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setStartTimeBind(String startTimeBind) {
        this.startTimeBind = startTimeBind;
    }

    public void setStartTimeBinding(String startTimeBinding) {
        this.startTimeBinding = startTimeBinding;
    }

    public void setpResult(String pResult) {
        this.pResult = pResult;
    }
}

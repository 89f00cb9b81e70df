/*
 * Builds the entrance tracking event, with entranceType and an optional pk, and sends it through
 * UTUserTrack.record under the fixed "p-entrance" name. The Builder collects the two fields and
 * the constructor copies them. sendUT rebuilds utData from them on each call.
 */
package com.aliyun.iot.ut;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 入口类型埋点类
 */
public class ProportionLinkUserTrack {
    public Map<String, String> utData;

    public static final String EVENT_NMAE = "p-entrance";

    public String entranceType;

    /**
     * 产品key
     */
    public String pk;

    public ProportionLinkUserTrack(Builder builder) {
        this.entranceType = builder.entranceType;
        this.pk = builder.pk;
    }

    public static class Builder {
        public String entranceType;
        public String pk;

        public Builder() {
        }

        public Builder entranceType(String entranceType) {
            this.entranceType = entranceType;
            return this;
        }

        public Builder pk(String pk) {
            this.pk = pk;
            return this;
        }


        public ProportionLinkUserTrack build() {
            return new ProportionLinkUserTrack(this);
        }
    }

    /**
     * entranceType is put even when null, while pk is left out when null or empty. For example,
     * entranceType "scan" with pk "" gives {entranceType=scan}.
     */
    public void buildUTMap() {
        utData = new HashMap<>();
        utData.put("entranceType", entranceType);

        if (!TextUtils.isEmpty(pk)) {
            utData.put("pk", pk);
        }
    }


    public void sendUT() {
        buildUTMap();
        UTUserTrack.record(EVENT_NMAE, utData);
    }


}

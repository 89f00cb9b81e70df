/*
 * Tracking record for cellular binding that adds only its event name and inherits everything else
 * from AbsLinkUserTrack.
 */
package com.aliyun.iot.ilop.page.ut;

import com.aliyun.iot.ut.AbsLinkUserTrack;

public class GPRSLinkUserTrack extends AbsLinkUserTrack {

    public final static String EVENT_NMAE = "p-cellularBind";

    public GPRSLinkUserTrack(Builder builder) {
        super(builder);
    }

}

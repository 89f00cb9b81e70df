package com.aliyun.alink.business.devicecenter.config.model;

import static org.junit.Assert.assertNotEquals;

import com.aliyun.alink.business.devicecenter.api.add.LinkType;

import org.junit.Test;

public class DCTypeTest {

    /** Soft AP and broadcast provisioning convert to types of their own. */
    @Test
    public void softApIsNotTakenForBroadcast() {
        assertNotEquals(DCType.getDCTypeFromLinkType(LinkType.ALI_BROADCAST.getName()),
                DCType.getDCTypeFromLinkType(LinkType.ALI_SOFT_AP.getName()));
    }
}

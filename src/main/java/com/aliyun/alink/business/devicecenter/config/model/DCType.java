/*
 * Lists device-center provisioning modes with the string name each carries, and converts LinkType
 * names into those strings.
 */
package com.aliyun.alink.business.devicecenter.config.model;

import com.aliyun.alink.business.devicecenter.api.add.LinkType;

public enum DCType {
    AlibabaBroadcast("alinkBroadcast"),
    AlibabaP2P("alinkP2P"),
    AlibabaRouterAp("alinkRouter"),
    AlibabaSoftAp("alinkSoftAp"),
    AlibabaPhoneAp("alinkHotspot"), // 手机热点配网
    AlibabaZero("alinkZero"),
    AlibabaPlugin("alinkPlugin"); // plugin

    /**
     * Public and changeable through setName; changing it alters the constant everywhere, including
     * what getDCTypeFromLinkType returns.
     */
    public String name = null;

    DCType(String name) {
        this.name = name;
    }

    /**
     * LinkType类型到devicecenter配网类型的转换
     */
    public static String getDCTypeFromLinkType(String linkTypeDesc) {
        // Only four LinkType names are mapped; for example, the name of LinkType.ALI_SOFT_AP gives
        // "alinkSoftAp". Any other string falls through to "alinkDefault".
        if (LinkType.ALI_ROUTER_AP.getName().equals(linkTypeDesc)) {
            return AlibabaRouterAp.getName();
        } else if (LinkType.ALI_BROADCAST.getName().equals(linkTypeDesc)) {
            return AlibabaBroadcast.getName();
        } else if (LinkType.ALI_PHONE_AP.getName().equals(linkTypeDesc)) {
            return AlibabaPhoneAp.getName();
        } else if (LinkType.ALI_SOFT_AP.getName().equals(linkTypeDesc)) {
            return AlibabaSoftAp.getName();
        }

        return "alinkDefault";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Lists the link types a device can be provisioned with, each paired with a fixed text name.
 * DeviceInfo.convertLocalDevice stores ALI_PHONE_AP's name and LocalDeviceMgr stores ALI_BLE's
 * name into DeviceInfo.linkType.
 */
package com.aliyun.alink.business.devicecenter.api.add;

/**
 * How a device is provisioned onto the network; getName() is the value DeviceInfo.linkType holds.
 */
public enum LinkType {
    ALI_DEFAULT("ForceAliLinkTypeNone"),
    ALI_BROADCAST("ForceAliLinkTypeBroadcast"),
    ALI_ROUTER_AP("ForceAliLinkTypeRouterAP"),
    ALI_ZERO_AP("ForceAliLinkTypeZeroAP"),
    ALI_SOFT_AP("ForceAliLinkTypeSoftAP"),
    ALI_PHONE_AP("ForceAliLinkTypePhoneAP"),
    ALI_QR("ForceAliLinkTypeQR"),
    ALI_BLE("ForceAliLinkTypeBLE"),
    ALI_APP_MESH("ForceAliLinkTypeAppMesh"),
    ALI_APP_COMBO_MESH("ForceAliLinkTypeAppComboMesh"),
    ALI_GATEWAY_MESH("ForceAliLinkTypeGatewayMesh");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

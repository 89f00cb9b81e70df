/*
 * Plain mutable holder for one device's product key, name, token, network and link types, page
 * route and iotId; toString prints only the first five.
 */
package com.aliyun.iot.ilop.page.bind;

public class Device {

    public String pk;    //productKey
    public String dn;    //deviceName
    public String token;//deviceToken
    public String netType;//network type
    public String linkType;//link type
    public String pageRouterUrl; //页面路由
    public String iotId;

    @Override
    public String toString() {
        String desc = "pk:" + pk + " dn:" + dn + " token:" + token + " netType:" + netType + " linkType:" + linkType;
        return desc;
    }
}

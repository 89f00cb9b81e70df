package com.aliyun.iot.aep.sdk.framework.region;

import java.io.Serializable;

/**
 * A cloud region: its id and the endpoints of its API gateways, MQTT and push.
 */
public class RegionInfo2 implements Serializable {
    public String regionId;
    public String shortRegionId;
    public String regionEnglishName;
    public String apiGatewayEndpoint;
    public String oaApiGatewayEndpoint;
    public String mqttEndpoint;
    public String pushChannelEndpoint;
}

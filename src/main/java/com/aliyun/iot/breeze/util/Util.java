/*
 * Extends the shared BLE Util with a Breeze log tag, PDU dumping and checks for which optional
 * SDKs are on the classpath. Each check tries Class.forName on one class name and runs once, when
 * Util is initialised, so the public getters return cached results.
 */
package com.aliyun.iot.breeze.util;

import com.aliyun.iot.breeze.fragment.BreezePdu;

public class Util extends com.aliyun.iot.ble.util.Util {
    public static final String BREEZE_TAG = "Breeze";
    public static final String TAG = Util.class.getSimpleName();
    /**
     * gatewaySdkExist returns this value, which is computed by _gatewaySdkExist.
     */
    public static final boolean S_MQTT_SDK_EXIST = _gatewaySdkExist();
    public static final boolean S_API_GATEWAY_SDK_EXIST = _apiGatewayExist();
    public static final boolean S_LINK_SDK_EXIST = _linkSdkExist();

    public static boolean linkSdkExist() {
        return S_LINK_SDK_EXIST;
    }


    public static boolean gatewaySdkExist() {
        return S_MQTT_SDK_EXIST;
    }

    public static boolean apiGatewayExist() {
        return S_API_GATEWAY_SDK_EXIST;
    }

    /**
     * Appends two indented lines to sb: the PDU header, then its raw data as hex.
     */
    public static void dump(StringBuilder sb, int indent, BreezePdu pdu) {
        appendln(sb, makeIndent(indent) + "header  :" + pdu.toHeaderString());
        appendln(sb, makeIndent(indent) + "raw data:" + com.aliyun.iot.ble.util.Util.toHexString(pdu.getPduData(), 4));
    }

    /**
     * Class.forName also initialises the class it finds, running its static initialisers. Only
     * ClassNotFoundException maps to false; other loading errors propagate.
     */
    public static boolean _linkSdkExist() {
        boolean result = false;
        try {
            Class<?> face = Class.forName("com.aliyun.alink.business.alink.ALinkBusinessEx");
            result = !(face == null);
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    public static boolean _gatewaySdkExist() {
        boolean result = false;
        try {
            Class<?> face = Class.forName("com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel");
            result = !(face == null);
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    public static boolean _apiGatewayExist() {
        boolean result = false;
        try {
            Class<?> face = Class.forName("com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl");
            result = !(face == null);
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

}

package com.aliyun.alink.linksdk.lpbs.lpbstgmesh.data;

/**
 * What a request to a Bluetooth device carries beside its payload: the thing method it calls and
 * the device's iotId.
 */
public class TgMeshReqExtraData {
    public String method;
    public String iotId;

    @Override
    public String toString() {
        return "TgMeshReqExtraData{method='" + method + "', iotId='" + iotId + "'}";
    }
}

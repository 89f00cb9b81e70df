package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Request of mtop.alibaba.aicloud.iot.deleteDevice; IoTRequestService fills its fields from the call's arguments.
 */
public class IotDeleteDeviceRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.alibaba.aicloud.iot.deleteDevice";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    public String iotId = null;
    public String productKey = null;
    public String deviceName = null;
}

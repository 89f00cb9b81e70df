package com.aliyun.iot.ilop.page.device.home.device;

import java.util.List;

/**
 * Asks a home device list to reload: type "updataAllTabDevice" for the all-devices tab,
 * "updataAllRoomDevice" for the rooms named in roomIds.
 */
public class UpDataDeviceListMessage {
    public String type;
    public List<String> roomIds;
}

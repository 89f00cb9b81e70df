/*
 * Declares the GATT characteristic UUIDs used next to the base set inherited from BtUuid, each
 * built by Util.toUuid from a four-digit hex short form.
 */
package com.aliyun.iot.breeze;

import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Util;

import java.util.UUID;

public class BreezeUuid extends BtUuid {
    // 读
    public static final UUID CHARACTERISTIC_READ           = Util.toUuid("FED4");
    // 写，带响应
    public static final UUID CHARACTERISTIC_WRITE          = Util.toUuid("FED5");
    // indicate
    public static final UUID CHARACTERISTIC_INDICATE       = Util.toUuid("FED6");
    // 写，没响应
    public static final UUID CHARACTERISTIC_WRITE_NO_RSP   = Util.toUuid("FED7");
    // notify
    public static final UUID CHARACTERISTIC_NOTIFY         = Util.toUuid("FED8");
}

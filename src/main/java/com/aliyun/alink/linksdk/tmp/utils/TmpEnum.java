package com.aliyun.alink.linksdk.tmp.utils;

import java.util.List;

/** The enumerations of the thing layer. */
public class TmpEnum {

    /** Which way a request to a device goes: the local network, the cloud, or local first. */
    public enum ChannelStrategy {
        LOCAL_CHANNEL_FIRST,
        LOCAL_CHANNEL_ONLY,
        CLOUD_CHANNEL_ONLY
    }

    /** Whether a local request waits for the device's acknowledgement (CON) or not (NON). */
    public enum QoSLevel {
        QoS_CON,
        QoS_NON
    }

    /** The state of the local connection to a device. */
    public enum DeviceState {
        CONNECTED(1),
        DISCONNECTED(2);

        private final int value;

        DeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Whether a device that was bound without Wi-Fi has been given the Wi-Fi network. */
    public enum DeviceWifiStatus {
        DeviceWifiStatus_NotSet,
        DeviceWifiStatus_Setting,
        DeviceWifiStatus_Set
    }

    /** What a device shadow refresh fetches anew. */
    public enum DeviceShadowUpdateType {
        UPDATE_OPTION_ALL,
        UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS
    }

    /** The networks a device can use, one bit each. */
    public enum DeviceNetType {
        NET_WIFI(1),
        NET_ETHERNET(1 << 1),
        NET_CELLULAR(1 << 2),
        NET_BT(1 << 3),
        NET_ZIGBEE(1 << 4);

        private final long value;

        DeviceNetType(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        /** The bit mask of the named net types ("NET_WIFI", "NET_BT", ...); unknown names add nothing. */
        public static long formatDeviceNetType(List<String> netTypes) {
            long mask = 0;
            if (netTypes == null) {
                return mask;
            }
            for (String name : netTypes) {
                for (DeviceNetType type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        mask |= type.value;
                    }
                }
            }
            return mask;
        }
    }
}

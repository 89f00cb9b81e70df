package com.aliyun.iot.ilop.page.device.room.data;

/**
 * Tells the home's lists that a room changed; DEVICE_UPDATE: the devices in a room changed.
 */
public class RoomUpdateMessage {
    public enum TYPE {
        DEVICE_UPDATE
    }

    private final TYPE type;

    public RoomUpdateMessage(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }
}

/*
 * Serializable record of one device's state: a device id, a uuid, a numeric unicast address, a
 * status string and a user id. The fields are public and the accessors only read or assign them,
 * so nothing is checked or converted on the way in or out.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.bean;

import java.io.Serializable;

public class DeviceStatus implements Serializable {
    public String devId;

    public String uuid;

    /**
     * Held as an int, so an instance that never had it set reports 0 rather than null, unlike the
     * string fields beside it.
     */
    public int unicastAddress;

    public String status;

    public String userId;

    public String getDevId() {
        return devId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUnicastAddress(int unicastAddress) {
        this.unicastAddress = unicastAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Separate opcode and parameters pair nested here. No field of the outer class holds one, so
     * it is created and passed around on its own, and it does not implement Serializable itself.
     */
    public static class Status {
        public String opcode;
        public String parameters;

        public String getOpcode() {
            return opcode;
        }

        public String getParameters() {
            return parameters;
        }

        public void setOpcode(String opcode) {
            this.opcode = opcode;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }
    }
}

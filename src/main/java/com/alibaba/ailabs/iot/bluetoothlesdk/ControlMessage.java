package com.alibaba.ailabs.iot.bluetoothlesdk;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;

/**
 * One message to a device: its type, the command byte and the command's parameters. The
 * callback gets the device's answer (its payload bytes) or the device's error.
 */
public class ControlMessage {

    public enum Type {
        AUTH((byte) 0x01),
        CONTROL((byte) 0x02),
        QUERY((byte) 0x03),
        OTA((byte) 0x04);

        private final byte code;

        Type(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }

    private final Type type;
    private final byte command;
    private final byte[] payload;
    private IActionListener callback;

    public ControlMessage(Type type, byte command, byte[] payload) {
        this.type = type;
        this.command = command;
        this.payload = payload;
    }

    public ControlMessage callback(IActionListener callback) {
        this.callback = callback;
        return this;
    }

    public Type getType() {
        return type;
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getPayload() {
        return payload;
    }

    public IActionListener getCallback() {
        return callback;
    }
}

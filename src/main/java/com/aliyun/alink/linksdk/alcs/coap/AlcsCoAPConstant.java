package com.aliyun.alink.linksdk.alcs.coap;

/** The CoAP codes and message types the local channel uses. */
public class AlcsCoAPConstant {

    /** Request methods, with their CoAP code numbers. */
    public enum Code {
        GET(1),
        POST(2),
        PUT(3),
        DELETE(4);

        public final int value;

        Code(int value) {
            this.value = value;
        }
    }

    /** Message types: confirmable, non-confirmable, acknowledgement, reset. */
    public enum Type {
        CON(0),
        NON(1),
        ACK(2),
        RST(3);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }
}

package com.aliyun.alink.linksdk.alcs.coap;

/** One CoAP context: the peer it talks to and how long it waits for an answer. */
public class AlcsCoAPContext {
    private String address;
    private int port = 5683;
    private int waitTime = 2000;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Milliseconds to wait for an answer. */
    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}

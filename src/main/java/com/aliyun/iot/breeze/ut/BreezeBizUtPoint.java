/*
 * Names the send and connect tracking events and creates a point for a given event name.
 */
package com.aliyun.iot.breeze.ut;

public class BreezeBizUtPoint extends BreezeUTPoint {
    public final static String EVENTNAME_BREEZE_SEND = "breezeSend";
    public final static String EVENTNAME_BREEZE_CONNECT = "breezeConnect";

    public BreezeBizUtPoint(String eventName) {
        super(eventName);
    }
}

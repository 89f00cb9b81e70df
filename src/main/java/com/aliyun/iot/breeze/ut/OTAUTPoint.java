/*
 * A tracking point fixed to the otaFinish event name.
 */
package com.aliyun.iot.breeze.ut;

public class OTAUTPoint extends BreezeUTPoint {
    public OTAUTPoint() {
        super("otaFinish");
    }
}

package com.aliyun.iot.aep.sdk.framework;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.aliyun.iot.aep.sdk.abus.ABus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application base of the framework: the process-wide instance, its event bus and the channel
 * ids that pages take on it. It stands on the voice-assistant SDK's application base, which keeps the
 * app's context and info (environment, ttid) that the gateway (mtop) calls read.
 */
public class AApplication extends AbsApplication {

    private static AApplication instance;

    private final ABus bus = new ABus();
    private final AtomicInteger channelIDs = new AtomicInteger(0);

    public AApplication() {
        instance = this;
    }

    public static AApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public ABus getBus() {
        return bus;
    }

    /**
     * Each call hands out a new channel id on the bus, starting at 1.
     */
    public int generateChannelID() {
        return channelIDs.incrementAndGet();
    }
}

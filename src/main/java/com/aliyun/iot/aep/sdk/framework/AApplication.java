package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

import com.aliyun.iot.aep.sdk.abus.ABus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application base of the framework: the process-wide instance, its event bus and the channel
 * ids that pages take on it.
 */
public class AApplication extends Application {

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

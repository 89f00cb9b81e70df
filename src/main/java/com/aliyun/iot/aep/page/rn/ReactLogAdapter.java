/*
 * Adapts the React Native container's five log levels onto ALog. Debug, info, warn and error map
 * one to one.
 */
package com.aliyun.iot.aep.page.rn;

import com.aliyun.alink.alirn.log.RNLogAdapter;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Sends the React Native container's log to the program's log.
 */
public class ReactLogAdapter implements RNLogAdapter {

    /**
     * ALog is only called here with d, so verbose messages go out at debug level.
     */
    @Override
    public void v(String tag, String msg) {
        ALog.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        ALog.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        ALog.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        ALog.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        ALog.e(tag, msg);
    }
}

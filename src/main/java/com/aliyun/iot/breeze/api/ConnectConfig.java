/*
 * Per-connection options passed to the IBreeze.open overloads as plain public mutable fields.
 * Their defaults are no retries, a zero timeout, the persistence keep type and connection reuse
 * enabled.
 */
package com.aliyun.iot.breeze.api;

import androidx.annotation.NonNull;

public class ConnectConfig {
    /***
     *持久连接
     */
    public static int CONNECT_KEEP_TYPE_PERSISTENCE = 0;

    /***
     * 动态连接
     */
    public static int CONNECT_KEEP_TYPE_DYNAMIC = 1;

    /** 连接重试次数 */
    public int connectRetryCount = 0;

    /**
     * 连接超时
     */
    public int connectTimeout = 0;


    /**
     * 断开连接的时候，马上告知外面监测的结果
     */
    public boolean dispatchConnectionStateWhenClose = false;

    /**
     * Reads the static keep-type value when each instance is built; that constant is not final, so
     * reassigning it changes only instances created afterwards.
     */
    public int connectKeepType = CONNECT_KEEP_TYPE_PERSISTENCE;

    /***
     * if true,will reuse persistence connect when you request connect
     */
    public boolean reUseConnect = true;

    @NonNull
    @Override
    public String toString() {
        // Pairs are appended with no separator, e.g. defaults give
        // "connectRetryCount:0connectTimeout:0dispatchConnectionStateWhenClose:false...".
        return new StringBuilder().append("connectRetryCount:").append(connectRetryCount)
                .append("connectTimeout:").append(connectTimeout)
                .append("dispatchConnectionStateWhenClose:").append(dispatchConnectionStateWhenClose)
                .append("connectKeepType:").append(connectKeepType)
                .append("reUseConnect:").append(reUseConnect)
                .toString();
    }
}

package com.aliyun.iot.ble;

public final class R {
    public static final class raw {
        public static final int version = 2131755019;
    }
}

package com.alibaba.ailabs.iot.iotmtopdatasource;

public final class R {
    public static final class string {
        public static final int app_name = 2131821096;
    }
}

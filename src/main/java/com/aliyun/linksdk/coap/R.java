package com.aliyun.linksdk.coap;

public final class R {

    public static final class raw {
        public static final int version = 0x7f10000b;
    }

    public static final class string {
        public static final int app_name = 0x7f110228;
    }
}

package com.aliyun.alink.linksdk.loguploader;

/** @noinspection all*/
public final class R {

    public static final class string {
        public static final int app_name = 0x7f110228;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0004;

        public static final int ic_launcher_round = 0x7f0e0005;
    }

    public static final class raw {
        public static final int version = 0x7f10000b;
    }
}

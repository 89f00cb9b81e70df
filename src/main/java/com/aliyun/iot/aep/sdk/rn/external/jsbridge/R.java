package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

public final class R {
    public static final class raw {
        //版本信息
        public static final int version = 0x7f10000b;
    };
    public static final class string {
        public static final int jsbridge_core_error_message_internal_error = 0x7f1105bf;
        public static final int jsbridge_core_error_message_method_not_implemented = 0x7f1105c0;
        public static final int jsbridge_core_error_message_no_handler = 0x7f1105c1;
        public static final int jsbridge_core_error_message_runtime_error = 0x7f1105c2;
    }
}

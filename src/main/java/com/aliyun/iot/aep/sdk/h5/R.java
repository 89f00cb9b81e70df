package com.aliyun.iot.aep.sdk.h5;

public final class R {
    public static final class drawable {
        public static final int debug = 2131231000;
    }
    
    public static final class string {
        public static final int app_name = 2131821096;
        public static final int jsbridge_core_error_message_internal_error = 2131822015;
        public static final int jsbridge_core_error_message_method_not_implemented = 2131822016;
        public static final int jsbridge_core_error_message_no_handler = 2131822017;
        public static final int jsbridge_core_error_message_runtime_error = 2131822018;
    }
    
    public static final class raw {
        public static final int version = 2131755019;
    }
}

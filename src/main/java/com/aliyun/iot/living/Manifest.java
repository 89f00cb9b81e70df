/*
 * Holds the app's custom permission names as string constants, so other code can refer to them
 * without repeating the literal strings.
 */
package com.aliyun.iot.living;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.aliyun.iot.living.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.aliyun.iot.living.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.aliyun.iot.living.permission.MIPUSH_RECEIVE";
    }
}

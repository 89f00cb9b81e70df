package com.aliyun.iot.component.bind;

/**
 * The error codes of adding and binding devices that the pages compare with.
 */
public class ErrorCodes {
    /**
     * A failure with no code of its own (or one no message is known for).
     */
    public static final String ERROR_FAIL_CODE = "-1";
    /**
     * The user cancelled the bind before it finished.
     */
    public static final String ERROR_CANCELLED = "-2";
    /**
     * A device, product key or mac was missing.
     */
    public static final String ERROR_PARAMS = "101600";
}

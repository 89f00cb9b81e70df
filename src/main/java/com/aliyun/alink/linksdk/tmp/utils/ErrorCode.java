/*
 * Holds shared error constants: dotted string codes, each paired with a _DESC text, and integer
 * status codes with message strings. Nothing here computes anything; callers pick the codes. An
 * ErrorInfo holding one of the integers judges it with isSuccess, which accepts 0 and 200–299, so
 * SUCCESS_CODE passes while ERROR_CODE and 301 through 306 fail.
 */
package com.aliyun.alink.linksdk.tmp.utils;

public class ErrorCode {
    /**
     * Every string code shares the prefix 1000 with a two-digit suffix, and each is followed by
     * its matching _DESC text.
     */
    public static final String UNKNOWN_ERR = "1000.00";
    public static final String UNKNOWN_ERR_DESC = "unknown error";

    public static final String PARAM_ERR = "1000.01";
    public static final String PARAM_ERR_DESC = "param is invalid";

    public static final String REQUEST_ERR = "1000.02";
    public static final String REQUEST_ERR_DESC = "request error";

    public static final String PEER_ILLEGAL_ERR = "1000.03";
    public static final String PEER_ILLEGAL_ERR_DESC = "peer illegal";

    public static final String RESPONSE_ERR = "1000.04";
    public static final String RESPONSE_ERR_DESC = "response error";

    public static final String TASKFLOW_ERR = "1000.05";
    public static final String TASKFLOW_ERR_DESC = "task flow error";

    /**
     * These values sit just above ERROR_CODE (300), so ErrorInfo.isSuccess returns false for each
     * of them.
     */
    public static final int ERROR_CODE_SESSIONINVALID = 301;
    public static final int ERROR_CODE_PARAMSINVALID = 302;
    public static final int ERROR_CODE_RESPONSEINVALID = 303;
    public static final int ERROR_CODE_UNKNOWN = 304;
    public static final int ERROR_CODE_NOTSUPPORT = 305;
    public static final int ERROR_CODE_ONLINEFAIL = 306;



    public static final String ERROR_MSG = "errror";
    public static final String ERROR_MSG_SESSIONINVALID = "session invalid";
    public static final String ERROR_MSG_NOTSUPPORT = "not support";
    public static final String ERROR_MSG_NOTFOUND = "not found";
    public static final String ERROR_MSG_TIMEOUT = "timeout";
    public static final String ERROR_MSG_ONLINEFAILD = "online failed";


    /**
     * 200 lies inside the 200–299 range that ErrorInfo.isSuccess accepts, and 300 is the first
     * value past it.
     */
    public static final int SUCCESS_CODE = 200;
    public static final String SUCCESS_MSG = "success";
    public static final int ERROR_CODE = 300;



    
    /**
     * These codes are also outside that range, so isSuccess reports failure for them.
     */
    public static final int ERROR_CODE_TIMEOUT = 408;

    public static final int CONNECT_NOT_EXIT = 517;
    public static final int AUGHSIGN_ILLEGAL = 4106;
    public static final String AUGHSIGN_ILLEGAL_MSG = "authsign faild";
}

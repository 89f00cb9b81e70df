// Stand-in for the security SDK's SecException: what the security stand-in throws where it has no key to work with, or text it did not encrypt.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {

    public static final int NO_KEY = 1001;
    /** Text the dynamic encryption did not make (or could not seal). */
    public static final int NOT_MINE = 1003;

    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecException(int errorCode) {
        this("security error " + errorCode, errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }
}

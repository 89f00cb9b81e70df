/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss;

/** The storage could not be reached. */
public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}

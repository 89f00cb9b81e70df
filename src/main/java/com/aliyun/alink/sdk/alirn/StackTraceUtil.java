package com.aliyun.alink.sdk.alirn;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The printed stack trace of an error, for the error reports of the RN container.
 */
public class StackTraceUtil {
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }
}

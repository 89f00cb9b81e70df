package com.aliyun.alink.sdk.alirn;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

/**
 * The exception handler a React Native instance is built with: it keeps the last exception and
 * passes each on to the handler the page sets (none while the instance waits in the pool).
 */
public class ExceptionHandlerHolder implements NativeModuleCallExceptionHandler {
    private NativeModuleCallExceptionHandler handler;
    private Exception exception;

    public void setHandler(NativeModuleCallExceptionHandler handler) {
        this.handler = handler;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public void handleException(Exception e) {
        exception = e;
        NativeModuleCallExceptionHandler current = handler;
        if (current != null) {
            current.handleException(e);
        }
    }
}

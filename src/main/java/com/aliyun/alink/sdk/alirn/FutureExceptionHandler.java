package com.aliyun.alink.sdk.alirn;

import com.facebook.react.bridge.DefaultNativeModuleCallExceptionHandler;
import com.facebook.react.common.futures.SimpleSettableFuture;

/**
 * Dev support's default exception handler while an instance loads (it takes the place of the
 * handler the dev support manager holds, so it is one): the exception goes to the holder and ends
 * the wait on the future.
 */
public class FutureExceptionHandler extends DefaultNativeModuleCallExceptionHandler {
    private final ExceptionHandlerHolder holder;
    private final SimpleSettableFuture<?> future;

    public FutureExceptionHandler(ExceptionHandlerHolder holder, SimpleSettableFuture<?> future) {
        this.holder = holder;
        this.future = future;
    }

    @Override
    public void handleException(Exception e) {
        if (holder != null) {
            holder.handleException(e);
        }
        if (future != null && !future.isDone()) {
            future.setException(e);
        }
    }
}

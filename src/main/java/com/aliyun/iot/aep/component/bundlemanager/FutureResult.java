/*
 * A single-assignment Future backed by a CountDownLatch of count one. setResult stores the value
 * and releases every waiter, and a later setResult throws. Cancellation is not supported. A reader
 * returning from await sees the stored value, because countDown happens-before that return.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureResult<T> implements Future<T> {


    public final CountDownLatch latch = new CountDownLatch(1);


    public T value;
    /**
     * No method in this class sets this field. It is reported only if assigned before the latch
     * opens, and get then wraps it in ExecutionException.
     */
    public Exception exception;

    public void setResult(T v) {
        checkNotSet();
        this.value = v;
        latch.countDown();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        throw new UnsupportedOperationException();

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return latch.getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        latch.await();
        if (exception != null) {
            throw new ExecutionException(exception);
        } else {
            return value;
        }
    }

    /**
     * Converts timeout, interruption and wrapped failures into RuntimeException. For example, a
     * 5-second wait with no result throws a RuntimeException caused by TimeoutException.
     */
    public T getUnchecked(long timeout, TimeUnit timeUnit) {
        try {
            return get(timeout, timeUnit);
        } catch (ExecutionException
                | TimeoutException
                | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        if (latch.await(timeout, timeUnit)) {
            if (exception != null) {
                throw new ExecutionException(exception);
            } else {
                return value;
            }
        } else {
            throw new TimeoutException("Timed out waiting for result");
        }
    }

    private void checkNotSet() {
        if (latch.getCount() == 0) {
            throw new RuntimeException("Result has already been set!");
        }
    }
}

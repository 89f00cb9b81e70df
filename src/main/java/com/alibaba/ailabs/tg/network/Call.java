package com.alibaba.ailabs.tg.network;

/**
 * One request of a GeniusNetwork service, sent once by enqueue.
 */
public interface Call<T> {
    void enqueue(Callback<T> callback);

    void enqueue(Callback<T> callback, int userFlag);

    void abort();

    /** Ties the call to a lifecycle, so that ending the lifecycle aborts it. */
    Call<T> bindTo(NetworkLifecycleOwner owner);
}

package com.alibaba.ailabs.tg.network;

/**
 * A lifetime the calls bound to it end with (MtopCall.abort(lifecycle)).
 */
public class NetworkLifecycle {
}

package com.aliyun.sdk.lighter.context.adaptor;

/**
 * The host's hook for the data a page prefetches (set on the adaptor with setPrefetchDataAdapter).
 */
public class BHAPrefetchDataAdaptor {
}

package com.alibaba.ailabs.tg.network;

import java.lang.reflect.Type;

/**
 * Turns an answer into the type a service method's Call gives.
 */
public interface Converter<F, T> {
    T convert(F value);

    interface Factory {
        Converter<?, ?> responseConverter(Type type);
    }
}

package com.aliyun.iot.link.ui.component.wheelview.source;

import java.util.List;

/**
 * The items of a wheel.
 */
public interface DataHolder<T> {

    T get(int position);

    int size();

    List<T> toList();

    boolean isEmpty();
}

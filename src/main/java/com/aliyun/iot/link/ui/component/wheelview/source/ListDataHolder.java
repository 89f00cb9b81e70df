/*
 * Wraps a List as a DataHolder and passes each call straight to it, with no bounds checks of its
 * own; toList hands back the held list itself, so changes to it show in get and size.
 */
package com.aliyun.iot.link.ui.component.wheelview.source;

import java.util.List;

/**
 * 列表数据源
 */
public class ListDataHolder<T> implements DataHolder<T> {

    public List<T> mDataList;

    public ListDataHolder(List<T> dataList) {
        mDataList = dataList;
    }


    @Override
    public T get(int position) {
        return mDataList.get(position);
    }

    @Override
    public int size() {
        return mDataList.size();
    }

    @Override
    public List<T> toList() {
        return mDataList;
    }

    @Override
    public boolean isEmpty() {
        return mDataList.isEmpty();
    }

}

package com.aliyun.iot.ilop.module.manual;

/**
 * Click callback for list items; T is the item type and position its index.
 */
public interface OnItemClickListener<T> {
    /**
     * 点击事件
     * @param data 点击数据
     * @param position 点击的位置
     */
    void onItemClick(T data,int position);
}

package com.aliyun.alink.auikit.wheelview.listener;

/** Hears the item a WheelView settles on. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

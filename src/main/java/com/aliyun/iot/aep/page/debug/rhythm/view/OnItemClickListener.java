/*
 * Callback reporting a tapped row's position, device iotId and label.
 */
package com.aliyun.iot.aep.page.debug.rhythm.view;

public interface OnItemClickListener {
    void onItemClick(int position, String iotId, String name);
}

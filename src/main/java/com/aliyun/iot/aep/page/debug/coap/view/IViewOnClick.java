/*
 * Callbacks the CoAP test views fire for start, stop and device-selection taps.
 */
package com.aliyun.iot.aep.page.debug.coap.view;

public interface IViewOnClick {

    void onStart();

    void onStop();

    void onSelectDevice();
}

/*
 * Declares a named command-handling service that starts an authentication check from challenge
 * bytes and a device address, answering through a listener.
 */
package com.alibaba.ailabs.iot.bluetoothlesdk.interfaces;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;

public interface IALSAuthCheckService extends ICommandHandler {

    public String getServiceName();

    public void startAuthCheck(byte[] challengeBytes, String deviceAddress, IActionListener<String> actionListener);
}

/*
 * Declares a named command-handling service for firmware updates: download firmware described by
 * version info to a file path, push an update to a device by address, and stop either operation,
 * with listener callbacks.
 */
package com.alibaba.ailabs.iot.bluetoothlesdk.interfaces;

import android.content.Context;

import com.alibaba.ailabs.iot.aisbase.plugin.ota.IOTAPlugin;

import datasource.implemention.data.DeviceVersionInfo;

public interface IALSOTAService extends ICommandHandler {
    public String getServiceName();

    public void startOTA(String deviceAddress, IOTAPlugin.IOTAActionListener iotaActionListener);

    public void startDownloadDeviceFirmware(Context context, DeviceVersionInfo deviceVersionInfo, String filePath, IOTAPlugin.IFirmwareDownloadListener lsener);

    public void stopDownloadDeviceFirmware();

    public void stopOTA();
}

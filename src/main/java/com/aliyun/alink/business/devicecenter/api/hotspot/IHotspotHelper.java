package com.aliyun.alink.business.devicecenter.api.hotspot;

import android.content.Context;

import java.util.ArrayList;

/**
 * Provisioning through the phone's hotspot: the phone opens its AP, finds the devices that join it, hands the
 * chosen one the router's Wi-Fi, then goes back to the router.
 */
public interface IHotspotHelper {

    void discoveryDevices(HotspotHelper.IPAPDiscoveryListener listener);

    ArrayList<LocalDevice> getDiscoveryDevices();

    @Deprecated
    void getWiFiList(LocalDevice device, HotspotHelper.IGetWiFiListListener listener);

    @Deprecated
    void stopGetWiFiList();

    boolean isWifiApEnabled();

    void recoverWiFiConnect(Context context);

    void setupWifiAP(Context context, HotspotHelper.ISetupWifiAPListener listener);

    void stopDiscovery();

    void switchAP(LocalDevice device, String ssid, String passwd, HotspotHelper.ISwitchApResultListenr listener);
}

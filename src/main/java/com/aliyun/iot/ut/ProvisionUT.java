/*
 * Builds provisioning-flow analytics events and sends them all under one event code. Each public
 * method fills a new string map with the page name, the current time in milliseconds and an
 * "event" value, plus the device fields its caller passes in. Most methods also read the live
 * Bluetooth, location-service and location-permission state as "on"/"off". The Wi-Fi steps also
 * read the phone's current SSID and BSSID. Every map then goes through send to UTUserTrack.record.
 * Instances keep no state of their own, and callers reach the shared one through getProvisionUT.
 */
package com.aliyun.iot.ut;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.utils.LocationUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProvisionUT {

    /**
     * Shared instance, created on first use by getProvisionUT; the field is public, so it can also
     * be read or set directly.
     */
    public static ProvisionUT provisionUT;

    /**
     * Every map is recorded under this single code, so events are told apart only by their "event"
     * entry.
     */
    public static final String EVENT_NAME = "p-provision";

    //蓝牙是否未关闭（无蓝牙适配器时视为开启）
    private boolean checkBlue() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (null == mBluetoothAdapter) {
            return true;
        }

        int state = mBluetoothAdapter.getState();
        // Only STATE_OFF reports false; any other state, including turning on or turning off,
        // counts as on.
        if (BluetoothAdapter.STATE_OFF == state) {
            return false;
        }

        return true;
    }


    //是否开启定位服务
    private boolean checkLocation() {
        // Reads the service state through the application context, so the result does not depend
        // on any activity.
        boolean locationEnabled = LocationUtil.isLocationEnabled(AApplication.getInstance());
        if (!locationEnabled) {
            return false;
        }
        return true;
    }

    //是否获取定位权限
    private boolean checkLocationCompetence() {
        // Before Android 6 permissions are granted at install time, so the package manager check
        // reflects the manifest; from Android 6 on, the runtime grant is checked instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PackageManager pm = AApplication.getInstance().getPackageManager();
            boolean permission = (pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, AApplication.getInstance().getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (permission) {
                return true;
            } else {
                return false;
            }
        } else {
            int check = ContextCompat.checkSelfPermission(AApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);
            return (check == PackageManager.PERMISSION_GRANTED);
        }
    }


    /**
     * Returns {ssid, bssid} for the current connection, or null when the Wi-Fi service or its
     * connection info is unavailable. Fields that cannot be read stay "".
     */
    public static String[] getPhoneWiFiSSIDAndBSSID() {
        WifiManager manager = (WifiManager)AApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return null;
        }
        WifiInfo info = manager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String[] ss = new String[]{"", ""};
        try {
            if (!TextUtils.isEmpty(info.getSSID())) {
                String ssid = info.getSSID();
                // Android wraps a UTF-8 SSID in double quotes, so the first and last characters
                // are cut: "\"Home\"" (length 6) becomes substring(1, 5) = "Home". The length
                // check stops a lone "\"" from reaching substring(1, 0), which would throw.
                if (ssid.startsWith("\"") && ssid.length() > 2) {
                    ss[0] = ssid.substring(1, ssid.length() - 1);
                } else {
                    ss[0] = info.getSSID();
                }
            }
            // getBSSID can return null when there is no connection, and that null is stored as is.
            ss[1] = info.getBSSID();
        } catch (Exception e) {
        }
        // Still returned after an exception, holding whatever entries were filled before it.
        return ss;
    }


    /**
     * First call creates the instance; later calls return the same one.
     */
    public static ProvisionUT getProvisionUT() {
        if (provisionUT == null) {
            provisionUT = new ProvisionUT();
        }
        return provisionUT;
    }


    /**
     * A null map is dropped without recording anything.
     */
    private void send(Map<String, String> args) {
        if (args != null) {
            UTUserTrack.record(EVENT_NAME, args);
        }
    }

    public void startScan(String pageName) {
        Map<String, String> args = new HashMap<>();
        args.put("pageName", pageName);
        // Epoch milliseconds as a decimal string; each event stamps its own time at build time.
        args.put("time", "" + new Date().getTime());

        // The three state checks run at every call, so the flags describe the device at the moment
        // the event is built.
        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        args.put("event", "startDiscover");
        send(args);
    }

    /**
     * Same fields as startScan; only the event value differs.
     */
    public void clickAddManual(String pageName) {
        Map<String, String> args = new HashMap<>();
        args.put("pageName", pageName);
        args.put("time", "" + new Date().getTime());
        args.put("event", "clickAddManual");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }
        send(args);
    }

    /**
     * The page name is fixed because this event comes only from the manual-add page. ck and pck
     * are stored as passed.
     */
    public void clickCategory(String ck, String pck) {
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "AddManual");
        args.put("time", "" + new Date().getTime());
        args.put("event", "clickCategory");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        args.put("ck", ck);
        args.put("pck", pck);

        send(args);
    }

    //发现设备
    public void scanDevice(String pageName, String pk, String pid, String mac, String pn, String dn, String devType, String source) {
        // Carries only device fields and source, with no Bluetooth or location flags. HashMap
        // accepts nulls, so any null argument is stored as a null value.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", pageName);
        args.put("time", "" + new Date().getTime());
        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("pn", pn);
        args.put("dn", dn);
        args.put("devType", devType);
        args.put("source", source);
        args.put("event", "findDev");
        send(args);
    }

    //点击发现设备
    public void scanDeviceItemClick(String pageName, String pk, String pid, String mac, String pn, String dn, String devType) {
        // Same device fields as scanDevice but without source, and with the three state flags
        // added.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", pageName);
        args.put("time", "" + new Date().getTime());
        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("pn", pn);
        args.put("dn", dn);
        args.put("devType", devType);
        args.put("event", "clickFindDev");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        send(args);
    }

    //展示设备列表
    public void showScanDevice(String pageName, String pk, String pid, String mac, String pn, String dn, String devType, String ck) {
        // Adds ck to the device fields and sends no state flags.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", pageName);
        args.put("time", "" + new Date().getTime());
        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("pn", pn);
        args.put("dn", dn);
        args.put("devType", devType);
        args.put("ck", ck);
        args.put("event", "showDev");

        send(args);
    }


    //WiFi信息输入页点击
    public void clickWiFiInfo(String pk, String pid, String mac, String rssid) {
        // Page name is fixed to the Wi-Fi input page; rssid is stored as passed, next to the
        // phone's own SSID.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "WiFiInput");
        args.put("time", "" + new Date().getTime());
        args.put("event", "clickWiFiInfo");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("rssid", rssid);

        // When the lookup returns null, the ssid and bssid keys are left out instead of being set
        // to "".
        String[] wifi = getPhoneWiFiSSIDAndBSSID();
        if (wifi != null) {
            args.put("ssid", wifi[0]);
            args.put("bssid", wifi[1]);
        }


        send(args);

    }

    //开始配网
    public void provisioning(String pk, String pid, String mac, String rssid, String linkType) {
        // Shares the "loading" page name with cancelProvision; the event value keeps them apart.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "loading");
        args.put("time", "" + new Date().getTime());
        args.put("event", "provisioning");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        // linkType is stored as passed, next to the device and Wi-Fi fields.
        args.put("rssid", rssid);
        args.put("linkType", linkType);
        String[] wifi = getPhoneWiFiSSIDAndBSSID();
        if (wifi != null) {
            args.put("ssid", wifi[0]);
            args.put("bssid", wifi[1]);
        }
        send(args);
    }

    //重置设备
    public void clickResetDev(String pk, String pid, String mac, String rssid, String linkType) {
        // Same fields as provisioning, but under the reset page.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "resetDev");
        args.put("time", "" + new Date().getTime());
        args.put("event", "clickResetDev");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("rssid", rssid);
        args.put("linkType", linkType);
        String[] wifi = getPhoneWiFiSSIDAndBSSID();
        if (wifi != null) {
            args.put("ssid", wifi[0]);
            args.put("bssid", wifi[1]);
        }
        send(args);
    }

    //取消配网
    public void cancelProvision(String pk, String pid, String mac, String rssid, String linkType) {
        // Same fields as provisioning, so a cancel can be matched to its start by pk, mac and
        // linkType.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "loading");
        args.put("time", "" + new Date().getTime());
        args.put("event", "cancelProvision");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("rssid", rssid);
        args.put("linkType", linkType);
        String[] wifi = getPhoneWiFiSSIDAndBSSID();
        if (wifi != null) {
            args.put("ssid", wifi[0]);
            args.put("bssid", wifi[1]);
        }
        send(args);
    }

    //配网结果
    public void provisionResult(String pk, String pid, String mac, String rssid, String linkType, String result) {
        // Fields from provisioning plus result, recorded under the "bind" page.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "bind");
        args.put("time", "" + new Date().getTime());
        args.put("event", "provisionResult");

        if (checkBlue()) {
            args.put("ble", "on");
        } else {
            args.put("ble", "off");
        }

        if (checkLocation()) {
            args.put("location", "on");
        } else {
            args.put("location", "off");
        }

        if (checkLocationCompetence()) {
            args.put("locationPerm", "on");
        } else {
            args.put("locationPerm", "off");
        }

        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("rssid", rssid);
        args.put("linkType", linkType);
        String[] wifi = getPhoneWiFiSSIDAndBSSID();
        if (wifi != null) {
            args.put("ssid", wifi[0]);
            args.put("bssid", wifi[1]);
        }

        // Result string stored as passed; a null result becomes a null value.
        args.put("result", result);

        send(args);
    }


    //点击绑定
    public void clickBind(String pk, String dn, String pid, String mac, String familyId) {
        // Bind events carry no state flags or Wi-Fi data, only the device identity and familyId.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "bind");
        args.put("time", "" + new Date().getTime());
        args.put("event", "clickBind");

        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("dn", dn);

        args.put("familyId", familyId);

        send(args);
    }


    //绑定结果
    public void bindResult(String pk, String dn, String pid, String mac, String familyId, String result) {
        // Same fields as clickBind plus result.
        Map<String, String> args = new HashMap<>();
        args.put("pageName", "bind");
        args.put("time", "" + new Date().getTime());
        args.put("event", "bindResult");

        args.put("pk", pk);
        args.put("pid", pid);
        args.put("mac", mac);
        args.put("dn", dn);
        args.put("result", result);
        args.put("familyId", familyId);

        send(args);
    }
}

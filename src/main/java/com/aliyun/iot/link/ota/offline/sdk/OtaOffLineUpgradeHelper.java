/*
 * OtaBinStatrtDown and OtaStartUpdate are two steps that must run in that order. The first saves
 * the image under firmwareFile(context, productKey, deviceName) and, on success, records the
 * cloud's answer in firmwares. The second reads the same file and falls back on that answer for
 * the version and md5. The singleton keeps the latest downloader and upload call so that
 * OtaStopUpdate can cancel both. Downloads and uploads run on threads of their own, so listener
 * calls made from them arrive off the UI thread.
 */
package com.aliyun.iot.link.ota.offline.sdk;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.link.ota.offline.bean.OtaBean;
import com.aliyun.iot.link.ota.offline.bean.OtaFirmwareQueryApi;
import com.aliyun.iot.link.ota.offline.utils.OtaDownloader;
import com.aliyun.iot.network.BaseApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Firmware updates of a device that has no way to the cloud: while the phone is online it asks the
 * cloud for the device's new firmware and downloads it (OtaBinStatrtDown); then, joined to the
 * device's own hotspot, it sends the image to the device (OtaStartUpdate), which answers with the
 * result code (200 success). The device is reached at the hotspot's gateway, or at the address the
 * setting iot.ota.offline.device names.
 */
public class OtaOffLineUpgradeHelper {
    public static final String TAG = "OtaOffLineUpgradeHelper";
    public static final String API_FIRMWARE_QUERY = "/thing/ota/info/queryByUser";
    public static final String API_FIRMWARE_QUERY_VERSION = "1.0.2";
    /**
     * A Java system property, read by deviceAddress() before it looks at the Wi-Fi gateway.
     */
    public static final String DEVICE_ADDRESS_PROPERTY = "iot.ota.offline.device";
    public static final String DEVICE_UPGRADE_PATH = "/ota/upgrade";

    public interface IOtaStartUpdateListener {
        void updateProgress(int current, int total);

        void updateResult(int code, String errormsg);
    }

    private static final OtaOffLineUpgradeHelper instance = new OtaOffLineUpgradeHelper();

    public static OtaOffLineUpgradeHelper getInstance() {
        return instance;
    }

    /** The firmware downloaded for each device (productKey_deviceName). */
    public final Map<String, OtaFirmwareQueryApi.Response> firmwares = new ConcurrentHashMap<>();
    /**
     * Only the latest download and upload are kept; starting another replaces the reference, so
     * OtaStopUpdate cancels just the newest.
     */
    public volatile OtaDownloader downloader;
    public volatile Call upgradeCall;

    /**
     * The download target and the upload source are the same path, so both steps must use the same
     * productKey and deviceName: AB and dev1 give files/ota_offline/AB_dev1.bin.
     */
    public static File firmwareFile(Context context, String productKey, String deviceName) {
        return new File(new File(context.getFilesDir(), "ota_offline"), productKey + "_" + deviceName + ".bin");
    }

    /** Asks the cloud for the device's new firmware and downloads it; listener.onResult(0, ..) once it is on the phone. */
    public void OtaBinStatrtDown(final String productKey, final String deviceName, final Context context, final OtaDownloader.IDownlodListener listener) {
        OtaFirmwareQueryApi.Request request = new OtaFirmwareQueryApi.Request(productKey, deviceName);
        BaseApiClient.send(API_FIRMWARE_QUERY, API_FIRMWARE_QUERY_VERSION, request, new ApiDataCallBack<OtaFirmwareQueryApi.Response>() {
            @Override
            public void onSuccess(final OtaFirmwareQueryApi.Response firmware) {
                // A null answer or one without a url means there is nothing to download; it ends
                // as -1 without touching the file.
                if (firmware == null || TextUtils.isEmpty(firmware.url)) {
                    listener.onResult(-1, "no firmware for " + productKey + "/" + deviceName);
                    return;
                }
                downloader = new OtaDownloader(firmware.url, firmwareFile(context, productKey, deviceName), firmware.md5, new OtaDownloader.IDownlodListener() {
                    @Override
                    public void OnProgress(int current, int total) {
                        listener.OnProgress(current, total);
                    }

                    @Override
                    public void onResult(int result, String msg) {
                        // The cloud's answer is kept only after a complete, checksum-matched
                        // download, under the same productKey_deviceName key that OtaStartUpdate
                        // looks up.
                        if (result == 0) {
                            firmwares.put(productKey + "_" + deviceName, firmware);
                        }
                        listener.onResult(result, msg);
                    }
                });
                downloader.start();
            }

            @Override
            public void onFail(int code, String message) {
                ALog.e(TAG, "firmware query failed: " + code + " " + message);
                listener.onResult(-1, message);
            }
        });
    }

    /** Sends the downloaded image to the device; otaBean's listener gets the progress and the device's result code. */
    public void OtaStartUpdate(final OtaBean otaBean) {
        final IOtaStartUpdateListener listener = otaBean.getiOtaStartUpdateListener();
        final File file = firmwareFile(otaBean.getContext(), otaBean.getProductKey(), otaBean.getDeviceName());
        // Both preconditions, a downloaded file and a known device address, are checked before any
        // network work; a failed check ends as -1 through the listener.
        if (!file.exists()) {
            listener.updateResult(-1, "firmware not downloaded");
            return;
        }
        String device = deviceAddress(otaBean.getContext());
        if (TextUtils.isEmpty(device)) {
            listener.updateResult(-1, "not joined to the device's hotspot");
            return;
        }
        OtaFirmwareQueryApi.Response firmware = firmwares.get(otaBean.getProductKey() + "_" + otaBean.getDeviceName());
        // The values in otaBean win; only when one is empty is it taken from the recorded firmware
        // answer, and with neither it stays null.
        String version = !TextUtils.isEmpty(otaBean.getVersion()) ? otaBean.getVersion() : firmware == null ? null : firmware.version;
        String md5 = !TextUtils.isEmpty(otaBean.getMd5()) ? otaBean.getMd5() : firmware == null ? null : firmware.md5;
        // Read once, before sending, so contentLength() and every progress total use the same
        // size.
        final long total = file.length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Streams the file in 4096-byte chunks and reports the running count: a 10000-byte
                // image reports 4096, 8192, then 10000, each against a total of 10000.
                byte[] buffer = new byte[4096];
                int sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, read);
                        sent += read;
                        listener.updateProgress(sent, (int) total);
                    }
                }
            }
        };
        // String.valueOf turns any null value into the text "null", so each header always gets a
        // value.
        Request request = new Request.Builder().url(device + DEVICE_UPGRADE_PATH)
                .header("productKey", String.valueOf(otaBean.getProductKey()))
                .header("deviceName", String.valueOf(otaBean.getDeviceName()))
                .header("version", String.valueOf(version))
                .header("md5", String.valueOf(md5))
                .header("signMethod", String.valueOf(otaBean.getSignMethod()))
                .header("sign", String.valueOf(otaBean.getSign()))
                .post(body).build();
        upgradeCall = new OkHttpClient().newCall(request);
        // The thread keeps its own reference, so a later OtaStartUpdate that replaces upgradeCall
        // does not change which call this thread executes and reports.
        final Call call = upgradeCall;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = call.execute()) {
                    String text = response.body() == null ? "" : response.body().string();
                    JSONObject answer = TextUtils.isEmpty(text) ? null : JSON.parseObject(text);
                    // A JSON body with a code gives the device's code and message. An empty body,
                    // or JSON without a code, falls back to the HTTP status, so 200 with an empty
                    // body reports 200. Text that is not JSON throws and ends in the catch below.
                    if (answer == null || !answer.containsKey("code")) {
                        listener.updateResult(response.code(), response.message());
                    } else {
                        listener.updateResult(answer.getIntValue("code"), answer.getString("message"));
                    }
                } catch (Exception e) {
                    // After OtaStopUpdate cancels the call, execute throws and the result reads
                    // "canceled" instead of the error message.
                    listener.updateResult(-1, call.isCanceled() ? "canceled" : e.getMessage());
                }
            }
        }, TAG).start();
    }

    /** Stops the download and the sending that are under way. */
    public void OtaStopUpdate(Context context) {
        // Either may be null if its step never started; cancelling a finished download or call has
        // no further effect.
        if (downloader != null) {
            downloader.cancel();
        }
        if (upgradeCall != null) {
            upgradeCall.cancel();
        }
    }

    /** The device: the setting's address, or the gateway of the hotspot the phone is joined to. */
    public static String deviceAddress(Context context) {
        // The property wins, so a device at a fixed address can be reached without checking Wi-Fi.
        String configured = System.getProperty(DEVICE_ADDRESS_PROPERTY);
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        int gateway = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        // A missing Wi-Fi service, DHCP info or gateway all end here as null.
        if (gateway == 0) {
            return null;
        }
        // dhcpInfo.gateway holds the address with its first octet in the lowest byte, so the bytes
        // are read from low to high: 0x0104A8C0 gives 192.168.4.1.
        return "http://" + (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
    }
}

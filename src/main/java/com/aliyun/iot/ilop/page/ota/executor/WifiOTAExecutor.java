/*
 * Talks to the cloud through the IoT API client. send reposts every reply onto the main thread as
 * one Answer holding either data or error text. queryOTAStatus chains two requests, firmware
 * details and then progress, and reports both together; startUpgrade asks the cloud to update.
 * Either one starts poll when an update is under way, and poll re-reads progress every
 * PROGRESS_INTERVAL ms and passes each status to the listener while upgradeStatus stays "1".
 * mPollingIotId is the shared guard: one device is polled at a time, and clearing it makes pending
 * poll steps drop out.
 */
package com.aliyun.iot.ilop.page.ota.executor;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceDetailInfo;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.bean.OTAStatusInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStopUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAExecutor;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAStatusChangeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Updates a Wi-Fi (or wired, or cellular) device through the cloud: reads its firmware, asks the cloud to update
 * it, then reads the update's progress each second and tells the status listener until it succeeds or fails.
 */
public class WifiOTAExecutor implements IOTAExecutor {
    public static final String TAG = "OTA.WifiOTAExecutor";
    /**
     * Milliseconds between progress reads, used as the postDelayed delay.
     */
    public static final long PROGRESS_INTERVAL = 1000;

    public IOTAStatusChangeListener mStatusListener;
    public IoTAPIClient mIoTAPIClient = new IoTAPIClientFactory().getClient();
    /**
     * Bound to the main looper, so every Answer, poll step and listener call runs on the main
     * thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The device being polled, or null when none; each poll step checks it first, so a stale or
     * stopped poll does nothing.
     */
    public String mPollingIotId;

    public WifiOTAExecutor(IOTAStatusChangeListener listener) {
        this.mStatusListener = listener;
    }

    @Override
    public void queryOTAStatus(final String iotId, String extra, final IOTAQueryStatusCallback callback) {
        send("/thing/ota/info/queryByUser", params(iotId), new Answer() {
            @Override
            public void onAnswer(Object data, String error) {
                // Missing data counts as a failure too, with a fixed reason.
                if (error != null || data == null) {
                    callback.onFailure(error != null ? error : "no firmware information");
                    return;
                }
                // Fields are read by key from the JSON; a missing key leaves that field null.
                final JSONObject firmware = JSON.parseObject(data.toString());
                final OTADeviceDetailInfo detail = new OTADeviceDetailInfo();
                detail.iotId = iotId;
                detail.name = firmware.getString("productName");
                detail.url = firmware.getString("url");
                detail.md5 = firmware.getString("md5");
                detail.size = firmware.getString("size");
                detail.version = firmware.getString("version");
                detail.currentVersion = firmware.getString("currentVersion");
                detail.desc = firmware.getString("desc");
                // Progress is read second, so the callback gets firmware and status in one answer.
                send("/thing/ota/info/progress/getByUser", params(iotId), new Answer() {
                    @Override
                    public void onAnswer(Object data, String error) {
                        // A failed progress read does not fail the query: it falls back to an
                        // empty status, which is then reported as ready to update.
                        OTAStatusInfo status = error == null && data != null ? status(iotId, data) : new OTAStatusInfo();
                        // Overrides whatever id the progress held, so the status always names the
                        // queried device.
                        status.iotId = iotId;
                        if (error != null || data == null || "0".equals(status.upgradeStatus)) {
                            // nothing under way: ready to update
                            status.upgradeStatus = "0";
                        }
                        callback.onResponse(new OTADeviceInfo(detail, status));
                        // An update already running resumes polling, so the page keeps seeing its
                        // progress.
                        if ("1".equals(status.upgradeStatus)) {
                            poll(iotId);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void startUpgrade(final String iotId, final IOTAStartUpgradeCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // This endpoint takes a list of ids, here holding one.
        params.put("iotIds", Collections.singletonList(iotId));
        send("/ota/device/upgrade", params, new Answer() {
            @Override
            public void onAnswer(Object data, String error) {
                // Only an error text means failure here; null data still counts as accepted.
                if (error != null) {
                    callback.onFailure(error);
                    return;
                }
                callback.onSuccess();
                // Polling starts after onSuccess, so the first progress status reaches the
                // listener PROGRESS_INTERVAL later.
                poll(iotId);
            }
        });
    }

    @Override
    public void stopUpgrade(String iotId, String extra, IOTAStopUpgradeCallback callback) {
        // Only local polling ends; no request goes to the cloud, and the callback hears success at
        // once.
        mPollingIotId = null;
        // A null token removes every runnable on this handler, including replies that send has
        // posted but that have not run yet.
        mHandler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void destroy() {
        mPollingIotId = null;
        mHandler.removeCallbacksAndMessages(null);
        // With the listener gone, a reply still in flight can no longer report a status.
        mStatusListener = null;
    }

    private void poll(final String iotId) {
        // Claims polling for this device; an earlier poll for another id stops at its next check.
        mPollingIotId = iotId;
        // Keeps at most one delayed step queued, so calling poll twice does not double the rate.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked after the delay, since stopUpgrade or destroy may have run meanwhile.
                if (!iotId.equals(mPollingIotId)) {
                    return;
                }
                send("/thing/ota/info/progress/getByUser", params(iotId), new Answer() {
                    @Override
                    public void onAnswer(Object data, String error) {
                        // Checked again on the reply, since the request may outlast a stop.
                        if (!iotId.equals(mPollingIotId)) {
                            return;
                        }
                        // A failed read is logged and retried after the interval; errors alone
                        // keep polling going until it is stopped.
                        if (error != null || data == null) {
                            ALog.e(TAG, "progress of " + iotId + ": " + error);
                            poll(iotId);
                            return;
                        }
                        OTAStatusInfo status = status(iotId, data);
                        if (mStatusListener != null) {
                            mStatusListener.onStatusChange(status);
                        }
                        // Any status other than "1" is final and polling stops; for example,
                        // progress values 1, 1, 4 give three listener calls, and then
                        // mPollingIotId is null.
                        if ("1".equals(status.upgradeStatus)) {
                            poll(iotId);
                        } else {
                            mPollingIotId = null;
                        }
                    }
                });
            }
        }, PROGRESS_INTERVAL);
    }

    /**
     * The cloud's progress of a device as an update status; a failed step (status 5) is a failed update.
     */
    private static OTAStatusInfo status(String iotId, Object data) {
        JSONObject progress = JSON.parseObject(data.toString());
        OTAStatusInfo status = new OTAStatusInfo();
        // Prefers the id in the reply and falls back to the requested one.
        status.iotId = progress.getString("iotId") != null ? progress.getString("iotId") : iotId;
        status.step = progress.getString("step");
        status.desc = progress.getString("desc");
        String upgradeStatus = progress.getString("upgradeStatus");
        // Every other value passes through unchanged, including null.
        status.upgradeStatus = "5".equals(upgradeStatus) ? "3" : upgradeStatus;
        return status;
    }

    private static Map<String, Object> params(String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        return params;
    }

    private interface Answer {
        void onAnswer(Object data, String error);
    }

    private void send(String path, Map<String, Object> params, final Answer answer) {
        // Every request uses API version 1.0.0 and iotAuth, so requests differ only in path and
        // params.
        IoTRequest request = new IoTRequestBuilder().setPath(path).setApiVersion("1.0.0").setAuthType("iotAuth")
                .setParams(params).build();
        mIoTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                // Both outcomes are reposted to mHandler, so each Answer runs on the main thread
                // and can be removed by removeCallbacksAndMessages.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null message into the text "null", so this error
                        // is never null and always reads as a failure.
                        answer.onAnswer(null, e == null ? "request failed" : String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 200 passes data on; any other code gives null data.
                        if (ioTResponse.getCode() == 200) {
                            answer.onAnswer(ioTResponse.getData(), null);
                        } else {
                            // Falls back to the plain message when there is no localized one.
                            answer.onAnswer(null, ioTResponse.getLocalizedMsg() != null ? ioTResponse.getLocalizedMsg() : ioTResponse.getMessage());
                        }
                    }
                });
            }
        });
    }
}

/*
 * Sends the "me" page's cloud requests through one helper and posts each answer as a Message to
 * the handler given at construction, so the page reads results on that handler's thread. The
 * account comes straight from the login session without a request. The requests are independent
 * and can be made in any order; their answers arrive asynchronously, each as its own message.
 */
package com.aliyun.iot.ilop.page.mine.home.business;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.bean.UpgradeVersionInfo;
import com.aliyun.iot.ilop.page.mine.base.MineBaseBusinessListener;
import com.aliyun.iot.ilop.page.mine.home.bean.MineMessageCounter;
import com.aliyun.iot.ilop.page.mine.utils.MobileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the "me" page; each answer goes to the handler as a message: 65539 the account,
 * 65537 the unread counts, 65541 the feedback dot, 65538 the app version on the server, 131073 an
 * error text.
 */
public class MineHomePageFragmentBusiness {

    public static final String API_MESSAGE_COUNT = "/message/center/record/messagetype/count";
    public static final String API_FEEDBACK_REDPOINT = "/feedback/redpoint/get";
    public static final String API_APP_UPGRADE = "/living/client/upgrade/config/get";

    public final Handler mHandler;

    public MineHomePageFragmentBusiness(Handler handler) {
        this.mHandler = handler;
    }

    public void requestPersonInfo() {
        UserInfo userInfo = LoginBusiness.getUserInfo();
        if (userInfo != null) {
            // No message is sent when nobody is signed in, so the page keeps whatever it showed
            // before.
            Message.obtain(mHandler, 65539, userInfo).sendToTarget();
        }
    }

    /**
     * Counts the unread messages of the message centre, and asks whether feedback has a reply.
     */
    public void requestNotify() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> requestDTO = new HashMap<>();
        // The filter sits inside "requestDTO"; isRead 0 limits the count to the unread records
        // summed below.
        requestDTO.put("isRead", 0);
        params.put("requestDTO", requestDTO);
        send(API_MESSAGE_COUNT, "1.0.1", params, new MineBaseBusinessListener(mHandler) {
            @Override
            public void onRequestFailure(IoTRequest request, Exception e) {
                // With no exception the error text is null, so the handler receives 131073 with a
                // null object.
                Message.obtain(mHandler, 131073, e == null ? null : e.getMessage()).sendToTarget();
            }

            @Override
            public void onResponseFailure(IoTRequest request, String error) {
                Message.obtain(mHandler, 131073, error).sendToTarget();
            }

            @Override
            public void onResponseSuccess(IoTRequest request, String response) {
                MineMessageCounter counter = new MineMessageCounter();
                JSONObject data = parse(response);
                if (data != null) {
                    // getIntValue gives 0 for a missing key, so {"device":2,"share":1} yields 3
                    // unread messages; firmware is kept apart for its own dot.
                    counter.unreadMsgCount = data.getIntValue("device") + data.getIntValue("share") + data.getIntValue("announcement");
                    counter.firmwareCount = data.getIntValue("firmware");
                }
                // Sent even when the body cannot be parsed, then with both counts at zero, which
                // clears the dots.
                Message.obtain(mHandler, 65537, counter).sendToTarget();
            }
        });
        // Both failure callbacks do nothing, so the feedback dot keeps its last state when this
        // request fails.
        send(API_FEEDBACK_REDPOINT, "1.0.0", new HashMap<>(), new MineBaseBusinessListener(mHandler) {
            @Override
            public void onRequestFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponseFailure(IoTRequest request, String error) {
            }

            @Override
            public void onResponseSuccess(IoTRequest request, String response) {
                // Only a body reading "true" after trimming, in any case, gives true; null,
                // "false" or a JSON object all give false.
                Message.obtain(mHandler, 65541, "true".equalsIgnoreCase(response == null ? null : response.trim())).sendToTarget();
            }
        });
    }

    /**
     * The app version the server offers (the same request as the upgrade check); the handler
     * compares its version code with this app's.
     */
    public void requestUpgradeInfo() {
        Map<String, Object> params = new HashMap<>();
        // versionName may be null when the package manager returns an empty PackageInfo.
        params.put("currentVersion", MobileUtil.getPackageInfo(AApplication.getInstance()).versionName);
        send(API_APP_UPGRADE, "1.0.0", params, new MineBaseBusinessListener(mHandler) {
            @Override
            public void onRequestFailure(IoTRequest request, Exception e) {
                // Failure is reported as a null object; MineAboutActivity's instanceof check then
                // shows nothing.
                Message.obtain(mHandler, 65538, null).sendToTarget();
            }

            @Override
            public void onResponseFailure(IoTRequest request, String error) {
                Message.obtain(mHandler, 65538, null).sendToTarget();
            }

            @Override
            public void onResponseSuccess(IoTRequest request, String response) {
                UpgradeVersionInfo info = null;
                try {
                    // A body that does not map onto UpgradeVersionInfo leaves info null, so it is
                    // reported like a failure.
                    info = JSON.parseObject(response, UpgradeVersionInfo.class);
                } catch (Exception ignored) {
                }
                Message.obtain(mHandler, 65538, info).sendToTarget();
            }
        });
    }

    /**
     * Returns null instead of throwing on unparseable text, so callers must check for null.
     */
    public static JSONObject parse(String response) {
        try {
            return JSON.parseObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    public void send(String path, String version, Map<String, Object> params, MineBaseBusinessListener listener) {
        // Every request of this class uses iotAuth; only the path, API version and parameters
        // differ.
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // A new factory is made per call; send returns at once and the listener is called back
        // later.
        new IoTAPIClientFactory().getClient().send(request, listener);
    }
}

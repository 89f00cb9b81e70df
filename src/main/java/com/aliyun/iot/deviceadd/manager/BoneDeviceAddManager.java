package com.aliyun.iot.deviceadd.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.logextra.upload.Log2Cloud;
import com.aliyun.alink.linksdk.logextra.upload.OSSManager;
import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.deviceadd.listener.OnClickConnectWIFIListener;
import com.aliyun.iot.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The add-device methods plugin pages call through the bridge (BoneDeviceAddManager$$_Proxy routes
 * them): the Wi-Fi page for a bound device, uploading the app's log, the rating prompt and the record
 * of it, and asking for permissions.
 */
public class BoneDeviceAddManager extends BaseBoneService {
    public static final String SERVICE_NAME = "BoneDeviceAddManager";
    public static final String SDK_NAME = "deviceadd";
    private static final int REQUEST_PERMISSIONS = 0x2101;
    private static final String RATING_DIALOG = "com.aliyun.iot.rating.RatingDialog";

    /** Shows the Wi-Fi page; success carries the name and password the user entered, back fails. */
    public void BoneWIFISetting(JSContext jsContext, JSONObject params, final BoneCallback callback) {
        Activity activity = jsContext == null ? null : jsContext.getCurrentActivity();
        if (activity == null) {
            callback.failed("10001", "no page", "no page");
            return;
        }
        final DeviceAddManager manager = DeviceAddManager.getInstance();
        manager.showConnectWIFI(activity);
        manager.setConnectWIFIListener(new OnClickConnectWIFIListener() {
            @Override
            public void startConnectWIFI(String wifiName, String wifiPassword) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ssid", wifiName);
                    result.put("password", wifiPassword);
                } catch (JSONException e) {
                    // put with a string key never fails
                }
                callback.success(result);
                manager.closeActivity();
            }
        });
        manager.setBackListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                callback.failed("10002", "cancelled", "cancelled");
            }
        });
    }

    /** Uploads the app's log; success carries the names the upload was stored under. */
    public void BoneUploadLogcat(JSContext jsContext, JSONObject params, final BoneCallback callback) {
        Log2Cloud.getInstance().uploadLog(params == null ? new JSONObject() : params, new OSSManager.OSSUploadCallback() {
            @Override
            public void onUploadSuccess(String objectName, String deviceFileId) {
                JSONObject result = new JSONObject();
                try {
                    result.put("appLog", objectName);
                    result.put("deviceLog", deviceFileId);
                } catch (JSONException e) {
                    // put with a string key never fails
                }
                callback.success(result);
            }

            @Override
            public void onUploadFailed(int code, String msg) {
                callback.failed(String.valueOf(code), msg, msg);
            }
        });
    }

    /**
     * Shows the rating prompt (the app's RatingDialog) if it was never shown; the answer says whether
     * it shows. The dialog is reached by reflection, as BoneThing reaches the mesh manager, so this
     * service builds and runs without it (then nothing shows).
     */
    public void BoneShowUserPraiseGuide(JSContext jsContext, JSONObject params, BoneCallback callback) {
        Activity activity = jsContext == null ? null : jsContext.getCurrentActivity();
        boolean shown = false;
        if (activity != null) {
            try {
                Class<?> rating = Class.forName(RATING_DIALOG);
                shown = (Boolean) rating.getMethod("shouldPopup", android.content.Context.class).invoke(null, activity);
            } catch (Exception e) {
                shown = false;
            }
        }
        callback.success(answer("show", shown));
    }

    /** Whether the rating prompt has been shown (the flag RatingDialog keeps). */
    public void BoneNativeShowUserPraiseGuideRecord(JSContext jsContext, JSONObject params, BoneCallback callback) {
        boolean displayed = false;
        if (context != null) {
            try {
                String key = (String) Class.forName(RATING_DIALOG).getField("HAS_DISPLAYED_PREFERENCES_KEY").get(null);
                displayed = SpUtil.getBoolean(context, key, false);
            } catch (Exception e) {
                displayed = false;
            }
        }
        callback.success(answer("hasShown", displayed));
    }

    /**
     * Asks for the permissions named in params.permissions that are not granted yet; the answer
     * lists which were granted before asking.
     */
    public void requestPermissions(JSContext jsContext, JSONObject params, BoneCallback callback) {
        Activity activity = jsContext == null ? null : jsContext.getCurrentActivity();
        JSONArray names = params == null ? null : params.optJSONArray("permissions");
        if (activity == null || names == null || names.length() == 0) {
            callback.failed("10001", "no permissions", "no permissions");
            return;
        }
        JSONObject granted = new JSONObject();
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            boolean has = ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
            try {
                granted.put(name, has);
            } catch (JSONException e) {
                // put with a string key never fails
            }
            if (!has) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
        callback.success(granted);
    }

    private static JSONObject answer(String key, boolean value) {
        JSONObject result = new JSONObject();
        try {
            result.put(key, value);
        } catch (JSONException e) {
            // put with a string key never fails
        }
        return result;
    }
}

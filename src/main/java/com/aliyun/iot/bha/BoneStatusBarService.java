/*
 * Lets plugin pages read the status bar height and change the bar of the activity that hosts them.
 * Each method fails with code "500" when the page has no current activity; otherwise it reports
 * success after changing the window.
 */
package com.aliyun.iot.bha;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneFactory;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneMethod;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneService;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.ServiceMode;

import org.json.JSONObject;

/**
 * The status bar of the page's activity: its height, text style, colour and translucency.
 */
@BoneService(name = BoneStatusBarService.SERVICE_NAME, mode = ServiceMode.DEFAULT)
@BoneFactory(name = "BoneStatusBarServiceFactory", sdkName = BoneStatusBarService.SDK_NAME)
public class BoneStatusBarService extends BaseBoneService {
    public static final String SERVICE_NAME = "BoneStatusBarService";
    public static final String SDK_NAME = "BoneStatusBarSDK";

    /**
     * Answers {"height": the status bar's height in dp}.
     */
    @BoneMethod
    public void currentHeight(JSContext context, BoneCallback callback) {
        Activity activity = context.getCurrentActivity();
        if (activity == null) {
            callback.failed("500", "no activity", "no activity");
            return;
        }
        int height = 0;
        // Reads the platform's own status_bar_height dimension. When that dimension is missing,
        // the id is 0 and the height stays 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = activity.getResources().getDimensionPixelSize(id);
        }
        JSONObject result = new JSONObject();
        try {
            // Converts pixels to dp and rounds the result: 72 px at density 3.0 gives 24, and 63
            // px at density 2.75 gives 22.9, which rounds to 23.
            result.put("height", Math.round(height / activity.getResources().getDisplayMetrics().density));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.success(result);
    }

    /**
     * "dark" shows dark text and icons (on a light bar), any other style light ones.
     */
    @BoneMethod
    public void setBarStyle(JSContext context, String style, BoneCallback callback) {
        Activity activity = context.getCurrentActivity();
        if (activity == null) {
            callback.failed("500", "no activity", "no activity");
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags and changes only the light-status-bar bit, so other system
        // UI flags are kept. A null or unknown style clears the bit.
        int flags = decor.getSystemUiVisibility();
        if ("dark".equalsIgnoreCase(style)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        callback.success();
    }

    @BoneMethod
    public void setBackgroundColor(JSContext context, int color, BoneCallback callback) {
        Activity activity = context.getCurrentActivity();
        if (activity == null) {
            callback.failed("500", "no activity", "no activity");
            return;
        }
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds itself for setStatusBarColor to take
        // effect. color is an ARGB int, such as 0xFF000000 for opaque black.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        callback.success();
    }

    @BoneMethod
    public void setTranslucent(JSContext context, boolean translucent, BoneCallback callback) {
        Activity activity = context.getCurrentActivity();
        if (activity == null) {
            callback.failed("500", "no activity", "no activity");
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (translucent) {
            // Both layout flags let the content extend under the status bar while keeping stable
            // insets; clearing them puts the content below the bar again. Other flags are kept.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        decor.setSystemUiVisibility(flags);
        callback.success();
    }
}

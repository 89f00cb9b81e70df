/*
 * Opens a URL in a transparent React Native page. It parses the URL and starts
 * TransparentRnActivity with the URL as intent data and any bundle as extras. It requests a result
 * only when asked to and when the context is an Activity.
 */
package com.aliyun.iot.ilop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.BaseUrlHandler;

/**
 * 增加透明动画的rn模块
 */
public class TransparentReactUrlHandler extends BaseUrlHandler {
    /**
     * Matches an http or https plugin host, with an optional ".daily" label, followed by
     * /pluginid/<word> and an optional /<word>.
     */
    public static final String REG_URL_HANDLER = "https?://plugin(\\.daily)?\\.vapp\\.cloudhost\\.link/pluginid/\\w+(/\\w+)?";
    /**
     * Matches a dotted IPv4 address with each octet limited to 0–255, a port from 8080 to 8089,
     * and any non-empty path.
     */
    public static final String REG_URL_HANDLER_DEV = "https?://((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?):808\\d/.+";


    @Override
    public void onUrlHandle(Context context, String originUrl, Bundle bundle, boolean useForResult, int requestCode) {
        Uri uri = null;
        try {
            uri = Uri.parse(originUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If parsing threw an exception, no activity is started.
        if (null == uri) {
            return;
        }
        Intent intent = new Intent(context, TransparentRnActivity.class);
        intent.setData(Uri.parse(originUrl));
        if (null != bundle) {
            intent.putExtras(bundle);
        }

        // startActivityForResult exists only on Activity. Any other context falls back to a plain
        // start, which ignores requestCode, so no result comes back.
        if (useForResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            ALog.d("BoneKit", "get the container activity/controller success、long url" + originUrl);
        } else {
            context.startActivity(intent);
            ALog.d("BoneKit", "get the container activity/controller success、long url" + originUrl);
        }
    }
}

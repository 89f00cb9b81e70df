/*
 * Opens a device panel from a jump URL. It reads iotId, productKey, netType and panelPageRouterUrl
 * from the URL's query string and picks one of three routes. For Bluetooth devices (netType
 * NET_BT) it first runs BreezeUtil.enable() on the default thread pool, then opens the panel on
 * the main thread. When panelPageRouterUrl is given it starts a navigation intent instead;
 * otherwise the panel opens at once. iotId and productKey are instance fields, so a value parsed
 * in one exec call stays for later calls whose URL lacks it.
 */
package com.aliyun.iot.ilop.uitest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.main.R;
import com.aliyun.iot.ilop.page.device.utils.BreezeUtil;
import com.aliyun.iot.utils.PluginUnitUtils;

public class RNHandler implements JumpExec {
    public String iotId = null, productKey = null;

    @Override
    public void exec(final Context context, String jumpUrl) {
        // Only a URL with exactly one '?' is parsed; with none or several, the split gives another
        // length and no parameter is read.
        String[] jumpUrlParts = jumpUrl.split("\\?");
        String panelPageRouterUrl = null;
        String netType = null;
        if (jumpUrlParts.length == 2) {
            String[] parms = jumpUrlParts[1].split("&");

            for(String parm : parms){
                // A pair without '=' or with a second '=' in its value does not split into exactly
                // two parts and is skipped, e.g. "iotId=a=b"; unknown keys are ignored.
                String[] keyValue = parm.split("=");
                if(keyValue.length == 2) {
                    if ("iotId".equals(keyValue[0])) {
                        iotId = keyValue[1];
                    } else if ("productKey".equals(keyValue[0])) {
                        productKey = keyValue[1];
                    } else if ("netType".equals(keyValue[0])) {
                        netType = keyValue[1];
                    } else if ("panelPageRouterUrl".equals(keyValue[0])) {
                        panelPageRouterUrl = keyValue[1];
                    }
                }
            }
        }

        // Nothing opens unless both iotId and productKey are set, whether by this URL or by an
        // earlier call.
        if (iotId != null && productKey != null) {

            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotId);
            final String url = "link://router/" + productKey;
            if ("NET_BT".equals(netType)) {
                // enable() runs on a pool thread, and the panel is opened by posting back to the
                // main thread.
                ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        BreezeUtil.enable();
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The context is cast to Activity, so exec must be given an
                                // Activity on this route and on the fallback route below.
                                PluginUnitUtils.OpenDevicePanel((Activity) context,iotId,url,1005,bundle,"device-panel-custom");
                            }
                        });
                    }
                });
            } else if (panelPageRouterUrl != null) {
                Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/" + panelPageRouterUrl.toLowerCase()));
                intent.putExtra("iotId", iotId);
                intent.putExtra("iotTitle",
                        "placeholder " + context.getString(R.string.click_retry)
                );
                context.startActivity(intent);
            } else {
                PluginUnitUtils.OpenDevicePanel((Activity) context,iotId,url,1005,bundle,"device-panel-custom");
            }
        }
    }
}

/*
 * Registers the native scan page with the router, under the "page/scan" code and its https URL. It
 * also supplies the handler that turns a routed URL into a launch of ScanActivity.
 * initPageScanRouterConfig must run before that URL is routed.
 */
package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.BaseUrlHandler;
import com.aliyun.iot.aep.routerexternal.RouterExternal;

import java.util.ArrayList;
import java.util.List;

public class ScanPageInitHelper {
    public static void initPageScanRouterConfig() {

        // This list of URLs for the handler holds only the single scan URL.
        List<String> urls = new ArrayList<>(2);
        String url = "https://com.aliyun.iot.ilop/page/scan";
        urls.add(url);

        //注册原生代码地址
        RouterExternal.getInstance().registerNativeCodeUrl(
                "page/scan",
                url
        );
        //注册原生界面处理器
        RouterExternal.getInstance().registerNativePages(
                urls,
                new ScanPageUrlHandler()
        );
    }

    public static class ScanPageUrlHandler extends BaseUrlHandler {
        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean forRestResult, int requestCode) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the URL cannot be parsed, nothing is launched.
            if (uri == null) {
                return;
            }
            // 页面所接受的参数通过bundle数据传入
            Intent intent = new Intent(context, ScanActivity.class);
            // The original URL goes in as the intent data, and any bundle entries are copied in as
            // extras for ScanActivity.
            intent.setData(Uri.parse(url));
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // A result is requested only when the context is an Activity; otherwise the page is
            // started normally.
            if (forRestResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
                return;
            }
            if (!(context instanceof Activity)) {
                // A context that is not an Activity needs NEW_TASK to start an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}

/*
 * Maps seven page routes to device-adding activities and launches them. registerPage binds one
 * shared handler object to a regex for each route. When the router calls onUrlHandle, the handler
 * compares the url against literal route names to pick an activity class and limits the intent to
 * this app's package. It then passes the intent to startActivity, which checks the context, merges
 * extras and chooses how to launch.
 */
package com.aliyun.iot.ilop.module.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.device.DeviceListActivity;
import com.aliyun.iot.ilop.module.find.DeviceNearActivity;
import com.aliyun.iot.ilop.module.find.DeviceSearchActivity;
import com.aliyun.iot.ilop.module.manual.DeviceManual2Activity;
import com.aliyun.iot.ilop.module.manual.DeviceManualActivity;
import com.aliyun.iot.ilop.module.search.SearchActivity;
import com.aliyun.iot.ilop.module.zigbee.ZigbeeActivity;

public class AddDeviceRouterHelper {

    /**
     * Call this before navigating to any of these routes. All seven patterns share the one handler
     * object created here.
     */
    public static void registerPage() {
        DevicesUrlHandler devicesUrlHandler = new DevicesUrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceAdd", devicesUrlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceManual", devicesUrlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceManual2", devicesUrlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceList", devicesUrlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?page/zigbee", devicesUrlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceSearch", devicesUrlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?page/categorySearch", devicesUrlHandler);

    }

    public static final class DevicesUrlHandler implements IUrlHandler {
        public static final String TAG = "provision-DevicesUrlHandler";

        /**
         * Private, so only the enclosing class can create the handler, and registerPage is where
         * it does.
         */
        private DevicesUrlHandler() {
        }

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean bStartForResult, int nRequestCode) {
            ILog.i(TAG, "onUrlHandle: " + url);
            Intent intent = new Intent();

            // The regex may accept text before "page/", but these checks need the whole url to
            // equal a route name, ignoring case for all but categorySearch. Any other url, such as
            // one with a scheme in front of "page/deviceAdd", reaches the else branch and the
            // intent gets no target class.
            if ("page/deviceAdd".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceNearActivity.class);

            } else if ("page/deviceManual".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceManualActivity.class);
            } else if ("page/deviceManual2".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceManual2Activity.class);
            } else if ("page/deviceList".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceListActivity.class);
            } else if ("page/deviceSearch".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceSearchActivity.class);

            } else if ("page/zigbee".equalsIgnoreCase(url)) {
                intent.setClass(context, ZigbeeActivity.class);
            } else if ("page/categorySearch".equals(url)) {
                intent.setClass(context, SearchActivity.class);
            }else {
                ALog.w(TAG, "un-expected url:" + url);
            }

            // Limits resolution to this app's own package, so only its activities can answer the
            // intent.
            intent.setPackage(context.getPackageName());

            startActivity(context, intent, bundle, bStartForResult, nRequestCode);
        }

        private void startActivity(Context context, Intent intent, Bundle bundle, boolean bStartForResult, int nRequestCode) {

            if (null == context) {
                return;
            }
            if (null == intent) {
                return;
            }
            if (null != intent) {
                // If nothing in the package resolves the intent, the method returns without
                // starting anything.
                if (null == intent.resolveActivity(context.getPackageManager())) {
                    return;
                }
            }
            // Extras from the router's bundle are merged into the intent before launch. A null
            // bundle adds nothing.
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            // Results can only come back to an Activity, so a request for a result from any other
            // context is dropped without notice.
            if (bStartForResult) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, nRequestCode);
                } else {
                    return;
                }
            } else {
                // An Application context has no task of its own, so Android needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity from it. Activity and Service
                // contexts are used as they are, and any other context type starts nothing.
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity || context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }
}

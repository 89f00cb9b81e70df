/*
 * Registers router handlers that turn provisioning page URLs into activity launches. registerPage
 * must run before such URLs are routed. It installs a regex handler that opens ProvisionActivity,
 * and a module handler for one fixed Wi-Fi failure URL that opens FragmentHelperActivity with no
 * transition animation. Both handlers copy the caller's bundle into the intent and limit the
 * intent to the app's own package.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;

public class ProvisionRouterHelper {

    public static void registerPage() {
        UrlHandler urlHandler = new UrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?page/provision",
                urlHandler);

        Router.getInstance().registerModuleUrlHandler("https://com.aliyun.iot.ilop/page/wifi/connect/fail", new IUrlHandler() {
            @Override
            public void onUrlHandle(Context content, String url,
                                    Bundle bundle, boolean isForResult,int requestCode) {
                Intent intent = new Intent(content, FragmentHelperActivity.class);
                intent.setData(Uri.parse(url));
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                intent.setPackage(content.getPackageName());
                // The next line casts content to Activity to turn off the transition animation, so
                // this handler needs an activity context.
                content.startActivity(intent);
                ((Activity) content).overridePendingTransition(0, 0);
            }
        });
    }

    public static final class UrlHandler implements IUrlHandler {
        public static final String TAG = "provision-UrlHandler";

        /**
         * With a private constructor, instances can only be created from within the outer class,
         * as registerPage does.
         */
        private UrlHandler() {
        }

        private void startActivity(Context context, Intent intent,
                                   Bundle bundle, boolean isForResult,int requestCode) {
            ALog.d("provision-UrlHandler", "startActivity intent:" + intent);
            // Drops the launch without notice when the context or intent is null or when nothing
            // resolves the intent, as with an intent that has no class set.
            if (context == null || intent == null) {
                return;
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return;
            }

            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.setPackage(context.getPackageName());

            // Launching for a result needs an Activity; any other context skips the launch.
            if (isForResult) {
                if (!(context instanceof Activity))
                    return;
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, requestCode);

            } else {
                // An Application context needs FLAG_ACTIVITY_NEW_TASK to start an activity;
                // contexts that are neither an Application, an Activity nor a Service are ignored.
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity
                        || context instanceof Service) {
                    context.startActivity(intent);
                }

            }
        }

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle,
                                boolean isForResult,int requestCode) {
            ALog.d("provision-UrlHandler", "onUrlHandle: " + url);
            Intent intent = new Intent();
            // URLs ending in page/provision (ignoring case), with or without a prefix, set a
            // target. Other URLs leave the intent without a class, so startActivity returns at
            // the resolve check.
            if (url != null && url.matches("(?i).*?page/provision")) {
                intent.setClass(context, ProvisionActivity.class);
            }
            startActivity(context, intent, bundle, isForResult,requestCode);
        }
    }
}

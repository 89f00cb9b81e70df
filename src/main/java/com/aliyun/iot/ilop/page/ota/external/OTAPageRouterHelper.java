/*
 * Maps OTA page URLs to the matching OTA activity and launches it. registerPage hands one
 * OTAUrlHandler to the Router for eight URL patterns. When the Router calls onUrlHandle, the
 * handler tests the URL against the same patterns in a fixed order, builds an explicit Intent
 * carrying the URL as its data, and passes it to a private launcher that picks the start mode from
 * the context type.
 */
package com.aliyun.iot.ilop.page.ota.external;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.activity.OTADownloadActivity;
import com.aliyun.iot.ilop.page.ota.activity.OTAGuideActivity;
import com.aliyun.iot.ilop.page.ota.activity.OTAGuideHelperActivity;
import com.aliyun.iot.ilop.page.ota.activity.OTAListActivity;
import com.aliyun.iot.ilop.page.ota.activity.OTAUpdateFailActivity;
import com.aliyun.iot.ilop.page.ota.activity.OTAUpdateIngActivity;
import com.aliyun.iot.ilop.page.ota.activity.OTAUpdateSuccessActivity;
import com.aliyun.iot.ilop.page.ota.activity.OtaActivityX;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTAPageRouterHelper {

    /**
     * Uses Matcher.matches, so the whole URL must fit the pattern and must therefore end with the
     * pattern's tail. A null or empty URL gives false without compiling anything. The pattern is
     * compiled again on every call.
     */
    public static boolean isMatches(String pattern, String url){
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Pattern p  =  Pattern.compile(pattern);
        Matcher m  =  p.matcher(url);
        return m.matches();
    }

    /**
     * Every pattern shares one handler instance, so onUrlHandle must work out the target page on
     * its own from the URL.
     */
    public static void registerPage() {
        OTAUrlHandler handler = new OTAUrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/list", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/down", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/success", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/fail", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/guide", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/update", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/guide/help", handler);
    }




    public static final class OTAUrlHandler implements IUrlHandler {

        public static final String TAG = "OTAUrlHandler";

        /**
         * Only the enclosing class can build instances, which happens in registerPage.
         */
        private OTAUrlHandler() {
        }

        /**
         * Returns without doing anything if the context or intent is null or no activity resolves.
         * A for-result start needs an Activity context. Otherwise Application, Activity and
         * Service contexts are started, and any other context type is ignored.
         */
        private void startActivity(Context context, Intent intent, Bundle bundle, boolean isForResult, int requestCode) {
            if (context == null || intent == null) {
                return;
            }
            ComponentName info = intent.resolveActivity(context.getPackageManager());
            if (info == null) {
                return;
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // Limits resolution to the host app's own package.
            intent.setPackage(context.getPackageName());

            if (isForResult) {
                // For-result requests from a context that is not an Activity are dropped.
                if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Application) {
                    // An Application context has no task of its own, so Android requires this flag
                    // to start an activity from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity || context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean isForResult, int requestCode) {
            ILog.e(TAG,"onUrlHandle: " + url);
            // Because matching is full-string, the order of checks does not change the result for
            // plain paths. For example, ".../page/ota/guide/help" fails ".*?page/ota/guide" and
            // reaches the help branch. A URL with a query, such as ".../page/ota/list?x=1", fails
            // every pattern.
            Intent intent = new Intent();

            //region 1. 匹配精准的url
            if(isMatches(".*?page/ota/list", url)){
                intent.setClass(context,OTAListActivity.class);
            }else if(isMatches(".*?page/ota", url)){
                intent.setClass(context,OtaActivityX.class);
            }else if(isMatches(".*?page/ota/down", url)){
                intent.setClass(context,OTADownloadActivity.class);
            }else if(isMatches(".*?page/ota/success", url)){
                intent.setClass(context,OTAUpdateSuccessActivity.class);
            }else if(isMatches(".*?page/ota/fail", url)){
                intent.setClass(context,OTAUpdateFailActivity.class);
            }else if(isMatches(".*?page/ota/guide", url)){
                intent.setClass(context,OTAGuideActivity.class);
            }else if(isMatches(".*?page/ota/guide/help", url)){
                intent.setClass(context,OTAGuideHelperActivity.class);
            }else if(isMatches(".*?page/ota/update", url)){
                intent.setClass(context,OTAUpdateIngActivity.class);
            } else {
                // Both branches open OtaActivityX and differ only in the log line. Any URL that
                // matched no pattern, including a query URL or a null URL, therefore falls back to
                // the main OTA page.
                if (url != null && url.contains("page/ota?")) {
                    ALog.d(TAG,"hit page/ota");
                    intent.setClass(context, OtaActivityX.class);
                } else {
                    ALog.d(TAG,"hit nothing");
                    intent.setClass(context, OtaActivityX.class);
                }
            }
            //endregion

            try {
                // A parsing failure, for example on a null URL, is swallowed, so the activity
                // still starts without data.
                Uri uri = Uri.parse(url);
                intent.setData(uri);
            }catch (Exception e){ }

            startActivity(context, intent, bundle, isForResult, requestCode);
        }
    };



}

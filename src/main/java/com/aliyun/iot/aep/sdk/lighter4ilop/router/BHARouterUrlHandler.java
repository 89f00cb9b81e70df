/*
 * Routes "ilop"/"hybrid" URLs to BHARootActivity, pointing it at the web page named by the URL's
 * "page" parameter. openUrlInternal reads controlGroupId, homeId and groupDeviceNumber from the
 * extras and appends them to that page URL. Without manifest=true it starts the activity at once
 * and stores the extras as options in RouterHolder. With manifest=true it loads a manifest and
 * opens a preload progress dialog. Only that dialog's success listener stores the returned
 * options, starts the activity and reports true to the callback. The shared Intent is built before
 * the branch and is captured by the listener.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.AsyncUrlHandler;
import com.aliyun.iot.aep.component.router.IAsyncHandlerCallback;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.enhance.BHAPreloadProgressDialog;
import com.aliyun.sdk.lighter.enhance.OnLoadProgressChangedListener;
import com.aliyun.sdk.lighter.runtime.BHAManifestManager;
import com.aliyun.sdk.lighter.runtime.activity.BHARootActivity;
import com.aliyun.sdk.lighter.utils.BHALogUtils;
import com.aliyun.sdk.lighter.utils.RouterHolder;


public class BHARouterUrlHandler extends AsyncUrlHandler {
    public static final String TAG = "BHARouterUrlHandler";

    /**
     * Returns true only when the scheme is "ilop", the host is "hybrid" and the "manifest"
     * parameter is exactly "true". When the parameter is absent, calling equals on the null value
     * throws, the exception is logged, and the result stays false.
     */
    private boolean getH5ISManifest(String pageUrl) {
        boolean isManifest = false;
        Uri uri = Uri.parse(pageUrl);
        if ("ilop".equals(uri.getScheme()) && "hybrid".equals(uri.getHost())) {
            try {
                String manifest = uri.getQueryParameter("manifest");
                isManifest = manifest.equals("true");
            } catch (Exception e) {
                ALog.i(TAG, "处理H5页面参数异常，错误信息为：" + e.toString());
            }
        }
        return isManifest;
    }

    /**
     * Returns null for any other scheme or host, and also when rebuilding fails, for example when
     * there is no "page" parameter. Example: page P with group "g1", empty home and groupNumber 3
     * yields P?controlGroupId=g1&groupDeviceNumber=3.
     */
    private String getH5PageUrl(String pageUrl, String group, String home,
                                int groupNumber) {
        String h5Url = null;
        Uri uri = Uri.parse(pageUrl);
        if ("ilop".equals(uri.getScheme()) && "hybrid".equals(uri.getHost())) {
            try {
                h5Url = uri.getQueryParameter("page");
                Uri.Builder builder = Uri.parse(h5Url).buildUpon();
                if (!TextUtils.isEmpty(group)) {
                    builder.appendQueryParameter("controlGroupId", group);
                }

                if (!TextUtils.isEmpty(home)) {
                    builder.appendQueryParameter("homeId", home);
                }

                // -1 is the sentinel openUrlInternal passes when the extras carry no
                // groupDeviceNumber.
                if (groupNumber != -1) {
                    builder.appendQueryParameter("groupDeviceNumber",
                            groupNumber + "");
                }

                h5Url = builder.build().toString();
            } catch (Exception e) {
                BHALogUtils.loge(TAG, "处理H5页面参数异常，错误信息为：" + e.toString());
                h5Url = null;
            }
        }

        return h5Url;
    }

    /**
     * Returns false only for a non-null Activity that is neither finishing nor destroyed. A null
     * context, an application or other non-Activity context, or any exception counts as destroyed.
     */
    private boolean isActivityDestroyed(Context context) {
        try {
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()
                    && !((Activity) context).isDestroyed()) {
                return false;
            }
        } catch (Exception e) {

        }
        return true;
    }

    private void openUrlInternal(final Context context, final String url, Bundle
            extras, boolean needLogin, int productType, final IAsyncHandlerCallback callback) {

        String controlGroup = "";
        String homeId = "";
        if (extras != null && extras.containsKey("controlGroupId")) {
            controlGroup = extras.getString("controlGroupId");
        }

        if (extras != null && extras.containsKey("homeId")) {
            homeId = extras.getString("homeId");
        }

        int groupNumber = -1;
        if (extras != null && extras.containsKey("groupDeviceNumber")) {
            groupNumber = extras.getInt("groupDeviceNumber", -1);
        }

        // The extras are read before this null check, and a null URL returns silently without
        // touching the callback.
        if (url == null) {
            return;
        }

        boolean isManifest = getH5ISManifest(url);

        // Created before the branch so that both the immediate launch and the asynchronous
        // onSuccess launch use the same Intent, including the manifest extras added below.
        final Intent finalIntent = new Intent(context,
                BHARootActivity.class);

        final String finalUrl = getH5PageUrl(url, controlGroup, homeId, groupNumber);
        // A null result here means the URL was not ilop/hybrid or had no usable page, so nothing
        // is launched.
        if (finalUrl == null) {
            return;
        }
        if (!isManifest) {
            finalIntent.setData(Uri.parse(finalUrl));
            try {
                // 把参数信息加入到攻略中，并把攻略信息传递给路由处理框架
                if (extras != null && extras.keySet() != null && extras.keySet().size() > 0) {
                    JSONObject options = new JSONObject();
                    for (String key : extras.keySet()) {
                        options.put(key, extras.get(key));
                    }
                    // The options are keyed by the same URI that is set as the Intent data.
                    RouterHolder.getInstance().setOptions(Uri.parse(finalUrl), options);
                }
                context.startActivity(finalIntent);
            } catch (AndroidRuntimeException e) {
                finalIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(finalIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                BHALogUtils.loge(TAG, e.getMessage());
            }

        } else {
            // Rebuilds the router URL with every query parameter except "page", keeping repeated
            // values. It then appends the rewritten page URL as "page", so ?page=P&manifest=true
            // becomes ?manifest=true&page=P' with P' encoded.
            Uri manifestUri = Uri.parse(url);
            Uri.Builder manifestBuilder = manifestUri.buildUpon().clearQuery();
            for (String name : manifestUri.getQueryParameterNames()) {
                if (!"page".equals(name)) {
                    for (String value : manifestUri.getQueryParameters(name)) {
                        manifestBuilder.appendQueryParameter(name, value);
                    }
                }
            }
            String newUrlFinal = manifestBuilder
                    .appendQueryParameter("page", finalUrl)
                    .build().toString();
            if (newUrlFinal == null) {
                return;
            }
            // A null Bundle is replaced so the manifest flag can still travel to the dialog in
            // wvOptions.
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("bha_is_manifest", isManifest);
            /* 处理bha manifest方式加载 */
            Uri wvURL_bha_manifest = Uri.parse(newUrlFinal);
            // This test always holds here, because isManifest already required ilop/hybrid and the
            // builder keeps the scheme and host.
            if (wvURL_bha_manifest.getScheme().equalsIgnoreCase("ilop") && wvURL_bha_manifest.getHost().equals("hybrid")) {
                // The manifest is loaded from the rewritten page URI. The returned key is handed
                // to the activity through the Intent.
                int key = BHAManifestManager.getInstance().loadManifest(Uri.parse(finalUrl), null);
                BHALogUtils.logi(TAG, "bha manifest load from router");
                finalIntent.putExtra("bha_manifest_key", key);
                finalIntent.putExtra("bha_is_manifest", isManifest);

            }

            final BHAPreloadProgressDialog dialog = new BHAPreloadProgressDialog(context);

            JSONObject wvOptions = new JSONObject();
            // Each entry is copied on its own, so a failing put drops only that key.
            for (String key : extras.keySet()) {
                try {
                    wvOptions.put(key, extras.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns before opening the dialog when the context is not a live Activity. In that
            // case the manifest path never launches anything or calls the callback.
            if (isActivityDestroyed(context)) {
                return;
            }
            dialog.open(newUrlFinal, wvOptions, new OnLoadProgressChangedListener() {
                @Override
                public void onLoadProgressChange(int progress) {
                    dialog.setBgaProgressBarProgress(progress);
                }

                @Override
                public void onFailure(final int errorCode, String errorMessage) {
                    BHALogUtils.logi(TAG, "显示加载出错" + errorCode + errorMessage);
                    if (BHAGlobal.instance().toastUtils() != null) {
                        BHAGlobal.instance().toastUtils().showToastWithContext(context, "加载资源异常，错误码：" + errorCode);
                    }
                    try {
                        // The dialog's context is unwrapped to its base so the live-Activity check
                        // runs on the underlying Activity. A cast failure or any other exception
                        // is swallowed.
                        Context applications = dialog.getContext();
                        if (applications != null) {
                            applications = ((ContextWrapper) applications).getBaseContext();
                        }
                        if (dialog != null && dialog.isShowing() && !isActivityDestroyed(applications)) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onSuccess(JSONObject options) {
                    Log.d(TAG, "onSuccess() called with: options = [" + options + "]");
                    try {
                        Context applications = dialog.getContext();
                        if (applications != null) {
                            applications = ((ContextWrapper) applications).getBaseContext();
                        }
                        if (dialog != null && dialog.isShowing() && !isActivityDestroyed(applications)) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {

                    }

                    // 把参数信息加入到攻略中，并把攻略信息传递给路由处理框架
                    RouterHolder.getInstance().setOptions(Uri.parse(finalUrl), options);
                    finalIntent.setData(Uri.parse(finalUrl));
                    // The callback gets true only after a successful start, either directly or on
                    // the NEW_TASK retry. ActivityNotFoundException only logs.
                    try {
                        context.startActivity(finalIntent);
                        if (callback != null) {
                            callback.asyncHandle(true);
                        }
                    } catch (AndroidRuntimeException e) {
                        finalIntent
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(finalIntent);
                        if (callback != null) {
                            callback.asyncHandle(true);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        BHALogUtils.loge(TAG, e.getMessage());
                    }
                }
            });

        }
    }

    /**
     * Entry point from the router. needLogin and productType are forwarded, but openUrlInternal
     * does not read them.
     */
    @Override
    public void onUrlHandle(final Context context, final String url, Bundle extras, boolean needLogin,
                            int productType, final IAsyncHandlerCallback callback) {
        openUrlInternal(context, url, extras, needLogin, productType, callback);
    }
}

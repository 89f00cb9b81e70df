/*
 * A router URL handler that takes a router code and a bundle, asks RouterBusiness for the route of
 * the product key at the end of the code, and opens the returned URL through H5RouterUrlHandler on
 * the main thread. When the lookup reports failure, it falls back to the RN path through
 * OADepAdapter, but only when the RN router class was found on the classpath at construction. The
 * bundle extras iotId, needCache and ProgressLoadUINeeded feed the lookup and the RN loading UI.
 */
package com.aliyun.iot.ilop.mc.router;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.iot.aep.component.router.AsyncUrlHandler;
import com.aliyun.iot.aep.component.router.IAsyncHandlerCallback;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.mc.router.data.RouterInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class MCRouterUrlHandler extends AsyncUrlHandler {

    public static final String TAG = "router-service";

    public static final String REG_URL_HANDLER = "link://(router|plugin){1}/\\w+$";

    public AtomicBoolean hasRNForThisApp = new AtomicBoolean(false);

    public H5RouterUrlHandler h5Handler = new H5RouterUrlHandler();

    public static final String ProgressLoadUINeeded = "ProgressLoadUINeeded";

    public MCRouterUrlHandler() {
        // Probed once per instance. The result decides whether a failed lookup may fall back to
        // RN.
        hasRNForThisApp.set(Utils.hasClass("com.aliyun.alink.page.rn.router.RouterUrlHandler"));     //check if has rn dep
    }

    @Override
    public void onUrlHandle(final Context context, final String routerCode, Bundle bundle, final boolean startActForResult
            , final int requestCode, final IAsyncHandlerCallback iAsyncHandlerCallback) {
        ALog.i(TAG, "onUrlHandle");
        // Stays "" without a bundle. getString can still give null when the bundle lacks the key.
        String iotId = "";
        if (null != bundle) {
            iotId = bundle.getString("iotId");
        }

        boolean needCache = true;
        if (null != bundle) {
            // Defaults to true and is passed to getRouter, letting callers ask for a lookup with
            // needCache false.
            needCache = bundle.getBoolean("needCache", true);
        }

        boolean progressUi = false;
        if (null != bundle) {
            progressUi = bundle.getBoolean(ProgressLoadUINeeded, false);
        }
        final boolean progressLoadUINeeded = progressUi;

        String productKey = getProductKeyFromCode(routerCode);
        final String deviceId = iotId;
        RouterBusiness.getInstance().getRouter(productKey, iotId, needCache, new IRouterListener() {
            @Override
            public void getRouterSuccess(final RouterInfo routerInfo) {
                // Only a non-null result is opened. The H5 handler is posted to the main looper so
                // it runs on the UI thread, whichever thread delivers this callback.
                if (routerInfo != null) {
                    ALog.i(TAG, "进入到H5面板，参数为" + routerInfo.url);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            h5Handler.doAction(context, routerInfo.url, bundle, startActForResult, requestCode, iAsyncHandlerCallback);
                        }
                    });
                }
            }

            @Override
            public void getRouterFailed(int errorCode, String message) {
                ALog.i(TAG, "走RN逻辑");
                if (!hasRNForThisApp.get()) {
                    ALog.w(TAG, "no rn dep, return.");
                    return;
                }

                goRnLogic(progressLoadUINeeded, deviceId, context, routerCode, bundle, startActForResult, requestCode, iAsyncHandlerCallback);
            }
        });
    }

    /**
     * 走rn的逻辑
     */
    private void goRnLogic(boolean progressLoadUINeeded, String deviceId, final Context context, final String routerCode, final Bundle bundle
            , final boolean startActForResult, final int requestCode, final IAsyncHandlerCallback iAsyncHandlerCallback) {
        if (!hasRNForThisApp.get()) {
            ALog.w(TAG, "hasRNForThisApp = false, you need to config a h5 router.");
            return;
        }

        new OADepAdapter().goRnLogic(progressLoadUINeeded, deviceId, context, routerCode, bundle, startActForResult, requestCode, iAsyncHandlerCallback);
    }

    private String getProductKeyFromCode(String routerCode) {
        String pk = "";
        if (routerCode.contains("/")) {
            pk = routerCode.substring(routerCode.lastIndexOf("/") + 1);
        } else {
            pk = "";
        }
        Log.d(TAG, "getProductKeyFromCode code:" + routerCode + " pk:" + pk);
        return pk;
    }
}

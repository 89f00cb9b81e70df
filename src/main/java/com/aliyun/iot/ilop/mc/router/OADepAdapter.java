/*
 * Links the router to the RN panel stack and the login SDK. oaLoginAdapter registers a login
 * listener that announces the iotToken state by local broadcast. goRnLogic opens a panel through
 * RNRouterUrlHandler on the main thread; when the progress UI is requested and the plugin is not
 * yet loaded, it first loads the plugin behind a progress dialog. A load failure or an exception
 * in that runnable sends a "com.ilop.open.panel.fail" local broadcast carrying the iotId. The
 * dialog is kept in a field so the loader callbacks can update and dismiss it.
 */
package com.aliyun.iot.ilop.mc.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.alink.page.rn.preload.BonePluginLoadHelper;
import com.aliyun.alink.page.rn.preload.OnLoadProgressChangedListener;
import com.aliyun.iot.aep.component.router.AsyncUrlHandler;
import com.aliyun.iot.aep.component.router.IAsyncHandlerCallback;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.sdk.lighter.enhance.BHAPreloadProgressDialog;

public class OADepAdapter {
    public static final String TAG = "OADepAdapter";

    public OADepAdapter() {
    }

    /**
     * Created on the first goRnLogic call and reused afterwards. goRnLogic casts it to
     * RNRouterUrlHandler, so any other value assigned here makes that cast throw.
     */
    public AsyncUrlHandler rnHandler = null;

    /**
     * 插件加载进度弹窗
     */
    public BHAPreloadProgressDialog mBgaProgressLoadingDialog;

    /**
     * 监听登录状态变化，并发送iotToken变化广播
     */
    public static void oaLoginAdapter(final Context appContext) {
        ALog.d(TAG, "oaLoginAdapter() called with: appContext = [" + appContext + "]");
        // A null context returns before any listener is registered.
        if (appContext == null) {
            return;
        }
        LoginBusiness.getLoginAdapter().registerLoginListener(new ILoginStatusChangeListener() {
            @Override
            public void onLoginStatusChange() {

                // Logged out sends status "invalid". Logged in sends "refreshSuccess" with
                // identityId set to the user id, or "" when no user info is available.
                if (!LoginBusiness.isLogin()) {
                    // 退出登录时发送失效状态广播
                    Intent intent = new Intent();
                    // Limits the intent to this app's package; delivery goes through
                    // LocalBroadcastManager.
                    intent.setPackage(appContext.getPackageName());
                    intent.setAction("com.ilop.auth.iotToken.change");
                    intent.putExtra("status", "invalid");
                    LocalBroadcastManager.getInstance(appContext.getApplicationContext()).sendBroadcast(intent);
                } else {
                    String userId = LoginBusiness.getUserInfo() == null ? "" : LoginBusiness.getUserInfo().userId;
                    ALog.i(TAG, "用户登录，userId 为：" + userId);
                    Intent intent = new Intent();
                    intent.setPackage(appContext.getPackageName());
                    intent.setAction("com.ilop.auth.iotToken.change");
                    intent.putExtra("status", "refreshSuccess");
                    intent.putExtra("identityId", userId);
                    LocalBroadcastManager.getInstance(appContext.getApplicationContext()).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * 通过RN路由打开面板，需要时先加载插件并显示进度
     */
    public void goRnLogic(final boolean progressLoadUINeeded, final String deviceId, final Context context, final String routerCode, final Bundle bundle
            , final boolean startActForResult, final int requestCode, final IAsyncHandlerCallback iAsyncHandlerCallback) {
        if (rnHandler == null) {
            rnHandler = new RNRouterUrlHandler();
        }
        // The cast runs on the calling thread, outside the try block below.
        final RNRouterUrlHandler rnRouterUrlHandler = (RNRouterUrlHandler) rnHandler;
        // 在主线程执行跳转
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without the progress UI the loader is skipped entirely and the RN handler is
                    // called directly.
                    if (progressLoadUINeeded) {
                        BonePluginLoadHelper loader = new BonePluginLoadHelper(context);
                        // An already loaded plugin opens at once, with no dialog.
                        if (loader.isLoaded(routerCode)) {
                            rnRouterUrlHandler.doAction(context, routerCode, bundle, startActForResult, requestCode, iAsyncHandlerCallback);
                        } else {
                            // Stored in the field so the progress, success and failure callbacks
                            // reach the same dialog.
                            mBgaProgressLoadingDialog = new BHAPreloadProgressDialog(context);
                            mBgaProgressLoadingDialog.show();
                            loader.loadPlugin(routerCode, new OnLoadProgressChangedListener() {
                                @Override
                                public void onLoadProgressChange(int progress) {
                                    ALog.d(TAG, "onLoadProgressChange: " + progress);
                                    // Checked because the dialog may already be dismissed and
                                    // nulled by another callback.
                                    if (mBgaProgressLoadingDialog != null && mBgaProgressLoadingDialog.isShowing()) {
                                        mBgaProgressLoadingDialog.setBgaProgressBarProgress(progress);
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (mBgaProgressLoadingDialog != null && mBgaProgressLoadingDialog.isShowing()) {
                                        mBgaProgressLoadingDialog.dismiss();
                                        // Nulled after dismissing so the guards in the other
                                        // callbacks skip it.
                                        mBgaProgressLoadingDialog = null;
                                    }
                                    rnRouterUrlHandler.doAction(context, routerCode, bundle, startActForResult, requestCode, iAsyncHandlerCallback);
                                }

                                @Override
                                public void onFailure(int errorCode, String error) {
                                    ALog.e(TAG, "onFailure: " + error);
                                    if (mBgaProgressLoadingDialog != null && mBgaProgressLoadingDialog.isShowing()) {
                                        mBgaProgressLoadingDialog.dismiss();
                                        mBgaProgressLoadingDialog = null;
                                    }
                                    // No panel is opened on failure. Receivers learn which device
                                    // failed from the iotId extra.
                                    Intent intent = new Intent();
                                    intent.setAction("com.ilop.open.panel.fail");
                                    intent.putExtra("iotId", deviceId);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            });
                        }
                    } else {
                        rnRouterUrlHandler.doAction(context, routerCode, bundle, startActForResult, requestCode, iAsyncHandlerCallback);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ALog.e(TAG, "goRnLogic exception, open failed, ex=" + ex);
                    if (mBgaProgressLoadingDialog != null && mBgaProgressLoadingDialog.isShowing()) {
                        mBgaProgressLoadingDialog.dismiss();
                        mBgaProgressLoadingDialog = null;
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.ilop.open.panel.fail");
                    intent.putExtra("iotId", deviceId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });
    }
}

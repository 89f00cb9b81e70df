/*
 * Checks for app upgrades in two stages and drives the dialogs that follow.
 * requestForceUpgradeInfo asks the IoT API for an upgrade policy and posts the parsed bean to the
 * handler, which stores it in forceUpgradeBean and calls checkForceUpgradeInfo. That method either
 * shows a forced or optional dialog, or, on editions that are not Google editions, calls
 * requestUpgradeInfo. requestUpgradeInfo fetches a JSON version config over OkHttp, saves newer
 * version data under the UpgradeHelper keys and, on the UI thread, calls preUpgrade, which offers
 * a download or an install through AppUpgradeImpl. activityRef, forceUpgradeBean, alertDialog,
 * cancelText and upgradeText are shared between these calls, and activityRef is set only by
 * requestForceUpgradeInfo, so that call has to come first.
 */
package com.aliyun.alink.plugin.compile;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.bean.ForceUpgradeBean;
import com.aliyun.iot.bean.UpgradeVersionInfo;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.upgrade.IUpgradeCheckerPlugin;
import com.aliyun.iot.utils.upgrade.UpgradeHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Plugin used through IUpgradeCheckerPlugin; it keeps per-instance dialog and policy state, so the
 * same instance must serve the whole check, dialog and download sequence.
 */
public class UpgradeCheckerImpl implements IUpgradeCheckerPlugin {

    public UpgradeCheckerImpl() {

    }

    /**
     * Remote version config: the online URL is used for public editions and the test URL
     * otherwise; requestUpgradeInfo may keep only the path of either.
     */
    public static final String MINE_URL_APP_UPGRADE_TEST = "https://gaic.alicdn.com/tms/ilop-app-upgrade-config.json";
    public static final String MINE_URL_APP_UPGRADE_ONLINE = "https://gaic.alicdn.com/tms/ilop-app-upgrade-config-online.json";


    /**
     * 版本信息名字
     */
    public static final String KEY_VERSION_CODE = "KEY_VERSIONCODE";
    /**
     * All values under these keys are stored as strings through UpgradeHelper; KEY_VERSION_CODE
     * defaults to "-1" when read, and KEY_VERSION_DESC holds a JSON object keyed by locale tags
     * such as "zh-CN".
     */
    public static final String KEY_VERSION_NAME = "KEY_VERSIONNAME";
    public static final String KEY_VERSION_DESC = "KEY_VERSION_DESC";
    /**
     * Read by preUpgrade as the address passed to AppUpgradeImpl.downLoadApk.
     */
    public static final String KEY_VERSION_APKURL = "KEY_VERSION_APKURL";
    /**
     * 是否通知
     */
    public static final String KEY_VERSION_NOTIFY = "KEY_VERSION_NOTIFY";
    /**
     * Last dialog built by preUpgrade; destroy dismisses it and sets it back to null, which lets
     * preUpgrade set the title and labels again on its next call.
     */
    public LinkAlertDialog alertDialog;


    @Override
    public void onDestroy() {

    }


    /**
     * Set only in requestForceUpgradeInfo; checkForceUpgradeInfo calls get() on it directly, so
     * the activity has to be set and still held when the policy arrives.
     */
    public WeakReference<Activity> activityRef;

    @Override
    public void checkForceUpgradeInfo() {
        if (Customize.getInstance().isCustomized()) {
            return;
        }
        // forceUpgradeBean is expected to be set here, since the handler assigns it just before
        // calling this method; the forced and optional types get a dialog, and any other type
        // falls through to the plain version check.
        if (forceUpgradeBean.getUpgradeType().equals(forceUpgradeType) || forceUpgradeBean.getUpgradeType().equals(optionalUpgradeType)) {
            final String exitAppText = activityRef.get().getString(R.string.component_exit_app);
            // The negative label reads "cancel" for optional upgrades and "exit app" for forced
            // ones, matching what the button does below.
            String cancelText = forceUpgradeBean.getUpgradeType().equals(optionalUpgradeType) ? activityRef.get().getString(R.string.component_cancel) : exitAppText;

            LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(activityRef.get())
                    .setTitle(forceUpgradeBean.getRemindTitle())
                    .setMessage(forceUpgradeBean.getRemindBody())
                    .setNegativeButton(cancelText, ContextCompat.getColor(activityRef.get(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog dialog) {
                            // For a forced upgrade the negative button closes the activity, so the
                            // user cannot keep using it without upgrading.
                            if (forceUpgradeBean.getUpgradeType().equals(forceUpgradeType)) {
                                activityRef.get().finish();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(activityRef.get().getString(R.string.component_to_upgrade), ContextCompat.getColor(activityRef.get(), R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog dialog) {
                            // A forced dialog stays open after "upgrade" is tapped, so the user
                            // cannot get back to the app behind it.
                            if (!forceUpgradeBean.getUpgradeType().equals(forceUpgradeType)) {//可选版本
                                dialog.dismiss();
                            }
                            if (EditionUtil.isPublicGoogleEdition()) {//海外版本
                                launchAppDetail(activityRef.get());

                            } else {//墙内版本
                                // Resetting the saved code to -1 makes currentVersionCode <
                                // versionInfo.versionCode true for any non-negative remote code,
                                // so the version data is rewritten and the notify flag re-armed.
                                // For example, with 120 saved and a remote 120, the prompt would
                                // otherwise not show again.
                                UpgradeHelper.putString(KEY_VERSION_CODE, String.valueOf(-1));
                                requestUpgradeInfo();
                            }
                        }
                    });
            // Blocks both back and outside taps so the forced dialog can only end through its
            // buttons.
            if (forceUpgradeBean.getUpgradeType().equals(forceUpgradeType)) {//强制更新
                builder.setCanceledOnTouchOutside(false);
                builder.setCancelable(false);
            }
            builder.create().show();
        } else {
            // Reached for NO_UPGRADE or any unknown type; Google editions get no check here.
            if (!EditionUtil.isPublicGoogleEdition()) {//墙内版本
                requestUpgradeInfo();
            }
        }
    }


    @Override
    public void destroy() {
        // Dismisses the current dialog and drops it so the next preUpgrade builds a fresh one.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Tries a market URI restricted to the Play Store package, and falls back to the web store
     * page when no activity can handle it; any exception is only logged.
     */
    public void launchAppDetail(Context context) {
        String pkgName = context.getPackageName();
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                intent.setPackage("com.android.vending");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Resolving the intent first avoids ActivityNotFoundException when the Play Store app
            // is absent.
            if (intent.resolveActivity(AApplication.getInstance().getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                context.startActivity(marketIntent);
            }

        } catch (Exception e) {
            ILog.e("UpgradeHelper", "google upgradle error:" + e.getMessage());
        }
    }

    /**
     * 升级前的处理
     */
    @Override
    public void preUpgrade(Activity activity) {
        // A finishing or missing activity cannot host a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return ;
        }
        if (Customize.getInstance().isCustomized()) {
// 定制版本跳过升级
            return;
        }
        LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(activity);
        String desc = getUpgradeDesc(activity);
        // Title, message and both labels are set only while no dialog exists and no forced or
        // optional policy is known; otherwise cancelText keeps the value from an earlier call, or
        // "" at first.
        if (alertDialog == null) {
            if (forceUpgradeBean == null || forceUpgradeBean.getUpgradeType().equals(noUpgradeType)) {
                builder = builder.setCancelable(false)
                        .setTitle(activity.getString(R.string.mine_about_upgrade_tips));
                if (!TextUtils.isEmpty(desc)) {
                    builder.setMessage(desc);
                }
                cancelText = activity.getString(R.string.component_cancel);
                upgradeText = activity.getString(R.string.component_to_upgrade);
            }

        }

        int currentVersionCode = Integer.valueOf(UpgradeHelper.getString(KEY_VERSION_CODE, "-1"));
        // Download state is looked up by the saved remote version code, so it tracks the APK of
        // the version last recorded by requestUpgradeInfo.
        int downloadStatus = AppUpgradeImpl.getInstance().getDownloadStatus(currentVersionCode);

        // A download is already in progress, so only a toast is shown.
        if (downloadStatus == DownloadManager.STATUS_RUNNING) {
            LinkToast.makeText(activity, R.string.mine_about_download_upgrade).show();
        } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            // Without a forced or optional policy the user is asked before installing; with one,
            // the install starts at once.
            if (forceUpgradeBean == null || forceUpgradeBean.getUpgradeType().equals(noUpgradeType)) {
                upgradeText = activity.getString(R.string.mine_dialog_install);
                builder.setPositiveButton(upgradeText, ContextCompat.getColor(activity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                if (activity == null) {
                                    return;
                                }
                                dialog.dismiss();
                                AppUpgradeImpl.getInstance().startInstall();
                            }
                        })
                        .setNegativeButton(cancelText, ContextCompat.getColor(activity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                if (activity == null) {
                                    return;
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                AppUpgradeImpl.getInstance().startInstall();
            }


        } else {
            // Neither running nor finished: with a forced or optional policy the download starts
            // right away without asking.
            if (forceUpgradeBean != null && !forceUpgradeBean.getUpgradeType().equals(noUpgradeType)) {
                String apkUrl = UpgradeHelper.getString(KEY_VERSION_APKURL, "");
                AppUpgradeImpl.getInstance().downLoadApk(apkUrl);
                LinkToast.makeText(activity, R.string.mine_about_download_upgrade).show();
            } else {
                // Without such a policy a dialog offers the download, which starts only when the
                // user taps the upgrade button.
                upgradeText = activity.getString(R.string.component_to_upgrade);
                builder.setTitle(activity.getString(R.string.mine_about_upgrade_tips))
                        .setMessage(TextUtils.isEmpty(desc) ? "" : desc)
                        .setPositiveButton(upgradeText, ContextCompat.getColor(activity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                if (activity == null) {
                                    return;
                                }
                                alertDialog.show();//先展示交互
                                String apkUrl = UpgradeHelper.getString(KEY_VERSION_APKURL, "");
                                AppUpgradeImpl.getInstance().downLoadApk(apkUrl);
                                dialog.dismiss();// 点击更新按钮后直接隐藏弹窗
                                LinkToast.makeText(activity, R.string.mine_about_download_upgrade).show();
                            }
                        })
                        .setNegativeButton(cancelText, ContextCompat.getColor(activity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                if (activity == null) {
                                    return;
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();

            }

        }
    }

    /**
     * Null until the handler receives a policy; preUpgrade treats null the same as NO_UPGRADE.
     */
    public ForceUpgradeBean forceUpgradeBean;

    /**
     * Compared with getUpgradeType() of the bean returned by the upgrade config API.
     */
    public final String forceUpgradeType = "FORCE_UPGRADE";//强制升级
    public final String optionalUpgradeType = "OPTIONAL_UPGRADE";//可选升级
    public final String noUpgradeType = "NO_UPGRADE";//没有版本信息可以下载
    /**
     * Button labels shared between calls to preUpgrade, because they are only filled in under some
     * branches.
     */
    public String cancelText = "";
    public String upgradeText = "";
    /**
     * The no-argument Handler posts to the looper of the thread that creates this object, which
     * moves the network result off the callback thread before any dialog is built.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What code 200 marks a parsed ForceUpgradeBean in msg.obj.
                case 200:
                    forceUpgradeBean = (ForceUpgradeBean) msg.obj;
                    checkForceUpgradeInfo();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void requestForceUpgradeInfo(WeakReference<Activity> activity) {
        if (Customize.getInstance().isCustomized()) {
// 定制版本跳过升级
            return;
        }
        // Stored before the request so that later dialogs and preUpgrade have an activity to use.
        activityRef = activity;
        IoTRequestBuilder requestBuilder = new IoTRequestBuilder();
        String currentVersionName = "";
        try {
            // The installed versionName is sent as currentVersion; if the lookup fails the empty
            // string is sent.
            currentVersionName = AApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(AApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        IoTRequest request = requestBuilder.setAuthType("iotAuth")
                .setApiVersion("1.0.1")
                .setApiVersion("1.0.0")
                .setScheme(Scheme.HTTPS)
                .setPath("/living/client/upgrade/config/get")
                .addParam("currentVersion", currentVersionName)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // On failure nothing is posted, so checkForceUpgradeInfo and the later version
                // check do not run.
                ILog.e("UpgradeHelper", "requestForceUpgradeInfo：" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Only JSON object data is parsed; any other response shape is ignored without
                // logging.
                if (response.getData() instanceof JSONObject) {
                    ForceUpgradeBean upgradeVersionInfo = JSON.parseObject(response.getData().toString(), ForceUpgradeBean.class);
                    Message.obtain(handler, 200, upgradeVersionInfo).sendToTarget();
                }
            }
        });
    }



    /**
     * When set, this listener receives the raw response, and the default parsing and prompting
     * below are skipped.
     */
    public UpgradeHelper.CheckUpdateAppListener checkUpdateAppListener;

    @Override
    public void requestUpgradeInfo() {

        if (Customize.getInstance().isCustomized()) {
// 定制版本跳过升级
            return;
        }
        // 先查看是否有升级的信息
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // A 10-second connect timeout makes the request fail into onFailure instead of waiting for
        // the system default.
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Only this host, or the host of the iot.api.base setting, is accepted, checked by
                // the platform default verifier. Every other hostname fails the TLS handshake,
                // including redirects to another host.
                String base = System.getProperty("iot.api.base");
                if (hostname.equals("gaic.alicdn.com")
                        || (!TextUtils.isEmpty(base) && hostname.equalsIgnoreCase(Uri.parse(base).getHost()))) {

                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
                return false;
            }
        }).build();
        String url;
        // Picks the config file by edition before any override of the host.
        if (EditionUtil.isPublicEdition()) {
            url = MINE_URL_APP_UPGRADE_ONLINE;
        } else {
            url = MINE_URL_APP_UPGRADE_TEST;
        }
        // The config file is read from the cloud the app is pointed at (the setting iot.api.base), at the file's path.
        if (!TextUtils.isEmpty(System.getProperty("iot.api.base"))) {
            // Only the path of the chosen URL is kept, for example
            // "/tms/ilop-app-upgrade-config-online.json" appended to the configured base.
            url = System.getProperty("iot.api.base") + Uri.parse(url).getPath();
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ILog.e("UpgradeHelper", "升级检查请求失败！", e);
                // The listener's Fial is the only failure signal; without a listener the error is
                // just logged.
                if (checkUpdateAppListener != null) {
                    checkUpdateAppListener.Fial();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // With a listener present the body is left to it and nothing is stored here.
                if (checkUpdateAppListener != null) {
                    checkUpdateAppListener.Success(call, response);
                    return;
                }
                try {
                    // Any parse or I/O error here, and in the lines below, goes to the catch block
                    // and only logs.
                    com.alibaba.fastjson.JSONObject resJOBJ = JSON.parseObject(response.body().string());
                    ILog.e("UpgradeHelper", "upgrade info:" + resJOBJ.toJSONString());
                    final UpgradeVersionInfo versionInfo = JSON.parseObject(resJOBJ.toJSONString(), UpgradeVersionInfo.class);
                    final com.alibaba.fastjson.JSONObject versionDesc = new com.alibaba.fastjson.JSONObject(versionInfo.desc);
                    int currentVersionCode = Integer.valueOf(UpgradeHelper.getString(KEY_VERSION_CODE, "-1"));
                    // Only a newer remote code overwrites the saved data and sets notify. For
                    // example, with 100 saved and a remote 105, it stores 105 and "true"; a later
                    // response with 105 changes nothing.
                    if (currentVersionCode < versionInfo.versionCode) {
                        UpgradeHelper.putString(KEY_VERSION_CODE, String.valueOf(versionInfo.versionCode));
                        UpgradeHelper.putString(KEY_VERSION_NAME, versionInfo.versionName);
                        UpgradeHelper.putString(KEY_VERSION_DESC, versionDesc.toJSONString());
                        UpgradeHelper.putString(KEY_VERSION_APKURL, versionInfo.apkUrl);
                        UpgradeHelper.putString(KEY_VERSION_NOTIFY, "true");
                    }
                    String notify = UpgradeHelper.getString(KEY_VERSION_NOTIFY, "false");
                    String pkgName = AApplication.getInstance().getPackageName();
                    int currentVerCode = AApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0).versionCode;
                    // The prompt needs both the armed flag and an installed versionCode below the
                    // remote one. The flag is cleared first so each newer version prompts once:
                    // installed 100 and remote 105 prompt, and the next check with 105 does not.
                    if (Boolean.parseBoolean(notify) && currentVerCode < versionInfo.versionCode) {
                        UpgradeHelper.putString(KEY_VERSION_NOTIFY, "false");
                        // OkHttp runs this callback off the main thread, while preUpgrade builds
                        // dialogs and so must run on the UI thread.
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // activityRef is null when requestForceUpgradeInfo never ran, and
                                // get() is null once the activity is collected; in both cases no
                                // prompt is shown.
                                if (null != activityRef && null != activityRef.get()) {
                                    preUpgrade(activityRef.get());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    ILog.e("UpgradeHelper", "升级检查请求失败！", e);
                }
            }
        });

    }

    /**
     * 根据当前系统语言获取升级日志文案
     */
    private String getUpgradeDesc(Activity activity) {
        // Builds a tag from language and country, e.g. "en-US", and returns that entry, falling
        // back to "zh-CN"; an entry missing from both gives null, and any parse error is logged
        // and returns "".
        String ret = "";
        String list = UpgradeHelper.getString(KEY_VERSION_DESC, "");
        try {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(list);
            Locale locale = activity.getResources().getConfiguration().locale;
            String language = locale.getLanguage() + "-" + locale.getCountry();
            if (jsonObject.containsKey(language)) {
                ret = jsonObject.getString(language);
            } else {
                ret = jsonObject.getString("zh-CN");
            }
        } catch (Exception e) {
            ILog.e("UpgradeHelper", "获取更新desc错误", e);
        }
        return ret;
    }

    @Override
    public void setOnCheckUpdateAppListener(UpgradeHelper.CheckUpdateAppListener checkUpdateAppListener) {
        this.checkUpdateAppListener = checkUpdateAppListener;
    }
}

/*
 * Hosts one React Native page: it styles the loading view from the launch extras, reads the
 * intent's data URI to choose a development bundle or an online plugin bundle, and hands that
 * bundle to the container. Loading status callbacks are handled on the UI thread, where they show
 * progress, show an error code in the loading view, or, on completion, schedule a delayed fade-in
 * that render end can trigger sooner. Lifecycle, key, back and activity-result events are
 * forwarded to the container. Permission results are parked as a pending action and run on the
 * next resume.
 */
package com.aliyun.alink.page.rn;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.alirn.RNBundle;
import com.aliyun.alink.alirn.RNContainer;
import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.aliyun.alink.alirn.log.RNLogHolder;
import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.alink.alirn.utils.RNLoadEventSender;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.page.rn.loading.ImageInfo;
import com.aliyun.alink.page.rn.preload.OnLoadCompleteListener;
import com.aliyun.alink.page.rn.router.DSLManager;
import com.aliyun.alink.page.rn.view.RNLoadingView;
import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;
import com.aliyun.iot.aep.page.rn.ExtrasBinder;
import com.aliyun.iot.aep.page.rn.ExtrasPreparer;
import com.aliyun.iot.aep.page.rn.ImageLoader;
import com.aliyun.iot.aep.page.rn.ImmersiveHelper;
import com.aliyun.iot.aep.page.rn.LoadCompleteDialog;
import com.aliyun.iot.aep.page.rn.LoadTracker;
import com.aliyun.iot.aep.page.rn.PageConfig;
import com.aliyun.iot.aep.page.rn.RNMonitorHandler;
import com.aliyun.iot.aep.page.rn.RNPageConfig;
import com.aliyun.iot.aep.page.rn.RNRenderListener;
import com.aliyun.iot.aep.sdk.performance.FloatWindowHelper;
import com.aliyun.iot.aep.sdk.rn.external.jsbridge.RNJSContext;
import com.aliyun.iot.sdk.tools.Monitor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 框架内部包含的RN页面执行Activity
 * 实现onFailure LifeCycle 等接口
 * <p>
 * RNRender执行容器
 */

public class RNActivity extends Activity implements DialogInterface.OnClickListener, Handler.Callback, View.OnClickListener, OnLoadingStatusChangedListener, OnLoadCompleteListener, RNRenderListener, RNJSContext.IReloadable, NativeModuleCallExceptionHandler, com.facebook.react.modules.core.DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    public boolean devMode; //debug模式使用开发模式加载rn代码
    /**
     * Shows the title, progress, error state and background until the page is revealed, and any
     * click on it finishes the activity.
     */
    public RNLoadingView loadingView;
    /**
     * Receives the bundle and the forwarded lifecycle, key, back and activity-result events.
     */
    public RNContainer container;
    public String pluginUrl; // 插件的在线地址，开发模式下为空
    public Bundle params; // 业务上下文参数
    /**
     * Time of the last volume-up press that did not show the debug toast; it is -1 until the first
     * press and reset to 0 after a toast.
     */
    public long lastDebugToastTime = -1;
    public RNMonitorHandler monitorHandler; // 埋点信息收集回调policy
    /**
     * Created in onPostCreate with this activity as its callback, and carries the delayed message
     * 0 that reveals the page.
     */
    public Handler handler;
    public boolean renderSuccessReported = false; // 是否已汇报渲染成功事件
    public boolean errorReported = false; // 是否已汇报错误消息
    public PendingAction pendingAction; // 待在onResume中执行的操作
    public PageConfig pageConfig;
    /**
     * Fades the container's alpha from 0 to 1 and is started either by message 0 or by render end.
     */
    public ObjectAnimator fadeAnimator;
    public PermissionListener permissionListener; // android6.0权限适配的帮助
    public DataSource imageDataSource; // 背景图片的源数据
    private DataSource errorImageDataSource; // 错误图片的源数据
    public StateTracker stateTracker; // 埋点引用，用来统计当前页面阶段信息

    @Override
    public void attachBaseContext(Context newBase) {
        // Applies the application's locale to the activity's base context before the activity uses
        // it.
        super.attachBaseContext(wrapContextLocale(newBase));
    }

    @Override
    public void handleException(Exception e) {
        // An exception from a native module replaces the page with the error view under code
        // B40011 and is tracked against the loading state tracker.
        showError("B40011");
        LoadTracker.trackException(StateTracker.getLoadingStateTracker());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is sent only by onBoneComplete, delayed by the page's max interval;
        // onRenderEnd removes it and does the same work, so whichever comes first reveals the
        // page.
        if (msg.what == 0) {
            // stop loading anim
            loadingView.hideProgress();
            // show rn view
            fadeAnimator.start();
            return true;
        }
        return false;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called through the back handler set on the container config, and closes the page
        // directly.
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        container.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The container gets the first chance at back, and the activity's default handling runs
        // only when the container returns false.
        if (!container.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBoneComplete() {
        // Done does not reveal the page at once: message 0 fires after the configured max interval
        // unless render end arrives first and removes it.
        handler.sendEmptyMessageDelayed(0, pageConfig.getMaxInterval());
    }

    @Override
    public void onClick(View view) {
        // Registered only on the loading view in onCreate, so any click there closes the page.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_rn_activity);
        container = findViewById(R.id.rncontainer_rn);
        // The activity acts as back handler, exception handler and loading-status listener for the
        // container, so those callbacks come back to the methods of this class.
        RNPageConfig config = new RNPageConfig();
        config.setBackBtnHandler(this);
        config.setExceptionHandler(this);
        config.setLoadingStatusListener(this);
        container.setRNConfig(config);
        loadingView = findViewById(R.id.rncontainer_link_load_view);
        loadingView.setOnClickListener(this);
        // 初始化页面配置 读取配置参数
        pageConfig = new PageConfig(getIntent().getExtras());
        // All look-and-feel options are read from the launch extras by PageConfig; in immersive
        // mode the title height is adjusted before the immersive style is applied.
        if (pageConfig.isImmersed()) {
            loadingView.adjustTitleHeight();
            ImmersiveHelper.apply(this);
        }
        loadingView.setTitle(pageConfig.getTitle());
        loadingView.setTitleColor(pageConfig.getTitleColor());
        int[] progressColors = pageConfig.getProgressColors();
        // Progress colors are set only when configured, and the view keeps its own colors
        // otherwise.
        if (progressColors != null) {
            loadingView.setProgressColors(progressColors);
        }
        loadingView.setBackArrowColor(pageConfig.getBackArrowColor());
        loadingView.setErrorMessageColor(pageConfig.getErrorMessageColor());

        // image source type view state
        applyErrorImage(pageConfig.getErrorIcon());
        applyBackground();

        // 设置container的交互动画
        fadeAnimator = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setDuration(pageConfig.getFadeDuration());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the container is torn down, the monitor handler is unregistered, pending message 0
        // is dropped so it cannot fire on a destroyed page, a running fade is cancelled and any
        // image requests are closed.
        container.onDestroy();
        Monitor.unregisterHandler(monitorHandler);
        handler.removeCallbacksAndMessages(null);
        if (fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (imageDataSource != null) {
            imageDataSource.close();
        }
        if (errorImageDataSource != null) {
            errorImageDataSource.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The debug info check runs on every key press but never consumes the event.
        if (com.aliyun.alink.page.rn.InitializationHelper.showDebugInfo) {
            showPluginInfo(keyCode);
        }

        // The container sees the key first, and the platform handler runs only if the container
        // does not consume it.
        return container.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return container.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLoadingStatusChanged(final LoadingStatus status) {

        // Status handling touches views, so it is posted to the UI thread, while the tracking
        // below runs at once on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleLoadingStatus(status);
            }
        });
        // Development loads skip the load tracking.
        if (devMode) {
            return;
        }
        // 生产环境下埋点页面加载失败与加载完成
        if (LoadingStatus.DownloadBundleError == status) {
            LoadTracker.trackDownloadError(StateTracker.getLoadingStateTracker());
        } else if (LoadingStatus.Done == status) {

            // stateTracker is created in onPostCreate before the online bundle is loaded, so it
            // exists when Done arrives for a non-development page; apiLevel is always reported as
            // 7.
            stateTracker.trackUserData("jsBundle", pluginUrl);
            stateTracker.trackUserData("pluginEnv", BoneConfig.get("pluginEnv"));
            stateTracker.trackUserData("apiLevel", String.valueOf(7));
            LoadTracker.trackSuccess(stateTracker);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        container.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The monitor and message handlers are created here, before any bundle load starts below,
        // and are set even when the intent carries no data.
        monitorHandler = new RNMonitorHandler(this);
        handler = new Handler(this);
        Monitor.registerHandler(monitorHandler);

        Intent intent = getIntent();
        // Without a data URI no bundle is loaded and the page stays in its loading state.
        if (null == intent || null == intent.getData()) {
            return;
        }

        Uri uri = intent.getData();
        // When the intent has no extras, an empty bundle receives the parameters.
        Bundle params = intent.getExtras();
        if (null == params) {
            params = new Bundle();
        }
        ExtrasBinder.bind(params, this);
        List<String> iconFontList = new ArrayList<>(1);

        String host = uri.getHost();
        int port = uri.getPort();
        String path = uri.getPath();
        // 8080~8089端口的地址按开发模式加载，其余按在线插件地址加载
        boolean isDevModeCanidate = port >= 8080 && port <= 8089;
        String pluginUrl = "";
        String jsMainModule = "";

        ExtrasPreparer.prepare(params);
        // Query parameters are copied after ExtrasPreparer runs, so they overwrite extras with the
        // same key; iconfont is skipped here because it is only used as the development icon font.
        for (String key : uri.getQueryParameterNames()) {
            if (TextUtils.equals(key, "iconfont")) {
                continue;
            }

            String value = uri.getQueryParameter(key);
            params.putString(key, value);
        }
        String configId = null;
        // When a configId is given, the DSLManager entry for it is parsed as JSON and its dsl
        // field is added to params; an empty value at any step leaves params unchanged, and a
        // parse failure is only printed.
        try {
            configId = params.getString("configId");
            if (!TextUtils.isEmpty(configId)) {
                String dsl = DSLManager.getInstance().getDSL(configId);
                if (!TextUtils.isEmpty(dsl)) {
                    JSONObject object = JSON.parseObject(dsl);
                    String dslValue = object.getString("dsl");
                    if (!TextUtils.isEmpty(dslValue)) {
                        params.putString("dsl", dslValue);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The module name comes from the path: for /index.bundle the leading slash and then the
        // .bundle suffix are stripped, giving index, and a path with neither is used unchanged.
        if (isDevModeCanidate) {
            jsMainModule = path;
            if (jsMainModule.startsWith("/")) {
                jsMainModule = jsMainModule.substring(1);
            }
            if (jsMainModule.endsWith(".bundle")) {
                jsMainModule = jsMainModule.substring(0, jsMainModule.length() - ".bundle".length());
            }
            String iconfont = uri.getQueryParameter("iconfont");
            if (!TextUtils.isEmpty(iconfont)) {
                iconFontList.add(iconfont);
            }
        } else {
            // The plugin URL keeps the scheme, authority, path and fragment but drops the query
            // string; the port is appended only when getPort did not return -1. Replacing # with
            // ?# puts a query marker before the fragment, and encoded slashes are turned back into
            // /.
            pluginUrl = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(host + ((port == -1) ? "" : (":" + port))).path(uri.getPath()).fragment(uri.getFragment()).toString().replace("#", "?#").replaceAll("%2F", "/");
        }
        devMode = isDevModeCanidate;
        this.pluginUrl = pluginUrl;
        this.params = params;
        RNBundle rnBundle = null;
        RNLogHolder.d("RNActivity", "print params:");
        // Every parameter is logged, and the whole bundle is sent as a monitor event.
        for (String key : params.keySet()) {
            RNLogHolder.d("RNActivity", ">>" + key + ":" + params.get(key));
        }
        Map<String, String> routerparam = new HashMap<>();
        routerparam.put("message", String.format("load bussiness parameter context、 parameter = %s", params.toString()));
        Monitor.d("BoneRouterEnd", routerparam);
        // Development bundles load from the URI's host and port and return before a state tracker
        // is created, so production tracking never starts for them.
        if (isDevModeCanidate) {
            rnBundle = new RNBundle.DevBuilder().setHost(host).setPort(port).setImmersed(pageConfig.isImmersed()).setJsMainModule(jsMainModule).setParams(params).setIconFontList(iconFontList).build();

            container.loadBundle(rnBundle);
            return;
        }
        // An existing tracker is kept rather than replaced.
        if (null == stateTracker) {
            stateTracker = new StateTracker();
        }
        rnBundle = new RNBundle.OnlineBuilder().setPluginUrl(pluginUrl).setImmersed(pageConfig.isImmersed()).setParams(params).build();
        container.loadBundle(rnBundle);
    }

    @Override
    public void onRenderEnd() {
        // Removing pending messages cancels the delayed reveal from onBoneComplete, so the fade
        // starts here instead.
        handler.removeCallbacksAndMessages(null);
        // stop loading anim
        loadingView.hideProgress();
        // show rn view
        fadeAnimator.start();
        // The render-success event is sent at most once per activity, even if render end repeats.
        if (!renderSuccessReported) {
            renderSuccessReported = true;
            // 汇报rn页面渲染成功事件
            Map<String, String> renderSuccess = new HashMap<>();
            renderSuccess.put("message", "render success");
            Monitor.d("BoneAppRenderSuccess", renderSuccess);
        }

        try {
            // A failure stopping the performance float window is printed and ignored, so the
            // reveal above is not affected.
            com.aliyun.iot.aep.sdk.performance.FloatWindowHelper.getInstance(getApplication()).stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is not delivered here: it is stored and run in onResume after the container
        // has resumed, and a second result before then replaces the first.
        pendingAction = new PermissionResultAction(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        container.onResume();
        // The pending action runs once and is cleared, so a later resume does not repeat it.
        if (null != pendingAction) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        container.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        container.onStop();
    }

    @Override
    public void onSuccess() {
        // Clicks on the dialog go to onClick(DialogInterface, int), which dismisses it and
        // finishes the activity.
        LoadCompleteDialog dlg = new LoadCompleteDialog(this);
        dlg.setClickListener(this);
        dlg.show();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        container.onTrimMemory(level);
    }

    @Override
    public void reload() {
        // Does nothing when called before onCreate has set the container.
        if (null != container) {
            container.reload();
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is kept, so a new request replaces any listener still waiting for its
        // result.
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    public void showError(final String errorCode) {
        // The error is reported before the view changes, and pending messages are removed so the
        // delayed reveal does not run after an error.
        reportError(errorCode);
        handler.removeCallbacksAndMessages(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the container leaves only the loading view's error state on screen.
                loadingView.showError(errorCode);
                container.setVisibility(View.GONE);

                Map<String, String> routerparam = new HashMap<>();
                routerparam.put("message", "show errorView, message = " + errorCode);
                Monitor.d("BoneShowErrorView", routerparam);
            }
        });
    }

    @Override
    public void onFailure(int errorStringType, String errorString) {
    }

    public void handleLoadingStatus(LoadingStatus loadingStatus) {
        // Maps each loading status to a UI action: Init shows progress, Done schedules the delayed
        // reveal and each failure status shows its own error code, while any other status is
        // ignored.
        if (LoadingStatus.Done == loadingStatus) {
            //指定的容错时间后开始展示界面
            onBoneComplete();
        } else if (LoadingStatus.Init == loadingStatus) {
            loadingView.showLoading();
        } else if (LoadingStatus.DownloadBundleError == loadingStatus) {
            // 网络问题无法从远程加载bundle
            showError("B40005");
        } else if (LoadingStatus.GetInstanceError == loadingStatus) {
            // 获取RN实例失败
            showError("B40010");
        } else if (LoadingStatus.BundleFormatError == loadingStatus) {
            // Context不是一个完整的、可解析的bundle包
            showError("B40006");
        } else if (LoadingStatus.NotMatchBaseBundleError == loadingStatus) {
            // 基础bundle包出问题或者业务bundle与基础bundle版本不匹配
            showError("B40009");
        }
    }

    private void applyBackground() {
        // A missing background leaves the loading view unchanged; colors and drawables apply at
        // once, while images load asynchronously.
        ImageInfo background = pageConfig.getBackground();
        if (null == background) {
            return;
        }
        if (background.getType() == ImageInfo.ImageType.Color) {
            loadingView.setBackgroundColor(background.getColor());
        } else if (background.getType() == ImageInfo.ImageType.Drawable) {
            loadingView.setBackground(background.getDrawable());
        } else if (background.getType() == ImageInfo.ImageType.Image) {
            // 如果图片在本地就直接读取，如果需要网络请求，需要记录源数据，因为loadingView是有生命周期的控件，所以在activity生命周期结束时需要关闭数据
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The image is resized to the screen's pixel dimensions, and its data source is kept
            // so onDestroy can close it.
            imageDataSource = ImageLoader.load(background, ResizeOptions.forDimensions(displayMetrics.widthPixels, displayMetrics.heightPixels), new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (null != bitmap) {
                        // The subscriber's bitmap is valid only during this callback, so a copy is
                        // set as the background.
                        loadingView.setBackground(new BitmapDrawable(getResources(), Bitmap.createBitmap(bitmap)));
                    }
                }

                @Override
                public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            });
        }
    }

    /**
     * Sets the loading view's error image the same way applyBackground sets the background: a
     * color becomes a ColorDrawable, and an image is loaded with no resize options into a copied
     * bitmap whose data source onDestroy closes.
     */
    private void applyErrorImage(ImageInfo errorImage) {
        if (null == errorImage) {
            return;
        }
        if (errorImage.getType() == ImageInfo.ImageType.Color) {
            loadingView.setErrorImage(new ColorDrawable(errorImage.getColor()));
        } else if (errorImage.getType() == ImageInfo.ImageType.Drawable) {
            loadingView.setErrorImage(errorImage.getDrawable());
        } else if (errorImage.getType() == ImageInfo.ImageType.Image) {
            errorImageDataSource = ImageLoader.load(errorImage, null, new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (null != bitmap) {
                        loadingView.setErrorImage(new BitmapDrawable(getResources(), Bitmap.createBitmap(bitmap)));
                    }
                }

                @Override
                public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            });
        }
    }

    private void showPluginInfo(int keyCode) {

        // Only on online pages does a volume-up press build the plugin URL and every parameter
        // into one message and log it.
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && !devMode) {
            StringBuilder sb = new StringBuilder();
            sb.append("插件Url:").append(pluginUrl);
            for (String key : params.keySet()) {
                sb.append("\r\n").append(key).append("=").append(params.get(key));
            }
            String tips = sb.toString();

            ALog.d("RNActivity", tips);
            long currentTime = System.currentTimeMillis();
            // The toast needs two presses within one second: a press at 5000 ms stores 5000, a
            // press at 5600 ms shows the toast and resets the time to 0, and a third press then
            // starts a new pair.
            if (currentTime - lastDebugToastTime < 1000) {
                Toast.makeText(RNActivity.this, tips, Toast.LENGTH_LONG).show();
                lastDebugToastTime = 0;
            } else {
                lastDebugToastTime = currentTime;
            }
        }
    }

    private Context wrapContextLocale(Context newBase) {
        // On API 24 and later, the application's locale is copied into the base configuration and
        // a new context is created from it; earlier versions return the base context as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration appConfiguration = newBase.getApplicationContext().getResources().getConfiguration();
            Configuration baseConfiguration = newBase.getResources().getConfiguration();
            baseConfiguration.setLocale(appConfiguration.locale);
            newBase = newBase.createConfigurationContext(baseConfiguration);
        }
        return newBase;
    }

    private void reportError(String errorCode) {

        // Only the first known code is sent, because each listed case sets errorReported; unknown
        // codes send nothing and leave the flag unset, so a later known code can still be
        // reported.
        if (!errorReported) {
            switch (errorCode) {
                case "B40011":
                    RNLoadEventSender.send("B40011", "BoneKit - RN custom fail default", null);
                    errorReported = true;
                    break;
                case "B40010":
                    RNLoadEventSender.send("B40010", "BoneKit - Base bundle getResource fail", null);
                    errorReported = true;
                    break;
                case "B40009":
                    RNLoadEventSender.send("B40009", "BoneKit - Business bundle getResource fail", null);
                    errorReported = true;
                    break;
                case "B40008":
                    RNLoadEventSender.send("B40008", "BoneKit - Run javascript error", null);
                    errorReported = true;
                    break;
                case "B40007":
                    RNLoadEventSender.send("B40007", "BoneKit - Base bundle resource is not exist", null);
                    errorReported = true;
                    break;
                case "B40006":
                    RNLoadEventSender.send("B40006", "BoneKit - Business bundle resource is not exist", null);
                    errorReported = true;
                    break;
                case "B40005":
                    RNLoadEventSender.send("B40005", "BoneKit - Run javascript error", null);
                    errorReported = true;
                    break;
                case "B40000":
                    RNLoadEventSender.send("B40000", "BoneKit - RN Run unknown error", null);
                    errorReported = true;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any click on the load-complete dialog closes both the dialog and the page.
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Work deferred to onResume, and as a non-static inner class each instance is bound to one
     * activity.
     */
    public abstract class PendingAction {

        public abstract void run(Object... params);

    }

}

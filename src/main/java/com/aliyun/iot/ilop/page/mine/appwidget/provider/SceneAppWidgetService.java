/*
 * Runs as a started service behind a scene home-screen widget: it either fetches the widget's
 * scene list or fires one scene through the IoT API client, and reports each outcome by
 * broadcasting to SceneAppWidgetProvider. onStartCommand chooses the path by intent action and
 * stores the widget id and, for firing, the scene id in fields that the asynchronous callbacks
 * read later. Both paths share the isProcessing flag, so only one request of either kind is in
 * flight at a time, and a request arriving meanwhile is dropped. Each path clears the flag on
 * every exit, including inside its callbacks.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.provider;

import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.HackyUtils;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.JSONConverter;
import com.aliyun.iot.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class SceneAppWidgetService extends Service {
    public static final  String TAG = "UpdateService";
    /** 请求成功 */
    public static final int CODE_OK = 200;
    /** 规则不存在 */
    public static final int CODE_AUTOMATION_RULE_NOT_EXIST = 10360;
    /** 请求过于频繁 */
    public static final int CODE_TOO_MANY_REQUESTS = 429;
    /**
     * Widget id from the most recent start intent. Callbacks read it only when they broadcast, so
     * a start that arrives during a request changes the id that the pending reply reports.
     */
    public int mAppWidgetId = 0;
    /**
     * Scene id to fire. It is taken from the intent only while idle and reset to null after every
     * fire reply.
     */
    public String mCurrentScene = null;
    /**
     * Shared guard: getAndSet(true) both checks it and claims it, so two overlapping starts cannot
     * both send.
     */
    public AtomicBoolean isProcessing = new AtomicBoolean(false);
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action or extras, so nothing is fetched or fired.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        ILog.d(TAG, "onStartCommand#" + intent.getAction());
        // Falls back to INVALID_APPWIDGET_ID when the extra is absent.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if ("com.aliyun.iot.ilop.appwidget.scene.action.FIRING".equals(intent.getAction())) {
            // While busy, the running request's scene id is kept, because its callback still reads
            // it and fire() will skip this start anyway.
            if (!isProcessing.get()) {
                mCurrentScene = intent.getStringExtra("id");
            }
            fire();
        } else {
            update();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    private void update() {
        if (isProcessing.getAndSet(true)) {
            ILog.d(TAG, "last API query is processing, skip");
        } else {
            ILog.d(TAG, "update()");
            ArrayList<AppWidgetScene> itemList = new ArrayList<AppWidgetScene>();
            IoTAPIClientFactory factory = new IoTAPIClientFactory();
            // If HackyUtils.checkNull reports the client as missing, the flag is released so later
            // starts are not blocked forever.
            if (HackyUtils.checkNull(factory.getClient())) {
                isProcessing.set(false);
                return;
            }
            IoTRequest request = new IoTRequestBuilder()
                    .setPath("/living/appwidget/list")
                    .setApiVersion("1.0.0")
                    .setScheme(Scheme.HTTPS)
                    .setAuthType("iotAuth")
                    .build();
            
            // Both callbacks broadcast the list, which is empty on failure, so the provider always
            // receives a reply. The flag is released only after that broadcast.
            factory.getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    sendBroadcast(itemList);
                    isProcessing.set(false);
                }
                
                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    // A non-200 code or null data leaves itemList empty.
                    if (CODE_OK == response.getCode()) {
                        if (response.getData() != null) {
                            itemList.addAll(JSONConverter.getAppWidgetScene(response.getData().toString()));
                        }
                    }
                    sendBroadcast(itemList);
                    isProcessing.set(false);
                }
            });
        }
    }
    
    private void fire() {
        Intent resultIntent = new Intent(getApplicationContext(), SceneAppWidgetProvider.class);
        resultIntent.setAction(getApplicationContext().getString(R.string.ACTION_SCENE_WIDGET_FIRED));
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The network check comes before the flag is claimed, so an offline result (code 101) is
        // broadcast even while another request is running.
        if (!NetworkUtils.isNetworkConnected(AApplication.getInstance())) {
            resultIntent.putExtra("code", 101);
            resultIntent.putExtra("msg", AApplication.getInstance().getString(R.string.component_network_exception));
            sendBroadcast(resultIntent);
            return;
        }
        // A busy service skips the call without broadcasting anything for this tap.
        if (isProcessing.getAndSet(true)) {
            ILog.d(TAG, "last API query is processing, skip");
        } else {
            ILog.d(TAG, "fire()");
            IoTAPIClientFactory factory = new IoTAPIClientFactory();
            if (HackyUtils.checkNull(factory.getClient())) {
                isProcessing.set(false);
                return;
            }
            if (IoTCredentialManageImpl.getInstance(getApplication()) == null){
                ILog.w(TAG,"IoTCredentialManageImpl return null");
                isProcessing.set(false);
                return;
            }
            
            // Null when the firing intent had no "id" extra; the request is abandoned silently.
            if (mCurrentScene == null) {
                isProcessing.set(false);
                return;
            }
            // LinkedHashMap keeps the parameters in insertion order: sceneId, identityId, type.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("sceneId", mCurrentScene);
            
            // 设置 identityId
            String identityId = IoTCredentialManageImpl.getInstance(getApplication()).getIoTIdentity();
            params.put("identityId", identityId);
            // 设置 type
            params.put("type", "ilop");
            IoTRequest request = new IoTRequestBuilder()
                    .setPath("/scene/fire")
                    .setApiVersion("1.0.2")
                    .setAuthType("iotAuth")
                    .setParams(params)
                    .setScheme(Scheme.HTTPS)
                    .build();
            
            factory.getClient().send(request , new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                        resultIntent.putExtra("msg", e.getLocalizedMessage());
                    }
                    // Code 100 marks a transport failure. "msg" is added only when an exception
                    // object is present.
                    resultIntent.putExtra("code", 100);
                    sendBroadcast(resultIntent);
                    mCurrentScene = null;
                    isProcessing.set(false);
                }
                
                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    // Cleared first so the update() call in the 10360 branch can claim the flag
                    // instead of being skipped as busy.
                    isProcessing.set(false);
                    int code = response.getCode();
                    // Example: a reply with code 10360 adds the server message and triggers a list
                    // refresh. A reply with code 429 adds neither "id" nor "msg". A reply with
                    // code 200 adds the scene id.
                    switch (code) {
                        case CODE_OK:
                            resultIntent.putExtra("id", mCurrentScene);
                            break;
                        case CODE_AUTOMATION_RULE_NOT_EXIST:
                            resultIntent.putExtra("msg", response.getLocalizedMsg());
                            update();
                            break;
                        case CODE_TOO_MANY_REQUESTS:
                            break;
                        default:
                            resultIntent.putExtra("msg", response.getLocalizedMsg());
                            break;
                    }
                    // "code" is 200 for every server reply. The server's own code only decides
                    // which of "id" or "msg" is attached.
                    resultIntent.putExtra("code", 200);
                    sendBroadcast(resultIntent);
                    // Reset after the broadcast, because case CODE_OK reads it above. The next
                    // idle firing will take a fresh id from its intent.
                    mCurrentScene = null;
                }
            });
        }
    }
    
    /**
     * Overload of Context.sendBroadcast that wraps the scene list in an update intent addressed to
     * the provider, tagged with the current widget id.
     */
    private void sendBroadcast(ArrayList<AppWidgetScene> data) {
        Intent intent = new Intent(getApplicationContext(), SceneAppWidgetProvider.class);
        intent.setAction(getApplicationContext().getString(R.string.ACTION_SCENE_WIDGET_UPDATE));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        intent.putParcelableArrayListExtra(getApplicationContext().getString(R.string.ARGS_SCENE_COLLECTION), data);
        sendBroadcast(intent);
    }
}

/*
 * Drives the scene widget through two blocking API calls on the job's worker thread. A refresh
 * requests the widget's scene list, converts it, and hands it to SceneWidgetProvider; a failed
 * fetch passes an empty list. A click intent with an "id" extra fires that scene and sends the
 * result back to the provider as a broadcast. Each call waits on a one-count latch until its
 * callback has filled in the shared result, and only then does the next step run.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.scheduler;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.JobIntentService;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.JSONConverter;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.BaseWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.SceneWidgetProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SceneJobScheduler extends BaseJobScheduler {

    /**
     * On a 429 the fired broadcast carries only the code, with no message.
     */
    public static final int CODE_TOO_MANY_REQUESTS = 429;
    public static final int CODE_OK = 200;
    public static final int CODE_AUTOMATION_RULE_NOT_EXIST = 10360;
    public static final String TAG = "AppWidget";

    public static void enqueueWork(Context context, Intent work) {
        // This job id differs from the device scheduler's, so the two services queue their work
        // apart.
        JobIntentService.enqueueWork(context, SceneJobScheduler.class, 1589006968, work);
    }

    public static void enqueueWork(Context context) {
        // The intent names only the component, with no action or extras, so the base class turns
        // it into a refresh.
        enqueueWork(context, new Intent(context, SceneJobScheduler.class));
    }

    @WorkerThread
    private void fire(String sceneId) {
        Intent broadcastIntent = new Intent(getApplicationContext(), SceneWidgetProvider.class);
        Context applicationContext = getApplicationContext();
        broadcastIntent.setAction(applicationContext.getString(R.string.ACTION_SCENE_WIDGET_FIRED));

        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        // With no credential manager, fire returns before sending anything, and the provider gets
        // no broadcast.
        if (IoTCredentialManageImpl.getInstance(getApplication()) == null) {
            ALog.w(TAG, "IoTCredentialManageImpl return null");
            return;
        }

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sceneId", sceneId);
        params.put("identityId", IoTCredentialManageImpl.getInstance(getApplication()).getIoTIdentity());
        params.put("type", "ilop");

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/scene/fire")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .build();

        // The broadcast intent is filled in by the callback, so it is sent only after the latch is
        // released; the wait has no timeout.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ioTAPIClientFactory.getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A transport failure sends code -1 with the exception's message.
                broadcastIntent.putExtra("msg", e.getLocalizedMessage());
                broadcastIntent.putExtra("code", -1);
                countDownLatch.countDown();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // 200 adds the scene id, 429 adds nothing, and every other code adds the server's
                // localized message; for example code 10360 produces msg plus code 10360.
                switch (response.getCode()) {
                    case CODE_OK:
                        broadcastIntent.putExtra("id", sceneId);
                        break;
                    case CODE_TOO_MANY_REQUESTS:
                        break;
                    default:
                        broadcastIntent.putExtra("msg", response.getLocalizedMsg());
                        break;
                }
                broadcastIntent.putExtra("code", response.getCode());
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Sent even after an interruption, in which case it may carry only the action.
        sendBroadcast(broadcastIntent);
    }

    private void update() {
        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        // With no client the widget is left untouched rather than cleared.
        if (ioTAPIClientFactory.getClient() == null) {
            ALog.d(TAG, "update: factory.getClient() is null");
            return;
        }

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Filled from the callback; it stays empty unless a 200 response with data converts to a
        // non-null list.
        ArrayList scenes = new ArrayList<>();
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/living/appwidget/list")
                .setApiVersion("1.0.0")
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();

        ioTAPIClientFactory.getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                countDownLatch.countDown();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ArrayList<AppWidgetScene> list;
                // A non-200 code, missing data, or a null result from the converter all leave
                // scenes empty.
                if (CODE_OK != ioTResponse.getCode() || ioTResponse.getData() == null) {
                    list = null;
                } else {
                    list = JSONConverter.getAppWidgetScene(ioTResponse.getData().toString());
                }
                if (list != null) {
                    scenes.addAll(list);
                }
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            ALog.e(TAG, e.getLocalizedMessage());
        }

        // Runs after failures too, so a failed fetch or an interruption updates the widget with an
        // empty scene list.
        BaseWidgetProvider.updateManually(getApplicationContext(), SceneWidgetProvider.class, scenes);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        super.onHandleWork(intent);
        Context context = getApplicationContext();

        String ACTION_WIDGET_CLICK = context.getString(R.string.ACTION_WIDGET_CLICK);
        // Intents that are not clicks, including refresh intents already handled by super, stop
        // here.
        if (intent.getAction() == null || !intent.getAction().equals(ACTION_WIDGET_CLICK)) {
            return;
        }

        // A click with no "id" extra is ignored and nothing is fired.
        if (!intent.hasExtra("id")) {
            return;
        }

        fire(intent.getStringExtra("id"));
    }

    @Override
    public void scheduleUpdating() {
        update();
    }

}

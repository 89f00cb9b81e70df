/*
 * Runs as a started service that uploads app logs, and optionally device logs, to the cloud
 * through Log2CloudViewModel, then submits a feedback record tied to the uploaded result. It acts
 * as its own LifecycleOwner so LiveData returned by the view model can be observed. Progress,
 * errors and the final outcome go out as broadcasts on ACTION_UPLOAD_LOG, the same action
 * FeedbackDialog listens for. The flow is onStartCommand, then upload and uploadLog, then
 * onUploadProgress for each report, then commit and onFeedbackResult. Each path that finishes,
 * whether by error or by success, calls stopSelf.
 */
package com.aliyun.iot.feedback;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;

import com.aliyun.alink.linksdk.logextra.bean.UploadReport;
import com.aliyun.alink.linksdk.logextra.upload.Log2CloudViewModel;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import java.text.DateFormat;
import java.util.Date;

public class FeedbackService extends Service implements LifecycleOwner {
    public Log2CloudViewModel mViewModel;
    public String mProductKey;
    public String mIotId;
    public int mType;
    /**
     * Set from the start intent; when true the device log occupies the first 68 points of the
     * progress scale.
     */
    public boolean mUploadDeviceLogAlso;
    /**
     * Driven by hand from onStartCommand and onDestroy, since a plain Service has no lifecycle of
     * its own.
     */
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    public static final String TAG = "Feedback";

    public final static String ACTION_UPLOAD_LOG = "com.aliyun.iot.feedback.action.upload";

    public final static String ARGS_UPLOAD_DEVICE_LOG_ALSO = "upload_device_log";

    public final static String ARGS_WIFI_FRAME_OSS_KEY = "wifi_frame_oss_key";
    /**
     * 表明用户的反馈类型
     */
    public final static String ARGS_FEEDBACK_TYPE = "feedback_type";
    /**
     * 反馈所关联产品的productKey
     */
    public final static String ARGS_PRODUCT_KEY = "product_key";
    /**
     * 提交反馈时关联的设备iotId
     */
    public final static String ARGS_IOT_ID = "iot_id";

    public static final int DEVICE_LOG_PERCENT = 68;

    /**
     * Writes a separator line and a timestamp to the log to mark a feedback submission; any
     * exception while logging is swallowed.
     */
    public static void MARK() {
        try {
            DateFormat format = DateFormat.getDateTimeInstance();
            ALog.d(TAG, "[\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593][\u2593\u2593]");
            ALog.w(TAG, "<-- It's " + format.format(new Date()) + ", at this point you've submitted a feedback -->");
            ALog.w(TAG, "<-- and if you're lucky enough, you'll see this line of logs -->");
        } catch (Exception ignored) {
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Exposes the registry only through add, remove and state queries, so outside observers cannot
     * push lifecycle events.
     */
    public final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(@NonNull LifecycleObserver observer) {
            registry.addObserver(observer);
        }

        @NonNull
        @Override
        public State getCurrentState() {
            return registry.getCurrentState();
        }

        @Override
        public void removeObserver(@NonNull LifecycleObserver observer) {
            registry.removeObserver(observer);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The view model is built straight from the application factory, not taken from a
        // ViewModelStore, so this service instance alone holds it.
        mViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(Log2CloudViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.d(TAG, "FeedbackService.onDestroy: ");
        // Moving the registry to destroyed makes LiveData drop every observer this service added,
        // so late upload or feedback results are not handled after the service ends.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.d(TAG, "FeedbackService.onStartCommand: ");
        // LiveData delivers values only to observers whose owner is at least STARTED, so this
        // event must come before uploadLog observes anything.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (intent != null && ACTION_UPLOAD_LOG.equals(intent.getAction())) {
            mUploadDeviceLogAlso = intent.getBooleanExtra(ARGS_UPLOAD_DEVICE_LOG_ALSO, false);
            // A missing type defaults to 101; a null or foreign intent, as after a restart by the
            // system, is only logged.
            mType = intent.getIntExtra(ARGS_FEEDBACK_TYPE, 101);
            mProductKey = intent.getStringExtra(ARGS_PRODUCT_KEY);
            mIotId = intent.getStringExtra(ARGS_IOT_ID);

            upload();
        } else {
            ALog.e(TAG, "onStartCommand: invalid intent");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void upload() {
        ALog.d(TAG, "upload: " + Thread.currentThread().getId());
        // LiveData.observe must be called on the main thread, so the upload is started from a
        // posted task.
        ThreadPool.MainThreadHandler.getInstance().post(this::uploadLog);
    }

    private void uploadLog() {
        ALog.d(TAG, "upload: " + Thread.currentThread().getId());
        if (mUploadDeviceLogAlso) {
            // Both paths end in onUploadProgress; they differ only in which view-model upload is
            // observed.
            mViewModel.uploadAllLog().observe(this, this::postAllLogResult);
        } else {
            mViewModel.uploadAppLogOnly().observe(this, this::postAppLogResult);
        }
    }

    private void postAllLogResult(UploadReport<Pair<String, String>> result) {
        // Posting defers handling to a later main-loop turn instead of running it inside the
        // LiveData dispatch.
        ThreadPool.MainThreadHandler.getInstance().post(handleUploadResult(result));
    }

    private void postAppLogResult(UploadReport<Pair<String, String>> result) {
        ThreadPool.MainThreadHandler.getInstance().post(handleUploadResult(result));
    }

    private void onUploadProgress(UploadReport<Pair<String, String>> result) {
        if (result == null) {
            return;
        }

        Intent it = new Intent();
        it.setAction(ACTION_UPLOAD_LOG);
        // A finished report with code 200 moves on to the feedback commit; any other finished code
        // is broadcast as an error and stops the service.
        if (result.isFinished) {
            if (result.code == 200) {
                ALog.d(TAG, "<-- Uploading finished, commit feedback -->");
                commit(result.result);
            } else {
                ALog.e(TAG, String.format("<-- Uploading failed, code: %d, msg: %s-->", result.code, result.message));
                it.putExtra("code", result.code);
                it.putExtra("message", result.message);
                sendBroadcast(it);
                stopSelf();
            }
        } else {
            float percent;
            int all = 100;
            // Splits the 0–100 scale: with device logs the device phase covers 0–68 and the app
            // phase 68–100; without them the app phase covers all of it.
            int deviceLog = (mUploadDeviceLogAlso) ? 68 : 0;
            if (!mUploadDeviceLogAlso) {
                ALog.d(TAG, "<-- won't upload device log-->");
            }
            // A total of zero or less counts as 0 progress, avoiding a division by zero.
            float currentPercent = result.total <= 0 ? 0 : result.currentProgress * 1f / result.total;
            if ("device".equalsIgnoreCase(result.progressTag)) {
                percent = currentPercent * deviceLog;
                ALog.d(TAG, "<-- Upload device's log at: " + (percent) + "% -->");
            } else if ("app".equalsIgnoreCase(result.progressTag)) {
                // E.g. with device logs, app progress 5 of 10 gives 68 + 0.5 × 32 = 84; without
                // them, 0 + 0.5 × 100 = 50.
                percent = deviceLog + (currentPercent * (all - deviceLog));
                ALog.d(TAG, "<-- Upload app's log at: " + (percent) + "% -->");
            } else {
                it.putExtra("code", 500);
                it.putExtra("message", "wrong progressTag: " + result.progressTag);
                sendBroadcast(it);
                stopSelf();
                return;
            }
            // Capped at 99 so the dialog reads 100 only from onFeedbackResult after a successful
            // commit.
            it.putExtra("p", Math.min(99, Math.round(percent)));
            sendBroadcast(it);
        }
    }

    private void commit(@Nullable Pair<String, String> result) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPLOAD_LOG);
        // A missing upload result is broadcast as code 500 with no message.
        if (result == null) {
            ALog.e(TAG, "commit: result=null");
            intent.putExtra("code", 500);
            sendBroadcast(intent);
            stopSelf();
            return;
        }

        // The dialog's type is translated into the topic and type values sent with the feedback,
        // e.g. 101 and 102 both map to the same topic and to type 101.
        String topic = getTopicAsPostParameter(mType);
        int type = getTypeAsPostParameter(mType);

        mViewModel.feedback(type, topic, getContact(), result, mIotId, mProductKey)
                .observe(this, it -> onFeedbackResult(intent, it));
    }

    @SuppressLint("DefaultLocale")
    private Runnable handleUploadResult(UploadReport<Pair<String, String>> result) {
        return () -> onUploadProgress(result);
    }

    private void onFeedbackResult(Intent intent, Pair<Integer, String> it) {
        int code = 500;
        String message = null;
        if (it != null) {
            // A null pair or a null code counts as 500.
            code = it.first != null ? it.first : 500;
            message = it.second;
        }
        intent.putExtra("code", code);
        // Success is sent as p = 100, which the dialog takes as completion; otherwise the message
        // travels with the code.
        if (code == 200) {
            intent.putExtra("p", 100);
        } else {
            intent.putExtra("message", message);
        }
        sendBroadcast(intent);
        stopSelf();
    }

    public static String getTopicAsPostParameter(int type) {
        switch (type) {
            case 102:
            case 101:
                return "故障反馈";
            case 201:
                return "配网问题";
            case 202:
                return "设备问题";
            default:
                return "其他问题";
        }
    }

    /**
     * Maps 101 and 102 to 101, 202 to 1, 201 to 2, and any other value to 103.
     */
    public static int getTypeAsPostParameter(int type) {
        switch (type) {
            case 102:
            case 101:
                return 101;
            case 202:
                return 1;
            case 201:
                return 2;
            default:
                return 103;
        }
    }

    private String getContact() {
        String ret = "";
        try {
            UserInfo userInfo = LoginBusiness.getUserInfo();
            // A phone number is preferred, prefixed with "+" and the location code when present,
            // e.g. "+86 123"; then email, then openId. If none is set, or reading user info
            // throws, the result is an empty string.
            if (!TextUtils.isEmpty(userInfo.userPhone)) {
                ret = userInfo.userPhone;
                if (!TextUtils.isEmpty(userInfo.mobileLocationCode)) {
                    ret = "+" + userInfo.mobileLocationCode + " " + ret;
                }
            } else if (!TextUtils.isEmpty(userInfo.userEmail)) {
                ret = userInfo.userEmail;
            } else if (!TextUtils.isEmpty(userInfo.openId)) {
                ret = userInfo.openId;
            }
        } catch (Exception ignored) {
        }
        return ret;
    }
}

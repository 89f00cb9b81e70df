/*
 * Offers the feedback and log-upload flow as LiveData for an Android ViewModel. feedback posts the
 * /feedback/add request and delivers a (code, message) pair through a new MutableLiveData for each
 * call. uploadAllLog starts the device log request and, depending on its state, either uploads
 * only the app log or chains the app log upload after the device report finishes. uploadAppLogOnly
 * skips the device step. onCleared cancels the device-log and OSS uploads when the ViewModel is
 * cleared.
 */
package com.aliyun.alink.linksdk.logextra.upload;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.aliyun.alink.linksdk.logextra.bean.UploadReport;
import com.aliyun.alink.linksdk.logextra.storage.DeviceLogUpdateCloud;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Log2CloudViewModel extends AndroidViewModel {
    public static final String TAG = "Log2Cloud";
    /**
     * One client factory per ViewModel, reused by every feedback call.
     */
    public final IoTAPIClientFactory factory = new IoTAPIClientFactory();

    public Log2CloudViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns null on any failure, so appVersion becomes "unknown".
     */
    private PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param feedbackType 反馈类型
     * @param topic        主题 例如： 诊断-{code}: 配网-productKey
     * @param content      作为contact上报
     * @param object       日志objectName和设备日志文件ID
     * @param iotId        反馈设备iotId
     * @param productKey   反馈设备productKey
     * @return 反馈之后的结果
     */
    public MutableLiveData<Pair<Integer, String>> feedback(int feedbackType, @NonNull String topic, @NonNull String content, @NonNull Pair<String, String> object, @Nullable String iotId, @Nullable String productKey) {
        ALog.d(TAG, "feedback: ");
        // A fresh LiveData per call; it stays empty until the request completes, and postValue
        // lets the network callback set it from any thread.
        MutableLiveData<Pair<Integer, String>> liveData = new MutableLiveData<>();

        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setPath("/feedback/add").setAuthType("iotAuth").setApiVersion("1.0.3").setScheme(Scheme.HTTPS).build();

        Map<String, Object> params = new HashMap<>();
        params.put("mobileSystem", Build.VERSION.RELEASE);

        PackageInfo packageInfo = getPackageInfo(getApplication());
        if (packageInfo != null) {
            params.put("appVersion", packageInfo.versionName);
        } else {
            params.put("appVersion", "unknown");
        }
        params.put("type", feedbackType);
        params.put("productKey", productKey == null ? "" : productKey);
        params.put("iotId", iotId == null ? "" : iotId);
        // Unlike Log2Cloud.feedback, the content argument is sent as contact, and content carries
        // a date-time formatted by the default DateFormat.
        params.put("contact", content);
        params.put("mobileModel", Build.MODEL);
        params.put("topic", topic);
        params.put("ossObjectName", object.first);//上报的日志文件
        try {
            params.put("content", DateFormat.getDateTimeInstance().format(new Date()));
            // Name is the segment after the first "/": "logs/app.log" gives "app.log" and "a/b/c"
            // gives "b". With no "/", the whole object name is sent.
            String[] nameParts = object.first.split("/");
            params.put("name", nameParts.length > 1 ? nameParts[1] : object.first);
        } catch (Exception e) {
            params.put("content", "null");
        }

        // Only null skips deviceLogFileId; an empty string is still sent.
        if (object.second != null) {
            params.put("deviceLogFileId", object.second);//设备日志文件ID
        }
        builder.setParams(params);
        IoTRequest request = builder.build();
        factory.getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Transport failure posts code -1 with the exception message, which may be null.
                liveData.postValue(new Pair<>(-1, e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ALog.i(TAG, "feedback.onResponse: " + ioTResponse.getData());
                ALog.i(TAG, "feedback.onResponse: " + ioTResponse.getMessage());
                // Code 200 posts the data's toString, or "" when data is null; any other code
                // posts the server's code and message.
                if (ioTResponse.getCode() == 200) {
                    liveData.postValue(new Pair<>(200, ioTResponse.getData() != null ? ioTResponse.getData().toString() : ""));
                } else {
                    liveData.postValue(new Pair<>(ioTResponse.getCode(), ioTResponse.getMessage()));
                }
            }
        });


        return liveData;
    }


    @Override
    public void onCleared() {
        super.onCleared();
        // Both uploads are cancelled so that work started from this ViewModel does not continue
        // after it is cleared.
        DeviceLogUpdateCloud.getInstance().cancel();
        OSSManager.getInstance().cancel();
    }

    /**
     * 上传SDK端日志
     */
    public LiveData<UploadReport<Pair<String, String>>> uploadAllLog() {
        ALog.d(TAG, "uploadAllLog:");
        // Stores the application context in OSSManager before any upload starts.
        OSSManager.getInstance().init(getApplication());//防止请求失败Context没有初始化

        MutableLiveData<UploadReport<Pair<String, String>>> output = new MutableLiveData<>();
        // The value is read synchronously right after start returns, so a report that arrives only
        // later is handled as if no request had been made.
        LiveData<UploadReport<String>> input = DeviceLogUpdateCloud.getInstance().start(getApplication());
        if (input == null || input.getValue() == null || input.getValue().code == 401) {
            //设备日志请求尚未发起或返回401时，只上传app log
            ALog.w(TAG, "upload app log only! ");
            return OSSManager.getInstance().uploadLog(null);
        } else {
            ALog.d(TAG, "upload device and app log!");
            // switchMap re-runs for each device report. While the report is unfinished it posts
            // progress into output and keeps output as the source. Once finished, it switches to
            // OSSManager's upload LiveData, passing input.result. The result emits only while the
            // returned LiveData has an active observer.
            return Transformations.switchMap(input, new Function<UploadReport<String>, LiveData<UploadReport<Pair<String, String>>>>() {
                @Override
                public LiveData<UploadReport<Pair<String, String>>> apply(UploadReport<String> input) {
                    // A null report keeps output as the source without posting anything.
                    if (input == null) {
                        return output;
                    }
                    if (input.isFinished) {
                        // 即使获取日志报告失败，依然上传app log
                        ALog.w(TAG, "即使设备日志上传失败，也会上传app日志");
                        return OSSManager.getInstance().uploadLog(input.result);
                    }
                    // Progress reports carry the device total, current progress and tag; output
                    // belongs to this call alone.
                    output.postValue(UploadReport.onWip(input.total, input.currentProgress, input.progressTag));
                    return output;
                }
            });
        }
    }

    /**
     * 上传APP端日志
     */
    public LiveData<UploadReport<Pair<String, String>>> uploadAppLogOnly() {
        // Initialised again here so the upload has a context even if nothing else set one.
        OSSManager.getInstance().init(getApplication());
        return OSSManager.getInstance().uploadLog(null);
    }

}

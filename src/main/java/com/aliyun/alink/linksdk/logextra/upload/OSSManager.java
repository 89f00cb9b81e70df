/*
 * Uploads app log data to OSS object storage through a single process-wide manager. Before each
 * upload, needRequestConfig decides whether to fetch an endpoint, bucket and STS token from the
 * IoT API. A 200 reply rebuilds the OSSClient and resets the token expiry in shared fields, and
 * the upload goes ahead after either outcome, failing early if there is no client or identifyId.
 * The callback path runs on a new thread: it uploads flushed external logs first and then the
 * device log, adding the external object key to the file-id JSON. The LiveData path reports
 * progress, completion or errors as UploadReport values and keeps its task so that cancel can stop
 * it. init must run before initOSS, because each client is built from the context and
 * configuration that init stores.
 */
package com.aliyun.alink.linksdk.logextra.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.callback.OSSRetryCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.aliyun.alink.linksdk.logextra.bean.UploadReport;
import com.aliyun.alink.linksdk.logextra.bean.result.FileListResult;
import com.aliyun.alink.linksdk.logextra.bean.result.LogExtraResult;
import com.aliyun.alink.linksdk.logextra.storage.DiskCacheDispatcher;
import com.aliyun.alink.linksdk.logextra.storage.ILogExtraListener;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 上传文件到阿里oss
 */
public class OSSManager {
    public static final String TAG = "Log2Cloud";
    /**
     * Default OSS endpoint. Each successful config response replaces it with its endPoint, and
     * initOSS reads it when it builds the client, so it must be set before initOSS runs.
     */
    public String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    public OSSClient ossClient;
    /**
     * Target bucket for every put. It stays empty until a config response supplies bucketName.
     */
    public String bucket = "";
    /**
     * Prefix of every generated object key. handleUpload and handleUploadByteArrayData refuse to
     * upload while it is empty.
     */
    public String identifyId = "";

    /**
     * Outcome of the latest config response: 200 on success, otherwise the response's code, with
     * its message stored in msg.
     */
    public int code;
    public String msg;
    /**
     * Wall-clock time in milliseconds after which the STS token counts as stale. It starts at 0,
     * so the first needRequestConfig call always returns true.
     */
    public long expiredAt;
    /**
     * Token lifetime in milliseconds, counted from when a 200 config response arrives: 1,500,000
     * ms is 25 minutes.
     */
    public static final long ACCESS_KEN_EXPIRED_DURATION = 1500000L;

    /**
     * Application context taken from the context passed to init, since the singleton lasts as long
     * as the process. initOSS hands it to each OSSClient.
     */
    public Context ctx;
    /**
     * Timeouts and retry limit set in init. Each client built in initOSS reuses this object.
     */
    public ClientConfiguration conf;

    /**
     * Task of the latest upload started through the LiveData path. cancel acts on it, and the
     * callback and byte-array paths never set it.
     */
    public OSSAsyncTask<PutObjectResult> mTask;

    /**
     * Private, so getInstance is the only way to reach the manager.
     */
    private OSSManager() {
    }


    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and JVM
     * class initialisation makes that creation thread-safe.
     */
    public static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        public static final OSSManager INSTANCE = new OSSManager();
    }

    public static OSSManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must run before initOSS or any upload, because it stores the context and ClientConfiguration
     * that each OSSClient is built from. Calling it again replaces conf for clients built
     * afterwards.
     */
    public void init(Context context) {
        this.ctx = context.getApplicationContext();
        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // connection timeout 15s
        conf.setSocketTimeout(30 * 1000); // socket timeout 30s
        conf.setMaxErrorRetry(2); // max retry 2
    }

    /**
     * Builds a fresh OSSClient from the STS credentials, the current endpoint, ctx and conf,
     * replacing any earlier client. If construction throws, the error is logged and ossClient
     * keeps its previous value, which may be null.
     */
    public void initOSS(String accessKeyId, String accessKeySecret, String securityToken) {
        try {
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
            ossClient = new OSSClient(this.ctx, endpoint, credentialProvider, conf);
        } catch (Exception e) {
            ALog.e(TAG, "init oss err");
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no client exists yet or the expiry time has passed. Example: with a client
     * built and a 200 response at t=1,000, expiredAt is 1,501,000, so calls before that time
     * return false and later ones return true. The log line only reports expiry and does not
     * change the result.
     */
    public boolean needRequestConfig() {

        if (expiredAt < System.currentTimeMillis()) {
            ALog.d(TAG, "OSSManager sts token expired");
        }

        // 1. 需要重新请求的情况
        // a. 初始化没初始化成功
        // b. sts 过期
        return ossClient == null || expiredAt < System.currentTimeMillis();
    }


    /**
     * Sends an authenticated HTTPS request for the upload config and forwards the raw reply to the
     * optional callback. It only updates expiredAt; parsing the reply and setting up the client
     * are left to the caller's callback.
     */
    public void requestOSSInfo(@Nullable final IoTCallback ioTCallback) {
        // 请求 OSS 上传配置 (endPoint, bucketName, sts token)
        final IoTRequest ioTRequest = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/living/log/oss/config/get")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("platform", "ILOP_APP")
                .addParam("bizCode", "FEEDBACK")
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A failed request marks the token as expiring now, so later needRequestConfig
                // checks ask for the config again.
                expiredAt = System.currentTimeMillis();
                if (ioTCallback != null) {
                    ioTCallback.onFailure(ioTRequest, e);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Expiry counts from when a 200 response arrives. A non-200 reply marks the token
                // as expiring now, so a later needRequestConfig call asks for the config again.
                expiredAt = System.currentTimeMillis() + (200 == ioTResponse.getCode() ? ACCESS_KEN_EXPIRED_DURATION : 0L);
                if (ioTCallback != null) {
                    ioTCallback.onResponse(ioTRequest, ioTResponse);
                }
            }
        });
    }

    /**
     * Sets the object-key prefix. Uploads are rejected with code 500 until it is non-empty.
     */
    public void setIdentifyId(String identifyId) {
        this.identifyId = identifyId;
    }

    /**
     * Puts raw bytes into the bucket under objectName, or under a generated key when objectName is
     * empty. Example: identifyId "u1" at time 12345 gives "u1/fb_dev_12345.log". The success
     * callback receives the key and a null file id.
     */
    private void uploadByte2OSS(OSSUploadCallback uploadCallback, byte[] data, String objectName) {

        if (TextUtils.isEmpty(objectName)) {
            objectName = identifyId + "/fb_dev_" + System.currentTimeMillis() + ".log";
        }
        ALog.d(TAG, "uploadByte2OSS objName :" + objectName + " uploadCallback:" + uploadCallback + " data:" + (data == null ? null : data.length));
        // Null data ends here without calling uploadCallback, so the caller gets no result.
        if (data == null) {
            return;
        }
        PutObjectRequest put = new PutObjectRequest(bucket, objectName, data);
        final String finalObjectName = objectName;
        // The client is not checked here; handleUploadByteArrayData checks it before starting the
        // thread that calls this method.
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                ALog.d(TAG, "uploadByte2OSS onSuccess:" + result + " uploadCallback:" + uploadCallback);
                if (uploadCallback != null) {
                    uploadCallback.onUploadSuccess(finalObjectName, null);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                ALog.e(TAG, "uploadByte2OSS onFailure: clientException :" + clientExcepion + " serviceException:" + serviceException + " uploadCallback：" + uploadCallback);
                if (uploadCallback != null) {
                    // A client exception's message takes priority over a service exception's, and
                    // both are reported with code 500.
                    String errDesc = "unknow error";
                    if (clientExcepion != null) {
                        errDesc = clientExcepion.getMessage();
                    } else if (serviceException != null) {
                        errDesc = serviceException.getMessage();
                    }
                    uploadCallback.onUploadFailed(500, errDesc);
                }
            }
        });
    }

    /**
     * Reads the files into one byte array, through getData for external logs and gzipData
     * otherwise, and puts it under a time-stamped key. Example: identifyId "u1" at 12345 gives
     * "u1/fb_ext_12345.log" for external logs or "u1/feedback_12345.log" otherwise. Success passes
     * that key with deviceFileId unchanged. The task is not kept, so cancel cannot stop these
     * uploads.
     */
    private void upload2OSS(OSSUploadCallback uploadCallback, List<File> files, String deviceFileId, boolean isExternalLog) {
        String objName = identifyId + (isExternalLog ? "/fb_ext_" : "/feedback_") + System.currentTimeMillis() + ".log";
        ALog.d(TAG, "upload2OSS objName :" + objName + " uploadCallback:" + uploadCallback + " files:" + files);

        /** 使用Log2Cloud默认的解析方式。 */
        byte[] contentBytes = isExternalLog ? Log2Cloud.getInstance().getData(files) : Log2Cloud.getInstance().gzipData(files);

        PutObjectRequest put = new PutObjectRequest(bucket, objName, contentBytes);

        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
        {

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
            {
                ALog.e(TAG, "upload2OSS onFailure: clientException :" + clientExcepion + " serviceException:" + serviceException + " uploadCallback：" + uploadCallback);
                if (uploadCallback != null)
                {
                    String errDesc = "unknow error";
                    // Same mapping as in uploadByte2OSS: the client message first, then the
                    // service message, else the default text, always with code 500.
                    if (clientExcepion != null)
                    {
                        errDesc = clientExcepion.getMessage();
                    } else if (serviceException != null)
                    {
                        errDesc = serviceException.getMessage();
                    }
                    uploadCallback.onUploadFailed(500, errDesc);
                }
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result)
            {
                ALog.d(TAG, "upload2OSS onSuccess:" + result + " uploadCallback:" + uploadCallback);
                if (uploadCallback != null)
                {
                    uploadCallback.onUploadSuccess(objName, deviceFileId);
                }
            }
        });
    }

    /**
     * Cancels only the task stored in mTask, which the LiveData path sets. Exceptions from
     * cancelling are logged and swallowed. mTask is not cleared, so a second call cancels the same
     * task again.
     */
    public void cancel()
    {
        ALog.d(TAG, "cancel uploading app log: ");
        if (mTask != null)
        {
            try
            {
                mTask.cancel();
            } catch (Exception e)
            {
                ALog.e(TAG, "cancel(): " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    /**
     * Result callback for the callback-based log upload and the byte-array upload. objectName is
     * the uploaded key, and deviceFileId is the file-id string passed along, possibly with the
     * external log key added.
     */
    @Deprecated
    public interface OSSUploadCallback {
        void onUploadSuccess(String objectName, String deviceFileId);

        void onUploadFailed(int code, String msg);
    }

    /**
     * Refreshes the config when needed, then hands off to handleUpload after every outcome, even a
     * failed config request. In that case the upload runs with whatever client the manager already
     * holds, or fails in handleUpload if there is none.
     */
    public void uploadLog(final OSSUploadCallback uploadCallback, final String deviceFileId) {
        ALog.d(TAG, "OSSManager.uploadLog uploadCallback:" + uploadCallback);
        if (needRequestConfig()) {
            requestOSSInfo(new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    ALog.e(TAG, "oss info request error");
                    handleUpload(uploadCallback, deviceFileId);
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    if (200 == ioTResponse.getCode()) {
                        // The response data is parsed into OSSInfoData. endpoint and bucket are
                        // assigned before initOSS because initOSS reads the endpoint field.
                        OSSInfoData ossInfoData = JSON.parseObject(ioTResponse.getData().toString(), OSSInfoData.class);
                        endpoint = ossInfoData.endPoint;
                        bucket = ossInfoData.bucketName;
                        initOSS(ossInfoData.getAccessKeyId(),
                                ossInfoData.getAccessKeySecret(),
                                ossInfoData.getSecurityToken());
                        code = 200;
                    } else {
                        code = ioTResponse.getCode();
                        msg = ioTResponse.getMessage();
                    }
                    handleUpload(uploadCallback, deviceFileId);
                }
            });
        } else {
            handleUpload(uploadCallback, deviceFileId);
        }
    }

    /**
     * Checks the client and identifyId on the calling thread and reports failures directly to
     * uploadCallback, so the callback must be non-null. It then runs the two-stage upload on a new
     * thread.
     */
    private void handleUpload(final OSSUploadCallback uploadCallback, final String deviceFileId) {
        if (ossClient == null) {
            uploadCallback.onUploadFailed(500, "ossClient init error");
            return;
        }
        if (TextUtils.isEmpty(identifyId)) {
            uploadCallback.onUploadFailed(500, "identify is empty");
            return;
        }

        // 在子线程中执行，避免文件读写阻塞 Main 线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // upload external Log first, if failed, then flush and upload devLog
                uploadLocalCachedLog("EXTERNAL_LOG", deviceFileId, new OSSUploadCallback() {
                    @Override public void onUploadSuccess(String objectName, String externalLogId) {
                        ALog.d(TAG, "onUploadSuccess() called with: objectName = [" + objectName + "], externalLogId = [" + externalLogId + "]");
                        String fileIds = deviceFileId;
                        // An empty key leaves nothing to record, so the device log is uploaded
                        // with the original ids.
                        if (TextUtils.isEmpty(objectName)) {
                            uploadLocalCachedLog(null, fileIds, uploadCallback);
                            return;
                        }

                        // When deviceFileId parses as a JSON object, the external key is added to
                        // it as devRTLog. Example: {"a":"1"} with key u1/fb_ext_5.log becomes
                        // {"a":"1","devRTLog":"u1/fb_ext_5.log"}.
                        if(!TextUtils.isEmpty(fileIds)) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(fileIds);
                                jsonObject.put("devRTLog", objectName);
                                fileIds = jsonObject.toJSONString();
                                uploadLocalCachedLog(null, fileIds, uploadCallback);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached when deviceFileId is empty or parsing it threw. The ids passed
                        // on are then just {"devRTLog": key}, and any original ids are dropped.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("devRTLog", objectName);
                        fileIds = jsonObject.toJSONString();
                        uploadLocalCachedLog(null, fileIds, uploadCallback);
                    }

                    // Failures here include the 1002 no-external-log case, so the device log is
                    // uploaded with the original ids.
                    @Override public void onUploadFailed(int code, String msg) {
                        ALog.d(TAG, "onUploadFailed() called with: code = [" + code + "], msg = [" + msg + "]");
                        uploadLocalCachedLog(null, deviceFileId, uploadCallback);
                    }
                });
            }
        }).start();
    }

    /**
     * Flushes the disk cache and uploads the resulting files. The string "EXTERNAL_LOG" selects
     * the external-log list, and any other value, including null, selects the device-log list. A
     * flush failure is reported with the error's code and message, or with 500 when there is no
     * error object.
     */
    private void uploadLocalCachedLog(String EXTERNAL_LOG, final String deviceFileId, final OSSUploadCallback uploadCallback) {
        if ("EXTERNAL_LOG".equals(EXTERNAL_LOG)) {
            DiskCacheDispatcher.getInstance().flushAndGetExternalLogFileList(new ILogExtraListener() {
                @Override
                public void onFail(AError aError) {
                    if (aError != null) {
                        uploadCallback.onUploadFailed(aError.getCode(), aError.getMsg());
                    } else {
                        uploadCallback.onUploadFailed(500, "DiskCacheDispatcher.flushAndGetExternalLogFileList.onFail");
                    }
                }

                @Override
                public void onSuccess(LogExtraResult result) {
                    ALog.d(TAG, "DiskCacheDispatcher.flushAndGetFileList.onSuccess result:" + result);
                    if(result != null && result.data != null){
                        // The cast assumes the listener delivers a FileListResult.
                        List<File> files = Arrays.asList(((FileListResult)result).data);
                        // An empty list is reported with code 1002 instead of being uploaded. In
                        // handleUpload, this sends control straight to the device-log stage.
                        if (files != null && files.size() >= 1) {
                            upload2OSS(uploadCallback, files, deviceFileId, true);
                        } else {
                            if (uploadCallback != null) {
                                uploadCallback.onUploadFailed(1002, "No external log, file size = 0.");
                            }
                            return;
                        }
                    }else{
                        // A null result or null data is reported the same way, with code 1002.
                        if (uploadCallback != null) {
                            uploadCallback.onUploadFailed(1002, "No external log.");
                        }
                        return;
                    }
                }
            });

        } else {
            DiskCacheDispatcher.getInstance().flushAndGetFileList(new ILogExtraListener() {
                @Override
                public void onFail(AError aError) {
                    ALog.e(TAG, "DiskCacheDispatcher.flushAndGetFileList.onFail:" + aError);
                    if (aError != null) {
                        uploadCallback.onUploadFailed(aError.getCode(), aError.getMsg());
                    } else {
                        uploadCallback.onUploadFailed(500, "DiskCacheDispatcher.flushAndGetFileList.onFail");
                    }
                }

                @Override
                public void onSuccess(LogExtraResult result) {
                    ALog.d(TAG, "DiskCacheDispatcher.flushAndGetFileList.onSuccess result:" + result);
                    // The device list is passed to upload2OSS without a null or size check.
                    List<File> files = Arrays.asList(((FileListResult) result).data);
                    // 先传 dev 库
                    upload2OSS(uploadCallback, files, deviceFileId, false);
                }
            });
        }
    }


    /**
     * Refreshes the config the same way as the callback-based uploadLog, then runs
     * handleUploadByteArrayData after every outcome. objectName may be empty, in which case
     * uploadByte2OSS generates a key.
     */
    public void uploadByteArrayData(final OSSUploadCallback uploadCallback, final byte[] inputByteArrayData, final String objectName) {
        ALog.d(TAG, "OSSManager.uploadByteArrayData uploadCallback:" + uploadCallback);
        if (needRequestConfig()) {
            requestOSSInfo(new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    ALog.e(TAG, "uploadByteArrayData oss info request error");
                    handleUploadByteArrayData(uploadCallback, inputByteArrayData, objectName);
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    if (200 == ioTResponse.getCode()) {
                        OSSInfoData ossInfoData = JSON.parseObject(ioTResponse.getData().toString(), OSSInfoData.class);
                        endpoint = ossInfoData.endPoint;
                        bucket = ossInfoData.bucketName;
                        initOSS(ossInfoData.getAccessKeyId(),
                                ossInfoData.getAccessKeySecret(),
                                ossInfoData.getSecurityToken());
                        code = 200;
                    } else {
                        code = ioTResponse.getCode();
                        msg = ioTResponse.getMessage();
                    }
                    handleUploadByteArrayData(uploadCallback, inputByteArrayData, objectName);
                }
            });
        } else {
            handleUploadByteArrayData(uploadCallback, inputByteArrayData, objectName);
        }
    }

    /**
     * Validates the client and identifyId on the calling thread, then starts the put from a new
     * thread.
     */
    private void handleUploadByteArrayData(final OSSUploadCallback uploadCallback, final byte[] data, final String objectName) {
        if (ossClient == null) {
            uploadCallback.onUploadFailed(500, "handleUploadByteArrayData ossClient init error");
            return;
        }
        if (TextUtils.isEmpty(identifyId)) {
            uploadCallback.onUploadFailed(500, "handleUploadByteArrayData identify is empty");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception thrown while starting the put is only logged; uploadCallback is not
                // told.
                try {
                    uploadByte2OSS(uploadCallback, data, objectName);
                } catch (Exception e) {
                    ALog.w(TAG, "handleUploadByteArrayData exception=" + e);
                }
            }
        }).start();
    }

    /**
     * Deletes each listed file and logs all their paths in one line. A null or empty list does
     * nothing, and any Throwable is caught and logged, so no error leaves the method.
     */
    private void removeUploadedLogFile(List<File> files) {
        try {
            if (files != null && files.size() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("try to delete uploaded log files[");
                for (File file : files) {
                    file.delete();
                    sb.append(file.getAbsolutePath()).append(",");
                }
                sb.append("] delete uploaded log file end.");
                ALog.d(TAG, sb.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ALog.w(TAG, "delete uploaded log file ex=" + t);
        }
    }

    /**
     * Returns a LiveData at once and reports the device-log upload through it as UploadReport
     * values, with the object key and deviceFileId as the completion pair. Only the device log is
     * uploaded on this path; external logs are not.
     */
    public MutableLiveData<UploadReport<Pair<String, String>>> uploadLog(final @Nullable String deviceFileId) {
        ALog.d(TAG, "OSSManager.uploadLog with deviceFileId: " + deviceFileId);
        final MutableLiveData<UploadReport<Pair<String, String>>> liveData = new MutableLiveData<>();
        if (needRequestConfig()) {
            requestOSSInfo(new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    ALog.e(TAG, "oss info request error");
                    // If no observer is attached when the config request fails, the upload is
                    // skipped and nothing is posted.
                    if (!liveData.hasObservers()) {
                        return;
                    }
                    handleUpload(liveData, deviceFileId);
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    if (200 == ioTResponse.getCode()) {
                        OSSInfoData ossInfoData = JSON.parseObject(ioTResponse.getData().toString(), OSSInfoData.class);
                        endpoint = ossInfoData.endPoint;
                        bucket = ossInfoData.bucketName;
                        initOSS(ossInfoData.getAccessKeyId(),
                                ossInfoData.getAccessKeySecret(),
                                ossInfoData.getSecurityToken());
                        code = 200;
                    } else {
                        code = ioTResponse.getCode();
                        msg = ioTResponse.getMessage();
                    }
                    // The fetched config is applied first, so it is kept even when this upload is
                    // skipped.
                    if (!liveData.hasObservers()) {
                        return;
                    }
                    handleUpload(liveData, deviceFileId);
                }
            });
        } else {
            // Started from the main thread's queue, after the caller has the LiveData and has
            // observed it, since the upload goes ahead only if an observer is attached by the time
            // the file list arrives.
            ThreadTools.submitTask(new Runnable() {
                @Override
                public void run() {
                    handleUpload(liveData, deviceFileId);
                }
            }, true);
        }
        return liveData;
    }

    /**
     * Uses postValue, which may be called from any thread, because callers reach this method from
     * both network callbacks and a submitted task. Validation matches the callback path; after it,
     * the device-log cache is flushed and uploaded.
     */
    public void handleUpload(final MutableLiveData<UploadReport<Pair<String, String>>> liveData, final String deviceFileId) {
        ALog.i(TAG, "OSSManager.handleUpload with deviceFileId: " + deviceFileId);
        if (ossClient == null) {
            liveData.postValue(UploadReport.<Pair<String, String>>onError(500, "ossClient init error"));
            return;
        }
        if (TextUtils.isEmpty(identifyId)) {
            liveData.postValue(UploadReport.<Pair<String, String>>onError(500, "identify is empty"));
            return;
        }

        DiskCacheDispatcher.getInstance().flushAndGetFileList(new ILogExtraListener() {

            @Override
            public void onFail(AError aError) {
                ALog.e(TAG, "DiskCacheDispatcher.flushAndGetFileList.onFail2:" + aError);
                if (aError != null) {
                    liveData.postValue(UploadReport.<Pair<String, String>>onError(aError.getCode(), aError.getMsg()));
                } else {
                    liveData.postValue(UploadReport.<Pair<String, String>>onError(500, "DiskCacheDispatcher.flushAndGetFileList.onFail"));
                }
            }

            @Override
            public void onSuccess(LogExtraResult result) {
                ALog.d(TAG, "DiskCacheDispatcher.flushAndGetFileList.onSuccess result:" + result);
                // A second observer check: if the observer is gone by the time the cache flush
                // finishes, the upload is not started.
                if (!liveData.hasObservers()) {
                    Log.i(TAG, "onSuccess: has no observers ");
                    return;
                }
                try {
                    // Any exception from the cast or from starting the upload is posted as error
                    // 500.
                    List<File> files = Arrays.asList(((FileListResult) result).data);
                    // 先传 dev 库
                    mTask = upload2OSS(liveData, files, deviceFileId);
                } catch (Exception e) {
                    ALog.e(TAG, "DiskCacheDispatcher.flushAndGetFileList.onFail1:" +e.getMessage());
                    liveData.postValue(UploadReport.<Pair<String, String>>onError(500, e.getMessage()));
                }
            }
        });
    }

    /**
     * Uploads the gzipped device log under "<identifyId>/feedback_<millis>.log" and posts
     * progress, completion or error to liveData. It returns the task so the caller can store it
     * for cancel.
     */
    private OSSAsyncTask<PutObjectResult> upload2OSS(MutableLiveData<UploadReport<Pair<String, String>>> liveData, List<File> files, String deviceFileId) {

        String objName = identifyId + "/feedback_" + System.currentTimeMillis() + ".log";
        ALog.i(TAG, "OSSManager.upload2OSS(): objName :" + objName + " files:" + files);

        /** 使用Log2Cloud默认的解析方式。 */
        byte[] contentBytes = Log2Cloud.getInstance().gzipData(files);

        PutObjectRequest put = new PutObjectRequest(bucket, objName, contentBytes);
        // Each progress event posts an in-progress report tagged "app". postValue keeps only the
        // newest pending value, so observers may skip intermediate progress.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                UploadReport<Pair<String, String>> uploadReport = UploadReport.onWip(totalSize, currentSize, "app");
                liveData.postValue(uploadReport);
            }
        });
        // The retry hook does nothing, so retries the client makes within conf's retry limit are
        // not reported.
        put.setRetryCallback(new OSSRetryCallback() {
            @Override
            public void onRetryCallback() {
            }
        });

        // This local variable shadows the field. The field is set only by handleUpload, from this
        // method's return value.
        OSSAsyncTask<PutObjectResult> mTask = ossClient.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        ALog.d(TAG, "upload2OSS onSuccess:" + result);
                        // Completion carries the generated key and the caller's deviceFileId
                        // unchanged.
                        liveData.postValue(UploadReport.onComplete(new Pair<String, String>(objName, deviceFileId)));
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                          ServiceException serviceException) {
                        ALog.e(TAG, "upload2OSS onFailure: clientException :" + clientExcepion + " serviceException:" + serviceException);
                        String errDesc = "unknown error";
                        if (clientExcepion != null) {
                            errDesc = clientExcepion.getMessage();
                        } else if (serviceException != null) {
                            errDesc = serviceException.getMessage();
                        }
                        liveData.postValue(UploadReport.<Pair<String, String>>onError(500, errDesc));
                    }
                });

        return mTask;
    }
}

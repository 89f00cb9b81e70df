/*
 * Collects app log files and sends them, or a feedback record, to the cloud through one shared
 * instance. init stores the application context and auth code that later calls read:
 * getPackageInfo uses the context, and gzipData passes both to SecurityGuardEncrypt. The feedback
 * overloads all funnel into one method that posts an HTTPS request to /feedback/add and reports
 * through a DataCallBack. The upload methods hand the transfer to OSSManager, some after first
 * asking DeviceLogUpdateCloud for device log data. getLogData has the disk cache list its files,
 * then decrypts each one and gzips the joined text in memory.
 */
package com.aliyun.alink.linksdk.logextra.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.logextra.bean.result.FileListResult;
import com.aliyun.alink.linksdk.logextra.bean.result.LogExtraResult;
import com.aliyun.alink.linksdk.logextra.encrypt.SecurityGuardEncrypt;
import com.aliyun.alink.linksdk.logextra.storage.DeviceLogUpdateCloud;
import com.aliyun.alink.linksdk.logextra.storage.DiskCacheDispatcher;
import com.aliyun.alink.linksdk.logextra.storage.IDeviceLogCallBack;
import com.aliyun.alink.linksdk.logextra.storage.ILogExtraListener;
import com.aliyun.alink.linksdk.logextra.utils.DataCallBack;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Its fields are public and mutable, so any caller can change them between calls.
 */
public class Log2Cloud {
    public static final String TAG = "Log2Cloud";
    /**
     * Default limit in bytes: 3 * 1024 * 1024 = 3,145,728. It is an instance field, not a
     * constant, and only seeds maxFileSize.
     */
    public int DEFAULT_FILE_MAX_SIZE = 3 * 1024 * 1024;//默认3M
    /**
     * Current limit in bytes; setMaxFileSize replaces it.
     */
    public int maxFileSize = DEFAULT_FILE_MAX_SIZE;

    public Context context;

    /**
     * Set by init and passed to SecurityGuardEncrypt.getInstance in gzipData.
     */
    public String authCode = "";

    /**
     * Holder-class idiom: INSTANCE is built when SingletonHolder is first initialised, and class
     * initialisation runs once per class loader.
     */
    public static Log2Cloud getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Log2Cloud() {

    }

    public static class SingletonHolder {
        /**
         * The static instance holds a Context, but init stores only the application context, so no
         * Activity is kept alive through it.
         */
        @SuppressLint("StaticFieldLeak")
        public static final Log2Cloud INSTANCE = new Log2Cloud();
    }

    /**
     * 提交反馈
     */
    public void autoDiagnosisFeedback(final String iotId, final String diagnosisCode, final String productKey, final String diagnosisId, final String fileId, final DataCallBack<String> callback) {
        // Type 1: topic is "diagnosis-" plus the code, so code 42 gives "diagnosis-42".
        // diagnosisId is sent as both ossObjectName and name, and content is "diagnosis-" followed
        // by the timestamp.
        feedback(1, "diagnosis-" + diagnosisCode, diagnosisId, fileId, iotId, productKey, "diagnosis-", callback);
    }

    public void autoProvisionFailFeedback(final String iotId, final String productKey, final String message, final String fileId, final DataCallBack<String> callback) {
        // Type 2: message is sent as the object name. A null productKey gives the topic
        // "provision-null", because string concatenation renders null that way, while the
        // productKey field itself falls back to "".
        feedback(2, "provision-" + productKey, message, fileId, iotId, productKey, "", callback);
    }

    public void feedback(int feedbackType, String topic, final String content, final String deviceFileId, final String iotId, final String productKey, final DataCallBack<String> callback) {
        // Same as the full overload with an empty prefix, so content is only the timestamp.
        feedback(feedbackType, topic, content, deviceFileId, iotId, productKey, "", callback);
    }


    /**
     * 添加意见反馈
     *
     * @param errMessage 日志文件的名称
     * @param type       类型（1.诊断上报 2.配网失败）
     */
    public void feedback(final int type, final String topic, final String errMessage, final String deviceFileId, final String iotId, final String productKey, final String appendPrefix, final DataCallBack<String> callback) {
        ALog.d(TAG, "feedback() called with: type = [" + type + "], topic = [" + topic + "], appLogName = [" + errMessage + "], devLogName = [" + deviceFileId + "], iotId = [" + iotId + "], productKey = [" + productKey + "], callback = [" + callback + "]");
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setPath("/feedback/add").setAuthType("iotAuth").setApiVersion("1.0.3").setScheme(Scheme.HTTPS).build();

        Map<String, Object> params = new HashMap<>();
        params.put("mobileSystem", Build.VERSION.RELEASE);

        // Falls back to "unknown" whenever package info cannot be read. This includes init never
        // having run: the null context throws inside getPackageInfo, and that method catches it.
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            params.put("appVersion", packageInfo.versionName);
        } else {
            params.put("appVersion", "unknown");
        }
        params.put("type", type);
        // Null productKey and iotId are sent as empty strings, and contact is always empty.
        params.put("productKey", productKey == null ? "" : productKey);
        params.put("iotId", iotId == null ? "" : iotId);
        params.put("contact", "");
        params.put("mobileModel", Build.MODEL);
        params.put("topic", topic);
        params.put("ossObjectName", errMessage);//上报的文件， errMessage是日志文件的名称
        try {
            // Content is the prefix plus a local time in yyyy-MM-dd HH:mm:ss under the default
            // locale. If formatting throws, content becomes the string "null" and name is not
            // sent.
            params.put("content", appendPrefix + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            params.put("name", errMessage);
        } catch (Exception e) {
            params.put("content", "null");
        }

        // Both null and "" skip deviceLogFileId.
        if (!TextUtils.isEmpty(deviceFileId)) {
            params.put("deviceLogFileId", deviceFileId);//设备日志文件ID
        }
        builder.setParams(params);
        IoTRequest request = builder.build();
        // Each call makes a new client factory. Transport errors map to code 10201. A response
        // code other than 200 passes the server's code and message through, and 200 passes the
        // data's toString, or "" when data is null. A null callback is tolerated in every branch.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (callback != null) {
                    callback.onFail(10201, "add feedback failed, e=" + e);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ALog.i(TAG, "add feedback.onResponse : " + ioTResponse.getData());
                if (ioTResponse.getCode() == 200) {
                    if (callback != null) {
                        callback.onSuccess(ioTResponse.getData() != null ? ioTResponse.getData().toString() : "");
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(ioTResponse.getCode(), ioTResponse.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Returns null on any failure, including a null context. GET_CONFIGURATIONS is requested, but
     * callers read only versionName.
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

    public void init(Context context, String authCode) {
        // The application context is stored, not the one passed in, while OSSManager receives the
        // original argument.
        this.context = context.getApplicationContext();
        OSSManager.getInstance().init(context);
        this.authCode = authCode;
    }

    /**
     * 设置区分上传文件夹用的Id
     *
     * @param identifyId 区分用的Id
     */
    public void setIdentifyId(String identifyId) {
        OSSManager.getInstance().setIdentifyId(identifyId);
    }

    public void setMaxFileSize(int fileSize) {
        // The argument is in megabytes: 5 gives 5 * 1024 * 1024 = 5,242,880 bytes. Int arithmetic
        // wraps, so 2048 becomes a negative number.
        this.maxFileSize = fileSize * 1024 * 1024;//传入MB，转B
    }

    public void uploadAllLogWithDevLog(String devWiFiLogFileId, final OSSManager.OSSUploadCallback callback) {
        ALog.d(TAG, "uploadAllLogAndFeedback: devWiFiLogFileId=" + devWiFiLogFileId + "， callback=" + callback);
        // OSSManager is initialised again on every call with the stored context.
        OSSManager.getInstance().init(context);

        JSONObject jsonObject = new JSONObject();
        // A non-empty id is sent as {"wifiLogFileId": id}; a null or empty id leaves the object
        // empty, serialised as "{}".
        if (!TextUtils.isEmpty(devWiFiLogFileId)) {
            jsonObject.put("wifiLogFileId", devWiFiLogFileId);
        }
        // The wrapper only logs each outcome and forwards it, allowing a null callback.
        OSSManager.getInstance().uploadLog(new OSSManager.OSSUploadCallback() {
            @Override
            public void onUploadFailed(int code, String msg) {
                ALog.d(TAG, "onUploadFailed() called with: code = [" + code + "], msg = [" + msg + "]");
                if (callback != null) {
                    callback.onUploadFailed(code, msg);
                }
            }

            @Override
            public void onUploadSuccess(String objectName, String deviceFileId) {
                ALog.d(TAG, "onUploadSuccess() called with: objectName = [" + objectName + "], deviceFileId = [" + deviceFileId + "]");
                if (callback != null) {
                    callback.onUploadSuccess(objectName, deviceFileId);
                }
            }
        }, jsonObject.toJSONString());
    }

    /**
     * 上传日志
     */
    public void uploadLog(final org.json.JSONObject jsonObject, final OSSManager.OSSUploadCallback callback) {
        // The device log is requested first, and the app log is uploaded in both outcomes. On
        // success the returned data is cast to String and passed along; on failure an empty string
        // is passed.
        DeviceLogUpdateCloud.getInstance().StartUploadDeviceLog(context, new IDeviceLogCallBack() {
            @Override
            public void onSuccess(Object data) {
                OSSManager.getInstance().uploadLog(callback, (String) data);
            }

            @Override
            public void onFail(int code, String msg) {
                OSSManager.getInstance().uploadLog(callback, "");
            }
        });
    }

    public void uploadOriginalByteLog(byte[] byteContent, String fileName, OSSManager.OSSUploadCallback callback) {
        ALog.d(TAG, "uploadOriginalByteLog() called with: data = [" + byteContent + "], fileName = " + fileName + "], callback = [" + callback + "]");
        // Null or zero-length content fails at once with code 500, without reaching OSSManager.
        if (byteContent == null || byteContent.length < 1) {
            if (callback != null) {
                callback.onUploadFailed(500, "uploadOriginalByteLog data is empty.");
            }
            return;
        }
        OSSManager.getInstance().uploadByteArrayData(callback, byteContent, fileName);
    }


    /**
     * Receives the gzipped log bytes, or null when the file list fails or the gzip stream cannot
     * be created.
     */
    public interface GetLogCallback {
        void callback(byte[] data);
    }

    public void getLogData(final GetLogCallback logCallback) {
        // On success the listed files are decrypted and compressed by gzipData on the thread that
        // delivers the result, then handed to logCallback.
        DiskCacheDispatcher.getInstance().flushAndGetFileList(new ILogExtraListener() {
            @Override
            public void onSuccess(LogExtraResult logExtraResult) {
                // The result is cast to FileListResult; any other subtype would throw
                // ClassCastException here.
                FileListResult fileListResult = (FileListResult) logExtraResult;
                List<File> logFiles = Arrays.asList(fileListResult.data);
                byte[] bytesData = gzipData(logFiles);
                logCallback.callback(bytesData);
            }

            @Override
            public void onFail(AError pError) {
                logCallback.callback(null);
            }
        });
    }

    /**
     * 读取日志文件并拼接，不压缩
     *
     * @param logFiles 日志文件
     * @return 日志内容
     */
    public byte[] getData(final List<File> logFiles) {
        // Only existing regular files count toward the presized capacity. A missing file is still
        // opened below, and the FileNotFoundException that follows is logged and the file skipped.
        int length = 0;
        for (File logFile : logFiles) {
            if (logFile.exists() && logFile.isFile()) {
                length += logFile.length();
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream(length);

        for (File logFile : logFiles) {
            BufferedInputStream ios = null;
            try {
                ios = new BufferedInputStream(new FileInputStream(logFile));
                int erroFileSize = (int) logFile.length();
                byte[] bytesLog = new byte[erroFileSize];

                ios.read(bytesLog, 0, erroFileSize);
                // Files are appended in list order with no separator between them.
                os.write(bytesLog);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (ios != null) {
                    try {
                        ios.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray still returns
        // everything written.
        return os.toByteArray();
    }

    /**
     * 替换原getData，压缩Log
     *
     * @param logFiles 日志文件
     * @return 日志内容
     */
    public byte[] gzipData(final List<File> logFiles) {
        // Every file is treated as encrypted text. It is decrypted with this instance, and the
        // plain text of all files is gzipped as one continuous stream.
        SecurityGuardEncrypt certificationDecryption = SecurityGuardEncrypt.getInstance(context, authCode);

        int length = 0;
        for (File logFile : logFiles) {
            if (logFile.exists() && logFile.isFile()) {
                length += logFile.length();
            }
        }
        // Raw total size is only the initial capacity; the buffer grows if the output is larger.
        ByteArrayOutputStream os = new ByteArrayOutputStream(length);
        GZIPOutputStream zos;
        try {
            // The constructor writes the gzip header, so an IOException here returns null before
            // any file is read.
            zos = new GZIPOutputStream(os);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        //读取
        for (File logFile : logFiles) {
            BufferedInputStream ios = null;
            try {
                ios = new BufferedInputStream(new FileInputStream(logFile));
                int erroFileSize = (int) logFile.length();
                byte[] bytesLog = new byte[erroFileSize];

                ios.read(bytesLog, 0, erroFileSize);
                // The bytes are decoded here and the plain text encoded below, both with the
                // platform default charset.
                String logData = new String(bytesLog);
                String decodeLog = certificationDecryption.staticSafeDecrypt(logData);
                zos.write(decodeLog.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (ios != null) {
                    try {
                        ios.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            zos.flush();
            // finish writes the gzip trailer with the CRC and length; without it the bytes in os
            // would not be a complete gzip stream.
            zos.finish();
            zos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }

}

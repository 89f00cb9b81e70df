/*
 * Uploads one stored device log file to cloud storage and reports the outcome. Both entry points
 * read the log name, product key, name signature, device name and sign type from SpUtil, build the
 * path filesDir/DeviceLog/name, and decrypt the string FileUtil returns for that path. They then
 * call InitDeviceFileStore with the decrypted byte length to get upload credentials. uploadFile
 * posts a multipart form to the returned host and reports the result through
 * UpdateDeviceFileStoreStatus, and only after an HTTP 200 and a successful report are the stored
 * keys and file deleted. StartUploadDeviceLog reports through an IDeviceLogCallBack, while start
 * reports through a LiveData of UploadReport that also carries progress.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.aliyun.alink.linksdk.logextra.ApiClient.InitDeviceFileStore;
import com.aliyun.alink.linksdk.logextra.ApiClient.UpdateDeviceFileStoreStatus;
import com.aliyun.alink.linksdk.logextra.bean.InitDeviceFileStoreApi;
import com.aliyun.alink.linksdk.logextra.bean.UploadReport;
import com.aliyun.alink.linksdk.logextra.okhttp.ProgressListener;
import com.aliyun.alink.linksdk.logextra.okhttp.ProgressRequestBody;
import com.aliyun.alink.linksdk.logextra.utils.DataCallBack;
import com.aliyun.alink.linksdk.logextra.utils.FileUtil;
import com.aliyun.alink.linksdk.logextra.utils.SpUtil;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceLogUpdateCloud {
    public final String TAG = "Log2Cloud.Device";
    public final String MEDIATYPE = "application/octet-stream";
    /**
     * Form field names for the storage POST; the KEY field and the FILE part's file name both
     * carry the dir returned by InitDeviceFileStore.
     */
    public final String KEY = "key";
    public final String POLICY = "policy";
    public final String OSSACCESSKEYID = "OSSAccessKeyId";
    public final String SIGNATURE = "signature";
    public final String SUCCESS_ACTION_STATUS = "success_action_status";
    /**
     * Sent as success_action_status; the response handlers treat only code 200 as success.
     */
    public final String SUCCESS_ACTION_STATUS_VERSION = "200";
    public final String FILE = "file";


    /**
     * SpUtil keys under which the log metadata is kept; deleteDeviceLogInfo removes all five
     * together after a finished upload.
     */
    public static final String LOGNAME = "LogName"; // 文件名称
    public static final String LOGPRODUCTKEY = "LogProductKey"; // 设备的ProductKey
    public static final String LOGNAMESIGN = "logNameSign"; // 日志文件名加签
    public static final String LOGDEVICENAME = "LogDeviceName"; // 设备名称
    public static final String SIGNSECRETYPE = "signSecretType"; // 签名加密类型

    /**
     * Codes passed to IDeviceLogCallBack.onFail: 401 when any of the four stored strings is empty,
     * 402 when reading, decrypting or InitDeviceFileStore fails, and 403 when the POST fails,
     * returns a non-200 code, or the status report fails.
     */
    public static final int ERRCODE_401 = 401;
    public static final int ERRCODE_402 = 402;
    public static final int ERRCODE_403 = 403;
    public final String ERRCODE_401_MESSAGE = "device log not exit";
    public final String ERRCODE_402_MESSAGE = "initDeviceFile fail :";
    public final String ERRCODE_403_MESSAGE = "upload file error:";
    public static DeviceLogUpdateCloud mDeviceLogUpdateCloud;

    public static DeviceLogUpdateCloud getInstance() {

        // Lazily creates the shared instance; the null check is repeated inside the class lock so
        // that two threads which both saw null create only one instance.
        if (mDeviceLogUpdateCloud == null) {
            synchronized(DeviceLogUpdateCloud.class) {
                if(mDeviceLogUpdateCloud == null) {
                    mDeviceLogUpdateCloud = new DeviceLogUpdateCloud();
                }
            }
        }
        return mDeviceLogUpdateCloud;
    }

    public void StartUploadDeviceLog(Context context, final IDeviceLogCallBack callBack) {
        // The four strings must all be non-empty; the sign type defaults to 0 when it is absent.
        String LogName = SpUtil.getString(context, LOGNAME);
        String LogProductKey = SpUtil.getString(context, LOGPRODUCTKEY);
        String LogNameSign = SpUtil.getString(context, LOGNAMESIGN);
        String LogDeviceName = SpUtil.getString(context, LOGDEVICENAME);
        int SignType = SpUtil.getInt(context, SIGNSECRETYPE, 0);
        if (TextUtils.isEmpty(LogName) || TextUtils.isEmpty(LogProductKey)
                || TextUtils.isEmpty(LogNameSign) || TextUtils.isEmpty(LogDeviceName)) {
            if (callBack != null) {
                // Reported on the caller's thread before any network call is made.
                callBack.onFail(ERRCODE_401, ERRCODE_401_MESSAGE);
            }
            return;
        }
        // Example: with LogName app.log the file read is filesDir/DeviceLog/app.log.
        String filepath = context.getFilesDir() + "/DeviceLog/" + LogName;

        deviceLogToCloud(context, LogProductKey, LogDeviceName, LogNameSign,
                LogName, filepath, SignType, callBack);
    }

    /**
     * 初始化上传日志文件,上传日志
     */
    private void deviceLogToCloud(final Context context, final String productKey, final String deviceName, final String logNameSign,
                                  final String logName, final String filePath, final int signSecretType,
                                  final IDeviceLogCallBack iDeviceLogCallBack) {
        try {
            // Any exception from reading, decrypting or starting the init call lands in the catch
            // below and becomes a 402.
            String file_info = FileUtil.getFileInfo(filePath, context);
            String decrypt = SecurityGuardManager.getInstance(context)
                    .getDynamicDataEncryptComp().dynamicDecryptDDp(file_info);

            // getBytes uses the platform default charset; the length of these bytes, not the
            // file's size on disk, is sent as the upload size, and the same array becomes the
            // uploaded body.
            final byte[] files = decrypt.getBytes();
            // Asynchronous: on success the callback receives an InitDeviceFileStoreApi.Reponse
            // with the host, dir, policy, access key, signature and fileStoreId that uploadFile
            // uses.
            InitDeviceFileStore.get(productKey, deviceName, logNameSign, logName, files.length, signSecretType,
                    new DataCallBack() {
                        @Override
                        public void onSuccess(Object outputValue) {
                            processInitResult((InitDeviceFileStoreApi.Reponse) outputValue);
                        }

                        @Override
                        public void onFail(int code, String message) {
                            ALog.e(TAG, "code:" + code + " message:" + message);
                            if (iDeviceLogCallBack != null) {
                                iDeviceLogCallBack.onFail(ERRCODE_402, ERRCODE_402_MESSAGE + "code:" + code + " message:" + message);
                            }
                        }

                        private void processInitResult(final InitDeviceFileStoreApi.Reponse data) {
                            // The log line after this call only means the upload was queued, not
                            // that it finished.
                            uploadFile(context, filePath, data, files, productKey, deviceName, iDeviceLogCallBack); //获取oss凭证成功后，并上传文件到云端
                            ALog.e(TAG, "initDeviceFileStore: success");
                        }
                    });

        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            if (iDeviceLogCallBack != null) {
                iDeviceLogCallBack.onFail(ERRCODE_402, ERRCODE_402_MESSAGE + e.getMessage());
            }
        }
    }


    private void uploadFile(final Context context, final String filePath, final InitDeviceFileStoreApi.Reponse data,
                            byte[] files, final String productKey, final String deviceName,
                            final IDeviceLogCallBack iDeviceLogCallBack) {
        // The decrypted bytes become an octet-stream part, and a new OkHttpClient is built for
        // each upload.
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE), files);
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The policy fields are added before the file part, which uses the dir as its file name.
        builder.setType(MultipartBody.FORM)
                .addFormDataPart(KEY, data.getDir())                  //云端文件存储地址
                .addFormDataPart(POLICY, data.getPolicy())
                .addFormDataPart(OSSACCESSKEYID, data.getAccessKey())
                .addFormDataPart(SIGNATURE, data.getSignature())
                .addFormDataPart(SUCCESS_ACTION_STATUS, SUCCESS_ACTION_STATUS_VERSION)
                .addFormDataPart(FILE, data.getDir(), body);

        MultipartBody mMultipartBody = builder.build();
        final Request request = new Request.Builder().url(data.getHost()).post(mMultipartBody).build();
        Call call = client.newCall(request);
        // enqueue runs the request on OkHttp's background threads, so the callbacks below arrive
        // off the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ALog.e(TAG, "onFailure: ", e.getMessage());
                if (iDeviceLogCallBack != null) {
                    iDeviceLogCallBack.onFail(ERRCODE_403, "upload file error:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final boolean ret;
                String errMsg = "";
                // string() reads the whole response body and closes it; code and message stay
                // available for the checks below.
                ALog.i(TAG, response.body().string());
                // Any code other than 200 is a failure; for example, a 403 response with the
                // message Forbidden gives errMsg 403:Forbidden.
                if (response.code() == 200) {
                    ret = true;
                } else {
                    ret = false;
                    errMsg = response.code() + ":" + response.message();
                }

                final String fileStoreId = data.getFileStoreId();
                // The outcome is reported even on failure, with ret false and errMsg, and the user
                // callback fires only after this report returns.
                UpdateDeviceFileStoreStatus.get(productKey, deviceName, fileStoreId, ret, errMsg, new DataCallBack() {
                    @Override
                    public void onSuccess(Object outputValue) {
                        //删除临时保存的文件
                        if (response.code() == 200) {
                            // The local keys and file are removed only when the POST returned 200
                            // and the report succeeded; otherwise they stay, and a later call
                            // uploads the same file again.
                            processSuccess(fileStoreId);
                            ALog.e(TAG, "update device file success");
                        } else {
                            ALog.e(TAG, "update device file fail:" + response.code() + ":" + response.message());
                            if (iDeviceLogCallBack != null) {
                                iDeviceLogCallBack.onFail(ERRCODE_403, "upload file error:" + response.code() + ":" + response.message());
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // A failed status report ends as a 403 even when the POST itself
                        // succeeded, and the local file is kept.
                        if (iDeviceLogCallBack != null) {
                            ALog.e(TAG, "update device file fail:" + code + ":" + message);
                            iDeviceLogCallBack.onFail(ERRCODE_403, "upload file error:" + code + ":" + message);
                        }
                    }


                    /**
                     * 删除本地日志信息，并回调fileStoreId
                     * @param fileStoreId
                     */
                    private void processSuccess(final String fileStoreId) {
                        deleteDeviceLogInfo(context, filePath); //删除本地SP、文件
                        if (iDeviceLogCallBack != null) {
                            iDeviceLogCallBack.onSuccess(fileStoreId);
                        }
                    }
                });


            }
        });
    }


    /**
     * Holds the call started by the LiveData upload path; the callback path never sets it, so
     * cancel stops only the latest upload begun through start.
     */
    public Call mCall = null;

    public void cancel() {
        ALog.d(TAG, "cancel uploading device log: ");
        if (mCall != null) {
            try {
                // A call still in flight then ends in onFailure, which posts an error report;
                // exceptions thrown by cancel are ignored.
                mCall.cancel();
            } catch (Exception ignore) {
            }
        }
    }

    @Nullable
    public MutableLiveData<UploadReport<String>> start(Context context) {
        ALog.d(TAG, "start: ");
        MutableLiveData<UploadReport<String>> liveData = new MutableLiveData<>();
        String LogName = SpUtil.getString(context, LOGNAME);
        String LogProductKey = SpUtil.getString(context, LOGPRODUCTKEY);
        String LogNameSign = SpUtil.getString(context, LOGNAMESIGN);
        String LogDeviceName = SpUtil.getString(context, LOGDEVICENAME);
        int SignType = SpUtil.getInt(context, SIGNSECRETYPE, 0);
        if (TextUtils.isEmpty(LogName) || TextUtils.isEmpty(LogProductKey)
                || TextUtils.isEmpty(LogNameSign) || TextUtils.isEmpty(LogDeviceName)) {
            ALog.e(TAG, "start: ", ERRCODE_401_MESSAGE);
            return null;
        }
        String filepath = context.getFilesDir() + "/DeviceLog/" + LogName;

        deviceLogToCloud(context, LogProductKey, LogDeviceName, LogNameSign,
                LogName, filepath, SignType, liveData);


        return liveData;
    }

    /**
     * Unlike the callback variant, failures here become UploadReport errors that carry the raw
     * code, or -1 for exceptions.
     */
    private void deviceLogToCloud(final Context context, final String productKey, final String deviceName, final String logNameSign,
                                  final String logName, final String filePath, final int signSecretType,
                                  final MutableLiveData<UploadReport<String>> liveData) {
        ALog.d(TAG, "deviceLogToCloud: " + filePath);
        try {
            String file_info = FileUtil.getFileInfo(filePath, context);
            String decrypt = SecurityGuardManager.getInstance(context)
                    .getDynamicDataEncryptComp()
                    .dynamicDecryptDDp(file_info);

            final byte[] files = decrypt.getBytes();
            InitDeviceFileStore.get(productKey, deviceName, logNameSign, logName, files.length, signSecretType,
                    new DataCallBack() {
                        @Override
                        public void onFail(int code, String message) {
                            ALog.e(TAG, "InitDeviceFileStore.get.onFail: " + message);
                            liveData.postValue(UploadReport.onError(code, message));
                        }

                        @Override
                        public void onSuccess(Object outputValue) {
                            ALog.d(TAG, "InitDeviceFileStore.get.onSuccess");
                            // If nothing observes the LiveData when the credentials arrive, the
                            // upload is skipped and no report is posted.
                            if (!liveData.hasObservers()) {
                                ALog.i(TAG, "onSuccess: has no observers");
                                return;
                            }
                            uploadFile(context, filePath, (InitDeviceFileStoreApi.Reponse) outputValue, files,
                                    productKey, deviceName, liveData);
                        }
                    });

        } catch (Exception e) {
            liveData.postValue(UploadReport.onError(-1, e.getMessage()));
        }
    }

    private void uploadFile(final Context context, final String filePath, final InitDeviceFileStoreApi.Reponse data,
                            byte[] files, final String productKey, final String deviceName,
                            final MutableLiveData<UploadReport<String>> liveData) {
        ALog.d(TAG, "uploadFile: ");
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE), files);
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM)
                .addFormDataPart(KEY, data.getDir())                  //云端文件存储地址
                .addFormDataPart(POLICY, data.getPolicy())
                .addFormDataPart(OSSACCESSKEYID, data.getAccessKey())
                .addFormDataPart(SIGNATURE, data.getSignature())
                .addFormDataPart(SUCCESS_ACTION_STATUS, SUCCESS_ACTION_STATUS_VERSION)
                .addFormDataPart(FILE, data.getDir(), body);
        // Each progress change posts a work-in-progress report with total and sent bytes tagged
        // device; postValue may merge rapid updates, so observers can miss intermediate values.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgressChanged(long progress, long total, float speed, float percent) {
                liveData.postValue(UploadReport.onWip(total, progress, "device"));
            }
        };
        // Wraps the multipart body so that the bytes written during the POST drive the listener.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(builder.build(), listener);
        final Request request = new Request.Builder()
                .url(data.getHost())
                .post(progressRequestBody)
                .build();
        // Stored so cancel can abort this request; a second start replaces the reference.
        mCall = client.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ALog.e(TAG, "uploadFile.onFailure: ", e);
                liveData.postValue(UploadReport.onError(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is closed unread; only the code and message are used below.
                response.close();
                // Without observers UpdateDeviceFileStoreStatus is not called either, and the
                // local keys and file are kept.
                if (!liveData.hasObservers()) {
                    ALog.i(TAG, "uploadFile.onResponse: has no observers");
                    return;
                }
                final boolean ret;
                String errMsg = "";
                if (response.code() == 200) {
                    ret = true;
                } else {
                    ret = false;
                    errMsg = response.code() + ":" + response.message();
                }
                final String fileStoreId = data.getFileStoreId();
                UpdateDeviceFileStoreStatus.get(productKey, deviceName, fileStoreId, ret, errMsg, new DataCallBack() {
                    @Override
                    public void onSuccess(Object outputValue) {
                        //删除临时保存的文件
                        if (response.code() == 200) {
                            ALog.d(TAG, "uploadFile.onSuccess");
                            deleteDeviceLogInfo(context, filePath);
                            // Completion carries the fileStoreId from the init response.
                            liveData.postValue(UploadReport.onComplete(fileStoreId));
                        } else {
                            ALog.e(TAG, "uploadFile.onFailure: " + response.message());
                            // The HTTP code is passed through as it is, for example 403, rather
                            // than the fixed ERRCODE_403 the callback path uses.
                            liveData.postValue(UploadReport.onError(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        ALog.e(TAG, "uploadFile.onFailure: " + message);
                        liveData.postValue(UploadReport.onError(code, message));

                    }
                });


            }
        });

    }

    /**
     * Removes all five SpUtil entries and the log file, so afterwards both entry points find empty
     * metadata and stop early.
     */
    private void deleteDeviceLogInfo(Context context, String filePath) {
        SpUtil.remove(context, LOGNAME);
        SpUtil.remove(context, LOGPRODUCTKEY);
        SpUtil.remove(context, LOGNAMESIGN);
        SpUtil.remove(context, LOGDEVICENAME);
        SpUtil.remove(context, SIGNSECRETYPE);
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
}

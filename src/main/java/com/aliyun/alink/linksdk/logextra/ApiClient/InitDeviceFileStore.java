/*
 * Asks the cloud for an upload grant for one device file and turns the reply into an
 * InitDeviceFileStoreApi.Reponse. get packs the device identity, signature and file details into a
 * parameter map. It hands that map to BaseApiClient.send with the "living/device/file/create"
 * path, version "1.0.0" and a wrapping callback. Failures pass to the caller's callback unchanged.
 * Successful data is read as a fastjson JSONObject, copied field by field into a Reponse and
 * delivered through onSuccess, or turned into error 1010 if reading it throws.
 */
package com.aliyun.alink.linksdk.logextra.ApiClient;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.logextra.bean.InitDeviceFileStoreApi;
import com.aliyun.alink.linksdk.logextra.utils.BaseApiClient;
import com.aliyun.alink.linksdk.logextra.utils.DataCallBack;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取上传日志授权
 */
public class InitDeviceFileStore {

    public static final String TAG = "InitDeviceFileStore";
    public static final String FILE_CREATE_URL = "living/device/file/create";
    public static final String FILE_CREATE_URL_VERSION = "1.0.0";

    /**
     * Request keys: the map is sent under these exact spellings, so changing a value changes what
     * is sent.
     */
    public static final String PRODUCTKEY = "productKey";
    public static final String DEVICENAME = "deviceName";
    public static final String SIGN = "sign";
    public static final String FILENAME = "fileName";
    public static final String FILESIZE = "fileSize";
    public static final String SIGNSECRETTYPE = "signSecretType";

    /**
     * Keys read from the success data; a key missing from the reply gives null from fastjson
     * getString, so the matching Reponse field stays null instead of causing a failure.
     */
    public static final String FILESTOREID = "fileStoreId";
    public static final String ACCESSKEY = "accessKey";
    public static final String DIR = "dir";
    public static final String EXPIRE = "expire";
    public static final String HOST = "host";
    public static final String SIGNATURE = "signature";
    public static final String POLICY = "policy";

    public static void get(String productKey, String deviceName, String sign, String fileName, long fileSize, int signSecretType , DataCallBack dataCallBack) {
        Map<String, Object> param = new HashMap<>();
        param.put(PRODUCTKEY, productKey);
        param.put(DEVICENAME, deviceName);
        param.put(SIGN, sign);
        param.put(FILENAME, fileName);
        // fileSize and signSecretType are boxed to Long and Integer here because the map holds
        // Objects.
        param.put(FILESIZE, fileSize);
        param.put(SIGNSECRETTYPE, signSecretType);
        BaseApiClient.send(
                FILE_CREATE_URL,
                FILE_CREATE_URL_VERSION,
                param,
                new DataCallBack() {
                    @Override
                    public void onFail(int code, String message) {
                        dataCallBack.onFail(code, message);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // A fresh Reponse is built for each reply, so on success the caller
                        // receives this object rather than the raw data.
                        InitDeviceFileStoreApi.Reponse response = new InitDeviceFileStoreApi.Reponse();
                        JSONObject jsonObject = (JSONObject) data;
                        try {
                            String fileStoreId = jsonObject.getString(FILESTOREID);
                            String accessKey = jsonObject.getString(ACCESSKEY);
                            String dir = jsonObject.getString(DIR);
                            String expire = jsonObject.getString(EXPIRE);
                            String host = jsonObject.getString(HOST);
                            String signature = jsonObject.getString(SIGNATURE);
                            String policy = jsonObject.getString(POLICY);
                            response.setFileStoreId(fileStoreId);
                            response.setAccessKey(accessKey);
                            response.setDir(dir);
                            response.setExpire(expire);
                            response.setHost(host);
                            response.setSignature(signature);
                            response.setPolicy(policy);
                            dataCallBack.onSuccess(response);
                        } catch (Exception e) {
                            ALog.e(TAG, "initDeviceFileStore: success");
                            // Any exception while reading the fields is reported as code 1010 with
                            // the exception message appended; a null data object, for example,
                            // makes getString throw and lands here.
                            dataCallBack.onFail(1010, "json analysis error:" + e.getMessage());
                        }
                    }
                }
        );
    }

}

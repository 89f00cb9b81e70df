/*
 * Sends a BaseApiRequest through the shared ApiHelper and parses the raw response text with
 * fastjson into the class a MappingClass names. It caches single-object NewDataReponse results in
 * DataStore. The cache key comes from requestMd5Get, the hex MD5 of the request's Gson JSON.
 * DataManager uses the same method to look entries up, so both sides must keep computing the key
 * the same way.
 */
package com.aliyun.iot.datamanager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;
import com.google.gson.Gson;

import java.security.MessageDigest;

public class NewDataApiClient {
    public static NewDataApiClient client = null;

    //单例
    public static NewDataApiClient getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (client == null) {
            client = new NewDataApiClient();
        }
        return client;
    }

    public void send(@NonNull final BaseApiRequest request, final ApiHelper.MappingClass mappingClass, final ApiCallBack callBack) {
        ApiHelper.getInstance().send(request, new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Object ret;
                    // parseArray returns a List, which is never a NewDataReponse, so list results
                    // are passed on but never cached.
                    if (mappingClass.isList) {
                        ret = JSON.parseArray(response.toString(), mappingClass.mappingClass);
                    } else {
                        ret = JSON.parseObject(response.toString(), mappingClass.mappingClass);
                    }
                    // only NewDataReponse results carry a cache key
                    NewDataReponse reponse = ret instanceof NewDataReponse ? (NewDataReponse) ret : null;
                    if (reponse != null && request != null) {
                        // The key must be set before put, because DataStore.put drops responses
                        // whose key is empty.
                        reponse.setDataStoreKey(requestMd5Get(request));
                        DataStore.put(reponse);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures reach the caller's onFail with code -1 and the exception's
                    // message, and nothing is cached.
                    onFail(-1, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (callBack != null) {
                    callBack.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Requests with equal serialized fields give equal keys. In the hex loop, byte -3 becomes 253
     * and appends "fd", and byte 5 gets a leading zero to give "05", so the 16 digest bytes always
     * make 32 characters. Any exception returns "", which DataStore.put refuses.
     */
    public static final String requestMd5Get(BaseApiRequest request) {
        /** 封装request为String **/
        try {
            Gson g = new Gson();
            String requestStr = g.toJson(request);
            if (TextUtils.isEmpty(requestStr)) {
                return "";
            }
            byte[] src = requestStr.getBytes();

            MessageDigest _md = MessageDigest.getInstance("MD5");//arg:MD5/SHA-1/SHA-256/SHA-512

            _md.update(src);
            byte[] md = _md.digest();
            StringBuffer buf = new StringBuffer("");
            int temp = 0;
            for (int i = 0; i < md.length; i++) {
                temp = md[i];
                if (temp < 0)
                    temp += 256;
                if (temp < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(temp));
            }
            return buf.toString();

        } catch (Exception e) {
            return "";
        }
    }

}

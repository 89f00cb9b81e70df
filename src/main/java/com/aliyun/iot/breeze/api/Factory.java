package com.aliyun.iot.breeze.api;

import android.content.Context;

import com.aliyun.iot.breeze.Breeze;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Factory {

    /**
     * 获得{@link IBreeze}对象
     *
     * @param context 上下文
     */
    public static IBreeze createBreeze(Context context) {
        // Creates nothing itself; the returned object is whatever Breeze.getInstance(context)
        // provides.
        return Breeze.getInstance(context);
    }



    /**
     * 计算加/解密
     */
    public static interface GetCipher {

        /**
         * 加/解密函数
         *
         * @param srcData   待处理数据
         * @param localKey  手机本地端秘钥
         * @param remoteKey 设备端秘钥
         * @param cipherMode 加密或解密模式
         * @return 处理后的数据
         */
        public String getCipher(String srcData, String localKey, String remoteKey, int cipherMode);
    }



}

package com.aliyun.sdk.lighter.bridge;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;

public class BHAJSBridge$ParamCallback implements ValueCallback<String> {
        public final BHAJSBridge bridge;
        public final BHACallMethodContext context;
        public final String url;

        public BHAJSBridge$ParamCallback(BHAJSBridge bridge, BHACallMethodContext context, String url) {
            this.bridge = bridge;
            this.context = context;
            this.url = url;
        }

        @Override
        public void onReceiveValue(String value) {
            if (value.startsWith("\"")){
                value = JSON.parse(value).toString();
            }
            if (!TextUtils.isEmpty(value)) {
                this.context.params = value;
            }
            new BHAJSBridge$ParamCallback$ParamTask(this).execute();
        }
    }

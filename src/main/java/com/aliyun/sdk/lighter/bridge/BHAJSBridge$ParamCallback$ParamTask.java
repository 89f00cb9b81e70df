package com.aliyun.sdk.lighter.bridge;

import android.os.AsyncTask;

public class BHAJSBridge$ParamCallback$ParamTask extends AsyncTask<Void, Integer, Void> {
            public final BHAJSBridge$ParamCallback callback;
            public BHAJSBridge$ParamCallback$ParamTask(BHAJSBridge$ParamCallback callback) {
                this.callback = callback;
            }

            @Override
            public Void doInBackground(Void... params) {
                callback.bridge.callMethod(callback.context, callback.url);
                return null;
            }
        }

package com.aliyun.iot.ilop.page.scene.network;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.link.ui.component.LinkToast;

/**
 * The answer of a scene call as the pages take it: onResponse gets the data, onFailureOverrideThis
 * the failure (shown as a toast unless a page overrides it).
 */
public abstract class IotCallbackBase<T> implements IIntelligenceCallback {
    public Context mContext;

    public IotCallbackBase(Context context) {
        mContext = context;
    }

    public abstract void onResponse(T response);

    public void onFailureOverrideThis(Exception e) {
        if (mContext != null && e != null && !TextUtils.isEmpty(e.getMessage())) {
            LinkToast.makeText(mContext, e.getMessage()).show();
        }
    }
}

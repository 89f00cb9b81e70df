package com.aliyun.alink.linksdk.tmp.component.cloud;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.utils.CloudUtils;

import java.util.HashMap;
import java.util.Map;

/** The thing layer's questions to the cloud about devices. */
public class TmpCloudProxy {

    /** The device's product, as the whole answer of /thing/info/get (JSON text, "data" the product). */
    public void queryProductInfo(final String iotId, final ICloudProxyListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        CloudUtils.request("/thing/info/get", "1.0.2", params, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (CloudUtils.isOk(isSuccess, data)) {
                    listener.onResponse(iotId, data);
                } else {
                    listener.onFailure(iotId, CloudUtils.error(data));
                }
            }
        });
    }
}

/*
 * Sets up credential support at SDK startup. It resolves an app key for a security index,
 * initializes the credential manager with that key, wraps the manager in a provider, and registers
 * the provider on the shared API client under "iotAuth". Timing marks bracket the work.
 */
package com.aliyun.iot.aep.sdk.delegate;

import android.app.Application;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.adapter.APIGatewayHttpAdapterImpl;
import com.aliyun.iot.aep.sdk.credential.IoTCredentialProviderImpl;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.sdk.SDKConfigure;
import com.aliyun.iot.aep.sdk.framework.sdk.SimpleSDKDelegateImp;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.vital.InitSDKTimeUtil;

import java.util.Map;

public class IoTCredentialSDKDelegate  extends SimpleSDKDelegateImp {
    public static final String  TAG = "OpenAccountSDKDelegate";

    @Override
    public int init(Application application, SDKConfigure sdkConfigure, Map<String, String> map) {
        InitSDKTimeUtil.getInstance().markTime("IoTCredentialSDKDelegate");

        ILog.i(TAG,"init credential");

        String securityIndex = "114d";
        // Both the map and the entry are checked, so a null map or an absent key keeps the default
        // index.
        if(map != null && map.get("securityIndex") != null) {
            securityIndex = map.get("securityIndex");
        }

        String appKey = APIGatewayHttpAdapterImpl.getAppKey(application, securityIndex);
        // The manager is initialized with the resolved key before the provider below takes its
        // instance.
        IoTCredentialManageImpl.init(appKey);

        IoTCredentialProviderImpl provider = new IoTCredentialProviderImpl(IoTCredentialManageImpl.getInstance(application));
        IoTAPIClientImpl client = IoTAPIClientImpl.getInstance();
        client.registerIoTAuthProvider("iotAuth",provider);



        // This static host field is assigned only after the provider is registered.
        IoTCredentialManageImpl.DefaultDailyALiYunCreateIotTokenRequestHost = "test-gateway.example";
        InitSDKTimeUtil.getInstance().markTime("IoTCredentialSDKDelegateStop");

        // Always returns 0, so no failure is reported from here.
        return 0;
    }
}

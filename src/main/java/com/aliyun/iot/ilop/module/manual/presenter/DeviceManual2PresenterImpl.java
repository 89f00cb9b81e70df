/*
 * Drives a manual device-add screen whose view is held strongly and set once in the constructor.
 * getProductInfoList sends an iotAuth HTTPS request for the app's products and shows the parsed
 * list. handleScanResult reads a scanned code from an Intent and routes it. Codes carrying
 * experience_pk start the virtual-device helper. Other codes need a pk parameter and go through
 * filterScanProduct, which asks the model to resolve the product and reports success or error to
 * the view.
 */
package com.aliyun.iot.ilop.module.manual.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTUIThreadCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.manual.model.DeviceManualModelImpl;
import com.aliyun.iot.ilop.module.manual.view.DeviceManual2View;
import com.aliyun.iot.ilop.module.scan.AddVirtualDeviceScanHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceManual2PresenterImpl implements DeviceManual2Presenter {
    public DeviceManual2View mView;
    public static final String TAG="DeviceManual2PresenterImpl";

    public DeviceManual2PresenterImpl(DeviceManual2View mView) {
        this.mView = mView;
    }
    /**
     * Shows loading first, then adds the scanned device name and bind type to the resolved data
     * before passing it on. Loading is hidden here only on the failure path.
     */
    public void filterScanProduct(final String productKey, final String deviceName, final String bindType) {
        mView.showLoading();
        // A new model is created per call, so its second-level cache is not reused by this
        // presenter.
        new DeviceManualModelImpl().filterScanProduct(productKey, deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData mDistributionData) {
                mDistributionData.deviceName = deviceName;
                // bindType is null when the scanned code had no bind parameter, and it is stored
                // as such.
                mDistributionData.setExtraDeviceInfo("qrcode_params_bind",bindType);
                mView.onScanResultSuccess(mDistributionData);
            }

            @Override
            public void onScanQRCodeFilterFail(String msg) {
                mView.onScanResultError(msg);
                mView.hideLoading();
            }

        });
    }

    @Override
    public void getProductInfoList() {
        IoTAPIClientFactory mIoTAPIClientFactory = new IoTAPIClientFactory();
        final IoTRequest  request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .setPath("/thing/productInfo/getByAppKey")
                .setApiVersion("1.1.3")
                .build();
        mIoTAPIClientFactory.getClient().send(request,new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // On transport failure the exception is only printed, and the view receives no
                // call.
                e.printStackTrace();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // A non-200 code or missing data is logged and dropped without calling the view,
                // so the screen keeps whatever it showed before.
                if (response.getCode() != 200 || response.getData() == null) {
                    ILog.e(TAG, "getProductInfoList failed, code:" + response.getCode());
                    return;
                }
                // The data payload is turned back into text and parsed as a JSON array of
                // DeviceData.
                List<DeviceData> deviceOriginDataList = JSON.parseArray(response.getData().toString(),DeviceData.class);
                mView.showProductInfo(deviceOriginDataList);
            }
        }));
    }

    @Override
    public void handleScanResult(Activity activity, Intent data) {
        String qrCode = null;
        if(data == null){
            return;
        }
        // The code is read from the "result" extra, falling back to "barCode" when that is null or
        // empty. If both are empty, the method returns without telling the view.
        qrCode = data.getStringExtra("result");
        if( TextUtils.isEmpty(qrCode) ){
            qrCode = data.getStringExtra("barCode");
        }
        ALog.d(TAG,"+<--qrCode:"+qrCode);
        if(TextUtils.isEmpty(qrCode)){
            return;
        }
        try {
            // Example: a code whose query is pk=a1&dn=d1 yields productKey a1 and deviceName d1,
            // while bindType, locale and experiencePk are null, so it takes the filterScanProduct
            // path.
            Uri uri  = Uri.parse(qrCode);
            String productKey = uri.getQueryParameter("pk");
            String deviceName = uri.getQueryParameter("dn");
            String bindType = uri.getQueryParameter("bind");
            String locale = uri.getQueryParameter("locale");
            String experiencePk = uri.getQueryParameter("experience_pk");
            // experience_pk takes priority: when it is present, pk is ignored and the helper gets
            // weak references to the view and activity plus the locale.
            if(!TextUtils.isEmpty(experiencePk)){
                new AddVirtualDeviceScanHelper(new WeakReference<>(mView),new WeakReference<>(activity),experiencePk,locale);
            }else{
                ALog.d(TAG,"+<--扫码结果：productKey--"+productKey+"--deviceName--"+deviceName+"--bind--"+bindType);
                // A missing pk is reported with that null or empty value as the message, and the
                // model is never called.
                if(TextUtils.isEmpty(productKey)){
                    mView.onScanResultError(productKey);
                    return;
                }
                filterScanProduct(productKey, deviceName, bindType);
            }
        }catch (Exception e){
            ILog.e(TAG,"exception happens when dealCode:"+qrCode);
            e.printStackTrace();
            mView.onScanResultError(null);
        }
    }


}

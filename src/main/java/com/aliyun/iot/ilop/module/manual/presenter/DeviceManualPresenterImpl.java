/*
 * Presenter for the manual device-add screen. It keeps the Activity and view behind weak
 * references and one model whose second-level cache lives as long as the presenter. attachView
 * must run before the view-facing methods: each checks that the reference exists and still yields
 * a view, and otherwise skips silently. Root and second-level category results come through the
 * model and are posted to the main-thread handler before reaching the view. Scan handling parses
 * the code and either starts the virtual-device helper or resolves the product through the model.
 * initData, initView and initAdapter only forward to the view.
 */
package com.aliyun.iot.ilop.module.manual.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.module.manual.data.ManualRightDataCallBack;
import com.aliyun.iot.ilop.module.manual.data.ManualRootData;
import com.aliyun.iot.ilop.module.manual.data.ManualRootDataCallBack;
import com.aliyun.iot.ilop.module.manual.model.DeviceManualModelImpl;
import com.aliyun.iot.ilop.module.manual.view.IDeviceManualView;
import com.aliyun.iot.ilop.module.scan.AddVirtualDeviceScanHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceManualPresenterImpl implements IDeviceManualPresenter {
    public static final String TAG="provision-DeviceManualPresenterImpl";

    /**
     * Weak references keep the presenter from holding the screen alive, so every use rechecks
     * get() for null.
     */
    public WeakReference<Activity> activity;
    /**
     * Stays null until attachView is called.
     */
    public WeakReference<IDeviceManualView> iDeviceManualView;

    /**
     * Created once in the constructor, so a second-level list fetched for an id is answered from
     * the model's cache on later initRightList calls with that id.
     */
    public DeviceManualModelImpl model;
    public DeviceManualPresenterImpl(Activity activity) {
        this.activity = new WeakReference<>(activity);
        model = new DeviceManualModelImpl();
    }



    @Override
    public void onScan(Intent data) {
        String qrCode = null;
        if(data == null){
            return;
        }
        // Takes "result" first and falls back to "barCode" when that is null or empty. If both are
        // empty, the method returns with no view callback.
        qrCode = data.getStringExtra("result");
        if( TextUtils.isEmpty(qrCode) ){
            qrCode = data.getStringExtra("barCode");
        }
        ALog.d(TAG,"+<--qrCode:"+qrCode);
        if(TextUtils.isEmpty(qrCode)){
            return;
        }
        try {
            // Example: a query of pk=a1&dn=d1&bind=b gives productKey a1, deviceName d1 and
            // bindType b. experiencePk is null, so the model lookup runs.
            Uri uri  = Uri.parse(qrCode);
            String productKey = uri.getQueryParameter("pk");
            String deviceName = uri.getQueryParameter("dn");
            String bindType = uri.getQueryParameter("bind");
            String locale = uri.getQueryParameter("locale");
            String experiencePk = uri.getQueryParameter("experience_pk");
            if(!TextUtils.isEmpty(experiencePk) ) {
                // The helper gets the view reference as held, which is null if attachView has not
                // run yet.
                new AddVirtualDeviceScanHelper(this.iDeviceManualView, activity, experiencePk, locale);
            }else{
                ALog.d(TAG,"+<--扫码结果：productKey--"+productKey+"--deviceName--"+deviceName+"--bind--"+bindType);
                // A missing pk goes to onScanFail with that null or empty value, and the model is
                // never reached.
                if(TextUtils.isEmpty(productKey)){
                    if (null!=this.iDeviceManualView&& null!=this.iDeviceManualView.get()){
                        this.iDeviceManualView.get().onScanFail(productKey);
                    }
                    return;
                }
                filterScanProduct(productKey, deviceName, bindType);
            }
        }catch (Exception e){
            ILog.e(TAG,"exception happens when dealCode:"+qrCode);
            e.printStackTrace();
            if (null!=this.iDeviceManualView&& null!=this.iDeviceManualView.get()){
                this.iDeviceManualView.get().onScanFail(null);
            }
        }
    }

    @Override
    public void attachView(IDeviceManualView view) {
        // A later call replaces the earlier view, and the new view is held only weakly.
        this.iDeviceManualView = new WeakReference<>(view);
    }

    @Override
    public void initRootList() {
        // Loading is shown only for the root list, and both result paths hide it again.
        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
            iDeviceManualView.get().showLoading();
        }
        model.initRootList(new ManualRootDataCallBack() {
            @Override
            public void onSuccess(final List<ManualRootData> rootDevices) {
                // Results are re-posted to the main-thread handler before touching the view. The
                // view is checked again inside the Runnable because it may have been collected by
                // the time it runs.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
                            iDeviceManualView.get().hideLoading();

                            iDeviceManualView.get().rootDeviceSuccess(rootDevices);
                        }
                    }
                });

            }

            @Override
            public void onFail(final String ex) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
                            iDeviceManualView.get().hideLoading();

                            // On failure, the view gets the model's message string unchanged.
                            iDeviceManualView.get().rootDeviceFail(ex);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void initRightList(final String categoryName,long superId,String functionName) {

        // categoryName is not sent to the model. It is captured and returned with the list so the
        // view knows which category the data belongs to. No loading indicator is shown for this
        // request.
        model.initRightList(superId,functionName, new ManualRightDataCallBack() {
            @Override
            public void onRightSuccess(final List<ManualRightData> deviceDatas) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
                            iDeviceManualView.get().rightDeviceSuccess(categoryName,deviceDatas);
                        }
                    }
                });
            }
            @Override
            public void onRightFailed(final String msg) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
                            // Second-level failures reach the view without a loading change,
                            // matching the request side.
                            iDeviceManualView.get().rightDeviceFail(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the category callbacks, these results are not posted to the main-thread handler; the
     * view is called on whatever thread the model answers on. Loading is hidden here only on
     * failure.
     */
    public void filterScanProduct(final String productKey, final String deviceName, final String bindType) {
        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
            iDeviceManualView.get().showLoading();
        }
        model.filterScanProduct(productKey, deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData mDistributionData) {
                // The resolved data gets the scanned deviceName and the bind value, null if
                // absent, before it reaches the view.
                mDistributionData.deviceName = deviceName;
                mDistributionData.setExtraDeviceInfo("qrcode_params_bind",bindType);
                if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
                    iDeviceManualView.get().onScan(mDistributionData);
                }
            }

            @Override
            public void onScanQRCodeFilterFail(String msg) {
                if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
                    iDeviceManualView.get().onScanFail(msg);
                    iDeviceManualView.get().hideLoading();
                }
            }

        });
    }

    @Override
    public void initData() {
        // This and the two methods below only forward to the attached view, if it is still alive.
        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
            iDeviceManualView.get().initData();
        }
    }

    @Override
    public void initView() {
        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
            iDeviceManualView.get().initView();
        }
    }

    @Override
    public void initAdapter() {
        if (null!=iDeviceManualView && null!= iDeviceManualView.get()){
            iDeviceManualView.get().initAdapter();
        }
    }
}

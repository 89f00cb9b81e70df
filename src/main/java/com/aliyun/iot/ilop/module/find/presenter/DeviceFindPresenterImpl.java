/*
 * Presenter for a device-discovery screen: it turns scanned QR or bar codes and local discovery
 * results into calls on a view, and starts device binding. The view and activity are held only
 * through weak references, so each callback first checks that they still exist and drops the
 * result if not. A scanned code goes to one of three places: the virtual-device helper,
 * DeviceFindBusiness for a product lookup, or an in-app browser page. Local scan results pass
 * through the optional product-key filter set by filter(), and bind results are posted to the main
 * thread before reaching the view.
 */
package com.aliyun.iot.ilop.module.find.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanCallBack;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.find.data.OnBindListener;
import com.aliyun.iot.ilop.module.find.model.DeviceBindBusiness;
import com.aliyun.iot.ilop.module.find.view.IDeviceFindView;
import com.aliyun.iot.ilop.module.scan.AddVirtualDeviceScanHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceFindPresenterImpl implements IDeviceFindPresenter {
    public static final String TAG = "provision-DeviceFindPresenterImpl";
    /**
     * Stays null until attachView is called, so each use checks both the reference and its
     * referent.
     */
    public WeakReference<IDeviceFindView> iDeviceFindView;
    public WeakReference<Activity> activity;
    /**
     * Product key used to narrow local scan results; null or empty turns the filter off.
     */
    public String mProductkey;

    public DeviceFindPresenterImpl(Activity activity){
        this.activity = new WeakReference<>(activity);
    }


    @Override
    public void attachView(IDeviceFindView view) {
        iDeviceFindView = new WeakReference<>(view);

    }

    public void filter(String productKey)
    {
        this.mProductkey = productKey;
    }

    /**
     * Shows loading, then asks DeviceFindBusiness about the product. On success it copies the
     * scanned device name onto the result and stores bind under the extra key "qrcode_params_bind"
     * before handing it to the view. On failure it hides loading and passes the error text on.
     */
    public void filterScanProduct(String productKey, String deviceName, String bind) {
        ALog.d(TAG, "-->+" + "--productKey--" + productKey + "--deviceName--" +
                deviceName + "--bind--" + bind);
        if (iDeviceFindView != null && iDeviceFindView.get() != null){
            iDeviceFindView.get().showLoading();
        }
        DeviceFindBusiness.onScanProductInfo(productKey,deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData result) {
                result.deviceName = deviceName;
                result.setExtraDeviceInfo("qrcode_params_bind",bind);
                if (iDeviceFindView != null && iDeviceFindView.get() != null){
                    iDeviceFindView.get().onScan(result);
                }
            }
            @Override
            public void onScanQRCodeFilterFail(String error) {
                if (iDeviceFindView != null && iDeviceFindView.get() != null){
                    iDeviceFindView.get().hideLoading();
                    iDeviceFindView.get().onScanFail(error);
                }
            }
        });
    }

    /**
     * 搜索过滤productKey
     */
    private List<DeviceFindData> filterDeviceByProductKeyLocally(List<DeviceFindData> list){
        // With no list or no key, the same list instance is returned unchanged.
        if(list == null || TextUtils.isEmpty(mProductkey)){
            return list;
        }

        ALog.d(TAG,"productKey:" + mProductkey + " device:" + list.size());
        for(DeviceFindData data : list){
            ALog.d(TAG,data.getProductKey() + "+" + data.getDeviceName());
        }

        List<DeviceFindData> newlist = new ArrayList<>();
        for(DeviceFindData data : list){
            // The match ignores case, so a filter key "a1B2" keeps a device whose product key is
            // "A1b2".
            if(mProductkey.equalsIgnoreCase(data.getProductKey())){
                newlist.add(data);
            }
        }

        // log the devices that were filtered out
        List<DeviceFindData> listCopy = new ArrayList<>();
        listCopy.addAll(list);
        // What remains in listCopy are the devices the filter rejected. Removal depends on how
        // DeviceFindData defines equality.
        for(DeviceFindData data:newlist){
            listCopy.remove(data);
        }
        for(DeviceFindData data:listCopy)
        {
            ALog.w(TAG,"device has filter out. " + data.getProductKey() + "+" + data.getDeviceName());
        }

        return newlist;
    }

    @Override
    public void initAdapter() {
        if (iDeviceFindView != null && iDeviceFindView.get() != null){
            iDeviceFindView.get().initAdapter();
        }
    }

    @Override
    public void initData() {
        if (iDeviceFindView != null && iDeviceFindView.get() != null){
            iDeviceFindView.get().initData();
        }
    }

    @Override
    public void initView() {
        if (iDeviceFindView != null && iDeviceFindView.get() != null){
            iDeviceFindView.get().initView();
        }
    }
    
    @Override
    public void onScan(Intent data) {
        if (data == null){
            return;
        }
        // The code is read from the "result" extra first; "barCode" is used only when that is
        // empty.
        String qrCode = data.getStringExtra("result");
        if (TextUtils.isEmpty(qrCode)){
            qrCode = data.getStringExtra("barCode");
        }
        ALog.d(TAG,"+<--qrCode:" + qrCode);
        if (TextUtils.isEmpty(qrCode)){
            return;
        }

        try{
            Uri qrUri = Uri.parse(qrCode);
            String productKey = qrUri.getQueryParameter("pk");
            String deviceName = qrUri.getQueryParameter("dn");
            String bind = qrUri.getQueryParameter("bind");
            String language = qrUri.getQueryParameter("locale");
            // needCache defaults to true when the parameter is absent.
            boolean needCache = qrUri.getBooleanQueryParameter("needCache", true);
            String  virtualDeviceId = qrUri.getQueryParameter("experience_pk");
            ALog.d(TAG, "onScan: needCache="+needCache);
            // experience_pk is checked first, so a code carrying both it and pk takes the
            // virtual-device path. That path is handed to AddVirtualDeviceScanHelper along with
            // the view, the activity, the locale and the cache flag.
            if (!TextUtils.isEmpty(virtualDeviceId)){
                // 虚拟设备绑定
                ALog.d(TAG, "+<--扫码结果：experience_pk--" + virtualDeviceId + "--deviceName--" + deviceName);
                AddVirtualDeviceScanHelper helper = new AddVirtualDeviceScanHelper(iDeviceFindView,activity,
                        virtualDeviceId,language,needCache);
            }
            else{
                ALog.d(TAG, "+<--扫码结果：productKey--" + productKey + "--deviceName--" + deviceName + "--bind--" + bind);
                if (TextUtils.isEmpty(productKey)){
                    if(toSupportOpenH5(qrCode)){
                        ALog.d(TAG,"to open h5 page.");
                        return;
                    }

                    if (iDeviceFindView != null && iDeviceFindView.get() != null){
                        iDeviceFindView.get().onScanFail(productKey);
                    }
                }
                else{
                    // For example, a code ending "?pk=a1&dn=d1&bind=1" leads to
                    // filterScanProduct("a1", "d1", "1").
                    filterScanProduct(productKey,deviceName,bind);
                }
            }
        }
        catch (Exception e){
            // Any exception from parsing or from the helpers is reported to the view as a failure
            // with a null message.
            ILog.e(TAG,"exception happens when dealCode:" + qrCode);
            e.printStackTrace();
            if (iDeviceFindView != null && iDeviceFindView.get() != null){
                iDeviceFindView.get().onScanFail(null);
            }
        }
    }

    /**
     * Returns true only after startActivity has been called; every rejected or failing case
     * returns false.
     */
    private boolean toSupportOpenH5(String qrcode){
        // Codes shorter than six characters are rejected before the substring calls below.
        if ( TextUtils.isEmpty(qrcode) || qrcode.length()<6){
            return false;
        }

        // The prefix test ignores case, and any code beginning "https" already passes the "http"
        // test.
        if(qrcode.substring(0, 4).equalsIgnoreCase("http") == false
                && qrcode.substring(0, 4).equalsIgnoreCase("ilop") == false
                && qrcode.substring(0,5).equalsIgnoreCase("https") == false ){
            return false;
        }

        try {
            // The browser activity is looked up by name at run time; if the class is absent,
            // ClassNotFoundException makes the method return false.
            Class browserActivityClass = Class.forName("com.aliyun.sdk.lighter.runtime.activity.BHARootActivity");
            Intent pageIntent = new Intent(AApplication.getInstance().getApplicationContext(), browserActivityClass);

            Uri uri = Uri.parse(qrcode.trim());
            if ( uri == null ){
                return false;
            }

            // Unlike the prefix test above, these scheme and host comparisons are case-sensitive.
            if( uri.getScheme().equals("http") || uri.getScheme().equals("https")){
                ALog.d(TAG,"open http/https page.");
                pageIntent.setData(uri);
            }
            else if( uri.getScheme().equals("ilop") && uri.getHost().equals("hybrid")){
                ALog.d(TAG,"open ilop://hybrid page.");
                pageIntent.setData(Uri.parse(uri.getQueryParameter("page")));
            }
            else{
                return false;
            }

            // The activity is checked only after the intent is built, because it is needed just
            // for startActivity.
            if(activity == null || activity.get()==null){
                return false;
            }
            activity.get().startActivity(pageIntent);
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onStartDeviceScan(Context context) {
        ALog.d(TAG, "onStartDeviceScan");
        // Each batch of results passes through the product-key filter before the view sees it, so
        // the view may receive an empty list.
        ILopScanHelper.getHelper().startLoopScan(new ScanCallBack() {
            @Override
            public void onDeviceTimeOut() {
                if (iDeviceFindView != null && iDeviceFindView.get() != null){
                    iDeviceFindView.get().onDeviceSearchTimeOut();
                }
            }

            @Override
            public void onScanFilterSuccess(List<DeviceFindData> list) {
                List<DeviceFindData> flist = filterDeviceByProductKeyLocally(list);
                if (iDeviceFindView != null && iDeviceFindView.get() != null){
                    iDeviceFindView.get().onDeviceFindSuccess(flist);
                }
            }
        }, true);
    }

    @Override
    public void onStopDeviceScan(Context context) {
        ALog.d(TAG, "onStopDeviceScan");
        // Both stop methods end the same loop scan started in onStartDeviceScan.
        ILopScanHelper.getHelper().stopLoopScan();
    }

    @Override
    public void onStopBtDeviceScan(Context context) {
        ALog.d(TAG, "onStopBtDeviceScan");
        // The context argument is not used here.
        ILopScanHelper.getHelper().stopLoopScan();
    }
    @Override
    public void setOnDeviceBind(DeviceFindData data) {
        // A new DeviceBindBusiness is created for each bind request.
        DeviceBindBusiness businessBind = new DeviceBindBusiness();
        businessBind.setUserBindDevice(data, new OnBindListener() {
            @Override
            public void onFailed(final String errErrorCode, final String errorMsg) {
                // The failure is posted to the main-thread handler, so the view is updated on that
                // thread.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceFindView != null && iDeviceFindView.get() != null){
                            iDeviceFindView.get().onBindFailed(errErrorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String iotId, final String productKey, final String deviceName, final String pageRouterUrl) {
                // Success is also posted to the main thread, carrying the iotId, product key,
                // device name and page router URL unchanged.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceFindView != null && iDeviceFindView.get() != null){
                            iDeviceFindView.get().onBindSuccess(iotId, productKey, deviceName, pageRouterUrl);
                        }
                    }
                });
            }
        });
    }
}

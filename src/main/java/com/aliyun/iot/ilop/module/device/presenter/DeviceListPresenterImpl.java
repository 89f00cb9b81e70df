/*
 * Loads a category's products for the device list view and turns scanned QR codes into a product
 * lookup or a virtual device flow. The activity and view are held weakly, so each view call first
 * checks that the reference is still set. initDeviceList starts a new accumulator list; each page
 * callback appends to the list captured when its request began, asks for the next page while pages
 * come back full, and posts the finished list to the main thread. Comparing the captured list with
 * the current field drops the results of a load that a later initDeviceList has replaced. Results
 * reach a view only after attachView.
 */
package com.aliyun.iot.ilop.module.device.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.device.data.DeviceDataCallBack;
import com.aliyun.iot.ilop.module.device.model.DeviceListModelImpl;
import com.aliyun.iot.ilop.module.device.view.IDeviceListView;
import com.aliyun.iot.ilop.module.scan.AddVirtualDeviceScanHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenterImpl implements IDeviceListPresenter {

    public static final String TAG = "provision-DeviceListPresenterImpl";

    /**
     * Weak references, so the presenter does not keep the activity or view from being collected;
     * either may read as null at any call.
     */
    public WeakReference<Activity> activity;
    public DeviceListModelImpl model;
    /**
     * Null until attachView is called.
     */
    public WeakReference<IDeviceListView> iDeviceListView;

    /**
     * Pages collected so far. Each load starts a new list, so a list the view received is not
     * changed afterwards.
     */
    public List<DeviceData> deviceDataList = new ArrayList<>();

    public DeviceListPresenterImpl(Activity act) {
        activity = new WeakReference<>(act);
        model = new DeviceListModelImpl();
    }

    public void attachView(IDeviceListView iView) {
        this.iDeviceListView = new WeakReference<>(iView);
    }

    /**
     * 根据品类 查询品类下产品列表
     *
     * @param categoryKey
     */
    public void initDeviceList(String categoryKey) {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().showLoading();
        }
        // Swapped under the presenter's lock, the same lock the page callback holds while it
        // checks and requests the next page, so no next-page request for the replaced load starts
        // after the swap.
        synchronized (this) {
            deviceDataList = new ArrayList<>();
        }

        // Loading always starts at page 1 with 50 items per page.
        querDeviceList(categoryKey, 1, 50);
    }

    /**
     * 查询设备列表
     *
     * @param queryTag
     * @param pageNo
     * @param pageSize
     */
    private void querDeviceList(final String queryTag, final int pageNo, final int pageSize) {
        // Captured so this request chain keeps adding to its own list even after deviceDataList is
        // replaced.
        final List<DeviceData> pageList = deviceDataList;
        model.getDeviceList(queryTag, pageNo, pageSize, new DeviceDataCallBack() {
            @Override
            public void onFailed(final String msg) {
                // The failure goes to the view on the main thread; pages already added are not
                // shown, and there is no check for a newer load.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceListView != null && iDeviceListView.get() != null) {
                            iDeviceListView.get().hideLoading();
                            iDeviceListView.get().onFailed(msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(List<DeviceData> dataList) {
                // A null or empty page ends the load, which covers a total that is an exact
                // multiple of 50.
                if (dataList != null && dataList.size() > 0) {
                    pageList.addAll(dataList);
                    // A page of fewer than 50 items is taken as the last. For 120 products the
                    // pages hold 50, 50 and 20, so three requests run and the view gets all 120;
                    // for exactly 100, a third, empty page ends the load.
                    if (dataList.size() < 50) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread, since a new load may have
                                // started while this post was queued.
                                if (pageList == deviceDataList && iDeviceListView != null && iDeviceListView.get() != null) {
                                    iDeviceListView.get().hideLoading();
                                    iDeviceListView.get().onSuccess(pageList);
                                }
                            }
                        });
                    } else {
                        // The next page is requested from the callback's thread, and only if this
                        // load is still current.
                        synchronized (DeviceListPresenterImpl.this) {
                            if (pageList == deviceDataList) {
                                querDeviceList(queryTag, pageNo + 1, pageSize);
                            }
                        }
                    }
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageList == deviceDataList && iDeviceListView != null && iDeviceListView.get() != null) {
                                iDeviceListView.get().hideLoading();
                                iDeviceListView.get().onSuccess(pageList);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Shows loading, then asks the model for the product behind a scanned key and device name;
     * unlike the list callbacks, these results reach the view on whatever thread the callback runs
     * on.
     */
    public void filterScanProduct(final String productKey, final String deviceName, final String needBind) {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().showLoading();
        }

        model.filterScanProduct(productKey, deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterFail(String msg) {
                if (iDeviceListView != null && iDeviceListView.get() != null) {
                    iDeviceListView.get().hideLoading();
                    iDeviceListView.get().onScanFail(msg);
                }
            }

            @Override
            public void onScanQRCodeFilterSuccess(DistributionData data) {
                // The scanned device name is written into the result before the view sees it.
                data.deviceName = deviceName;
                //添加扫码结果 是否需要绑定
                data.setExtraDeviceInfo("qrcode_params_bind", needBind);
                if (iDeviceListView != null && iDeviceListView.get() != null) {
                    iDeviceListView.get().hideLoading();
                    iDeviceListView.get().onScan(data);
                }
            }
        });
    }

    /**
     * Forwards to the view if one is attached; initData and initAdapter do the same.
     */
    @Override
    public void initView() {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().initView();
        }
    }

    @Override
    public void initData() {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().initData();
        }
    }

    @Override
    public void initAdapter() {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().initAdapter();
        }
    }

    /**
     * Reads the scanned text from the result extra, or from barCode when that is empty, and
     * returns silently on a null intent or when there is no text. The text is parsed as a URI
     * whose query holds pk, dn, bind, locale and experience_pk.
     */
    @Override
    public void onScan(Intent data) {
        if (data == null) {
            return;
        }
        String qrCode = data.getStringExtra("result");
        if (TextUtils.isEmpty(qrCode)) {
            qrCode = data.getStringExtra("barCode");
        }
        ALog.d(TAG, "+<--qrCode:" + qrCode);
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }

        String productKey = null;
        String deviceName = null;
        String needBind = null;
        String queryQrLanguage = null;
        String experienceKey = null;
        try {

            Uri uri = Uri.parse(qrCode);
            //获取PRODUCTKEY 与 DEVICENAME
            productKey = uri.getQueryParameter("pk");
            deviceName = uri.getQueryParameter("dn");
            //是否需要绑定
            needBind = uri.getQueryParameter("bind");
            //获取语言
            queryQrLanguage = uri.getQueryParameter("locale");
            experienceKey = uri.getQueryParameter("experience_pk");

            //判断是不是虚拟设备扫码
            if (!TextUtils.isEmpty(experienceKey)) {
                new AddVirtualDeviceScanHelper<>(this.iDeviceListView, this.activity, experienceKey, queryQrLanguage);
            } else {
                //不是创建虚拟设备的 扫码流程
                ALog.d(TAG, "+<--扫码结果：productKey--" + productKey + "--deviceName--" + deviceName + "--bind--" + needBind);
                // 如果productKey为空 说明二维码有问题
                if (TextUtils.isEmpty(productKey)) {
                    // The failure carries productKey, which here is null or empty.
                    if (iDeviceListView != null && iDeviceListView.get() != null) {
                        iDeviceListView.get().onScanFail(productKey);
                    }
                    return;
                }
                // For a code whose query is pk=P1&dn=D1&bind=1, this looks up P1 with device name
                // D1 and needBind 1.
                filterScanProduct(productKey, deviceName, needBind);
            }

        } catch (Exception e) {
            // Any exception while parsing or starting the lookup is logged and reported to the
            // view as a scan failure.
            ILog.e(TAG, "exception happens when dealCode:" + qrCode);
            e.printStackTrace();
            if (iDeviceListView != null && iDeviceListView.get() != null) {
                iDeviceListView.get().onScanFail(null);
            }
        }
    }
}

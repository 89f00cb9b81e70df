/*
 * Routes a user's choice of a device to add into the matching next step. The choice can come from
 * a product list, a discovered-device list or a QR scan result, and the next step can be an
 * unsupported-type toast, the scanner, a device-search page, a zigbee gateway list, a bind step in
 * the presenter, or the provisioning plugin. Most paths first ask
 * DeviceFindBusiness.onScanProductInfo for a DistributionData, adjust its type and fields, and
 * store it in the ProductInfoModel singleton keyed by product key. They then send a tracking event
 * and open PATH_PROVISION with a Bundle from provisionObject. Zigbee and "other" entries go
 * through getZigbeeList, which continues into onItemClick when there is exactly one gateway and
 * otherwise routes to the gateway list page. View and activity are weak references, rechecked
 * inside each asynchronous callback before use.
 */
package com.aliyun.iot.ilop.module.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.ilop.module.NetBusiness;
import com.aliyun.iot.ilop.module.base.DeviceBaseView;
import com.aliyun.iot.ilop.module.find.adapter.DeviceFindAdapter;
import com.aliyun.iot.ilop.module.find.presenter.DeviceFindPresenterImpl;
import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeData;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.modules.api.device.response.UserDeviceQueryResponse;
import com.aliyun.iot.ut.ProportionLinkUserTrack;
import com.aliyun.iot.utils.PluginUnitUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and no state of its own; each entry point receives the view, activity
 * and any presenter or adapter it needs as arguments.
 */
public class DeviceFindUtil {
    public static final String TAG = "provision-DeviceFindUtil";

    public static final String PATH_SCAN      = "page/scan";
    public static final String PATH_PROVISION = "page/provision";
    /**
     * Request code passed with PATH_SCAN to toUrlForResult, so the scanner's reply comes back to
     * the calling activity under this code.
     */
    public static final  int    REQUEST_CODE   = 1111;
    /**
     * Request code used with every PluginUnitUtils.OpenPluginUnit call to PATH_PROVISION in this
     * class.
     */
    public static final  int    REQUEST_DISTRIBUTION = 2222;
    /**
     * Written as true by both provisionObject overloads and by provisionObjectWithCategoryKey.
     */
    public static final String HAS_LOAD      = "hasLoad";
    public static final String KEY_PRODUCT_KEY      = "productKey";
    public static final String KEY_CATEGORY_KEY      = "categoryKey";
    public static final String KEY_DEF_CATEGORY_KEY  = "KEY_DEF_CATEGORY_KEY";
    public static final String KEY_DEVICE_NAME      = "deviceName";
    public static final String KEY_UT_JUMP_TYPE     = "UTjumpType";
    /**
     * The same key holds an int in routeDeviceSearchObject but the String "NET_ZIGBEE" in
     * zigBeeObject, so a receiving page must read it with the getter matching the bundle it gets.
     */
    public static final String KEY_NET_TYPE         = "netType";
    public static final String KEY_IOTID            = "iotId";
    public static final String KEY_TYPE             = "type";
    public static final String KEY_ID               = "id";
    public static final String KEY_TOKEN            = "token";
    public static final String KEY_PRODUCT_ID       = "productId";
    public static final String KEY_GROUP_ID         = "groupid";
    public static final String KEY_QRCODE_BIND      = "bind";
    /**
     * Compared with DistributionData.getProtocol() to tell Bluetooth mesh products apart from
     * other ones.
     */
    public static final String KEY_MESH_DEVICE      = "ble-mesh";
    /**
     * Set to true only in the success path of onDeviceFindItemClick, so the provisioning page can
     * tell that the entry came from the discovered-device list.
     */
    public static final String KEY_FROM_NATIVE      = "KEY_FROM_LIST";
    public static final String KEY_ZIGBEE_DATA      = "zigBeeList";
    public static final String KEY_ZIB_LIST_TOTAL      = "KEY_ZIB_LIST_TOTAL";//返回列表的总数
    public static final String NET_WORK_KEY      = "NET_WORK_KEY";
    public static final String NET_WORK_PASSWORD_KEY      = "NET_WORK_PASSWORD_KEY";
    /**
     * These three keys carry the network flag plus SSID and password; provisionObject writes SSID
     * and password only when the flag is true, while zigBeeObject writes all three
     * unconditionally.
     */
    public static final String NET_WORK_SSID_KEY      = "NET_WORK_SSID_KEY";

    public static final String KEY_ADD_DEVICE_FROM      = "addDeviceFrom";

    /**
     * 是否去绑定设备
     */
    public static boolean isToSetDeviceBind(DeviceFindData deviceFind) {
        // netType 7 always returns true; netType 5 returns true unless the discovery type is one
        // of the three mesh types, and every other netType returns false. For example netType 5
        // with type CLOUD_BLE_MESH_DEVICE gives false, so onDeviceFindItemClick falls through to
        // its zigbee and lookup branches.
        return (deviceFind.getNetType() == 7)
                || (deviceFind.getNetType() == 5
                && deviceFind.getType() != DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType()
                && deviceFind.getType() != DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType()
                && deviceFind.getType() != DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType()
        );
    }

    //设备列表点击事件（DeviceData）
    public static void onDeviceDataItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity, DeviceData deviceData, final String jumpType, final boolean isNetWork, final String nwss, final String npwd) {
        // Handles a DeviceData from the product list; a null argument does nothing at all, not
        // even hiding a loading indicator.
        if (deviceData != null) {
            final int netType = deviceData.netType;
            ALog.d(TAG, "-->+onDeviceDataItemClick--->netType:[" + netType + "]-->" + DeviceData.getNetTypeString(netType));
            ALog.d(TAG, "-->+onDeviceDataItemClick--->data:" + GsonUtils.toJson(deviceData));
            // Branches are tested in order on the integer netType: 0, 6, 7, then 4 or 8, and every
            // other value falls through to the server lookup below.
            if (netType == 0) {// 不支持
                if (view != null && view.get() != null) {
                    view.get().showToast(R.string.component_not_support_type);
                }
            } else if (netType == 6) {// 二维码扫描添加
                if (activity != null && activity.get() != null) {
                    // Opens the scanner for a result; the reply is delivered to the activity under
                    // REQUEST_CODE, not to this class.
                    Router.getInstance().toUrlForResult(activity.get(), PATH_SCAN, REQUEST_CODE);
                }
            } else if (netType == 7) {
                if (activity != null && activity.get() != null) {
                    // Value 7 goes straight to the device-search page with the product key and int
                    // netType, with no server lookup.
                    Router.getInstance().toUrl(activity.get(), "page/deviceSearch", routeDeviceSearchObject(deviceData));
                }
            } else if (netType == 4 || netType == 8) {//zigbee设备
                // Both zigbee values pass the DeviceData itself as source, so zigBeeObject later
                // reads the product key and name from its fields.
                getZigbeeList(view,activity,deviceData,jumpType,isNetWork,nwss,npwd);
            } else {
                final DeviceFindUtil  deviceFindUtil = new DeviceFindUtil();
                //1.展示loading
                if (view != null && view.get() != null) {
                    ALog.d("provision-DeviceFindUtil","SHOW");
                    view.get().showLoading();
                }

                //2.异步调用，服务端返回productKey和DeviceEntry
                DeviceFindBusiness.onScanProductInfo(deviceData.productKey,"", new ScanQRCodeCallBack() {
                    @Override
                    public void onScanQRCodeFilterSuccess(final DistributionData distributionData) {
                        //3.过滤ui线程
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null) {
                                    ALog.d(TAG,"hideLoading");
                                    // Loading is hidden before the null check, so a null reply
                                    // still clears the indicator.
                                    view.get().hideLoading();
                                }
                                //4.若distributionData为空则返回
                                if (null == distributionData) {
                                    ALog.w(TAG, "onScanQRCodeFilterSuccess invalid data.");
                                    return ;
                                }

                                //4.1 netType为5且不是ble-mesh设备，进入设备搜索页
                                if(netType==5 &&  !KEY_MESH_DEVICE.equals(distributionData.getProtocol())) {
                                    if (activity != null && activity.get() != null) {
                                        Router.getInstance().toUrl(activity.get(), "page/deviceSearch", routeDeviceSearchObject(deviceData));
                                    }
                                    return ;
                                }

                                //5.蓝牙ble-mesh设备，走mesh配网流程
                                if ("NET_BT".equals(distributionData.netType) &&  KEY_MESH_DEVICE.equals(distributionData.getProtocol())) {
                                    // Both the registration iot id and the device id must be
                                    // non-empty to count as a cloud-found device; if either is
                                    // empty the type becomes APP_FOUND_BLE_MESH_DEVICE.
                                    if(!TextUtils.isEmpty(distributionData.getRegIotId()) && !TextUtils.isEmpty(distributionData.getDeviceId())) {
                                        //表示是云唤醒设备
                                        distributionData.type = DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType();
                                    }else {
                                        //表示是蓝牙唤醒设备
                                        distributionData.type = DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType();
                                    }
                                    // Marks the record as coming from a scan and stores it before
                                    // the plugin opens, since the bundle passed on carries only
                                    // the product key.
                                    distributionData.setExtraDeviceInfo("fromScan", "true");
                                    ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);
                                    if (activity != null && activity.get() != null) {
                                        PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(distributionData.getProductKey()));
                                    }
                                    return;
                                }

                                //6.其他类型设备继续走配网流程
                                ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);

                                if (activity != null && activity.get() != null) {
                                    // The tracking event uses the caller's jumpType as entrance
                                    // type, while onDeviceFindItemClick and
                                    // onDeviceFindScanItemClick pass fixed "1" or "0".
                                    new ProportionLinkUserTrack.Builder()
                                            .pk(distributionData.getProductKey())
                                            .entranceType(jumpType)
                                            .build()
                                            .sendUT();
                                    // The four-argument overload forwards the Wi-Fi flag, SSID and
                                    // password this method received.
                                    Bundle bundle = provisionObject(distributionData.getProductKey(), isNetWork, nwss,npwd);
                                    PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, bundle);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanQRCodeFilterFail(final String error) {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null) {
                                    view.get().hideLoading();
                                    String info;
                                    // An empty or null error message is replaced by the localized
                                    // identify-failure string, so the toast is never blank.
                                    if (TextUtils.isEmpty(error)) {
                                        info = AApplication.getInstance().getResources().getString(R.string.deviceadd_qrcode_fail_identify);
                                    } else {
                                        info = error;
                                    }
                                    view.get().showToast(info);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    //设备列表点击事件（DeviceFindData）
    public static void onDeviceFindItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<DeviceFindAdapter>  adapter, final WeakReference<Activity> activity,DeviceFindPresenterImpl mDeviceFindPresenter, final DeviceFindData deviceFindData) {
        // Handles an entry from the discovered-device list. Because isToSetDeviceBind is tested
        // before the zigbee and lookup branches, netType 7 and the non-mesh netType 5 cases go to
        // the presenter's bind step here, whereas onDeviceDataItemClick sends them to the
        // device-search page.
        if (deviceFindData != null) {
            final int netType = deviceFindData.getNetType();
            ALog.d(TAG, "-->+onDeviceFindItemClick--->netType:[" + netType + "]-->" + DeviceData.getNetTypeString(netType));
            ALog.d(TAG, "-->+onDeviceFindItemClick--->data:" + GsonUtils.toJson(deviceFindData));
            if (netType == 0) {// 不支持
                if (view != null && view.get() != null) {
                    view.get().showToast(R.string.component_not_support_type);
                }
            } else if (netType == 6) {// 二维码扫描添加
                if (activity != null && activity.get() != null) {
                    Router.getInstance().toUrlForResult(activity.get(), PATH_SCAN, REQUEST_CODE);
                }
            } else if (isToSetDeviceBind(deviceFindData)) {// 去绑定设备
                // Binding is left entirely to the presenter; nothing else in this method runs for
                // these entries.
                mDeviceFindPresenter.setOnDeviceBind(deviceFindData);
            } else if (netType == 4 || netType == 8){// zigbee设备
                if (activity != null && activity.get() != null) {
                    // Jump type is fixed to "1", and the network flag, SSID and password are false
                    // and empty strings.
                    getZigbeeList(view,activity,deviceFindData,"1",false,"","");
                }
            }else {
                //1.异步调用，服务端返回productKey和DeviceEntry
                DeviceFindBusiness.onScanProductInfo(deviceFindData.getProductKey(),deviceFindData.getDeviceName(), new ScanQRCodeCallBack() {
                    @Override
                    public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
                        // Copies identity, token, naming and discovery details from the list entry
                        // onto the server reply, replacing what the server returned, so the stored
                        // record describes the locally discovered device.
                        distributionData.id = deviceFindData.getId();
                        distributionData.iotId = deviceFindData.getIotId();
                        distributionData.regIotId = deviceFindData.getRegIotId();
                        distributionData.deviceId = deviceFindData.getDeviceId();

                        distributionData.addDeviceFrom = deviceFindData.addDeviceFrom;
                        distributionData.type = deviceFindData.getType();
                        distributionData.token = deviceFindData.getToken();
                        distributionData.setExtraDeviceInfo("ble_discovered_device",deviceFindData.getExtraDeviceInfo("ble_discovered_device"));
                        distributionData.deviceName = deviceFindData.getDeviceName();
                        distributionData.productName = deviceFindData.getProductName();
                        distributionData.productId = deviceFindData.getProductId();
                        distributionData.mac = deviceFindData.getMac();
                        if (!TextUtils.isEmpty(deviceFindData.getProductId())) {
                            distributionData.productId = deviceFindData.getProductId();
                        }
                        distributionData.mac = deviceFindData.getMac();

                        // A first awss entry whose strategy is "BLEMesh_WIFI_COMBO" marks a combo
                        // mesh device; an empty list or a null first entry leaves isMesh false.
                        boolean isMesh = false;
                        List<AwssInfo> awssInfoList = distributionData.getAwssList();
                        if ((awssInfoList != null && awssInfoList.size() > 0) && (awssInfoList.get(0) != null)) {
							if (TextUtils.equals("BLEMesh_WIFI_COMBO", awssInfoList.get(0).strategy)) {
                                isMesh = true;
							}
                        }
                        // Combo detection wins over the Bluetooth mesh test: a combo entry becomes
                        // APP_FOUND_COMBO_MESH_DEVICE even when its protocol is "ble-mesh". A
                        // reply that matches neither test keeps the type copied from
                        // deviceFindData.
                        if(isMesh ) {
						    distributionData.type = DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType();
                        }
                        else {
                            if ("NET_BT".equals(distributionData.netType) &&  KEY_MESH_DEVICE.equals(distributionData.getProtocol())) {
                                // The cloud test reads the two ids from the list entry; after the
                                // copy above they equal the reply's fields.
                                if(!TextUtils.isEmpty(deviceFindData.getRegIotId()) && !TextUtils.isEmpty(deviceFindData.getDeviceId())) {
                                    //表示是云唤醒设备
                                    distributionData.type = DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType();
                                }else {
                                    //表示是蓝牙唤醒设备
                                    distributionData.type = DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType();
                                }
                            }
                        }

                        ALog.d(TAG,"-->+onDeviceFindItemClick--->distributionData:" + GsonUtils.toJson(distributionData));
                        // Tests the list entry's original discovery type, not the one just
                        // recomputed, so only entries first discovered with one of these four
                        // types get devType copied across.
                        if (deviceFindData.getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType()
                                || deviceFindData.getType() == DiscoveryType.BLE_ENROLLEE_DEVICE.getType()
                                || deviceFindData.getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType()
                                || deviceFindData.getType() == DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType()) {
                            distributionData.setMac(deviceFindData.getMac());
                            distributionData.setDevType(deviceFindData.getDevType());
                        }
                        ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);
                        if (activity != null && activity.get() != null) {
                            new ProportionLinkUserTrack.Builder()
                                    .pk(deviceFindData.getProductKey())
                                    .entranceType("1")
                                    .build()
                                    .sendUT();
                            Bundle bundle = provisionObject(distributionData.getProductKey());
                            //标记从列表进入配网页
                            bundle.putBoolean(KEY_FROM_NATIVE, true);
                            PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, bundle);
                        }
                    }

                    @Override
                    public void onScanQRCodeFilterFail(String error) {
                        //刷新 adapter
                        if (adapter != null && adapter.get() != null) {
                            // Redraws the list on failure; this method never shows a loading
                            // indicator, so none is hidden here.
                            adapter.get().notifyDataSetChanged();
                        }
                        if (view != null && view.get() != null) {
                            String info;
                            if (TextUtils.isEmpty(error)) {
                                info = AApplication.getInstance().getResources().getString(R.string.deviceadd_qrcode_fail_identify);
                            } else {
                                info = error;
                            }
                            view.get().showToast(info);
                        }
                    }
                });
            }
        }
    }


    //扫码结果点击，去配网
    public static void onDeviceFindScanItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity, final DistributionData distributionData, boolean isNetWork, String nSSID,String npwd) {
        // Handles a scan result; the record is stored in ProductInfoModel before netType is
        // examined, so it is stored whichever branch follows.
        if (distributionData != null) {
            ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);

            // The string net type is compared case-insensitively below; NET_BT and NET_ETHERNET
            // share the mesh-or-search branch.
            final String netType = distributionData.getNetType();

            ALog.d(TAG, "-->+onDeviceFindScanItemClick--->netType: " + netType);
            ALog.d(TAG,"-->+onDeviceFindScanItemClick--->data:" + GsonUtils.toJson(distributionData));

            if (netType.equalsIgnoreCase("NET_BT") || netType.equalsIgnoreCase("NET_ETHERNET")) {
                if (view != null && view.get() != null) {
                    view.get().hideLoading();
                }
			    // Same combo detection as in onDeviceFindItemClick: only the strategy of the first
			    // awss entry is checked.
			    boolean mesFlag = false;
				List<AwssInfo> awssInfoList = distributionData.getAwssList();
				if ((awssInfoList != null && awssInfoList.size() > 0) && (awssInfoList.get(0) != null)) {
					if (TextUtils.equals("BLEMesh_WIFI_COMBO", awssInfoList.get(0).strategy)) {
						mesFlag = true;
					}
				}

                // Entered when the protocol is "ble-mesh" or the combo flag is set; for example a
                // NET_ETHERNET result with a combo strategy also lands here.
                if (KEY_MESH_DEVICE.equals(distributionData.getProtocol()) || mesFlag) {
                    // The combo type takes priority over the cloud or Bluetooth mesh choice below.
                    if (mesFlag) {
                        distributionData.type = DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType();
                    } else {
                        if (!TextUtils.isEmpty(distributionData.getRegIotId()) && !TextUtils.isEmpty(distributionData.getDeviceId())) {
                            //表示是云唤醒设备
                            distributionData.type = DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType();
                        } else {
                            //表示是蓝牙唤醒设备
                            distributionData.type = DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType();
                        }
                    }
                    distributionData.setExtraDeviceInfo("fromScan", "true");
                    // Stored again after the type and the fromScan flag have been set.
                    ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);
                    PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(distributionData.getProductKey()));

                } else {
                    if ("NET_BT".equals(distributionData.netType)) {
                        if (KEY_MESH_DEVICE.equals(distributionData.getProtocol())) {
                            ALog.d(TAG, "mesh protocol value.");
                            distributionData.type = DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType();
                            distributionData.setExtraDeviceInfo("fromScan", "true");
                            // 埋点
                            if (activity != null && activity.get() != null) {
                                new ProportionLinkUserTrack.Builder()
                                    .pk(distributionData.getProductKey())
                                    .entranceType("1")
                                    .build()
                                    .sendUT();
                                PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(distributionData.getProductKey()));
                            }
                            return;
                        } else {
                            ALog.d(TAG, "no mesh protocol value.");
                        }
                    }
                    // Bluetooth and Ethernet results that are not mesh go to the device-search
                    // page, where routeDeviceSearchObject turns the string netType into its int
                    // code with DeviceData.getNetTypeInt.
                    if (activity != null && activity.get() != null) {
                        Router.getInstance().toUrl(activity.get(), "page/deviceSearch", routeDeviceSearchObject(distributionData));
                    }
                    return;
                }
            } else if (netType.equalsIgnoreCase("NET_ZIGBEE") || netType.equalsIgnoreCase("NET_OTHER")) {
                // Zigbee and "other" results use jump type "0" and forward the network settings to
                // the gateway lookup.
                getZigbeeList(view,activity,distributionData,"0",isNetWork,nSSID,npwd);
            } else if (netType.equalsIgnoreCase("NET_WIFI") || netType.equalsIgnoreCase("NET_CELLULAR")) {
                if (view != null && view.get() != null) {
                    view.get().hideLoading();
                }
                if (activity != null && activity.get() != null) {
                    new ProportionLinkUserTrack.Builder()
                            .pk(distributionData.getProductKey())
                            .entranceType("0")
                            .build()
                            .sendUT();
                    // Wi-Fi and cellular results go straight to provisioning with the network
                    // settings, with no server lookup, since the scan result already is a
                    // DistributionData.
                    PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(distributionData.getProductKey(),isNetWork,nSSID,npwd));
                }
            } else {
                if (view != null && view.get() != null) {
                    view.get().hideLoading();
                    // Any other net type string hides loading and shows the unsupported-type
                    // toast.
                    view.get().showToast(R.string.component_not_support_type);
                }
            }
        }else{
            // A null scan result only clears the loading indicator.
            if (view != null && view.get() != null) {
                view.get().hideLoading();
            }
        }
    }

    /**
     * 查询zigbee网关列表：只有一个网关时直接去配网，否则进入zigbee网关列表页
     *
     * */
    public static void getZigbeeList(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity,final Object source, final String jumpType, final boolean isNetWork, final String nsid, final String npwd){
        // Loading is shown here and hidden in each reply branch except the single-gateway one,
        // which calls onItemClick with isShowLoad false and hides it in that method's callback.
        if (view != null && view.get() != null) {
            view.get().showLoading();
        }
        // Requests the gateway list with arguments 1 and 20; the count check below uses the list
        // this one call returns, while getTotal is passed on separately.
        NetBusiness.getZigbeeList(1 , 20, new ApiCallBack<UserDeviceQueryResponse>() {
            @Override
            public void onSuccess(UserDeviceQueryResponse responseData) {
                if (responseData != null && responseData.getDeviceDataList() != null && responseData.getDeviceDataList().size() > 0) {
                    // The response list is round-tripped through JSON to turn it into ZigbeeData
                    // objects.
                    List<ZigbeeData> data = JSON.parseArray(JSON.toJSONString(responseData.getDeviceDataList()), ZigbeeData.class);
                    int total = responseData.getTotal();
                    // With exactly one gateway, for example one entry and total 1, the bundle is
                    // built only to read product key and device name, then provisioning runs
                    // against that gateway's iotId with size 1. A DistributionData source writes
                    // no device name, so dn is null then.
                    if (data.size() == 1){
                        Bundle bundle = zigBeeObject(source,data,jumpType,total,isNetWork,nsid,npwd);
                        String pk = bundle.getString("productKey");
                        String dn = bundle.getString("deviceName");
                        String at = data.get(0).getIotId();
                        DeviceFindUtil.onItemClick(view, activity,false,1,pk,dn, at, jumpType, isNetWork, nsid,npwd);
                    }else {
                        if (view != null && view.get() != null) {
                            ALog.d(TAG,"hideLoading");
                            view.get().hideLoading();
                        }

                        if (activity != null && activity.get() != null) {
                            Router.getInstance().toUrl(activity.get(), "page/zigbee",  zigBeeObject(source,data,jumpType,total,isNetWork,nsid,npwd));
                        }
                    }
                } else {
                    // An empty or missing list still opens the zigbee page, with an empty list and
                    // total 0.
                    List<ZigbeeData> data = new ArrayList<>();
                    if (view != null && view.get() != null) {
                        ALog.d(TAG,"hideLoading");
                        view.get().hideLoading();
                    }
                    if (activity != null && activity.get() != null) {
                        Router.getInstance().toUrl(activity.get(), "page/zigbee", zigBeeObject(source,data,jumpType,0,isNetWork,nsid,npwd));
                    }
                }

            }

            @Override
            public void onFail(final int code, final String msg) {
                if (view != null && view.get() != null) {
                    view.get().hideLoading();
                    // The server message is shown as is; unlike the lookup failures, no fallback
                    // string replaces an empty one.
                    view.get().showToast(msg);
                }
            }
        });
    }

    /**
     * Looks up product info by key and device name, then provisions it as a zigbee device attached
     * to the given iotId (the single gateway's, when called from getZigbeeList); size records how
     * many gateways were found.
     */
    public static void onItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity, boolean isShowLoad,final int size, final String pk, final String dN, final String iotId, final String jumpType, final boolean isNetWork, final String nSSID, final String npwd) {
        if (view != null && view.get() != null) {
            // Callers that already show a loading indicator pass false, so it is not shown twice.
            if (isShowLoad){
                view.get().showLoading();
            }
        }

        DeviceFindBusiness.onScanProductInfo(pk,dN, new ScanQRCodeCallBack() {

            @Override
            public void onScanQRCodeFilterFail(final String error) {
                //3.过滤ui线程
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null) {
                            view.get().hideLoading();
                            String info;
                            if (TextUtils.isEmpty(error)) {
                                info = AApplication.getInstance().getResources().getString(R.string.deviceadd_qrcode_fail_identify);
                            } else {
                                info = error;
                            }
                            view.get().showToast(info);
                        }
                    }
                });
            }

            @Override
            public void onScanQRCodeFilterSuccess(final DistributionData distributionData) {
                //3.过滤ui线程
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null) {
                            view.get().hideLoading();
                        }
                        // Net type is forced to NET_ZIGBEE whatever the server returned, and the
                        // gateway count and iotId are attached before the record is stored.
                        distributionData.setNetType("NET_ZIGBEE");
                        distributionData.zigbeeGetWaySize = size;
                        distributionData.iotId = iotId;
                        ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);
                        if (activity != null && activity.get() !=null){
                            new ProportionLinkUserTrack.Builder()
                                    .pk(distributionData.getProductKey())
                                    .entranceType(jumpType)
                                    .build()
                                    .sendUT();
                            // Forwards the network flag, SSID and password received by this
                            // method, with the caller's jumpType as the tracking entrance type.
                            PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(distributionData.getProductKey(), isNetWork, nSSID, npwd));
                        }
                    }
                });
            }
        });
    }


    //按品类去配网
    public static void onOverseasDistributionGuideClick(final Activity activity, final String categoryKey, final String defCategoryKey) {
        // Opens provisioning directly from category keys, with no server lookup, stored record or
        // tracking event.
        PluginUnitUtils.OpenPluginUnit(activity, PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObjectWithCategoryKey(categoryKey, defCategoryKey));
    }

    public static Bundle provisionObject(String productKey,boolean isNetWork,String ssid,String password) {
        ALog.d("provision-DeviceFindUtil","pk net work");
        Bundle bundle = new Bundle();
        // HAS_LOAD is always true here, whatever the other arguments are.
        bundle.putBoolean(HAS_LOAD, true);
        bundle.putString(KEY_PRODUCT_KEY, productKey);
        bundle.putBoolean(NET_WORK_KEY, isNetWork);
        // With isNetWork false the SSID and password keys are left out, so getString on them in
        // the receiving page returns null.
        if (isNetWork){
            bundle.putString(NET_WORK_SSID_KEY, ssid);
            bundle.putString(NET_WORK_PASSWORD_KEY, password);
        }
        return bundle;
    }

    public static Bundle provisionObject(String productKey) {
        // Same as the four-argument form with the flag false; the null SSID and password are never
        // written.
        return provisionObject(productKey,false,null,null);
    }

    /**
     * Carries category and default category keys in place of a product key, alongside the same
     * HAS_LOAD flag.
     */
    public static Bundle provisionObjectWithCategoryKey(String categoryKey, String defCategoryKey) {
        ALog.d("provision-DeviceFindUtil","ck net work");
        Bundle bundle = new Bundle();
        bundle.putBoolean(HAS_LOAD, true);
        bundle.putString(KEY_CATEGORY_KEY, categoryKey);
        bundle.putString(KEY_DEF_CATEGORY_KEY, defCategoryKey);
        return bundle;
    }

    /**
     * Accepts either record type: a DistributionData's string net type is converted with
     * DeviceData.getNetTypeInt, a DeviceData's int is copied, and any other object, null included,
     * yields an empty bundle.
     */
    public static Bundle routeDeviceSearchObject(Object distributionData) {
        Bundle bundle = new Bundle();
        if (distributionData instanceof DistributionData) {
            bundle.putString(KEY_PRODUCT_KEY, ((DistributionData) distributionData).getProductKey());
            bundle.putInt(KEY_NET_TYPE, DeviceData.getNetTypeInt(((DistributionData) distributionData).netType));
        } else if (distributionData instanceof DeviceData) {
            bundle.putString(KEY_PRODUCT_KEY, ((DeviceData) distributionData).productKey);
            bundle.putInt(KEY_NET_TYPE, ((DeviceData) distributionData).netType);
        }
        return bundle;
    }

    /**
     * Writes the same fields for all three source types except device name, which is absent for
     * DistributionData sources; isWifi lands under NET_WORK_KEY. An unrecognized source gives an
     * empty bundle, so getZigbeeList would read a null product key and name from it.
     */
    public static Bundle zigBeeObject(Object source,List<ZigbeeData> data, String jumpType, int total, boolean isWifi, String nsid, String npwd) {
        Bundle bundle = new Bundle();
        if (source instanceof DeviceFindData){
            bundle.putString(KEY_PRODUCT_KEY, ((DeviceFindData) source).getProductKey());
            bundle.putString(KEY_DEVICE_NAME, ((DeviceFindData) source).getDeviceName());
            bundle.putString(KEY_NET_TYPE,"NET_ZIGBEE");
            bundle.putString(KEY_UT_JUMP_TYPE,jumpType);
            bundle.putInt(KEY_ZIB_LIST_TOTAL,total);
            bundle.putBoolean(NET_WORK_KEY,isWifi);
            bundle.putString(NET_WORK_SSID_KEY,nsid);
            bundle.putString(NET_WORK_PASSWORD_KEY,npwd);
            // The list is stored through a Serializable cast, so the list passed in must be of a
            // serializable class at run time.
            bundle.putSerializable(KEY_ZIGBEE_DATA,(Serializable) data);
        }else if (source instanceof DeviceData){
            bundle.putString(KEY_PRODUCT_KEY, ((DeviceData) source).productKey);
            bundle.putString(KEY_DEVICE_NAME, ((DeviceData) source).name);
            bundle.putString(KEY_NET_TYPE,"NET_ZIGBEE");
            bundle.putString(KEY_UT_JUMP_TYPE,jumpType);
            bundle.putInt(KEY_ZIB_LIST_TOTAL,total);
            bundle.putBoolean(NET_WORK_KEY,isWifi);
            bundle.putString(NET_WORK_SSID_KEY,nsid);
            bundle.putString(NET_WORK_PASSWORD_KEY,npwd);
            bundle.putSerializable(KEY_ZIGBEE_DATA,(Serializable) data);
        }else if (source instanceof DistributionData){
            bundle.putString(KEY_PRODUCT_KEY, ((DistributionData) source).getProductKey());
            bundle.putString(KEY_NET_TYPE,"NET_ZIGBEE");
            bundle.putString(KEY_UT_JUMP_TYPE,jumpType);
            bundle.putInt(KEY_ZIB_LIST_TOTAL,total);
            bundle.putBoolean(NET_WORK_KEY,isWifi);
            bundle.putString(NET_WORK_SSID_KEY,nsid);
            bundle.putString(NET_WORK_PASSWORD_KEY,npwd);
            bundle.putSerializable(KEY_ZIGBEE_DATA,(Serializable) data);
        }
        return bundle;
    }

}

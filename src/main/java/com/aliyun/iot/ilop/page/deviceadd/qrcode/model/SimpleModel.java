/*
 * Holds the shared state of one device-provisioning session: device identity fields, the ordered
 * strategies to try (awssOrderList) with an index into it, the strategy info fetched for the
 * device (awssInfoList), and bind results. getInstance lazily creates one shared instance, and
 * reset puts most fields back to empty strings, empty lists, zero or null so that instance can
 * serve the next session. The current strategy is found by reading awssOrderList at
 * awssOrderListIndex and matching its strategy name against awssInfoList; hasMoreAwss2Try tells
 * callers whether moving the index forward stays in range.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.model;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.data.find.AwssInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleModel {

    /** AwssPresenter中通过mqtt查询出来的配网信息 */
    public List<AwssInfo> awssInfoList;
    /** AwssPresenter中通过 awssOrderList中的配网顺序排列的配网信息 */
    public List<AwssInfo> awssOrderList;
    /** AwssPresenter中的配网进度,此指标代表的意思为 目前在进行 awssOrderList.get(currentIndex) 的配网 */
    public int awssOrderListIndex;

    /** 配网使用的网络类型 */
    public String netType;
    public String token;
    public String iotId;
    public String productKey;
    public String deviceName;
    /** mesh 添加设备时添加的regIotId,用户换网关提示绑定完成，解绑设备提示，还有调用解绑api时需要用到 */
    public String regIotId;
    public String mac;
    public String name;
    public String productId;
    // 二维码中的id，不为userId ，为 deviceId
    public String id;
    public String deviceId;
    /** 这里确定了 用户是从哪里进入配网的，针对zigbee 扫描二维码
     * 此值将不会为空
     * 1. zigbee 换绑网关
     * 2. zigbee 新网关配网
     * 3. zigbee 子设备添加
     * 4. 二维码添加
     */
    public String addDeviceFrom;

    /** 这个字段有值代表zigbee 新网关配网 */
    public String protocol;

    /** 0x01:众筹设备 其他:非众筹设备    */
    public String devType;

    /**
     * 设备发现类型，默认为 TYPE_NONE
     */
    public int type;


    /**
     * 从alink sdk 中配网真正获取到的AwssInfo配网信息
     */
    public AwssInfo getCurrentAwssInfo(){
        // Both lists must be non-empty before any index is read; otherwise null is returned.
        if (awssInfoList == null || awssInfoList.size() == 0) {
            ALog.d(TAG, "awssInfoList=null && awssInfoList.size=0");
            return null;
        } else if (awssOrderList == null || awssOrderList.size() == 0) {
            ALog.d(TAG, "awssOrderList=null && awssOrderList.size=0");
            return null;
        }
        //判断是否有设备配置默认的配网方式
        AwssInfo defaultInfo = null;
        // When defaultStrategy is set it must match some awssInfoList entry, compared ignoring
        // case, or null is returned even if the ordered strategy would have matched.
        if (!TextUtils.isEmpty(defaultStrategy)) {
            for (AwssInfo awssInfo : awssInfoList) {
                if (defaultStrategy.equalsIgnoreCase(awssInfo.strategy)) {
                    defaultInfo = awssInfo;
                    break;
                }
            }
            if (defaultInfo == null) {
                ALog.d(TAG, "awssInfoList 中没有默认配网信息，所有配网都不会进行");
                return null;
            }
        }
        //匹配。按照 awssOrderList awssOrderListIndex 匹配 awssInfoList 中的配网信息

        String orderStrategy = awssOrderList.get(awssOrderListIndex).strategy;
        AwssInfo selectorAwssInfo = null;
        if (!TextUtils.isEmpty(orderStrategy)) {
            for (AwssInfo awssInfo : awssInfoList) {
                if (orderStrategy.equalsIgnoreCase(awssInfo.strategy)) {
                    selectorAwssInfo = awssInfo;
                    break;
                }
            }
        }

        // Fallback when the ordered strategy is empty or unmatched. Example: order entry "x", info
        // entries "y" only, defaultStrategy "y" gives the "y" entry; with an empty
        // defaultStrategy, defaultInfo stays null and null is returned.
        if (selectorAwssInfo == null) {
            ALog.w(TAG, "no match awss,use default awss:" + defaultInfo);
            selectorAwssInfo = defaultInfo;
        }

        return selectorAwssInfo;
    }
    /**
     * the index of the awss is in progress
     */
    public AwssInfo getCurrentAwss() {
        // Returns the ordered entry itself, not the matched awssInfoList entry, under the same
        // index precondition.
        if (awssOrderList == null || awssOrderList.size() == 0) {
            return null;
        } else {
            return awssOrderList.get(awssOrderListIndex);
        }
    }

    public String getCurrentStrategy() {
        // An empty string rather than null is returned when no order list exists.
        if (getCurrentAwss() != null) {
            return getCurrentAwss().strategy;
        } else {
            return "";
        }
    }



    /**
     * 未指定设备类型
     */
    public static final int TYPE_NONE = -1;

    /** 是否正在请求awssInfoList */
    public boolean fetchingAwssInfoList;

    /** 是否是站内配网 */
    public boolean isInside;

    /** 当手机通过zigbee 扫描二维码添加设备以及 zigbee 网关二维码添加设备时， zigbeeGetWaySize 存储 "请求网关列表请求回来的网关数量" */
    public int zigbeeGetWaySize;
    /** 设备类型 */
    public String catetoryKey;
    /** 本地有时app发现的设备，可以包含一个默认的配网类型 */
    public String defaultStrategy;
    /** 目前二维码不具备给 catetoryKey 字段赋值的能力，先这么处理 */
    public String defCatetoryKey;
    /** 结果 */
    public BindResult bindResult;
    /** IPaasComboLogic.bindDevice成功标识 */
    public boolean isCombleBindSuccess ;
    /** 用来存放一些 调用方 需要单独存储的东西 */
    public Map extraDeviceInfo = null;

    public boolean appMeshConfig(){
        // True only for the three mesh discovery types listed.
        return DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType() == type ||
                DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType() == type ||
                DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType() == type;
    }

    public boolean  btConfig(){

        // && binds tighter than ||, so this is a BLE enrollee type, or else the current ordered
        // strategy equal to "ble config" ignoring case.
        AwssInfo awssInfo =getCurrentAwss();
        return DiscoveryType.BLE_ENROLLEE_DEVICE.getType() == type
                || awssInfo != null && "ble config".equalsIgnoreCase(awssInfo.strategy);
    }
    public Object getExtraDeviceInfo(String key){
        // A null map or an empty key gives null without creating the map.
        if (extraDeviceInfo == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return extraDeviceInfo.get(key);
    }

    public void setExtraDeviceInfo(String key,Object value){
        // The map is created on first put; it is a raw HashMap, so any key and value types are
        // accepted.
        if (extraDeviceInfo == null) {
            extraDeviceInfo = new HashMap();
        }
        extraDeviceInfo.put(key,value);
    }

    public void reset(){
        // Fresh empty lists let the getters above return null instead of throwing; isInside is not
        // touched, so it keeps its value across resets.
        awssOrderList = new ArrayList<>();
        awssInfoList = new ArrayList<>();

        awssOrderListIndex = 0;

        netType = "";
        token= "";
        iotId= "";
        name= "";
        regIotId = "";
        mac= "";
        productId= "";
        id= "";
        deviceId= "";
        addDeviceFrom= "";
        protocol= "";
        productKey= "";
        deviceName= "";
        type = TYPE_NONE;
        fetchingAwssInfoList = false;
        zigbeeGetWaySize = 0;
        catetoryKey= "";
        defaultStrategy= "";
        defCatetoryKey= "";
        mac= "";
        protocol= "";
        devType= "";
        bindResult = null;
        isCombleBindSuccess = false;
        extraDeviceInfo = null;
    }


    public static final String TAG = "provision-SimpleModel";

    public boolean hasMoreAwss2Try(){

        // Example: size 3 with index 1 gives 3 > 2, true; index 2 gives false. Needs awssOrderList
        // to be non-null, which reset ensures until a caller assigns null.
        boolean flag= awssOrderList.size() > awssOrderListIndex + 1;

        return  flag;
    }

    public static SimpleModel  sInstance;


    /**
     * Calling reset here makes every String field start as "" instead of null.
     */
    public SimpleModel(){
        reset();
    }
    /**
     * Synchronized so two threads calling this for the first time at once do not each create an
     * instance.
     */
    public static synchronized SimpleModel getInstance(){
        if(sInstance==null){
            sInstance=new SimpleModel();
        }

        return sInstance;
    }
}

/*
 * Runs an OTA flow for one device and reports every outcome to an Android Handler as Message
 * objects whose codes come from OTAActivityHandler. The constructor stores the iotId and module
 * name and picks one executor from the network type: Wi-Fi, Ethernet and cellular share
 * WifiOTAExecutor, BT uses BreezeOTAExecutor, and ble-mesh uses MeshOTAExecutor with a MAC read
 * from the device's TSL. queryOTAStatus, startUpgrade and stopUpgrade pass the iotId to that
 * executor, while mStatusListener turns the executor's status pushes into messages. destroy drops
 * the executor, after which the other calls fall into their null checks.
 */
package com.aliyun.iot.ilop.page.ota.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.bean.OTAStatusInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStopUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.executor.BreezeOTAExecutor;
import com.aliyun.iot.ilop.page.ota.executor.MeshOTAExecutor;
import com.aliyun.iot.ilop.page.ota.executor.WifiOTAExecutor;
import com.aliyun.iot.ilop.page.ota.handler.OTAActivityHandler;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAExecutor;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAStatusChangeListener;

public class OTAManager {
    public static final String TAG = "OTAActivity.Manager";
    public static final String NET_WIFI = "NET_WIFI";
    public static final String NET_ETHERNET = "NET_ETHERNET";
    public static final String NET_CELLULAR = "NET_CELLULAR";
    public static final String NET_BT = "NET_BT";
    public String mIotId;
    public String mModuleName;
    public String netType;
    public Handler mHandler;
    public IOTAExecutor mIOTAExecutor;
    /**
     * deviceInfo may be null, leaving mIotId and mModuleName null, which makes queryOTAStatus,
     * startUpgrade and stopUpgrade stop at their iotId check.
     */
    public OTAManager(Handler handler, OTADeviceSimpleInfo deviceInfo, String netType){
        this.mHandler = handler;
        if(deviceInfo!=null){
            this.mIotId = deviceInfo.iotId;
            this.mModuleName = deviceInfo.moduleName;
        }
        this.netType = netType;
        generateExecutorByModelType(netType);
    }

    /**
     * Turns a bare 12-character MAC into upper-case colon form, e.g. "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6". Input already containing a colon is returned as is, not upper-cased;
     * empty, null or any other length yields "".
     */
    private String convertStandardMac(String mac){
        if(TextUtils.isEmpty(mac)) {
            LogUtils.e(TAG,"the mac is illegal "+mac);
            return "";
        }
        if(mac.contains(":")) {
            return mac;
        }
        if(mac.length()!=12){
            return "";
        }
        mac = mac.toUpperCase();
        StringBuilder standardMac = new StringBuilder();
        // i steps 0, 2, ... 10, copying one byte pair each time; a colon follows every pair but
        // the last, at i == 10, giving 17 characters.
        for(int i=0;i<12;i+=2){
            standardMac.append(mac.substring(i,i+2));
            if(i!=10){
                standardMac.append(":");
            }
        }
        return standardMac.toString();
    }

    /**
     * @param netType 网络类型
     */
    //根据网络类型生成执行器
    private void generateExecutorByModelType(String netType){
        // Called only from the constructor, so this guard keeps an existing executor rather than
        // replacing it.
        if(mIOTAExecutor != null){
            return;
        }
        // An empty or null netType leaves mIOTAExecutor null, so every later call hits its null
        // check.
        if(TextUtils.isEmpty(netType)) {
            ILog.e(TAG,"netType is null !!!");
        }else if(netType.equalsIgnoreCase(NET_WIFI)
                ||netType.equals(NET_ETHERNET)
                ||netType.equals(NET_CELLULAR)){
            // NET_WIFI is matched ignoring case but NET_ETHERNET and NET_CELLULAR only exactly, so
            // "net_ethernet" falls through to the unsupported branch.
            mIOTAExecutor = new WifiOTAExecutor(mStatusListener);
        }else if(netType.equalsIgnoreCase(NET_BT)){
            mIOTAExecutor = new BreezeOTAExecutor(mStatusListener);
        }else if(netType.equalsIgnoreCase("ble-mesh")){
            // The mesh executor is created before the MAC lookup, so it stays in place without a
            // MAC when the TSL lacks data or profile, or when reading it throws.
            mIOTAExecutor = new MeshOTAExecutor(mStatusListener);
            try {
                // The MAC comes from data.profile.deviceName in the TSL JSON that DeviceShadowMgr
                // returns for this iotId.
                String tslJsonStr = DeviceShadowMgr.getInstance().getTsl(mIotId);
                JSONObject tslObject = JSON.parseObject(tslJsonStr);
                if(!tslObject.containsKey("data") || tslObject.getJSONObject("data") == null) return;
                JSONObject tslData = tslObject.getJSONObject("data");
                JSONObject profile = tslData.getJSONObject("profile");
                if(profile == null) return;
                String vendorMac = profile.getString("deviceName");

                // A deviceName that is not 12 characters and has no colon becomes "", which is
                // still set on the executor.
                String deviceMac = convertStandardMac(vendorMac);
                ((MeshOTAExecutor) mIOTAExecutor).setMacAddress(deviceMac);
            }catch (Exception e){
                ILog.e(TAG,"type:"+netType+"not support");
            }

        }else{
            ILog.e(TAG,"type:"+netType+"not support");
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor hands it to the executor.
     */
    public IOTAStatusChangeListener mStatusListener = new IOTAStatusChangeListener() {
        @Override
        public void onStatusChange(OTAStatusInfo otaStatusInfo) {
            ILog.d(TAG,"onStatusChange="+ JSON.toJSONString(otaStatusInfo));
            if(otaStatusInfo == null)
                return;
            // Bluetooth on/off reports are forwarded for any device, before the iotId filter
            // below.
            if("blue_turn_off".equalsIgnoreCase(otaStatusInfo.desc)){
                Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_BLUE_TURN_OFF, otaStatusInfo);msg.sendToTarget();
                return;
            }
            if("blue_turn_on".equalsIgnoreCase(otaStatusInfo.desc)){
                Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_BLUE_TURN_ON, otaStatusInfo);msg.sendToTarget();
                return;
            }
            // Other status changes go out as MSG_STATUS_CHANGE only when they name this manager's device,
            // compared ignoring case. Without an iotId nothing is forwarded.
            if(mIotId == null) {
                return;
            }
            ILog.d(TAG,"iotId:"+otaStatusInfo.iotId+", onStatusChange:" + otaStatusInfo.upgradeStatus);
            if(otaStatusInfo.iotId.equalsIgnoreCase(mIotId)){
                Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_STATUS_CHANGE, otaStatusInfo);
                msg.sendToTarget();
            }
        }
    };

    /**
     * After this, query and stop only log, and start posts MSG_START_FAILURE.
     */
    public void destroy(){
        // Nothing in this class creates another executor, so a destroyed manager stays unusable
        // for OTA.
        if(mIOTAExecutor != null) {
            mIOTAExecutor.destroy();
            mIOTAExecutor = null;
        }
    }

    //查询ota状态，以便获取固件版本信息等
    public void queryOTAStatus() {
        ILog.d(TAG,"queryOTAStatus: ");
        if(mIotId == null) {
            ILog.e(TAG, "iotId is null");
            return;
        }
        // Without a handler there is nowhere to post results, so the query is not even started.
        if (mHandler == null) {
            return;
        }
        if (mIOTAExecutor == null) {
            ILog.e(TAG,"mIOTAExecutor is null");
            return;
        }
        // Results reach the handler as MSG_QUERY_SUCCESS carrying the OTADeviceInfo, or MSG_QUERY_FAILURE with no
        // payload.
        mIOTAExecutor.queryOTAStatus(mIotId,mModuleName,new IOTAQueryStatusCallback() {
            @Override
            public void onFailure(String error) {
                ILog.d(TAG,"queryOTAStatus.onFailure: "+error);
                // The handler field is public and re-read here, since it can change between the
                // call and the asynchronous answer.
                if (mHandler == null) {
                    return;
                }
                ILog.e(TAG,error);
                Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_QUERY_FAILURE);
                msg.sendToTarget();
            }
            @Override
            public void onResponse(OTADeviceInfo otaDeviceInfo) {
                ILog.d(TAG,"queryOTAStatus.onResponse: "+otaDeviceInfo.toString());
                if (mHandler == null) {
                    return;
                }
                Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_QUERY_SUCCESS, otaDeviceInfo);
                msg.sendToTarget();
            }
        });
    }



    //开始升级
    public void startUpgrade(){
        ILog.d(TAG,"startUpgrade: ");
        if(mIotId == null) {
            ILog.e(TAG,"iotId is null");
            Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_START_FAILURE,"iotId is null");
            msg.sendToTarget();
            return;
        }
        if(mIOTAExecutor == null) {
            ILog.e(TAG,"mIOTAExecutor is null");
            Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_START_FAILURE,"mIOTAExecutor is null");
            msg.sendToTarget();
            return;
        }

        // Failures, including the two checks above, are posted as MSG_START_FAILURE with a text reason.
        // Success is posted as MSG_START_SUCCESS carrying netType, so the handler knows the transport.
        mIOTAExecutor.startUpgrade(mIotId,new IOTAStartUpgradeCallback() {
            @Override
            public void onSuccess() {
                ILog.e(TAG,"startUpgrade.onSuccess");
                if (mHandler == null) {
                    return;
                }
                Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_START_SUCCESS,netType);
                msg.sendToTarget();
            }

            @Override
            public void onFailure(String s) {
                ILog.e(TAG,"startUpgrade.onFailure: "+s);
                if (mHandler == null) {
                    return;
                }
                Message msg = Message.obtain(mHandler, OTAActivityHandler.MSG_START_FAILURE,s);
                msg.sendToTarget();
            }
        });
    }

    //停止升级
    public void stopUpgrade(){
        // Unlike startUpgrade, these checks only log and post no message.
        if(mIotId == null) {
            ILog.e(TAG,"iotId is null");
            return;
        }
        if(mIOTAExecutor == null) {
            ILog.e(TAG,"mIOTAExecutor is null");
            return;
        }
        // Neither stop callback does anything, so the handler hears nothing about the outcome of a
        // stop.
        mIOTAExecutor.stopUpgrade(mIotId,mModuleName,new IOTAStopUpgradeCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}

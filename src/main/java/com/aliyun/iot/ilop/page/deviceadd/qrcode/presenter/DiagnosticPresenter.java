/*
 * Looks up the latest firmware for a device through the cloud OTA API. On success it records the
 * result in a locally stored list holding one entry per productKey and deviceName, then asks the
 * view to offer an update when the cloud version differs from the device's. A retry flag shared by
 * all calls on this presenter lets a failure with code 0 re-send the request once; a success or
 * any other failure clears it.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.data.model.OtaFirmwareQueryApi;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.interfaces.IDiagnosticContract;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticPresenter implements  IDiagnosticContract.Presenter {

    public final String TAG="DiagnosticPresenter";

    /**
     * One flag for the whole presenter, not per device, so overlapping requests share a single
     * retry.
     */
    private boolean mOtaRetried=false;


    public  IDiagnosticContract.View  mView;


    public DiagnosticPresenter(IDiagnosticContract.View  view){
        this.mView=view;
    }



    @Override
    public void getOtaUpdateInfo(  final String productKey, final String deviceName,
                                                            boolean otaSwitch,
                                                            final String version,
                                                              final  String deviceSSId) {

        ILog.i(TAG,"pk:"+productKey+"--dn:"+deviceName+"--supperoff:"+otaSwitch+"--otaversion:"+version);

        // Returns silently, without touching the view, when productKey, deviceName or version is
        // empty or the OTA switch is off.
        if(TextUtils.isEmpty(productKey)||TextUtils.isEmpty(deviceName)||!otaSwitch||TextUtils.isEmpty(version)){

            return ;
        }


        if(mView!=null){
            mView.showLoading();
        }


        BaseApiClient.send("/living/ota/firmware/get", "1.0.0",new OtaFirmwareQueryApi.
                Request(productKey, deviceName),
                new ApiDataCallBack<OtaFirmwareQueryApi.Response>() {
                    @Override
                    public void onSuccess(OtaFirmwareQueryApi.Response data) {
                        // Cleared so the next request gets its own single retry.
                        mOtaRetried=false;


                        // Storing and the update prompt happen only with a view attached; with a
                        // null view the response is dropped.
                        if(mView!=null){
                            mView.hideLoading();
                            if(data!=null){
                                ILog.e(TAG,"data version:"+data.getVersion()+"::otaVersion:"+version);


                                // Loads the saved list; when nothing has been stored yet the null
                                // result becomes an empty list.
                                List<OTADeviceSimpleInfo> otaDeviceSimpleInfos=SpUtil.getForceList(AApplication.getInstance().getApplicationContext(),KEY_OTA_OFFLINE);

                                if(otaDeviceSimpleInfos==null){
                                    otaDeviceSimpleInfos=new ArrayList<OTADeviceSimpleInfo>();
                                }
                                //往本地存一份固件信息

                                OTADeviceSimpleInfo otaDeviceSimpleInfo=new OTADeviceSimpleInfo();
                                otaDeviceSimpleInfo.setVersion(data.getVersion());
                                otaDeviceSimpleInfo.setDesc(data.getDesc());
                                otaDeviceSimpleInfo.setMd5(data.getMd5());
                                otaDeviceSimpleInfo.setName(data.getName());
                                otaDeviceSimpleInfo.setSign(data.getSign());
                                otaDeviceSimpleInfo.setSignMethod(data.getSignMethod());

                                otaDeviceSimpleInfo.setSize(data.getSize());
                                otaDeviceSimpleInfo.setUrl(data.getUrl());
                                otaDeviceSimpleInfo.setDigestSign(data.getDigestSign());
                                otaDeviceSimpleInfo.setPk(productKey);
                                otaDeviceSimpleInfo.setDn(deviceName);
                                otaDeviceSimpleInfo.setDeviceSSID(deviceSSId);
                                otaDeviceSimpleInfo.setCurrentVersion(version);
                                boolean isExist=false;
                                for (OTADeviceSimpleInfo deviceSimpleInfo   : otaDeviceSimpleInfos) {


                                    // An existing entry for the same device is replaced and the
                                    // new one goes to the end. Example: stored [A, B] with an
                                    // update for A becomes [B, A'].
                                    if(deviceSimpleInfo.getPk().equals(productKey)&&
                                            deviceSimpleInfo.getDn().equals(deviceName)){

                                        otaDeviceSimpleInfos.remove(deviceSimpleInfo);

                                        otaDeviceSimpleInfos.add(otaDeviceSimpleInfo);
                                        isExist=true;

                                        // The break is required: changing the list while a
                                        // for-each loop over a list such as the ArrayList above
                                        // continues would make the iterator throw on its next
                                        // step.
                                        break;

                                    }

                                }

                                if(!isExist) {

                                    otaDeviceSimpleInfos.add(otaDeviceSimpleInfo);
                                }

                                // The whole list is written back, so the entry is kept even when
                                // no update is shown.
                                SpUtil.putList(AApplication.getInstance(),KEY_OTA_OFFLINE,otaDeviceSimpleInfos);




                                // Any difference counts, not only a newer version: "1.0.2" against
                                // "1.0.10" triggers the prompt either way. version is non-null
                                // here because of the guard above.
                                if(!version.equals(data.getVersion())) {
                                    mView.showOtaUpdate(otaDeviceSimpleInfo);
                                }

                            }

                        }


                    }

                    @Override
                    public void onFail(int code, String msg) {


                        // Code 0 re-sends the whole request once and shows loading again; a
                        // further code-0 failure hides loading like any other failure.
                        if(code==0&&!mOtaRetried){
                            mOtaRetried=true;
                            if(mView!=null){
                                mView.hideLoading();
                            }

                            // The switch is passed as true because the first call already passed
                            // the guard; the new call shows loading again and sends a new request.
                            getOtaUpdateInfo( productKey, deviceName, true,
                                    version, deviceSSId);


                        }else{
                            mOtaRetried=false;
                            if(mView!=null){
                                mView.hideLoading();
                            }

                        }



                        // Logged on every failure, whether it is retried or final.
                        ILog.e(TAG,"/living/ota/firmware/get"+"error code:"+code+"  msg:"+msg);
                    }
                });



    }
    /**
     * Preference key used both to read and to write the saved OTA list.
     */
    public final  String  KEY_OTA_OFFLINE="OTA_OFFLINE";
}

/*
 * Pairs a view that shows or hides loading and presents an available OTA update with a presenter
 * that queries firmware info for one device.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.interfaces;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;

public interface IDiagnosticContract {


        interface  View{

                void  showLoading();
                void  hideLoading();

                void showOtaUpdate(OTADeviceSimpleInfo updateInfo);


        }


        interface Presenter{



                void  getOtaUpdateInfo(String productKey,String deviceName,boolean otaSwitch,String version,String deviceSSId);

        }






}

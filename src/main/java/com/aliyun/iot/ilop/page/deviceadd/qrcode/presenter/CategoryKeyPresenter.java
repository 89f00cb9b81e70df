/*
 * Provisioning presenter that adds nothing to WifiPresenter; it only passes the activity to the
 * parent constructor.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter;

import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;

/**
 * alink sdk 中支持的配网设备类型有
 * @see com.aliyun.alink.business.devicecenter.provision.CategoryKey#LIGHT
 */

public class CategoryKeyPresenter extends WifiPresenter {

    public CategoryKeyPresenter(ProvisionActivity activity){
        super(activity);
    }


}

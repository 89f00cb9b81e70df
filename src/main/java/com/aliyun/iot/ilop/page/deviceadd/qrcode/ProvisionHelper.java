/*
 * Tells whether a provisioning model is Bluetooth mesh: true only for a non-null model whose
 * protocol is ble-mesh and whose net type is NET_BT, both compared case-sensitively.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;

public class ProvisionHelper {
    public static boolean isMeshProvision(SimpleModel simpleModel){
        if(simpleModel != null && "ble-mesh".equals(simpleModel.protocol) && "NET_BT".equals(simpleModel.netType)){
            return true;
        }
        return false;
    }
}

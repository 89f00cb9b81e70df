/*
 * Serializable record of one bound device, with public fields for identifiers, product and
 * category details, ownership, status and creation and modification times, so it can be passed in
 * an Intent or Bundle.
 */
package com.aliyun.iot.aep.page.debug.coap.data;

import java.io.Serializable;

public class DeviceBindData implements Serializable {
    public long gmtModified;
    public String nickName;
    public String iotId;
    public String netType;
    public String productName;
    public String productImage;
    public String identityAlias;
    public String productKey;
    public String thingType;
    public int owned;
    public String categoryImage;
    public long gmtCreate;
    public String deviceName;
    public String nodeType;
    public int status;
    public String categoryKey;
    public String productModel;
    public String description;
    public String panelPageRouterUrl;
}

package com.aliyun.alink.linksdk.tmp.data.deviceshadow;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

/** What a device shadow refresh fetches. */
public class UpdateParam {
    public TmpEnum.DeviceShadowUpdateType updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
}

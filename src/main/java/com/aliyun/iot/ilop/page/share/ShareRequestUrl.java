/*
 * Groups four relative request paths, all under /uc/, as compile-time string constants; none of
 * them carries a host or query parameters.
 */
package com.aliyun.iot.ilop.page.share;

public class ShareRequestUrl {
    //删除共享设备
    public static final String UNBIND_BY_MANAGER = "/uc/unbindByManager";
    //获取我的设备列表
    public static final String SHARE_GET_LIST_BY_ACCOUNT = "/uc/listBindingByAccount";
    //获取共享设备列表
    public static final String SHARE_GET_LIST_BY_DEV = "/uc/listBindingByDev";
    //共享设备和分组给用户
    public static final String SHARE_DEVICES_AND_SCENES = "/uc/shareDevicesAndScenes";
}

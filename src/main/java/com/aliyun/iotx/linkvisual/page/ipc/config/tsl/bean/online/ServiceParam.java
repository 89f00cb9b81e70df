/*
 * Adds no members; it is BaseData under a separate type name.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online;

import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online.base.BaseData;

public class ServiceParam extends BaseData {
}

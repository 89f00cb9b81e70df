/*
 * Share-user type that adds nothing to DeviceShareUserModel.
 */
package com.aliyun.iot.ilop.page.share.pojo;

import com.aliyun.iot.modules.api.model.DeviceShareUserModel;

public class SubUser extends DeviceShareUserModel {
}

/*
 * Request subclass that adds nothing to what IotIdPresenterRequest already declares.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

public class ControlSwitchRequest extends IotIdPresenterRequest {
}

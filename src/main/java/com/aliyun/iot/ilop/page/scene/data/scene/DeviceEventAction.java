/*
 * Declares a device event action as a Parcelable subtype of DevicePropertyAction that adds no
 * members.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcelable;

public class DeviceEventAction extends DevicePropertyAction implements Parcelable {
}

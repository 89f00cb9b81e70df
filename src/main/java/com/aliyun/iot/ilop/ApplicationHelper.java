package com.aliyun.iot.ilop;

import android.app.Application;

import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.data.find.DeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup that runs once the SDK is up, and the product catalogue the device search fills.
 */
public class ApplicationHelper {

    /**
     * Every product of the catalogue, filled by the device search on its first load.
     */
    public static final List<DeviceData> globalProductList = new ArrayList<>();

    public void onCreate(Application application) {
        BaseModelAppHolder.getInstance().initBaseModel(application);
    }
}

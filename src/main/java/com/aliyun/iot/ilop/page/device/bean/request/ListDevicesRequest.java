/*
 * Request for a page of devices in a group. It can be built empty, copied from another request, or
 * created for a group with default paging. toString renders the parameters for display, and
 * formatRequestKey builds a key from the group, paging, app language and user identity, so the
 * same page for a different user or language gives a different key.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import android.text.TextUtils;

import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;
import com.aliyun.iot.ilop.page.device.utils.DeviceCommonUtil;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;

import java.util.List;

/**
 * 获取分组下设备列表请求
 */
public class ListDevicesRequest extends PresenterRequest {
    public ListDevicesRequest() {
        path = "/living/devicegroup/devices/query";
        version = "1.0.1";
        responseClass = ListDevicesResponse.class;
    }

    /**
     * Copies the paging and group fields after the base class copies its own state.
     */
    public ListDevicesRequest(ListDevicesRequest request) {
        super(request);
        // Fields are copied only from a non-null source; with null, they keep Java defaults (null
        // and 0).
        if (null != request && this != request) {
            this.groupId = request.groupId;
            this.pageNo = request.pageNo;
            this.pageSize = request.pageSize;
            // The list reference is shared, not duplicated, so changing the list through one
            // request also changes it in the copy.
            this.propertyIdentifiers = request.propertyIdentifiers;
        }
    }

    /**
     * 设备列表获取方式1:指定分组
     */
    public ListDevicesRequest(String groupId) {
        // Calling this() first sets path, version and response class before the group defaults are
        // applied.
        this();
        this.groupId = groupId;
        this.pageNo = 1;
        // Defaults to the first page of 60 devices; propertyIdentifiers stays null.
        this.pageSize = 60;
    }

    /**
     * group的id
     */
    public String groupId;

    /**
     * 设备页面序号
     */
    public int pageNo;

    /**
     * 设备页面数量
     */
    public int pageSize;

    public List<String> propertyIdentifiers;

    @Override
    public String toString() {
        return "groupId:" +
                (TextUtils.isEmpty(groupId) ? "groupIdNull" : groupId)
                + "pageNo:" +
                pageNo
                + "pageSize:" +
                pageSize
                + "propertyIdentifiers:" +
                (propertyIdentifiers == null ? "null" : propertyIdentifiers.toString());
    }

    public String formatRequestKey() {
        String userName = DeviceCommonUtil.getIdentity();
        String appLang = LanguageManager.getAppLocale().getLanguage();
        // Empty parts are replaced by placeholders. For example, group "g1", page 1, size 60,
        // language "en" and an empty identity give "g1_1_60_en_null".
        return (TextUtils.isEmpty(groupId) ? "null" : groupId)
                + "_" +
                String.valueOf(pageNo)
                + "_" +
                String.valueOf(pageSize)
                + "_" +
                (TextUtils.isEmpty(appLang) ? "defaultLanguage" : appLang)
                + "_" +
                (TextUtils.isEmpty(userName) ? "null" : userName);
    }
}

package com.aliyun.iot.modules.api;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.controlgroup.response.ControlGroupPKListQueryResponse;
import com.aliyun.iot.modules.api.controlgroup.response.CreateControlGroupDeviceListQueryResponse;
import com.aliyun.iot.modules.api.controlgroup.response.HomeControlGroupQueryResponse;

import java.util.List;

/**
 * Control groups of a home: devices of one product switched together.
 */
public interface IControlGroupModule extends IBaseModule {

    /** A page of the home's groups, with the state of the properties named (a JSON array); takes a DataManager strategy. */
    void homeControlGroupQuery(String homeId, int pageNo, int pageSize, String propertyIdentifiers, int strategy,
                               ApiCallBack<HomeControlGroupQueryResponse> callBack);

    /** Makes a group; the answer is a JSON object with its controlGroupId and protocol. */
    void createControlGroup(String homeId, String name, String productKey, List<String> iotIds, ApiCallBack callBack);

    void deleteControlGroup(String homeId, String controlGroupId, ApiCallBack callBack);

    /** Replaces the group's devices. */
    void controlGroupDeviceListUpdata(String homeId, String controlGroupId, List<String> iotIds, ApiCallBack callBack);

    /** A page of the products of the home a group can be made of. */
    void createControlGroupPKListQuery(String homeId, int pageNo, int pageSize, ApiCallBack<ControlGroupPKListQueryResponse> callBack);

    /** All devices of the product in the home that a new group can take. */
    void createControlGroupDeviceListQueryAll(String homeId, String productKey,
                                              ApiCallBack<CreateControlGroupDeviceListQueryResponse> callBack);
}

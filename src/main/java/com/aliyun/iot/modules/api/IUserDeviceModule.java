package com.aliyun.iot.modules.api;

import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.device.response.DeviceShareUserListQueryResponse;
import com.aliyun.iot.modules.api.device.response.ShareDeviceQueryResponse;
import com.aliyun.iot.modules.api.device.response.UserDeviceQueryResponse;

import java.util.List;

/**
 * The devices bound to the account: their lists, names, firmware updates, and their sharing with
 * other accounts.
 */
public interface IUserDeviceModule extends IBaseModule {

    /** A page of the devices the account owns. */
    void allUserDevcieQuery(int pageNo, int pageSize, ApiCallBack<UserDeviceQueryResponse> callBack);

    /** A page of the account's devices of a node type (e.g. "GATEWAY") in a home, a room or of a product when given. */
    void userDevcieQuery(String nodeType, String homeId, String roomId, String productKey, int pageNo, int pageSize,
                         ApiCallBack<UserDeviceQueryResponse> callBack);

    void deviceRename(String iotId, String nickName, ApiCallBack callBack);

    /** Renames devices of a home at once: devices holds {iotId, nickName} objects. */
    void deviceRenameNew(String homeId, JSONArray devices, ApiCallBack callBack);

    /** The devices with newer firmware: a JSON array of objects with their iotId. */
    void deviceUpdateVersion(ApiCallBack callBack);

    /** A page of the devices others share with the account, with the state of the properties named (a JSON array). */
    void queryShareDeviceList(int pageNo, int pageSize, String propertyIdentifiers, int strategy,
                              ApiCallBack<ShareDeviceQueryResponse> callBack);

    /** Gives back a device shared with the account. */
    void delShareDevice(String iotId, ApiCallBack callBack);

    /** Shares devices with the account of a mobile number (with its country code). */
    void shareDeviceForMobile(String mobile, List<String> iotIds, String mobileLocationCode, ApiCallBack callBack);

    /** Shares devices with the account of an e-mail address. */
    void shareDeviceForEmail(String email, List<String> iotIds, ApiCallBack callBack);

    /** A page of the users a device is bound to or shared with. */
    void deviceShareUserListQuery(String iotId, int pageNo, int pageSize, ApiCallBack<DeviceShareUserListQueryResponse> callBack);

    /** Ends the sharing of the account's devices with one user. */
    void deviceOwnedUnBindShare(List<String> iotIds, String identityId, ApiCallBack callBack);
}

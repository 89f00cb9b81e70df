/*
 * Maps each device call to a request object whose constructor fixes the path and version, fills
 * its public fields from the arguments and dispatches it. Binding queries, renames, the firmware
 * list, unbinding and sharing go straight to the ApiHelper through send. The shared-device list
 * alone goes through query, so the DataManager can answer according to the caller's strategy. The
 * owned, filtered and shared listings reuse one request type and differ only in the owned flag and
 * in which fields are set. Dispatch exceptions are logged and turned into onFail with code -1, and
 * initModule only sets a flag.
 */
package com.aliyun.iot.modules.device;

import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.device.response.DeviceShareUserListQueryResponse;
import com.aliyun.iot.modules.api.device.response.ShareDeviceQueryResponse;
import com.aliyun.iot.modules.api.device.response.UserDeviceQueryResponse;
import com.aliyun.iot.modules.home.request.HomeBaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements IUserDeviceModule: each call is a request to the binding, sharing or firmware API, sent
 * through the ApiHelper.
 */
public class UserDeviceModule implements IUserDeviceModule {
    public static final String TAG = "UserDeviceModule";
    /** owned: 1 for the devices the account owns, 0 for those shared with it. */
    public static final int OWNED = 1;
    public static final int SHARED = 0;

    /**
     * One request type serves all three listings; fields a caller leaves unset stay null or zero.
     */
    public static class UserDeviceQueryRequest extends HomeBaseRequest {
        /**
         * Boxed so that userDevcieQuery can leave it null, which differs from SHARED's 0.
         */
        public Integer owned;
        public String nodeType;
        public String homeId;
        public String roomId;
        public String productKey;
        /**
         * Set only by queryShareDeviceList, from its propertyIdentifiers argument.
         */
        public String thingProperties;
        public int pageNo;
        public int pageSize;

        public UserDeviceQueryRequest() {
            API_PATH = "/uc/listBindingByAccount";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Renames a single device by its iotId.
     */
    public static class DeviceRenameRequest extends HomeBaseRequest {
        public String iotId;
        public String nickName;

        public DeviceRenameRequest() {
            API_PATH = "/uc/setDeviceNickName";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Renames several devices of one home in a single call; deviceList is the JSON array the
     * caller built.
     */
    public static class DeviceBatchRenameRequest extends HomeBaseRequest {
        public String homeId;
        public JSONArray deviceList;

        public DeviceBatchRenameRequest() {
            API_PATH = "/living/home/device/nickname/update";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Carries no fields of its own, so the call sends only its path and version.
     */
    public static class DeviceUpdateVersionRequest extends HomeBaseRequest {
        public DeviceUpdateVersionRequest() {
            API_PATH = "/living/ota/devices/list";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Unbinds the account from one device, identified by iotId alone.
     */
    public static class UnbindDeviceRequest extends HomeBaseRequest {
        public String iotId;

        public UnbindDeviceRequest() {
            API_PATH = "/uc/unbindAccountAndDev";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Shares devices with another account, named by phone number or email.
     */
    public static class ShareDeviceRequest extends HomeBaseRequest {
        public String accountAttr;
        /** MOBILE or EMAIL. */
        public String accountAttrType;
        /**
         * Filled only for MOBILE; shareDeviceForEmail leaves it null.
         */
        public String mobileLocationCode;
        public List<String> iotIdList;

        public ShareDeviceRequest() {
            API_PATH = "/uc/shareDevicesAndScenes";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Pages through the users bound to one device.
     */
    public static class DeviceShareUserListRequest extends HomeBaseRequest {
        public String iotId;
        public int pageNo;
        public int pageSize;

        public DeviceShareUserListRequest() {
            API_PATH = "/uc/listBindingByDev";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Unbinds the target identities from the listed devices, as deviceOwnedUnBindShare sends it.
     */
    public static class UnbindShareRequest extends HomeBaseRequest {
        public List<String> iotIdList;
        public List<String> targetIdentityIds;

        public UnbindShareRequest() {
            API_PATH = "/uc/unbindByManager";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * No home, room, node-type or product filter is set, and owned is OWNED, so this asks for
     * every device the account owns.
     */
    @Override
    public void allUserDevcieQuery(int pageNo, int pageSize, ApiCallBack<UserDeviceQueryResponse> callBack) {
        UserDeviceQueryRequest request = new UserDeviceQueryRequest();
        request.owned = OWNED;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        send(request, callBack);
    }

    /**
     * owned stays null here, unlike the other two listings, and only the given filters and page
     * are set.
     */
    @Override
    public void userDevcieQuery(String nodeType, String homeId, String roomId, String productKey, int pageNo, int pageSize,
                                ApiCallBack<UserDeviceQueryResponse> callBack) {
        UserDeviceQueryRequest request = new UserDeviceQueryRequest();
        request.nodeType = nodeType;
        request.homeId = homeId;
        request.roomId = roomId;
        request.productKey = productKey;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        send(request, callBack);
    }

    @Override
    public void deviceRename(String iotId, String nickName, ApiCallBack callBack) {
        DeviceRenameRequest request = new DeviceRenameRequest();
        request.iotId = iotId;
        request.nickName = nickName;
        send(request, callBack);
    }

    /**
     * Batch form of deviceRename: one request renames many devices of a home.
     */
    @Override
    public void deviceRenameNew(String homeId, JSONArray devices, ApiCallBack callBack) {
        DeviceBatchRenameRequest request = new DeviceBatchRenameRequest();
        request.homeId = homeId;
        request.deviceList = devices;
        send(request, callBack);
    }

    /**
     * A fresh request with no fields, dispatched straight away.
     */
    @Override
    public void deviceUpdateVersion(ApiCallBack callBack) {
        send(new DeviceUpdateVersionRequest(), callBack);
    }

    /**
     * This is the only call here routed through the DataManager, so its answer may come from cache
     * according to strategy. owned set to SHARED asks for devices shared with the account.
     */
    @Override
    public void queryShareDeviceList(int pageNo, int pageSize, String propertyIdentifiers, int strategy,
                                     ApiCallBack<ShareDeviceQueryResponse> callBack) {
        UserDeviceQueryRequest request = new UserDeviceQueryRequest();
        request.owned = SHARED;
        request.thingProperties = propertyIdentifiers;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        query(request, callBack, strategy);
    }

    /**
     * Sends the plain unbind request, with the device id as its only field.
     */
    @Override
    public void delShareDevice(String iotId, ApiCallBack callBack) {
        UnbindDeviceRequest request = new UnbindDeviceRequest();
        request.iotId = iotId;
        send(request, callBack);
    }

    @Override
    public void shareDeviceForMobile(String mobile, List<String> iotIds, String mobileLocationCode, ApiCallBack callBack) {
        ShareDeviceRequest request = new ShareDeviceRequest();
        request.accountAttr = mobile;
        // Must be one of the two tags the field's note names; shareDeviceForEmail uses the other.
        request.accountAttrType = "MOBILE";
        request.mobileLocationCode = mobileLocationCode;
        request.iotIdList = iotIds;
        send(request, callBack);
    }

    /**
     * Email needs no location code, so mobileLocationCode is left null.
     */
    @Override
    public void shareDeviceForEmail(String email, List<String> iotIds, ApiCallBack callBack) {
        ShareDeviceRequest request = new ShareDeviceRequest();
        request.accountAttr = email;
        request.accountAttrType = "EMAIL";
        request.iotIdList = iotIds;
        send(request, callBack);
    }

    @Override
    public void deviceShareUserListQuery(String iotId, int pageNo, int pageSize, ApiCallBack<DeviceShareUserListQueryResponse> callBack) {
        DeviceShareUserListRequest request = new DeviceShareUserListRequest();
        request.iotId = iotId;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        send(request, callBack);
    }

    /**
     * Removes one user's access to the given devices.
     */
    @Override
    public void deviceOwnedUnBindShare(List<String> iotIds, String identityId, ApiCallBack callBack) {
        UnbindShareRequest request = new UnbindShareRequest();
        // A null device list becomes an empty ArrayList, so iotIdList is never null in this
        // request.
        request.iotIdList = iotIds == null ? new ArrayList<String>() : iotIds;
        // singletonList makes an immutable one-element list. For example, identityId "u1" gives
        // ["u1"], and a null identityId gives a list that holds one null.
        request.targetIdentityIds = Collections.singletonList(identityId);
        send(request, callBack);
    }

    /**
     * Set only by initModule; none of the request methods above check it.
     */
    public AtomicBoolean isInit = new AtomicBoolean(false);

    @Override
    public void initModule() {
        isInit.set(true);
    }

    @Override
    public boolean isModuleInitialized() {
        return isInit.get();
    }

    /** Sends the request; a request that cannot go out fails with -1. */
    private static void send(BaseApiRequest request, ApiCallBack callBack) {
        // A dispatch exception becomes a callback failure here instead of reaching the caller.
        try {
            ApiHelper.getInstance().send(request, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            // With a null callback the failure is only logged.
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }

    /** Asks through the DataManager, which answers from the cloud or its cache as the strategy says. */
    private static void query(BaseApiRequest request, ApiCallBack callBack, int strategy) {
        try {
            // The strategy is passed through unchanged for the DataManager to interpret.
            DataManager.get(request, callBack, strategy);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }
}

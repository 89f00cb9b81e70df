/*
 * Turns each control-group call into a small request object whose constructor fixes the API path
 * and version, copies the arguments into its public fields and hands it to one of two helpers.
 * Writes and most reads go through send, which passes the request to the ApiHelper singleton. The
 * group list alone goes through query, which asks the DataManager with the caller's cache
 * strategy. Both helpers catch any exception from dispatch, log it and report it to the callback
 * as failure code -1, so the caller never sees a throw. An AtomicBoolean records whether
 * initModule has run.
 */
package com.aliyun.iot.modules.controlgroup;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.modules.api.IControlGroupModule;
import com.aliyun.iot.modules.api.controlgroup.response.ControlGroupPKListQueryResponse;
import com.aliyun.iot.modules.api.controlgroup.response.CreateControlGroupDeviceListQueryResponse;
import com.aliyun.iot.modules.api.controlgroup.response.HomeControlGroupQueryResponse;
import com.aliyun.iot.modules.home.request.HomeBaseRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements IControlGroupModule: each call is a request to the home's control-group API, sent
 * through the ApiHelper.
 */
public class ControlGroupModule implements IControlGroupModule {
    public static final String TAG = "ControlGroupModule";

    /**
     * Asks for one page of a home's control groups.
     */
    public static class HomeControlGroupQueryRequest extends HomeBaseRequest {
        public String homeId;
        public int pageNo;
        public int pageSize;
        /**
         * homeControlGroupQuery fills this from its propertyIdentifiers argument; no other field
         * carries that value.
         */
        public String statusList;

        public HomeControlGroupQueryRequest() {
            API_PATH = "/living/home/controlgroup/query";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Creates a group in a home from the listed devices of one product.
     */
    public static class CreateControlGroupRequest extends HomeBaseRequest {
        public String homeId;
        public String name;
        public String productKey;
        /**
         * Device ids for the new group, sent as the caller gave them; a null list stays null.
         */
        public List<String> iotIdList;

        public CreateControlGroupRequest() {
            API_PATH = "/living/home/controlgroup/create";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Deletes one control group of a home by its id.
     */
    public static class DeleteControlGroupRequest extends HomeBaseRequest {
        public String homeId;
        public String controlGroupId;

        public DeleteControlGroupRequest() {
            API_PATH = "/living/home/controlgroup/delete";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Sends an existing group's device list, keyed by controlGroupId instead of a name and
     * productKey.
     */
    public static class ControlGroupDeviceUpdateRequest extends HomeBaseRequest {
        public String homeId;
        public String controlGroupId;
        public List<String> iotIdList;

        public ControlGroupDeviceUpdateRequest() {
            API_PATH = "/living/home/controlgroup/device/update";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Pages through the products offered when creating a group, for createControlGroupPKListQuery.
     */
    public static class ControlGroupProductQueryRequest extends HomeBaseRequest {
        public String homeId;
        public int pageNo;
        public int pageSize;

        public ControlGroupProductQueryRequest() {
            API_PATH = "/living/home/controlgroup/product/query";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Lists a home's devices of one product for building a group; it has no page fields, so the
     * answer is not paged by this request.
     */
    public static class ControlGroupDeviceQueryRequest extends HomeBaseRequest {
        public String homeId;
        public String productKey;

        public ControlGroupDeviceQueryRequest() {
            API_PATH = "/living/home/controlgroup/device/query";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * This is the only call here that reads through query, so its answer can come from the
     * DataManager's cache according to strategy. Every other call goes straight to the ApiHelper.
     */
    @Override
    public void homeControlGroupQuery(String homeId, int pageNo, int pageSize, String propertyIdentifiers, int strategy,
                                      ApiCallBack<HomeControlGroupQueryResponse> callBack) {
        HomeControlGroupQueryRequest request = new HomeControlGroupQueryRequest();
        request.homeId = homeId;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        request.statusList = propertyIdentifiers;
        query(request, callBack, strategy);
    }

    /**
     * Nothing here checks the arguments; null ids or a null list are sent as they are.
     */
    @Override
    public void createControlGroup(String homeId, String name, String productKey, List<String> iotIds, ApiCallBack callBack) {
        CreateControlGroupRequest request = new CreateControlGroupRequest();
        request.homeId = homeId;
        request.name = name;
        request.productKey = productKey;
        request.iotIdList = iotIds;
        send(request, callBack);
    }

    @Override
    public void deleteControlGroup(String homeId, String controlGroupId, ApiCallBack callBack) {
        DeleteControlGroupRequest request = new DeleteControlGroupRequest();
        request.homeId = homeId;
        request.controlGroupId = controlGroupId;
        send(request, callBack);
    }

    /**
     * Same shape as create but aimed at the device-update path of an existing group.
     */
    @Override
    public void controlGroupDeviceListUpdata(String homeId, String controlGroupId, List<String> iotIds, ApiCallBack callBack) {
        ControlGroupDeviceUpdateRequest request = new ControlGroupDeviceUpdateRequest();
        request.homeId = homeId;
        request.controlGroupId = controlGroupId;
        request.iotIdList = iotIds;
        send(request, callBack);
    }

    /**
     * Goes straight to the cloud through send, with no cache strategy.
     */
    @Override
    public void createControlGroupPKListQuery(String homeId, int pageNo, int pageSize, ApiCallBack<ControlGroupPKListQueryResponse> callBack) {
        ControlGroupProductQueryRequest request = new ControlGroupProductQueryRequest();
        request.homeId = homeId;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        send(request, callBack);
    }

    /**
     * Asks for all matching devices at once, since the request carries no page fields.
     */
    @Override
    public void createControlGroupDeviceListQueryAll(String homeId, String productKey,
                                                     ApiCallBack<CreateControlGroupDeviceListQueryResponse> callBack) {
        ControlGroupDeviceQueryRequest request = new ControlGroupDeviceQueryRequest();
        request.homeId = homeId;
        request.productKey = productKey;
        send(request, callBack);
    }

    /**
     * Set only by initModule and read by isModuleInitialized; the request methods do not consult
     * it.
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
        // Catching here turns a dispatch exception into a callback failure, so the caller never
        // sees a throw.
        try {
            ApiHelper.getInstance().send(request, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            // A null callback is allowed, and the failure is then only logged.
            if (callBack != null) {
                // The text comes from the exception's localized message, which may itself be null.
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }

    /** Asks through the DataManager, which answers from the cloud or its cache as the strategy says. */
    private static void query(BaseApiRequest request, ApiCallBack callBack, int strategy) {
        // The strategy int passes through unchanged; the DataManager decides what each value
        // means.
        try {
            DataManager.get(request, callBack, strategy);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }
}

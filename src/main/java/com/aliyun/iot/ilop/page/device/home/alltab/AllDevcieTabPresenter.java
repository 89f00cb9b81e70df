/*
 * Builds the all-devices tab list in the inherited homeDeviceList. Shared devices come first under
 * a "SHARED" header row, and home devices follow under a "DEVICE" header row. A refresh starts
 * with the shared query. Once every shared device is in, or none exist, loadPageOneHomeDeviceList
 * switches loadMoreType to 1 and starts the home query, and doLoadMore then pages whichever list
 * loadMoreType names. The flags isRefresh, loadMoreDoing and isAutoLoadHomeDeviceList gate this
 * sequence; the success and failure callbacks clear them, except on strategy 3 results, which
 * leave them as they are. Other methods patch single rows in place, prune stored responses after a
 * delete, and post changed rooms on EventBus.
 */
package com.aliyun.iot.ilop.page.device.home.alltab;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.TgMeshHelper;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.home.callBack.CommonDeviceDataCallBack;
import com.aliyun.iot.ilop.page.device.home.callBack.CommonHomeDeviceCallBack;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.ilop.page.device.home.device.AbsDevicePresenter;
import com.aliyun.iot.ilop.page.device.home.device.UpDataDeviceListMessage;
import com.aliyun.iot.ilop.page.device.home.model.HomeManagerModel;
import com.aliyun.iot.ilop.page.device.utils.MeshDeviceHelper;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.device.response.ShareDeviceQueryResponse;
import com.aliyun.iot.modules.api.home.response.HomeDeviceListResponse;
import com.aliyun.iot.modules.api.model.HomeDeviceModel;
import com.aliyun.iot.modules.api.model.ShareDeviceModue;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives both query results through the two callback interfaces it implements. The callback
 * objects for shared and home devices are created on first use and reused for every later page.
 */
public class AllDevcieTabPresenter extends AbsDevicePresenter<AllDevcieTabContract.View> implements
        AllDevcieTabContract.Presenter, CommonHomeDeviceCallBack.CallBack, CommonDeviceDataCallBack.CallBack {

    public static final String TAG = "AllDevcieTabPresenter";

    public CommonHomeDeviceCallBack commonRoomDeviceCallBack;
    /**
     * Home response from the last page-one result; delUpdateCatch removes deleted devices from it
     * and stores it again.
     */
    public HomeDeviceListResponse homeDeviceResponse = null;
    /**
     * Shared response from the last page-one result, pruned and stored again by delUpdateCatch in
     * the same way.
     */
    public ShareDeviceQueryResponse deviceDataResponse = null;

    public CommonDeviceDataCallBack commonDeviceDataCallBack;
    /**
     * Set by homeAllDeviceQuery and cleared by a non-strategy-3 result or a failure; while true,
     * doLoadMore does nothing.
     */
    public boolean isRefresh = false;
    /**
     * Room ids of removed devices, kept without duplicates until updataRoomDeviceList posts them
     * and clears the list.
     */
    public List<String> roomIds = new ArrayList<>();

    /**
     * True from the switch to the home list until a non-strategy-3 home result arrives, so
     * loadPageOneHomeDeviceList starts the home query only once per cycle.
     */
    public boolean isAutoLoadHomeDeviceList = false;

    public AllDevcieTabPresenter(AllDevcieTabContract.View view) {
        super(view);
    }

    /**
     * 检查目录获取到的服务器数据 是否比本地的数据新，如果新，则覆盖该数据
     *
     * @param apiDeviceMode
     */
    private void checkAPIHomeDevcieSwitchTimestamp(List<DeviceData> apiDeviceMode) {

        // For each API device with properties, finds the local row with the same iotId. If the
        // first property's latest-update timestamps are equal and the identifiers match, it copies
        // the local value into the API data, so the rebuilt list keeps the value already shown.
        // Different timestamps keep the API value. Callers run this before initOrCleanList, while
        // the old rows still exist.
        if (apiDeviceMode != null && apiDeviceMode.size() > 0) {
            if (homeDeviceList != null && homeDeviceList.size() > 0) {

                for (DeviceData deviceData : apiDeviceMode) {
                    if (deviceData.getPropertyList() != null && deviceData.getPropertyList().size() > 0) {
                        int[] ints = doCheckItemTimestampEq(deviceData);
                        ALog.d(TAG, "iotid->" + deviceData.getIotId() + " eq->" + ints[0] + " index->" + ints[1]);
                        if (ints[0] == 1 && ints[1] != -1) {
                            ALog.d(TAG, "chenge api data");
                            // The index comes from an earlier scan of the same list; this guards
                            // against it having shrunk since.
                            if (homeDeviceList.size() > ints[1]) {
                                HomeDeviceSectionData homeDeviceSectionData =
                                        homeDeviceList.get(ints[1]);
                                if (!homeDeviceSectionData.isHeader) {
                                    if (homeDeviceSectionData.t != null
                                            && homeDeviceSectionData.t instanceof DeviceData) {
                                        if (homeDeviceSectionData.t.getPropertyList() != null &&
                                                homeDeviceSectionData.t.getPropertyList().size() > 0) {
                                            // Only the first property of each side is compared,
                                            // the same one whose timestamp was checked.
                                            if (homeDeviceSectionData.t
                                                    .getPropertyList().get(0).getIdentifier().equals(deviceData.getPropertyList().get(0).getIdentifier())) {
                                                ALog.d(TAG, "updata api data");
                                                deviceData.getPropertyList().get(0).setValue(homeDeviceSectionData.t
                                                        .getPropertyList().get(0).getValue());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回的是2个Int 数组  第一个为判断apiDeviceMode 与本地数据是否一致 0 没有，1有
     * 第二个为index ，用于获取本地的adapter数据
     *
     * @param apiDeviceMode
     * @return
     */
    private int[] doCheckItemTimestampEq(DeviceData apiDeviceMode) {
        // Index 0 is the equal flag and index 1 the row position. The default {0, -1} is returned
        // when the list is empty, the API device is null or has no properties, or no row matches.
        int[] ints = {0, -1};
        if (homeDeviceList != null && homeDeviceList.size() > 0) {
            if (apiDeviceMode == null) {
                return ints;
            }
            if (apiDeviceMode.getPropertyList() == null || apiDeviceMode.getPropertyList().size() <= 0) {
                return ints;
            }

            // The loop does not stop at a match, so if an iotId appears in several rows the last
            // one decides. For example, equal at row 2 and different at row 7 gives {0, 7}.
            for (int i = 0; i < homeDeviceList.size(); i++) {

                HomeDeviceSectionData homeDeviceSectionData =
                        homeDeviceList.get(i);
                if (!homeDeviceSectionData.isHeader) {
                    if (homeDeviceSectionData.t != null
                            && homeDeviceSectionData.t instanceof DeviceData) {

                        // A matching row whose property list is empty leaves the result from
                        // earlier rows untouched.
                        if (homeDeviceSectionData.t.getIotId().equals(apiDeviceMode.getIotId())) {
                            if (homeDeviceSectionData.t.getPropertyList() != null &&
                                    homeDeviceSectionData.t.getPropertyList().size() > 0) {
                                long loctionTime = homeDeviceSectionData.t.getPropertyList().get(0).getLatestUpdateMillis();
                                long apiTime = apiDeviceMode.getPropertyList().get(0).getLatestUpdateMillis();
                                ALog.d(TAG, "iotid->" + apiDeviceMode.getIotId() + " apidproper->" + apiDeviceMode.getPropertyList().get(0).getIdentifier() +
                                " localproper->" + homeDeviceSectionData.t.getPropertyList().get(0).getIdentifier() + " apiTimestamp->" + apiTime + " loctionTimestamp->" + loctionTime);
                                if (loctionTime == apiTime) {
                                    ints[0] = 1;
                                } else {
                                    ints[0] = 0;
                                }
                                ints[1] = i;
                            }

                        }
                    }
                }
            }

        }
        return ints;
    }


    private void getRoomDeviceListData(String homeID, int page, int pageSize, CommonHomeDeviceCallBack callback, int strategyType) {
        // The strategy is stored on the callback before the request goes out; it is the value that
        // later reaches the success and failure handlers.
        callback.strategyType = strategyType;
        HomeManagerModel.getInstance().userHomeDeviceQuery(homeID, page, pageSize, callback, strategyType);
    }

    @Override
    public void doLoadMore() {
        // Paging is refused during a refresh or while another page is still pending; loadMoreDoing
        // is cleared again only by the result handlers.
        if (!isRefresh && !loadMoreDoing) {
            loadMoreDoing = true;
            ALog.d(TAG, "doLoadMore");
            // The page number is advanced before the request, and the shown failure handlers do
            // not step it back.
            pageNo = pageNo + 1;
            // loadMoreType 0 pages the shared list with strategy 0; any other value pages the home
            // list.
            if (loadMoreType == 0) {
                if (commonDeviceDataCallBack != null) {
                    // The callback's collected list is cleared so that only the new page is
                    // reported.
                    commonDeviceDataCallBack.clearList();
                }

                userShareDeviceQuery(pageNo, pageSize, commonDeviceDataCallBack, 0);

            } else {

                if (commonRoomDeviceCallBack != null) {
                    commonRoomDeviceCallBack.clearList();
                }
                getRoomDeviceListData(homeID, pageNo, pageSize, commonRoomDeviceCallBack, 0);
            }
        } else {
            ALog.d(TAG, "isRefresh->" + isRefresh + " loadMoreDoing->" + loadMoreDoing);
        }

    }

    @Override
    public void homeAllDeviceQuery(String homeID) {
        // Page and both totals are reset even when the id is empty, but in that case no request is
        // made.
        pageNo = 1;
        shareTotleCount = 0;
        homeDeviceTotleCount = 0;
        // The parameter is only tested for emptiness; the later room query uses the inherited
        // homeID field.
        if (!TextUtils.isEmpty(homeID)) {
            isRefresh = true;
            ALog.d(TAG, "isRefresh true");
            shareDeviceQuery(pageNo, pageSize);
        }
    }


    @Override
    public void onHomeDeviceGetFail(int code, String message, boolean isCache, int strategyType) {
        // A failure flagged as cached ends the refresh only on page one, and shows the empty view
        // if no rows exist yet.
        if (isCache) {
            if (pageNo == 1) {
                ALog.d(TAG, "device Fail success isRefresh false");
                isRefresh = false;
                if (homeDeviceList == null || homeDeviceList.size() == 0) {
                    showNullView();
                } else {
                    ALog.d(TAG, "家下的设备列表获取失败 隐藏相关组件");
                }
            }
        } else {
            // A zero code is treated as a network problem and shown as a toast, except for
            // strategy 3 requests, which fail silently.
            if (code != 0) {
                if (view != null && view.get() != null) {
                }
            } else {
                if (view != null && view.get() != null && strategyType != 3) {
                    view.get().showToast(AApplication.getInstance().getResources().getString(
                            R.string.component_network_exception));
                }
            }
            // A strategy 3 failure leaves the flags alone. Otherwise the refresh ends, and
            // loadMoreDoing is released for a later page or for the automatic first home page.
            if (strategyType != 3) {
                ALog.d(TAG, "device refresh fail isRefresh false");
                isRefresh = false;
                if (pageNo != 1) {
                    loadMoreDoing = false;
                }
                if (isAutoLoadHomeDeviceList && loadMoreDoing) {
                    loadMoreDoing = false;
                }
                isAutoLoadHomeDeviceList = false;
            }

        }
        // Each failure re-renders the current rows with status 2.
        setDeviceStatusThenShow(homeDeviceList, 2, "DEVICE");
    }


    @Override
    public void onHomeDeviceGetSuccess(HomeDeviceListResponse mHomeDeviceResponse,
                                       List<DeviceData> apiDeviceMode, int responseCode, int strategyType) {

        // Page one replaces the home section; later pages only release the paging lock and append.
        if (pageNo == 1) {
            // 覆盖列表
            this.homeDeviceResponse = mHomeDeviceResponse;
            homeDeviceTotleCount = homeDeviceResponse.getTotal();

            // Must run before initOrCleanList(2), which clears the old home rows this method
            // reads.
            checkAPIHomeDevcieSwitchTimestamp(apiDeviceMode);

            initOrCleanList(2);
            isDevcieHeaderBuild = false;
            // A strategy 3 result does not end the refresh; it only triggers device shadow
            // refreshes for the listed devices.
            if (strategyType != 3) {
                ALog.d(TAG, "device refresh success isRefresh false");
                isRefresh = false;
                if (isAutoLoadHomeDeviceList && loadMoreDoing) {
                    loadMoreDoing = false;
                }
                isAutoLoadHomeDeviceList = false;

            } else if (strategyType == 3) {
                ALog.d(TAG, "device refreshDeviceShadow");
                refreshDeviceShadow(apiDeviceMode);
            }
        } else {
            if (strategyType != 3) {
                loadMoreDoing = false;
            }
        }

        if (apiDeviceMode != null && !apiDeviceMode.isEmpty()) {

            // The header flag is reset on page one, so a header with the home total is added once
            // per refresh.
            if (!isDevcieHeaderBuild) {
                isDevcieHeaderBuild = true;
                HomeDeviceSectionData deviceSectionData = new HomeDeviceSectionData(null);
                deviceSectionData.isHeader = true;
                deviceSectionData.header = "DEVICE";
                deviceSectionData.setDeviceCnt(homeDeviceTotleCount);
                homeDeviceList.add(deviceSectionData);
            }

            for (DeviceData data : apiDeviceMode) {
                HomeDeviceSectionData deviceSectionData = new HomeDeviceSectionData(data);

                // Mesh devices are registered with MeshDeviceHelper by iotId as they are added.
                if ("ble-mesh".equals(data.getProtocol())) {
                    MeshDeviceHelper.addMeshDevice(data.getIotId());
                }
                homeDeviceList.add(deviceSectionData);
            }
            setDeviceStatusThenShow(homeDeviceList, 1, "DEVICE");
        } else {

            // An empty result shows the empty view only if page one left no rows at all, shared
            // rows included; otherwise the existing list is shown again.
            if (pageNo == 1 && homeDeviceList.size() == 0) {
                showNullView();
            } else {
                if (view != null && view.get() != null) {
                    view.get().loadDeviceList(homeDeviceList);
                }
            }
        }
    }


    /**
     * Asks DeviceShadowMgr to refresh every listed device with all update types except Wi-Fi
     * status. Results are ignored by the empty listener.
     */
    private void refreshDeviceShadow(List<DeviceData> deviceDataList) {
        if (deviceDataList != null && deviceDataList.size() > 0) {
            ALog.d(TAG, "refreshDeviceShadow");
            //此当标记,用于控制ble-mesh设备只连一次。
            boolean isFirstMesh = false;
            for (int i = 0; i < deviceDataList.size(); i++) {
                UpdateParam updateParam = new UpdateParam();
                // The flag makes only the first ble-mesh device in each call trigger
                // TgMeshHelper.connect; later mesh devices only get a shadow refresh.
                if (null != deviceDataList.get(i) && "ble-mesh".equals(deviceDataList.get(i).getProtocol()) && !isFirstMesh) {
                    ALog.d("LocalChannelDevice", "连接设备");
                    TgMeshHelper.connect(deviceDataList.get(i).getIotId());
                    isFirstMesh = true;
                }
                updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS;
                DeviceShadowMgr.getInstance().refreshDeviceShadow(deviceDataList.get(i).getIotId(), updateParam, new IProcessListener() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                    }
                });
            }
        }
    }

    /**
     * 刷新房间下的设备
     */
    private void roomDeviceQuery() {
        // The strategy 3 request goes out only while the callback reports isFirst; the strategy 0
        // request follows every time.
        if (commonRoomDeviceCallBack == null) {
            commonRoomDeviceCallBack = new CommonHomeDeviceCallBack();
        }
        commonRoomDeviceCallBack.setCallback(this);
        if (commonRoomDeviceCallBack.isFirst()) {
            getRoomDeviceListData(homeID, pageNo, pageSize, commonRoomDeviceCallBack, 3);
        }
        getRoomDeviceListData(homeID, pageNo, pageSize, commonRoomDeviceCallBack, 0);
    }

    /**
     * 获取共享设备
     */
    private void shareDeviceQuery(int pageNo, int pageSize) {
        // Same pattern as roomDeviceQuery: strategy 3 on the first use of the callback, then
        // strategy 1.
        if (commonDeviceDataCallBack == null) {
            commonDeviceDataCallBack = new CommonDeviceDataCallBack();
        }
        commonDeviceDataCallBack.setCallback(this);
        if (commonDeviceDataCallBack.isFirst()) {
            userShareDeviceQuery(pageNo, pageSize, commonDeviceDataCallBack, 3);
        }

        userShareDeviceQuery(pageNo, pageSize, commonDeviceDataCallBack, 1);
    }

    private void userShareDeviceQuery(int pageNo, int pageSize, ApiCallBack<ShareDeviceQueryResponse> callback, int strategyType) {
        // The strategy is written to the shared-device callback field whatever callback is passed.
        commonDeviceDataCallBack.strategyType = strategyType;
        IUserDeviceModule userDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        // Without the module no request is sent, so no handler runs and isRefresh and
        // loadMoreDoing stay as they were.
        if (userDeviceModule != null) {
            // The JSON array lists the property identifiers requested with each shared device.
            userDeviceModule.queryShareDeviceList(pageNo, pageSize, "[\"allPowerstate\",\"powerstate\"" +
                    ",\"PowerSwitch\",\"LightSwitch\",\"WorkSwitch\"]", strategyType, callback);
        }
    }


    @Override
    public void queryShareDeviceListQueryFail(int code, String message, boolean isCache, int strategyType) {
        // A cached failure always ends the refresh. On page one it shows the empty view if there
        // are no rows; on later pages it only releases the paging lock.
        if (isCache) {
            ALog.d(TAG, "share device get fail");
            isRefresh = false;

            if (pageNo == 1) {
                if (homeDeviceList == null || homeDeviceList.size() == 0) {
                    showNullView();
                }
            } else {
                loadMoreDoing = false;
            }

        } else {
            ALog.d(TAG, "share device get fail 2");
            if (pageNo != 1) {
                loadMoreDoing = false;
            }
            // A non-zero code clears isRefresh only while a view is attached, and shows no toast.
            if (code != 0) {
                if (view != null && view.get() != null) {
                    isRefresh = false;
                }

            } else {
                if (view != null && view.get() != null && strategyType != 3) {
                    view.get().showToast(AApplication.getInstance().getResources().getString(
                            R.string.component_network_exception));
                    isRefresh = false;
                }
            }

            // Only non-cached failures re-render, with status 2.
            setDeviceStatusThenShow(homeDeviceList, 2, "SHARED");
        }

    }

    @Override
    public void queryShareDeviceListQuerySuccess(ShareDeviceQueryResponse shareDeviceQueryResponse,
                                                 List<DeviceData> apiDeviceMode, int reponseCode,
                                                 int strategyType) {
        // Page one rebuilds the shared section and decides whether the home list can follow at
        // once.
        if (pageNo == 1) {
            this.deviceDataResponse = shareDeviceQueryResponse;
            shareTotleCount = deviceDataResponse.getTotal();
            checkAPIHomeDevcieSwitchTimestamp(apiDeviceMode);
            // Clears the shared section before the new rows are inserted at the top.
            initOrCleanList(1);
            isShareHeaderBuild = false;
            if (apiDeviceMode != null && apiDeviceMode.size() > 0) {

                if (strategyType == 3) {
                    ALog.d(TAG, "share refreshDeviceShadow");
                    refreshDeviceShadow(apiDeviceMode);
                }

                // loadMoreType 0 makes doLoadMore page shared devices until the home list takes
                // over.
                loadMoreType = 0;

                if (!isShareHeaderBuild) {
                    isShareHeaderBuild = true;
                    HomeDeviceSectionData deviceSectionData = new HomeDeviceSectionData(null);
                    deviceSectionData.isHeader = true;
                    deviceSectionData.header = "SHARED";
                    deviceSectionData.setDeviceCnt(shareTotleCount);
                    // The shared header always goes at position 0, above any home rows.
                    homeDeviceList.add(0, deviceSectionData);
                }

                // Rows are inserted at index 1 in reverse, so they end up in API order. For [A, B,
                // C]: C gives [H, C], then B gives [H, B, C], then A gives [H, A, B, C].
                for (int i = apiDeviceMode.size() - 1; i >= 0; i--) {
                    apiDeviceMode.get(i).setMyRole("SHARED");
                    HomeDeviceSectionData deviceSectionData = new HomeDeviceSectionData(apiDeviceMode.get(i));

                    if (apiDeviceMode.get(i) != null && "ble-mesh".equals(apiDeviceMode.get(i).getProtocol())) {
                        MeshDeviceHelper.addMeshDevice(apiDeviceMode.get(i).getIotId());
                    }
                    homeDeviceList.add(1, deviceSectionData);
                }

                // If this page already holds the whole shared total, the home list starts at once.
                // For example, 5 of a total of 5 hands over, while 3 of 8 waits for doLoadMore.
                if (apiDeviceMode.size() >= shareTotleCount) {
                    setDeviceStatusThenShow(homeDeviceList, 1, "SHARED");
                    loadPageOneHomeDeviceList();
                } else {
                    // With more shared pages to come, the home section is cleared so home rows do
                    // not sit between shared pages.
                    initOrCleanList(2);
                    setDeviceStatusThenShow(homeDeviceList, 1, "SHARED");
                    if (strategyType != 3) {
                        ALog.d(TAG, "share refresh success isRefresh false");
                        isRefresh = false;
                        loadMoreDoing = false;
                    }
                }


            } else {
                // No shared devices: the list is shown and the home list starts at once.
                setDeviceStatusThenShow(homeDeviceList, 1, "SHARED");
                loadPageOneHomeDeviceList();
            }
        } else {
            // Later shared pages are appended at the end of the list rather than below the header.
            if (apiDeviceMode != null && apiDeviceMode.size() > 0) {


                if (!isShareHeaderBuild) {
                    isShareHeaderBuild = true;
                    HomeDeviceSectionData deviceSectionData = new HomeDeviceSectionData(null);
                    deviceSectionData.isHeader = true;
                    deviceSectionData.header = "SHARED";
                    deviceSectionData.setDeviceCnt(shareTotleCount);
                    homeDeviceList.add(0, deviceSectionData);
                }

                for (DeviceData data : apiDeviceMode) {
                    data.setMyRole("SHARED");
                    HomeDeviceSectionData deviceSectionData = new HomeDeviceSectionData(data);
                    homeDeviceList.add(deviceSectionData);
                }
                setDeviceStatusThenShow(homeDeviceList, 1, "SHARED");

                // The list size, header row excluded, is compared with the shared total to decide
                // whether to hand over to the home list.
                if (homeDeviceList.size() - 1 >= shareTotleCount) {
                    loadPageOneHomeDeviceList();
                } else {
                    if (strategyType != 3) {
                        loadMoreDoing = false;
                    }
                }

            } else {
                // An empty later page also hands over to the home list.
                loadPageOneHomeDeviceList();
            }
        }

    }

    /**
     * 判断是否自动load 第一页 家庭的设备列表
     */
    private void loadPageOneHomeDeviceList() {
        // The flag keeps repeated shared results from starting the home query twice before its
        // result arrives.
        if (!isAutoLoadHomeDeviceList) {
            loadMoreType = 1;
            isAutoLoadHomeDeviceList = true;
            // pageNo goes back to 1, so the home result is handled as page one and replaces the
            // home section.
            pageNo = 1;
            /**
             * 走到这里表示  共享设备列表不存在 或者已经加载完毕，那么就加载集团的。
             */
            roomDeviceQuery();

        }
    }

    @Override
    public void delUpdateCatch(DeviceData deviceData) {
        if (deviceData == null) {
            return;
        }
        //修改全屋设备列表数据函数
        if (homeDeviceResponse != null && !"SHARED".equals(deviceData.getMyRole())) {
            List<HomeDeviceModel> arrayList = homeDeviceResponse.getItems();
            if (arrayList != null && !arrayList.isEmpty()) {
                Iterator<HomeDeviceModel> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    HomeDeviceModel model = iterator.next();
                    String modelIotId = model.getIotId();
                    String deviceIotId = deviceData.getIotId();
                    if (null != modelIotId && null != deviceIotId && modelIotId.equals(deviceIotId)) {
                        // Only the first entry with the same iotId is removed.
                        iterator.remove();
                        break;
                    }
                }
            }
            //修改后的数据存入到缓存当中
            homeDeviceResponse.setItems(arrayList);
            // The pruned response is stored through DataManager even when nothing matched.
            DataManager.store(homeDeviceResponse);

            //修改分享列表中的数据
        } else if (deviceDataResponse != null && deviceData instanceof DeviceData && "SHARED".equals(deviceData.getMyRole())) {
            List<ShareDeviceModue> shareDeviceModues = deviceDataResponse.getDeviceList();
            if (shareDeviceModues == null || shareDeviceModues.isEmpty()) {
                return;
            }
            Iterator<ShareDeviceModue> iterator = shareDeviceModues.iterator();
            while (iterator.hasNext()) {
                ShareDeviceModue shareDeviceModue = iterator.next();
                String deviceInfo = shareDeviceModue.getIotId();
                String deviceDataId = deviceData.getIotId();
                if (null != deviceInfo && null != deviceDataId && deviceInfo.equals(deviceDataId)) {
                    iterator.remove();
                    break;
                }
            }
            deviceDataResponse.setDeviceList(shareDeviceModues);
            DataManager.store(deviceDataResponse);
        }
    }

    @Override
    public void upDataDevice(DeviceData newData) {
        // Finds the first non-header row whose iotId matches, ignoring case, and merges the new
        // data in with upData.
        if (homeDeviceList != null && !homeDeviceList.isEmpty()) {
            int index = -1;
            for (int i = 0; i < homeDeviceList.size(); i++) {
                if (homeDeviceList.get(i).isHeader) {
                    continue;
                }
                if (homeDeviceList.get(i).t.getIotId().equalsIgnoreCase(newData.getIotId())) {
                    // Equal data stops the search without a redraw.
                    if (homeDeviceList.get(i).t.equals(newData)) {
                        // unchanged data needs no item refresh
                        break;
                    } else {
                        ALog.d(TAG, "all device data no = newData");
                        homeDeviceList.get(i).t.upData(newData);
                        index = i;
                        break;
                    }
                }
            }
            // The index counts header rows as well, since it is the row position in
            // homeDeviceList. The view is called on the caller's thread.
            if (index != -1) {
                if (view != null && view.get() != null) {
                    ALog.d(TAG, "upDataDevice prosition " + index);
                    view.get().updateDeviceItem(index);
                }
            }
        }
    }

    @Override
    public void removeDevice(DeviceData deviceData) {
        super.removeDevice(deviceData);
        // The room id is kept so that updataRoomDeviceList can later tell the room lists to
        // reload.
        if (!TextUtils.isEmpty(deviceData.getRoomId()) && !roomIds.contains(deviceData.getRoomId())) {
            roomIds.add(deviceData.getRoomId());
        }
    }

    @Override
    public void updataRoomDeviceList() {
        // A copy is posted because roomIds is cleared right after. A sticky post also reaches
        // subscribers that register later.
        if (roomIds != null && roomIds.size() > 0) {
            List<String> ids = new ArrayList<>();
            ids.addAll(roomIds);
            ALog.d("EventMessage", "removeDevice-> roomId:" + JSON.toJSONString(ids));
            UpDataDeviceListMessage message = new UpDataDeviceListMessage();
            message.type = "updataAllRoomDevice";
            message.roomIds = ids;
            EventBus.getDefault().postSticky(message);
            roomIds.clear();
        }

    }

    @Override
    public void upDataDeviceNickName(DeviceData deviceData, String nickName) {
        super.upDataDeviceNickName(deviceData, nickName);
    }

    /**
     * 从蓝牙管理 更新是否在蓝牙添加队列中的标志位
     */
    @Override
    public void updataDeviceBleScan(String iotID, boolean isBleScan) {
        // Changes only the first row whose iotId matches, ignoring case, and only when the scan
        // flag really changes.
        boolean isupdata = false;
        int prision = 0;
        for (int i = 0; i < homeDeviceList.size(); i++) {

            if (!homeDeviceList.get(i).isHeader) {
                if (homeDeviceList.get(i).t != null && homeDeviceList.get(i).t instanceof DeviceData) {
                    DeviceData deviceData = homeDeviceList.get(i).t;
                    if (!TextUtils.isEmpty(deviceData.getIotId())) {
                        if (deviceData.getIotId().equalsIgnoreCase(iotID)) {

                            if (deviceData.isBleScan() != isBleScan) {
                                // For a device whose combo type is 1 that is shown locally online,
                                // ending the scan also marks it locally offline.
                                if (deviceData.getCombleDeviceType() == 1) {
                                    if (deviceData.isLocalOnline() && !isBleScan) {
                                        ALog.d(TAG, "COMBLE_TYPE_IS_COMBLE_WIFI_NO && old isLocalOnline isBleScan=flase");
                                        deviceData.setLocalOnline(false);
                                    }
                                }
                                deviceData.setBleScan(isBleScan);
                                ALog.d(TAG, "set bleScan->" + isBleScan);
                                isupdata = true;
                                prision = i;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (isupdata) {
            // The position is copied into a local so the Runnable can capture it; the row redraw
            // is posted to the UI thread.
            int position = prision;
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null && view.get() != null) {
                        view.get().updateDeviceItem(position);
                    }
                }
            });
        }
    }

    @Override
    public void updataDeviceCombleType(String iotId, int combleType) {
        ALog.d(TAG, "updataDeviceCombleType iotid->" + iotId + " combleDeviceType->" + combleType);
        // Unlike updataDeviceBleScan, the first match is always set and redrawn, even if the type
        // is unchanged.
        boolean isupdata = false;
        int prision = 0;
        for (int i = 0; i < homeDeviceList.size(); i++) {

            if (!homeDeviceList.get(i).isHeader) {
                if (homeDeviceList.get(i).t != null && homeDeviceList.get(i).t instanceof DeviceData) {
                    DeviceData deviceData = homeDeviceList.get(i).t;
                    if (!TextUtils.isEmpty(deviceData.getIotId())) {
                        if (deviceData.getIotId().equalsIgnoreCase(iotId)) {
                            deviceData.setCombleDeviceType(combleType);
                            isupdata = true;
                            prision = i;
                            break;
                        }
                    }
                }
            }
        }
        if (isupdata) {
            ALog.d(TAG, "updataDeviceCombleType pre ->" + prision);
            int position = prision;
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null && view.get() != null) {
                        ALog.d(TAG, "updataDeviceCombleType ui ->" + position);
                        view.get().updateDeviceItem(position);
                    }
                }
            });
        }
    }

    /**
     * 查询本地设备状态后刷新列表显示
     */
    public void setDeviceStatusThenShow(List<HomeDeviceSectionData> deviceList, int success, String itemTitle) {
        // Without a network connection, localDeviceQuery gets status 3 instead of the caller's
        // value.
        if (NetworkUtils.isNetworkConnected()) {

            localDeviceQuery(deviceList, success, itemTitle);
        } else {
            localDeviceQuery(deviceList, 3, itemTitle);
        }

        // Later pages only tell the view more data arrived; page one hands it the whole
        // homeDeviceList, not the deviceList argument.
        if (pageNo != 1) {
            if (view != null && view.get() != null) {
                view.get().loadMoreData();
            }
        } else {
            if (view != null && view.get() != null) {
                view.get().loadDeviceList(homeDeviceList);
            }
        }
        // Non-empty lists are also passed to addDeviceCenter after the view is updated.
        if (deviceList != null && deviceList.size() > 0) {
            addDeviceCenter(deviceList);
        }

    }


}

/*
 * Loads a room's devices through HomeManagerModel a page of PAGE_SIZE at a time, collecting the
 * rows in deviceList and the cloud's count in total. At the same time it finds the room's
 * HomeModel among all of the user's homes. Network callbacks are posted to the main thread before
 * they touch deviceList or the view. The view is held weakly, so results that arrive after
 * detachView still update the list but reach no screen. A switch tap becomes a
 * /thing/properties/set call on the device's switch property, and a device-centre change finds its
 * row by iotId and redraws only that position.
 */
package com.aliyun.iot.ilop.page.device.home.tab.room.detail;

import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOffDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOnDeviceRequest;
import com.aliyun.iot.ilop.page.device.device.DeviceDataCenter;
import com.aliyun.iot.ilop.page.device.home.model.HomeManagerModel;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.home.response.HomeDeviceListResponse;
import com.aliyun.iot.modules.api.home.response.HomeListQueryResponse;
import com.aliyun.iot.modules.api.model.BaseDevicePropertyModel;
import com.aliyun.iot.modules.api.model.HomeDeviceModel;
import com.aliyun.iot.modules.api.model.HomeModel;
import com.aliyun.iot.modules.base.ModuleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room's devices from the cloud, a page at a time, and the home the room is in; a device's switch is
 * set through the cloud, and the device centre's changes update the rows.
 */
public class RoomDetailPresenter implements RoomDetailContract.Presenter {
    public static final String TAG = "RoomDetailPresenter";
    public static final int PAGE_SIZE = 20;

    /**
     * Starts out empty, so view.get() returns null before attachView; every use checks for null
     * first.
     */
    public WeakReference<RoomDetailContract.View> view = new WeakReference<>(null);
    /**
     * Holds every page loaded so far, and the view is always handed a copy of it.
     */
    public final List<DeviceData> deviceList = new ArrayList<>();
    public String homeId;
    public String roomId;
    public String roomName;
    public HomeModel homeData;
    /**
     * The page number counts from 1 and is the last page requested.
     */
    public int pageNo = 1;
    public int total;

    @Override
    public void attachView(RoomDetailContract.View view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        view.clear();
    }

    @Override
    public HomeModel homeDataGet() {
        return homeData;
    }

    @Override
    public void upDataRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public void roomDeviceListQuery(String homeId, String roomId) {
        this.homeId = homeId;
        this.roomId = roomId;
        // The old rows stay until page 1 arrives, and showPage clears them at that point.
        pageNo = 1;
        // The home and the first page are requested in parallel, so homeDataGet can still return
        // null after the list has appended.
        queryHome();
        queryPage();
    }

    @Override
    public void loadMoreRoomDeviceList() {
        // Example: with total 45 and two pages loaded (40 rows), page 3 is requested; once all 45
        // rows are loaded, the view is told the list has ended. A total of 0, such as after a null
        // response, also ends it.
        if (deviceList.size() >= total) {
            if (view.get() != null) {
                view.get().loadMoreEnd();
            }
            return;
        }
        // The page number is raised before the request is sent, and queryPage lowers it again if
        // the request fails.
        pageNo++;
        queryPage();
    }

    private void queryHome() {
        IHomeModule homeModule = ModuleManager.getInstance().getModule(IHomeModule.class);
        // When no home module is registered, homeData stays null.
        if (homeModule == null) {
            return;
        }
        homeModule.getAllHomeList(DataManager.STRATEGY_REMOTE_PREFER, new ApiCallBack<HomeListQueryResponse>() {
            @Override
            public void onSuccess(HomeListQueryResponse response) {
                if (response == null || response.getData() == null) {
                    return;
                }
                for (HomeModel home : response.getData()) {
                    // When more than one home matches, the last match wins; TextUtils.equals also
                    // accepts a null id.
                    if (TextUtils.equals(home.homeId, homeId)) {
                        homeData = home;
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                ALog.d(TAG, "home not known: " + code + " " + message);
            }
        });
    }

    private void queryPage() {
        // The page number is captured so that a late response is handled as the page it was
        // requested for, even if pageNo has moved on since.
        final int page = pageNo;
        HomeManagerModel.getInstance().roomDeviceQuery(homeId, roomId, page, PAGE_SIZE, new ApiCallBack<HomeDeviceListResponse>() {
            @Override
            public void onSuccess(HomeDeviceListResponse response) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> showPage(page, response));
            }

            @Override
            public void onFail(int code, String message) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    RoomDetailContract.View v = view.get();
                    if (v == null) {
                        return;
                    }
                    v.hideLoading();
                    // If the first page fails, the error view is shown. If a later page fails,
                    // pageNo is stepped back so the next load-more asks for the same page again.
                    if (page == 1) {
                        v.showErrorView();
                    } else {
                        pageNo--;
                        v.showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                    }
                });
            }
        });
    }

    private void showPage(int page, HomeDeviceListResponse response) {
        if (page == 1) {
            // Page 1 replaces all rows, and every later page is added to the end.
            deviceList.clear();
        }
        // A null response sets total to 0, which closes load-more.
        total = response == null ? 0 : response.getTotal();
        if (response != null && response.getItems() != null) {
            for (HomeDeviceModel model : response.getItems()) {
                DeviceData data = new DeviceData(model);
                // Each row is tagged with the room it was loaded for.
                data.roomId = roomId;
                deviceList.add(data);
            }
        }
        // The whole collected list, not only the new page, is passed to the device data center
        // after each page.
        DeviceDataCenter.getDeviceDataCenter().addDevices(deviceList);
        RoomDetailContract.View v = view.get();
        if (v == null) {
            return;
        }
        v.hideLoading();
        v.loadRoomDeviceList(new ArrayList<>(deviceList));
        v.updataHeaderView(total);
        // Example: with total 45, load-more stays open after page 1 (20 rows) and closes after
        // page 3 (45 rows).
        if (deviceList.size() < total) {
            v.openLoadMore();
        } else {
            v.closeLoadMore();
        }
    }

    @Override
    public void turnOnDevice(DeviceData deviceData, TurnOnDeviceRequest request, int position) {
        // Only iotId is taken from the request; the value is fixed at "1" for on and "0" for off.
        setSwitch(deviceData, request.iotId, "1", position);
    }

    @Override
    public void turnOffDevice(DeviceData deviceData, TurnOffDeviceRequest request, int position) {
        setSwitch(deviceData, request.iotId, "0", position);
    }

    private void setSwitch(DeviceData deviceData, String iotId, String value, int position) {
        final BaseDevicePropertyModel power = RoomDetailDeviceAdapter.switchOf(deviceData);
        // A device without a switch property sends nothing and shows no message.
        if (power == null) {
            return;
        }
        Map<String, Object> items = new HashMap<>();
        // The value is sent as the integer 1 or 0, under the switch property's identifier as its
        // key.
        items.put(power.getIdentifier(), Integer.parseInt(value));
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/properties/set")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("iotId", iotId)
                .addParam("items", items)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> failed(null));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    // Any code other than 200 counts as a failure; the localized message is shown
                    // when there is one, otherwise the plain message.
                    if (ioTResponse.getCode() != 200) {
                        failed(ioTResponse.getLocalizedMsg() != null ? ioTResponse.getLocalizedMsg() : ioTResponse.getMessage());
                        return;
                    }
                    // The local property changes only after the cloud accepts the request, and
                    // then the row at the position passed by the caller is redrawn.
                    power.setValue(value);
                    power.setLatestUpdateMillis(System.currentTimeMillis());
                    if (view.get() != null) {
                        view.get().updateDeviceItem(position);
                    }
                });
            }
        });
    }

    /**
     * A null or empty message falls back to the generic network error text.
     */
    private void failed(String message) {
        if (view.get() != null) {
            view.get().showToast(TextUtils.isEmpty(message)
                    ? AApplication.getInstance().getString(R.string.component_network_exception) : message);
        }
    }

    @Override
    public void startDevicePanel(DeviceData deviceData) {
        if (deviceData == null || view.get() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("iotId", deviceData.getIotId());
        // The panel route is built from the product key, and the bundle carries the iotId.
        view.get().openDevicePanel(deviceData.getIotId(), "link://router/" + deviceData.getProductKey(), bundle);
    }

    private int indexOf(String iotId) {
        for (int i = 0; i < deviceList.size(); i++) {
            // Returns the first row whose iotId matches without regard to case; rows with no iotId
            // are skipped, and -1 means no row matched.
            if (deviceList.get(i).getIotId() != null && deviceList.get(i).getIotId().equalsIgnoreCase(iotId)) {
                return i;
            }
        }
        return -1;
    }

    private void changed(int index) {
        // A row index of -1 is ignored, so changes to devices that are not in this room are
        // dropped.
        if (index != -1 && view.get() != null) {
            view.get().updateDeviceItem(index);
        }
    }

    @Override
    public void updateDeviceStatus(String iotId, int status) {
        int index = indexOf(iotId);
        if (index != -1) {
            // The status is written directly; the adapter treats 1 as online.
            deviceList.get(index).status = status;
            changed(index);
        }
    }

    @Override
    public void updateDeviceSwitchValue(String iotId, List<BaseDevicePropertyModel> propertyList) {
        int index = indexOf(iotId);
        if (index == -1 || propertyList == null) {
            return;
        }
        DeviceData row = deviceList.get(index);
        if (row.getPropertyList() == null) {
            // Creates the property list when the row has none, so the incoming properties can be
            // added to it.
            row.propertyList = new ArrayList<>();
        }
        for (BaseDevicePropertyModel changed : propertyList) {
            boolean found = false;
            for (BaseDevicePropertyModel property : row.getPropertyList()) {
                // Every property with the same identifier takes the new value. An identifier with
                // no match is added to the row, and the same object from the incoming list is
                // shared with it.
                if (TextUtils.equals(property.getIdentifier(), changed.getIdentifier())) {
                    property.setValue(changed.getValue());
                    found = true;
                }
            }
            if (!found) {
                row.getPropertyList().add(changed);
            }
        }
        changed(index);
    }

    @Override
    public void upDataDevice(DeviceData deviceData) {
        int index = deviceData == null ? -1 : indexOf(deviceData.getIotId());
        if (index != -1) {
            // The change is merged into the existing row object, so the adapter keeps drawing the
            // same instance.
            deviceList.get(index).upData(deviceData);
            changed(index);
        }
    }

    @Override
    public void updataDeviceCombleType(String iotId, int combleDeviceType) {
        int index = indexOf(iotId);
        if (index != -1) {
            deviceList.get(index).setCombleDeviceType(combleDeviceType);
            changed(index);
        }
    }

    @Override
    public void updataDeviceBleScan(String iotId, boolean bleScan) {
        int index = indexOf(iotId);
        // The row is redrawn only when the scan flag actually changes.
        if (index != -1 && deviceList.get(index).isBleScan() != bleScan) {
            deviceList.get(index).setBleScan(bleScan);
            changed(index);
        }
    }
}

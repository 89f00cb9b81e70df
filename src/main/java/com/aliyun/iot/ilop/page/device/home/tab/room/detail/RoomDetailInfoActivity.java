/*
 * Shows one room of a home: a header with the room's name and picture, and a two-column grid of
 * the room's devices that the user can switch on or off or open in a device panel. The activity is
 * the view half of a contract with RoomDetailPresenter: it asks the presenter to query, page,
 * switch and update devices, and the presenter calls back into the load, loading, toast and
 * item-refresh methods here. The first list load builds the adapter, header and empty view; later
 * loads only replace the data. Device-center and room-update events from EventBus, and a local
 * broadcast about a panel that failed to open, are turned into presenter calls or messages while
 * the activity lives. Firmware-update flags are fetched after each list load and marked on the
 * devices off the UI thread.
 */
package com.aliyun.iot.ilop.page.device.home.tab.room.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.page.rn.preload.BonePluginLoadHelper;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.feedback.FeedbackDialog;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOffDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOnDeviceRequest;
import com.aliyun.iot.ilop.page.device.device.DeviceDataCenter;
import com.aliyun.iot.ilop.page.device.home.event.DeviceCenterMessage;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;
import com.aliyun.iot.ilop.page.device.room.data.RoomUpdateMessage;
import com.aliyun.iot.ilop.page.device.utils.RoomImgLoadUtils;
import com.aliyun.iot.ilop.page.device.utils.VibrateUtil;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.progress_dialog.BGAProgressLoadingDialog;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.utils.ClickAnimation;
import com.aliyun.iot.utils.DeviceListCallback;
import com.aliyun.iot.utils.NetworkUtils;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.StatusBarUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoomDetailInfoActivity extends BaseActivity implements RoomDetailContract.View {

    public static final String TAG = "RoomDetail";
    /**
     * Intent extra key under which callers pass the Parcelable RoomData; onCreate reads it, and
     * later code uses roomData without a null check.
     */
    public static final String ROOM_DETAIL_DATA_KEY = "ROOM_DETAIL_DATA_KEY";

    /**
     * Null until the first loadRoomDeviceList call, so it also marks whether the grid, header and
     * empty view have been built yet.
     */
    public RoomDetailDeviceAdapter adapter;
    /**
     * Built once in createHeadView; updataHeaderView checks it before using onlineTv, because
     * onlineTv is only set when the header is built.
     */
    public View headView;
    public View emptyView;
    public View backBtn;
    public View moreBtn;
    public ImageView detailIv;
    public TextView titleTv;
    public RoomDetailContract.Presenter presenter;

    public RoomData roomData;

    public RefreshRecycleViewLayout mRefreshLayout;
    //加载圈
    public BGAProgressLoadingDialog mBgaProgressLoadingDialog;

    /**
     * Height of the spacer inserted at the top of the content, so the layout does not slide under
     * the translucent status bar.
     */
    public int statusBarHeight;
    public View mDeviceStartBarReplace;
    public BonePluginLoadHelper mBoneHelper;
    public String homeId;
    /**
     * Last device the user asked to open a panel for, set in doItemClick after the presenter is
     * asked to start it.
     */
    public DeviceData panelDeviceData;
    /**
     * Device-count label inside the header view; null until createHeadView runs.
     */
    public TextView onlineTv;
    public LinearLayout mContentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_detail_act_layout);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不clear，那就设置状态栏颜色为半透明,
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        // roomData and homeId must be present: initView and initData dereference roomData straight
        // away, and homeId goes into every room query.
        roomData = getIntent().getParcelableExtra(ROOM_DETAIL_DATA_KEY);
        homeId = getIntent().getStringExtra("HOME_ID_KEY");
        // The presenter is attached before the EventBus registrations, so events that arrive right
        // away already find a presenter to forward to.
        presenter = new RoomDetailPresenter();
        presenter.attachView(this);
        ALog.d(TAG, "homeId->" + homeId + " roomData->" + roomData);
        // Each registration names the handler method on this activity that EventBus calls for that
        // message class; both are undone by the single unregister in onDestroy.
        EventBus.getDefault().register(this, "onDeviceCenterMessageEvent", DeviceCenterMessage.class);
        //注册一下房间更新的消息订阅
        EventBus.getDefault().register(this, "onRoomUpData", RoomUpdateMessage.class);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ilop.open.panel.fail");
        // Local broadcast only, unregistered in onDestroy; panelRec reacts when a device panel
        // reports that it failed to load.
        LocalBroadcastManager.getInstance(this).registerReceiver(panelRec, filter);

        // initView must run before initData, because the query result goes to loadRoomDeviceList,
        // which uses mRefreshLayout from initView.
        initView();
        initData();
    }

    /**
     * Ignores intents with no iotId or an empty one; otherwise shows a load-error toast and opens
     * the feedback dialog for that device.
     */
    public BroadcastReceiver panelRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("iotId"))) {
                LinkToast.makeText(AApplication.getInstance(), R.string.component_load_error).show();
                if (context != null) {
                    FeedbackDialog.openRNContainerFailed(context, intent.getStringExtra("iotId"), null);
                }
            }
        }
    };


    /**
     * Shows the loading indicator, then starts the presenter's query for this room's devices; it
     * is also the retry path after an error.
     */
    private void initData() {
        showLoading();
        presenter.roomDeviceListQuery(homeId, roomData.getRoomId());
    }

    private void initView() {
        mContentLayout =  (LinearLayout) findViewById(R.id.room_detail_content_view);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        mDeviceStartBarReplace = new View(this);
        // The spacer has the same height as the status bar and goes in at index 0, so it sits
        // above everything else in the content layout.
        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        mDeviceStartBarReplace.setLayoutParams(mLp);

        mContentLayout.addView(mDeviceStartBarReplace, 0);

        detailIv = findViewById(R.id.room_detail_img_iv);
        backBtn = findViewById(R.id.detail_back_btn);
        moreBtn = findViewById(R.id.detail_more_btn);
        titleTv = findViewById(R.id.room_detail_name_tv);
        mRefreshLayout = findViewById(R.id.refresh_layout);

        ((DefaultItemAnimator) mRefreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        mRefreshLayout.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        mRefreshLayout.setEnableLoadMore(false);//默认不开启更多加载
        mRefreshLayout.setEnabled(false);//默认不开启刷新

        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));
        mRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this, R.color.color_custom_action));

        // Retry puts the content view back and runs initData again, which shows loading and
        // re-queries the room.
        mRefreshLayout.setDefaultErrorView(AApplication.getInstance().getString(R.string.component_load_error), AApplication.getInstance().getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                mRefreshLayout.showContentView();
                initData();
            }
        });

        titleTv.setText(roomData.getName());
        RoomImgLoadUtils.loadRoomImageBig(detailIv, roomData.getBackgroudImage());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gotoRoomEdit reads the home name from the presenter, so the edit screen opens
                // only after home data has been loaded.
                if (presenter != null && presenter.homeDataGet() != null) {
                    gotoRoomEdit();
                }
            }
        });
    }

    @Override
    public void openDevicePanel(String modelName, String productKey, Bundle bundle) {
        // The bundle must not be null; the value passed as modelName is also stored under the
        // "iotId" key.
        bundle.putBoolean("ProgressLoadUINeeded", true);
        bundle.putString("iotId", modelName);
        PluginUnitUtils.OpenDevicePanel(this, modelName, productKey, 1005, bundle, "device-panel-custom");
    }


    /**
     * The header repeats the section layout used on the home page with both view-mode buttons
     * hidden; its label starts at the count stored in roomData and is later replaced by
     * updataHeaderView.
     */
    private void createHeadView(ViewGroup viewGroup) {
        headView = LayoutInflater.from(this).inflate(R.layout.home_device_section_layout, viewGroup, false);
        headView.findViewById(R.id.section_block_btn).setVisibility(View.GONE);
        headView.findViewById(R.id.section_list_btn).setVisibility(View.GONE);
        onlineTv = headView.findViewById(R.id.setion_lable_tv);
        onlineTv.setTextColor(ContextCompat.getColor(AApplication.getInstance(), R.color.white));
        String onlineStr = String.format(AApplication.getInstance().getString(R.string.device_devices_num), roomData.getDeviceCnt());
        onlineTv.setText(onlineStr);
    }

    /**
     * The empty view always reads a device count of zero, and its add button leads to the same
     * room-edit screen as the more button, under the same home-data check.
     */
    private void createEmptyView(ViewGroup viewGroup) {
        emptyView = LayoutInflater.from(this).inflate(R.layout.room_detail_empty_layout, viewGroup, false);
        ((TextView) emptyView.findViewById(R.id.empty_lable_tv)).setText(String.format(AApplication.getInstance().getString(R.string.device_devices_num), 0));
        emptyView.findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ALog.d(TAG, "empty click");
                if (presenter != null && presenter.homeDataGet() != null) {
                    gotoRoomEdit();
                }
            }
        });
    }

    /**
     * Passes the room's name, image and ids plus the home name to the room-details route; request
     * code 8197 is the one onActivityResult checks for.
     */
    private void gotoRoomEdit() {
        Bundle mBundle = new Bundle();
        mBundle.putString("RoomName", roomData.getName());
        mBundle.putString("RoomImg", roomData.getBackgroudImage());
        mBundle.putString("RoomId", roomData.getRoomId());
        mBundle.putString("HomeId", homeId);
        mBundle.putString("HomeName", presenter.homeDataGet().getName());

        Router.getInstance().toUrlForResult(this, "ilop://get_room_details", 8197, mBundle);
    }

    @Override
    public void loadRoomDeviceList(List<DeviceData> data) {
        // First call: builds the two-column grid, span lookup, header, empty view and click
        // listeners once. Later calls only swap the data through setNewData.
        if (adapter == null) {
            adapter = new RoomDetailDeviceAdapter(data);
            final GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
            mRefreshLayout.getRecyclerView().setLayoutManager(mGridLayoutManager);
            mRefreshLayout.setAdapter(adapter);
            // Span lookup lets header and empty rows fill the whole width while each device takes
            // one of the two columns.
            mRefreshLayout.getAdapter().setSpanSizeLookup((gridLayoutManager, position) -> getSpanSize(gridLayoutManager, position));

            createHeadView(mRefreshLayout.getRecyclerView());
            adapter.addHeaderView(headView);
            createEmptyView(mRefreshLayout.getRecyclerView());
            adapter.setEmptyView(emptyView);
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (view.getId() == R.id.deviceActionBtn) {
                        ALog.d(TAG, "do 开关操作");
                        // Only taps on the switch button inside a cell count; position indexes
                        // adapter.getData(), the same list the presenter's item updates refer to.
                        doSwtichClick(view, RoomDetailInfoActivity.this.adapter.getData().get(position), position);
                    }
                }
            });
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Nothing to open when the list is empty.
                    if (RoomDetailInfoActivity.this.adapter.getData() == null || RoomDetailInfoActivity.this.adapter.getData().size() <= 0) {
                        return;
                    }
                    ClickAnimation.setAnimation(view, new ClickAnimation.OnClickAnimation() {
                        @Override
                        public void animationStart(Animation animation) {

                        }

                        @Override
                        public void animationEnd(Animation animation) {
                            // The check is repeated after the animation because the data may have
                            // been replaced while it ran, leaving position past the end of the
                            // list.
                            if (RoomDetailInfoActivity.this.adapter.getData() == null || RoomDetailInfoActivity.this.adapter.getData().size() <= position) {
                                return;
                            }
                            doItemClick(RoomDetailInfoActivity.this.adapter.getData().get(position), position);
                        }

                        @Override
                        public void animationRepeat(Animation animation) {

                        }
                    });
                }
            });
        } else {
            adapter.setNewData(data);
        }

        // Update flags are fetched after every load, so devices in the newly shown list get marked
        // again.
        getUpdateDeviceList(new DeviceListCallback() {

            @Override
            public void getUpdateList(List<String> updatedService) {
                ALog.d(TAG, "getUpdateList: " + JSON.toJSONString(updatedService));
                // Null, which comes from a failed request, and an empty list both leave the
                // devices unchanged.
                if (null != updatedService && updatedService.size() > 0) {
                    ThreadTools.submitTask(()-> markNeedUpdate(updatedService, data), true);

                }
            }

            // Compares every update id with every device case-insensitively and sets needUpdate on
            // the DeviceData objects in the list passed to this load; e.g. update id "ABC" marks a
            // device whose iotId is "abc".
            private void markNeedUpdate(List<String> updatedService, List<DeviceData> data) {
                for (String iotId : updatedService) {
                    for (DeviceData deviceData : data) {
                        if (null != deviceData && null != deviceData && !TextUtils.isEmpty(deviceData.getIotId()) && deviceData.getIotId().equalsIgnoreCase(iotId)) {
                            ALog.d(TAG, "getUpdateList: iotId=" + iotId + "设备要升级");
                            deviceData.setNeedUpdate(true);
                        }
                    }
                }

                // The marks are set on a worker thread, but the adapter is told to redraw from the
                // UI thread.
                ThreadTools.runOnUiThread(()-> notifyAdapterChanged());
            }

            private void notifyAdapterChanged() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * If the user-device module is not registered, no request is sent and the callback is never
     * called.
     */
    public void getUpdateDeviceList(DeviceListCallback callback) {
        ALog.d(TAG, "getUpdateList() called");
        IUserDeviceModule userDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (userDeviceModule != null) {
            userDeviceModule.deviceUpdateVersion(new ApiCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // Parses the response text as a JSON array and keeps the iotId of each object
                    // that has one; if parsing fails midway, the ids collected so far are still
                    // passed on.
                    List<String> iotIds = new ArrayList<>();
                    try {
                        JSONArray updateDeviceListJson = JSON.parseArray(String.valueOf(data));
                        for (Object object : updateDeviceListJson) {
                            if (((JSONObject) object).containsKey("iotId")) {
                                iotIds.add(((JSONObject) object).getString("iotId"));
                            }
                        }
                    } catch (Throwable throwable) {
                        ALog.d(TAG, "onSuccess: 解析出错" + throwable);
                    }
                    callback.getUpdateList(iotIds);
                    ALog.d(TAG, "onSuccess() called with: data = [" + data + "]");
                }

                @Override
                public void onFail(int code, String msg) {
                    ALog.d(TAG, "getUpdateDeviceList onFail() called with: code = [" + code + "], msg = [" + msg + "]");
                    callback.getUpdateList(null);
                }
            });
        }
    }

    private void doSwtichClick(View view, DeviceData deviceData, int position) {
        if (NetworkUtils.isNetworkConnected()) {
            VibrateUtil.vibrate(RoomDetailInfoActivity.this, 100L);
            // The button's selected state stands for "currently on": unselected sends a turn-on
            // request, selected sends a turn-off request; the presenter gets the item position so
            // it can refresh that cell.
            if (!view.isSelected()) {
                // instanceof also skips a null item, so no request is built for it.
                if (deviceData instanceof DeviceData) {
                    TurnOnDeviceRequest turnOnDeviceRequest = new TurnOnDeviceRequest();
                    turnOnDeviceRequest.iotId = deviceData.getIotId();
                    presenter.turnOnDevice(deviceData, turnOnDeviceRequest, position);
                }
            } else {
                if (deviceData instanceof DeviceData) {
                    TurnOffDeviceRequest turnOffDeviceRequest = new TurnOffDeviceRequest();
                    turnOffDeviceRequest.iotId = deviceData.getIotId();
                    presenter.turnOffDevice(deviceData, turnOffDeviceRequest, position);
                }
            }
        } else {
            // Without a network connection the device is neither vibrated nor switched; only a
            // toast is shown.
            showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }

    /**
     * Example: with span count 2, the header row at position 0 is a fixed type and gets 2 spans,
     * while each device row gets 1, so two devices share a line.
     */
    private int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        int type = adapter.getItemViewType(position);
        if (adapter.isFix(type)) {
            return gridLayoutManager.getSpanCount();
        }
        return 1;
    }

    private void doItemClick(DeviceData deviceData, int position) {
        ALog.d(TAG, "单点操作");
        // The panel is started only with a network connection; the device is remembered only on
        // that path.
        if (NetworkUtils.isNetworkConnected()) {
            presenter.startDevicePanel(deviceData);
            panelDeviceData = deviceData;
        } else {
            showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the room-details result (request 8197, result 8196) when data is returned;
        // the title always shows the returned name, but roomData and the presenter change only
        // when that name differs from the current one.
        if (requestCode == 8197 && resultCode == 8196 && data != null) {
            Bundle bundle = data.getBundleExtra("RoomData");
            if (bundle != null) {
                String roomId = bundle.getString("RoomId");
                String roomName = bundle.getString("RoomName");
                titleTv.setText(roomName);
                if (presenter != null && !roomName.equals(roomData.getName())) {
                    roomData.setName(roomName);
                    presenter.upDataRoomName(roomName);
                }
            }
        }
    }


    @Override
    public void closeLoadMore() {
        // Ends the current load-more round, then disables paging and drops the listener so further
        // scrolling no longer calls loadMoreDevices.
        mRefreshLayout.loadMoreComplete();
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener(null);
    }

    @Override
    public void loadMoreEnd() {
        mRefreshLayout.loadMoreEnd();
    }

    @Override
    public void openLoadMore() {
        mRefreshLayout.setEnableLoadMore(true);
        // Paging asks the presenter for the next page; closeLoadMore switches it off again.
        mRefreshLayout.setOnLoadMoreListener(() -> loadMoreDevices());
    }

    @Override
    public void updateDeviceItem(int position) {
        if (adapter != null) {
            try {
                // Presenter positions index the data list, while the adapter counts header rows
                // too; e.g. data index 3 with one header becomes adapter position 4.
                adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMoreDevices() {
        presenter.loadMoreRoomDeviceList();
    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
    }

    @Override
    public void updataHeaderView(long size) {
        if (headView != null) {
            // size replaces the count first shown from roomData when the header was built.
            String onlineStr = String.format(AApplication.getInstance().getString(R.string.device_devices_num), size);
            onlineTv.setText(onlineStr);
        }
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    @Override
    public void showToast(String message) {
        LinkToast.makeText(this, message).show();
    }

    @Override
    public void gotoActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showErrorView() {
        mRefreshLayout.showErrorView();
    }


    @Override
    public void onDestroy() {
        // Detaching first stops the presenter from calling back into a destroyed view; EventBus
        // and the local receiver are unregistered after it.
        if (presenter != null) {
            presenter.detachView();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(panelRec);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device center's loop check runs only while this screen is in the foreground; onPause
        // stops it.
        DeviceDataCenter.getDeviceDataCenter().startLoopCheckBleOnlie();
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceDataCenter.getDeviceDataCenter().stopLoopCheck();
    }

    /**
     * Dispatches by message type; types 1, 2 and 3 read deviceData directly, types 7 and 6 skip a
     * message that has no device data, and any other type is ignored.
     */
    public void onDeviceCenterMessageEvent(DeviceCenterMessage deviceCenterMessage) {
        if (deviceCenterMessage.type == 1) {//修改离在线
            ALog.d(TAG, "get TYPE_STATUS_CHENGE");
            if (presenter != null) {
                presenter.updateDeviceStatus(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.getStatus());
            }
        } else if (deviceCenterMessage.type == 2) {//修改属性
            ALog.d(TAG, "get TYPE_PROPERTY_CHENGE");
            if (presenter != null) {
                presenter.updateDeviceSwitchValue(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.getPropertyList());
            }
        } else if (deviceCenterMessage.type == 3) {//修改更新整个数据
            ALog.d(TAG, "get TYPE_ALL_DATA_CHENGE");
            if (presenter != null) {
                presenter.upDataDevice(deviceCenterMessage.deviceData);
            }
        } else if (deviceCenterMessage.type == 7) {//修改添加的设备类型
            ALog.d(TAG, "get TYPE_COMBLE_TYPE_CHENGE");
            if (presenter != null && deviceCenterMessage.deviceData != null) {
                presenter.updataDeviceCombleType(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.getCombleDeviceType());
            }
        } else if (deviceCenterMessage.type == 6) {//修改Ble的扫描关注状态
            ALog.d(TAG, "get TYPE_ISBLESCAN_CHENGE");
            if (presenter != null && deviceCenterMessage.deviceData != null) {
                presenter.updataDeviceBleScan(deviceCenterMessage.deviceData.getIotId(), deviceCenterMessage.deviceData.isBleScan());

            }
        }
    }

    /**
     * 房间设备有更新时，重新查询房间的设备列表
     * @param _roomUpdateMessage 房间更新消息
     */
    public void onRoomUpData(RoomUpdateMessage _roomUpdateMessage) {
        // Other room-update types are ignored; this re-query does not show the loading indicator
        // the way initData does.
        if (_roomUpdateMessage.getType() == RoomUpdateMessage.TYPE.DEVICE_UPDATE) {
            if (presenter != null) {
                presenter.roomDeviceListQuery(homeId, roomData.getRoomId());
            }
        }
    }
}

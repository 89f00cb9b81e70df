/*
 * Group editing screen. It lists the devices in the current group and, separately, the other
 * devices of the all-devices group. The user can move devices between the two lists, rename the
 * group, and save its membership. onCreate reads allGroupId, groupId and groupName from the
 * intent, then builds the adapters and the top bar before initData fetches both lists through the
 * presenter. Moves between the lists toggle iotIds in `list`. Save finishes without a request when
 * `list` is empty, and otherwise sends every device now in the current-group list. A successful
 * rename or save posts a RefreshGroupInfoEvent on EventBus.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.view;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.event.RefreshGroupInfoEvent;
import com.aliyun.iot.ilop.page.device.bean.request.GetGroupEditerRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateDevicesOfGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.response.GetGroupEditerResponse;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.bean.response.UpdateDevicesOfGroupResponse;
import com.aliyun.iot.ilop.page.device.module.adapter.DeviceGroupSingleAddAdapter;
import com.aliyun.iot.ilop.page.device.module.adapter.DeviceGroupSingleDefaultAdapter;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;
import com.aliyun.iot.ilop.page.device.module.groupediter.presenter.GroupEditerPresenterImpl;
import com.aliyun.iot.ilop.page.device.view.MaxRecyclerView;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.aliyun.iot.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CollectionUtils;
import de.greenrobot.event.EventBus;

public class GroupEditerActivity extends BaseActivity implements DeviceGroupSingleAddAdapter.OnDeleteDeviceListener,DeviceGroupSingleDefaultAdapter.OnDeleteDeviceListener,IGroupEditerView {

    public UINavigationBar deviceTopBarView;
    public TextView deviceGroupName;
    /**
     * Shows devices currently in the group.
     */
    public MaxRecyclerView deviceListRvDefault;
    public TextView deviceTitleExcept;
    /**
     * Shows devices of the all-devices group that are not in the current group.
     */
    public MaxRecyclerView deviceListRvAdd;
    public GroupEditerPresenterImpl presenter;
    public DeviceGroupSingleDefaultAdapter deviceGroupSingleDefaultAdapter;
    public DeviceGroupSingleAddAdapter deviceGroupSingleAddAdapter;
    public String allGroupId;
    public String groupId;
    public String groupName;

    /**
     * Holds the iotIds moved an odd number of times. Example: moving device X in gives {X}, and
     * moving it back gives {} again, so save then just closes the screen.
     */
    public Set<String> list = new HashSet<>();
    /**
     * Save button with tag 5; it is enabled only after the lists load successfully.
     */
    public UINavigationBar.UIBarButtonItem uiBarButtonItem;
    public LinkStatusView mLinkStatusView;


    public static final String CODE = "page/groupEditer";
    public static final String TAG = "GroupEditerActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_group_single);
        initAppBar();
        setAppBarColorWhite();
        // The presenter is created and attached before initData runs, because initData calls it
        // right away.
        presenter = new GroupEditerPresenterImpl();
        presenter.initPresenter();
        presenter.attachView(this);
        deviceTopBarView = (UINavigationBar) findViewById(R.id.top_bar);
        deviceGroupName = (TextView) findViewById(R.id.device_group_name);
        deviceListRvDefault = (MaxRecyclerView) findViewById(R.id.device_list_rv_default);
        deviceTitleExcept = (TextView) findViewById(R.id.device_title_except);
        deviceListRvAdd = (MaxRecyclerView) findViewById(R.id.device_list_rv_add);
        mLinkStatusView = (LinkStatusView) findViewById(R.id.link_status_view);
        // Retry reruns the whole load with the same intent ids.
        mLinkStatusView.setDefaultErrorView(R.string.device_load_error,R.string.device_again, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View retryView) {
                initData();
            }
        });
        // allGroupId must be present, because initAdapter and initTopBar call equalsIgnoreCase on
        // it.
        allGroupId = getIntent().getStringExtra("allGroupId");
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        ALog.d(TAG,"allGroupId"+allGroupId+"groupId"+groupId);
        deviceGroupName.setText(TextUtils.isEmpty(groupName) ? "" : groupName);
        // Adapters and the save button must exist before initData, since its callbacks fill the
        // adapters and enable uiBarButtonItem.
        initAdapter();
        initTopBar();
        initData();
    }

    /**
     * Sends one combined request for the all-devices group and the current group; the presenter
     * reports through one listener.
     */
    private void initData() {
        showLoading();
        GetGroupEditerRequest request = new GetGroupEditerRequest();
        request.allDeviceGroupId = this.allGroupId;
        request.curGroupId = this.groupId;
        presenter.getAllDevicesOfGroupList(request, new IPresenterListener<GetGroupEditerRequest, GetGroupEditerResponse>() {
            @Override
            public void onFail(GetGroupEditerRequest request, AError error) {
                hideLoading();
                showErrorView();
            }

            @Override
            public void onSuccess(GetGroupEditerRequest request, GetGroupEditerResponse result) {
                hideLoading();
                mLinkStatusView.showContentView();
                // The button is enabled even when the code checked below is not 200, in which case
                // the lists are left as they were. updateItem(5) redraws the item with that tag.
                uiBarButtonItem.setEnable(true);
                deviceTopBarView.updateItem(5);
                if (result != null && result.code == 200 && result.data != null) {
                    ListDevicesResponse.ListDevicesRspData allList = result.data.allGroupDeviceData;
                    ListDevicesResponse.ListDevicesRspData curList = result.data.curGroupDeviceData;
                    // The margin is recomputed whenever current-group data arrives, even if empty,
                    // so an empty group gets no top margin.
                    if (curList != null) {
                        ALog.d(TAG,"CurList"+ GsonUtils.toJson(curList.deviceList));
                        if (!CollectionUtils.isEmpty(curList.deviceList)) {
                            deviceGroupSingleDefaultAdapter.addDeviceData(curList.deviceList, true);
                        }
                        showDeviceListMarginTop();
                    }
                    if (allList != null) {
                        ALog.d(TAG,"allList"+ GsonUtils.toJson(allList.deviceList));
                        if (!CollectionUtils.isEmpty(allList.deviceList)) {
                            // Removes, in place, devices already in the current group, using
                            // Device equality through contains. Example: all {A, B, C} and current
                            // {B} leave {A, C} for the add list.
                            Iterator<ListDevicesResponse.Device> deviceIterator = allList.deviceList.iterator();
                            while (deviceIterator.hasNext()) {
                                ListDevicesResponse.Device device = deviceIterator.next();
                                if (curList != null && !CollectionUtils.isEmpty(curList.deviceList) && curList.deviceList.contains(device)) {
                                    deviceIterator.remove();
                                }
                            }
                            deviceGroupSingleAddAdapter.addDeviceData(allList.deviceList, true);
                        }
                    }
                    // The "except" title appears only when the filtered all-devices list still has
                    // entries.
                    if (allList != null && !CollectionUtils.isEmpty(allList.deviceList)) {
                        deviceTitleExcept.setVisibility(View.VISIBLE);
                    } else {
                        deviceTitleExcept.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void initTopBar() {
        deviceTopBarView.setTitle(groupName);
        deviceTopBarView.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        // The label is empty when the screen edits the all-devices group itself. The button starts
        // disabled so nothing is saved before data loads.
        uiBarButtonItem = new UINavigationBar.UIBarButtonItem(
                // tag
                5,
                allGroupId.equalsIgnoreCase(groupId) ? "" : getResources().getString(R.string.home_save),
                // enable
                false,
                new UIBarItem.Action() {
                    @Override
                    public void invoke(View view) {
                        // With no net membership change there is nothing to send, so the screen
                        // just closes.
                        if (CollectionUtils.isEmpty(list)) {
                            finish();
                        } else {
                            saveGroup();
                        }
                    }
                }
        );
        deviceTopBarView.addItem(uiBarButtonItem);
    }


    private void initAdapter() {
        // Tells the adapter whether the edited group is the all-devices group.
        deviceGroupSingleDefaultAdapter = new DeviceGroupSingleDefaultAdapter(allGroupId.equalsIgnoreCase(groupId));
        deviceListRvDefault.setLayoutManager(new LinearLayoutManager(this));
        deviceListRvDefault.setAdapter(deviceGroupSingleDefaultAdapter);
        deviceGroupSingleDefaultAdapter.setOnDeleteDevice(this);
        deviceGroupSingleAddAdapter = new DeviceGroupSingleAddAdapter();
        deviceListRvAdd.setLayoutManager(new LinearLayoutManager(this));
        deviceListRvAdd.setAdapter(deviceGroupSingleAddAdapter);
        // The add list reports taps through onAddDevice, while the current-group list reports them
        // through onDeleteDevice.
        deviceGroupSingleAddAdapter.setOnAddDevice(this);
    }

    public void onGroupRename(View v) {
        showEditorGroupDialog();
    }

    private void showEditorGroupDialog() {
        final LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.home_group_name))
                .setType(2)
                .setInputHint("")
                .setInput(deviceGroupName.getText().toString())
                .setPositiveButton(getString(R.string.component_ok), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        // The input is read before dismiss. Empty input shows a toast and sends no
                        // request.
                        String input = dialog.getInputText();
                        dialog.dismiss();
                        if (TextUtils.isEmpty(input)) {
                            LinkToast.makeText(GroupEditerActivity.this, R.string.home_input_is_empty)
                                    .setGravity(Gravity.CENTER)
                                    .show();
                            return;
                        }
                        reGroupName(input);

                    }
                }).setNegativeButton(getString(R.string.component_cancel), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * The new name is shown only after the server answers with code 200. A success with any other
     * code just hides loading.
     */
    private void reGroupName(final String groupName) {
        showLoading();
        UpdateGroupRequest request = new UpdateGroupRequest();
        request.groupId = groupId;
        request.groupName = groupName;
        presenter.renameGroup(request, new IPresenterListener() {
            @Override
            public void onFail(PresenterRequest request, AError error) {
                hideLoading();
                // The failure toast appears only when an error object is supplied.
                if (error != null) {
                    LinkToast.makeText(GroupEditerActivity.this, error.getMsg()).setGravity(Gravity.CENTER).show();
                }
            }

            @Override
            public void onSuccess(PresenterRequest request, PresenterResponse result) {
                hideLoading();
                if (result.code == 200) {
                    RefreshGroupInfoEvent event = new RefreshGroupInfoEvent();
                    // Type 2 carries the group id and new name so other screens can refresh their
                    // label.
                    event.type = 2;
                    event.groupID = groupId;
                    event.groupName = groupName;
                    EventBus.getDefault().post(event);
                    deviceGroupName.setText(groupName);
                    deviceTopBarView.setTitle(groupName);
                }
            }
        });
    }

    /**
     * Moves the tapped device from the add list into the current-group list and toggles its iotId
     * in `list`. It then refreshes the margin, the list heights and the visibility of the "except"
     * title from the remaining add-list size.
     */
    @Override
    public void onAddDevice(List<ListDevicesResponse.Device> data, int position) {
        if (list.contains(data.get(position).iotId)) {
            list.remove(data.get(position).iotId);
        } else {
            list.add(data.get(position).iotId);
        }
        deviceGroupSingleDefaultAdapter.addDeviceData(data.get(position));
        showDeviceListMarginTop();
        deviceListRvAdd.setRefreshHeight();
        deviceGroupSingleAddAdapter.removeItem(data.get(position).iotId);
        // The title hides once the last device has been moved out of the add list.
        if (deviceGroupSingleAddAdapter.getItemCount()>0){
            deviceTitleExcept.setVisibility(View.VISIBLE);
        }else{
            deviceTitleExcept.setVisibility(View.GONE);
        }
        deviceListRvDefault.setRefreshHeight();
    }

    /**
     * Gives the current-group list a 12dp top margin when it has devices and no margin when it is
     * empty or null.
     */
    private void showDeviceListMarginTop() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) deviceListRvDefault.getLayoutParams();
        if (deviceGroupSingleDefaultAdapter.getDeviceGroupSingleDefaultList() != null && deviceGroupSingleDefaultAdapter.getDeviceGroupSingleDefaultList().size() > 0) {
            layoutParams.setMargins(0, DensityUtil.dip2px(this, 12), 0, 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        deviceListRvDefault.setLayoutParams(layoutParams);
    }

    /**
     * Mirrors onAddDevice in the other direction: the device goes back to the add list and its
     * iotId is toggled in `list`.
     */
    @Override
    public void onDeleteDevice(List<ListDevicesResponse.Device> data, int position) {
        if (list.contains(data.get(position).iotId)) {
            list.remove(data.get(position).iotId);
        } else {
            list.add(data.get(position).iotId);
        }
        deviceGroupSingleAddAdapter.addDeviceData(data.get(position));
        deviceListRvDefault.setRefreshHeight();
        deviceGroupSingleDefaultAdapter.removeItem(data.get(position).iotId);
        showDeviceListMarginTop();
        if (deviceGroupSingleAddAdapter.getItemCount()>0){
            deviceTitleExcept.setVisibility(View.VISIBLE);
        }else{
            deviceTitleExcept.setVisibility(View.GONE);
        }
        deviceListRvAdd.setRefreshHeight();
    }

    /**
     * Sends the full membership, meaning every non-null device now in the current-group list, not
     * only the changed ones. The local `list` here hides the field of the same name.
     */
    private void saveGroup() {
        showLoading();
        UpdateDevicesOfGroupRequest request = new UpdateDevicesOfGroupRequest();
        request.devices = new ArrayList<>();
        request.groupId = groupId;
        List<ListDevicesResponse.Device> list = deviceGroupSingleDefaultAdapter.getDeviceGroupSingleDefaultList();
        if (list != null) {
            for (ListDevicesResponse.Device device : list) {
                if (device != null) {
                    UpdateDevicesOfGroupRequest.DeviceAddingRequest modifyDeviceGrouRequest = new UpdateDevicesOfGroupRequest.DeviceAddingRequest();
                    modifyDeviceGrouRequest.iotId = device.iotId;
                    request.devices.add(modifyDeviceGrouRequest);
                }
            }
        }
        presenter.saveGroupDevices(request, new IPresenterListener<UpdateDevicesOfGroupRequest, UpdateDevicesOfGroupResponse>() {
            @Override
            public void onFail(UpdateDevicesOfGroupRequest request, AError error) {
                hideLoading();
                if (error != null) {
                    LinkToast.makeText(GroupEditerActivity.this, error.getMsg()).setGravity(Gravity.CENTER).show();
                }
            }

            @Override
            public void onSuccess(UpdateDevicesOfGroupRequest request, UpdateDevicesOfGroupResponse result) {
                hideLoading();
                if (result.code == 200) {
                    RefreshGroupInfoEvent event = new RefreshGroupInfoEvent();
                    // Type 1 reports the new member count. Example: three devices in the
                    // current-group list give deviceCount 3.
                    event.type = 1;
                    event.deviceCount = request.devices.size();
                    event.groupID = groupId;
                    EventBus.getDefault().post(event);
                    showToast(getResources().getString(R.string.home_save_success));

                    // The screen closes only when the code is 200. Other codes leave it open with
                    // loading hidden.
                    finish();
                }
            }
        });
    }

    @Override
    public void showToast(String str) {
        LinkToast.makeText(this, str).setGravity(Gravity.CENTER).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is detached before the presenter is uninitialized, so late callbacks do not
        // reach a destroyed view.
        presenter.detachView();
        presenter.uninitPresenter();
    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, true);
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    /**
     * Disables save so that membership cannot be sent without loaded lists, then shows the
     * retryable error view.
     */
    @Override
    public void showErrorView() {
        uiBarButtonItem.setEnable(false);
        deviceTopBarView.updateItem(5);
        mLinkStatusView.showErrorView();
    }

}

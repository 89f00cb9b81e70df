/*
 * Shows the device-group list screen and lets the user add, open, delete and edit groups. onCreate
 * creates, initialises and attaches a DeviceGroupPresenterImpl, then builds the views, the top
 * bar, the first list request, the adapter and the add-group click handler, in that order. User
 * actions go to the presenter: the add dialog calls createGroup and the delete confirmation calls
 * deleteGroup. The presenter reports back through the IDeviceGroupView methods, which refresh the
 * list, show the error view, show toasts or toggle a loading indicator. onDestroy detaches and
 * uninitialises the presenter.
 */
package com.aliyun.iot.ilop.page.device.module.devicegroup.view;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.response.ListDeviceGroupsResponse;
import com.aliyun.iot.ilop.page.device.module.adapter.DeviceGroupAdapter;
import com.aliyun.iot.ilop.page.device.module.devicegroup.presenter.DeviceGroupPresenterImpl;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

/**
 * 分组
 */
public class DeviceGroupActivity extends BaseActivity implements IDeviceGroupView {

    public static final String CODE = "page/deviceGroup";
    public static final String TAG = "DeviceGroupActivity";

    public UINavigationBar topBar;
    public RecyclerView rvDeviceGroup;
    public TextView tvAddGroup;
    public UINavigationBar.UIBarButtonItem mBarButtonItemEdit;
    /**
     * These two actions take turns on the single bar button; each one installs the other as the
     * button's action when it runs.
     */
    public UIBarItem.Action editAction, saveAction;

    public DeviceGroupAdapter deviceGroupAdapter;

    /**
     * True while the list is in edit mode; both bar actions check it, so a repeated tap on the
     * same action does nothing.
     */
    public boolean isEdit = false;
    /**
     * Holds the text from the most recent add-group dialog.
     */
    public String groupName;
    /**
     * Created lazily and then reused by every delete confirmation.
     */
    public LinkAlertDialog.Builder builder;

    public DeviceGroupPresenterImpl presenter;
    public LinkStatusView mLinkStatusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_group);
        initAppBar();
        setAppBarColorWhite();

        // The presenter is created and initialised before attachView; onDestroy undoes these steps
        // in reverse order.
        presenter = new DeviceGroupPresenterImpl();
        presenter.initPresenter();

        presenter.attachView(this);

        // initView must come first because initTopBar, initData and the presenter callbacks use
        // the views it looks up.
        initView();

        // initTopBar must run before initData because showErrorView uses mBarButtonItemEdit
        // without a null check. initData sends its request before initAdapter builds the adapter,
        // and refreshDeviceGroup skips its work while the adapter is still null.
        initTopBar();
        initData();
        initAdapter();
        initGroupAdd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches before uninitialising, mirroring the order used in onCreate.
        presenter.detachView();
        presenter.uninitPresenter();
    }

    private void initView(){
        topBar = (UINavigationBar) findViewById(R.id.top_bar);
        rvDeviceGroup = (RecyclerView) findViewById(R.id.rv_device_group);
        tvAddGroup = (TextView) findViewById(R.id.tv_add_group);
        mLinkStatusView = (LinkStatusView) findViewById(R.id.link_status_view);
        // Retry on the error view repeats the group-list request.
        mLinkStatusView.setDefaultErrorView(R.string.device_load_error, R.string.device_again, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                initData();
            }
        });
    }

    public void initData(){
        presenter.getGroupList();
    }

    private void initAdapter(){
        // refreshDeviceGroup only calls notifyDataSetChanged and never hands the adapter a new
        // list, so the adapter keeps showing the list it receives here.
        deviceGroupAdapter = new DeviceGroupAdapter(presenter.getmDeviceGroupList());
        // The layout manager turns off vertical scrolling, so the RecyclerView never scrolls by
        // itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvDeviceGroup.setLayoutManager(layoutManager);
        rvDeviceGroup.setAdapter(deviceGroupAdapter);
        deviceGroupAdapter.setDeviceGroupListener(new DeviceGroupAdapter.DeviceGroupListener() {
            @Override
            public void onDeviceGroupItemClick(ListDeviceGroupsResponse.DeviceGroup deviceGroup, String allGroupId) {
                Bundle bundle = new Bundle();
                bundle.putString("allGroupId", allGroupId);
                bundle.putString("groupId", deviceGroup.groupId);
                bundle.putString("groupName", deviceGroup.groupName);
                ALog.d(TAG,"allGroupId" + allGroupId + "groupId" + deviceGroup.groupId);
                Router.getInstance().toUrl(DeviceGroupActivity.this, "page/groupEditer",bundle);
            }

            // The delete button and a long press both lead to the same confirmation dialog.
            @Override
            public void onDeviceGroupDeleteClick(int position, ListDeviceGroupsResponse.DeviceGroup info) {
                showDeleteDialog(info);
            }

            @Override
            public void onLongDeviceGroupItemDeleteClick(ListDeviceGroupsResponse.DeviceGroup info) {
                showDeleteDialog(info);
            }
        });
    }

    private void initTopBar(){
        topBar.setTitle(R.string.home_group_title);
        topBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        editAction = new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Does nothing if the adapter has not been built yet or edit mode is already on;
                // entering edit mode hides the add-group link.
                if (deviceGroupAdapter == null || isEdit) {
                    return;
                }
                isEdit = true;
                deviceGroupAdapter.setGroupEdit(true);
                tvAddGroup.setVisibility(View.GONE);
                mBarButtonItemEdit.setTitle(getResources().getString(R.string.home_save));
                mBarButtonItemEdit.setAction(saveAction);
                // Redraws the bar item with id 9, the same id the edit button is created with
                // below.
                topBar.updateItem(9);
            }
        };
        saveAction = new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Only acts while in edit mode. It restores the normal view state and puts
                // editAction back on the button; no request is sent from here.
                if (deviceGroupAdapter == null || !isEdit) {
                    return;
                }
                isEdit = false;
                deviceGroupAdapter.setGroupEdit(false);
                tvAddGroup.setVisibility(View.VISIBLE);
                mBarButtonItemEdit.setTitle(getResources().getString(R.string.home_group_edit));
                mBarButtonItemEdit.setAction(editAction);
                topBar.updateItem(9);
            }
        };
        // The button starts enabled, with the edit title and editAction.
        mBarButtonItemEdit = new UINavigationBar.UIBarButtonItem(9, getResources()
                .getString(R.string.home_group_edit), true, editAction);
        topBar.addItem(mBarButtonItemEdit);
    }

    private void initGroupAdd(){
        // This check runs once during onCreate, when isEdit is always false, so the listener is
        // always attached; during edit mode the link is hidden instead.
        if (!isEdit){
            tvAddGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveDialog();
                }
            });
        }

    }

    private void showSaveDialog(){
        new LinkAlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.home_group_name))
                .setInputHint("")
                .setType(2)
                .setNegativeButton(getResources().getString(R.string.home_cancel), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.home_save), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        // The dialog is dismissed before its input is read. A null or empty name
                        // only shows a toast, and no create request is sent.
                        dialog.dismiss();
                        groupName = dialog.getInputText();
                        if (TextUtils.isEmpty(groupName)){
                            LinkToast.makeText(DeviceGroupActivity.this, R.string.home_input_is_empty).setGravity(Gravity.CENTER).show();
                            return;
                        }
                        creatGroup(groupName);
                    }
                })
                .create().show();

    }

    private void showDeleteDialog(ListDeviceGroupsResponse.DeviceGroup info){
        // The shared builder is given a new title, message and both buttons on every call, so its
        // positive button deletes the group of this call's info.
        if (builder == null) {
            builder = new LinkAlertDialog.Builder(this);
        }
        builder.setTitle(getResources().getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getResources().getString(R.string.home_group_delete_remind_content))
                .setNegativeButton(getResources().getString(R.string.component_cancel), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(
                        getResources().getString(R.string.component_ok),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                                deleteGroup(info.groupId);
                            }
                        })
                .create().show();
    }

    private void creatGroup(String groupName) {
        presenter.createGroup(groupName);
    }

    private void deleteGroup(String groupId) {
        presenter.deleteGroup(groupId);
    }

    @Override
    public void createGroupSuSuccess() {
        // Refreshes the list first and then confirms with a toast.
        refreshDeviceGroup();
        showToast(getString(R.string.home_save_success));
    }

    @Override
    public void refreshDeviceGroup() {
        // While the adapter is null this does nothing at all, so the edit button is not re-enabled
        // and the content view is not shown.
        if (deviceGroupAdapter != null) {
            deviceGroupAdapter.notifyDataSetChanged();
            mBarButtonItemEdit.setEnable(true);
            topBar.updateItem(9);
            mLinkStatusView.showContentView();
        }
    }

    @Override
    public void showErrorView() {
        // Disables the edit button while the error view is shown; refreshDeviceGroup enables it
        // again.
        mBarButtonItemEdit.setEnable(false);
        topBar.updateItem(9);
        mLinkStatusView.showErrorView();
    }

    @Override
    public void showToast(String message) {
        LinkToast.makeText(this, message).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, true);
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

}

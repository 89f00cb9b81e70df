/*
 * Shows a home's device list in a fragment that leaves the presenter and data loading to
 * subclasses. onCreateView reads the home id, builds the presenter, wires the list, then lets the
 * subclass register events and load data, in that order. The presenter keeps the rows and pushes
 * them back through the View methods, which hand them to HomeDeviceAdapter and switch the empty
 * view. Taps open a device panel or, in edit state, an action sheet whose rename and delete go to
 * the user device module. Those answers are posted to the main thread before the presenter changes
 * any row, and onDestroyView detaches the presenter from this view.
 */
package com.aliyun.iot.ilop.page.device.home.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.device.DeviceDataCenter;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.ilop.page.device.utils.BreezeUtil;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * A tab of the home page listing the home's devices in sections (its presenter keeps the rows): a device
 * opens its panel; a long press puts the list in edit state, where a device is renamed or deleted (unbound
 * from the account), and which finishing (or back) leaves; the list loads the next page at its end.
 */
public abstract class AbsDeviceFragment<P extends HomeDeviceContract.Presenter> extends BaseFragment
        implements HomeDeviceContract.View {
    /**
     * Argument key for the home to list; when the bundle or the key is missing, the home the user
     * selected is used instead.
     */
    public static final String ARG_HOME_ID = "homeId";

    /**
     * The home page's loads of its device lists since start (the first one's time is recorded).
     */
    public static int userHomeLoadCount;
    /**
     * Static, so it is set once when the class is first loaded and is shared by every instance of
     * every subclass.
     */
    public static long userHomeStartTime = System.currentTimeMillis();

    public View rootView;
    public RecyclerView recyclerView;
    public View emptyView;
    public HomeDeviceAdapter adapter;
    /**
     * Built in onCreateView before initView, because the scroll listener and the dialogs' answers
     * call it.
     */
    public P presenter;
    /**
     * Taken from the arguments on creation, then replaced by the selected home on each
     * onFragmentRefresh.
     */
    public String homeID;
    /** A device left the list: the room lists are told when editing finishes. */
    public boolean isNeedUpData;
    public long childPageEndTime;

    /**
     * Called once per created view, after homeID is known and before any listener can reach the
     * presenter.
     */
    public abstract P buildPresenter();

    /**
     * Runs last in onCreateView, so rows it delivers find the adapter and empty view already made.
     */
    public abstract void initData();

    /**
     * Called by onFragmentRefresh only after homeID has been re-read, so it loads the currently
     * selected home.
     */
    public abstract void refreshData();

    /**
     * Empty hook that runs before initData; subscriptions made here are dropped by the unregister
     * in onDestroyView.
     */
    public void initEventBus() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.device_home_device_fragment, container, false);
        // A null argument bundle and a missing or null key both fall back to the home cached by
        // UserHomeCachHelper.
        homeID = getArguments() != null && getArguments().getString(ARG_HOME_ID) != null
                ? getArguments().getString(ARG_HOME_ID) : UserHomeCachHelper.userSelectHomeId();
        presenter = buildPresenter();
        initView();
        initEventBus();
        initData();
        return rootView;
    }

    public void initView() {
        recyclerView = rootView.findViewById(R.id.home_device_rv);
        emptyView = rootView.findViewById(R.id.home_device_empty_view);
        adapter = new HomeDeviceAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new HomeDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(DeviceData deviceData, int position) {
                // The same tap has two meanings: outside edit state it opens the device, in edit
                // state it offers rename and delete.
                if (!adapter.isEditor()) {
                    openDevice(deviceData);
                } else {
                    showEditDialog(deviceData);
                }
            }

            @Override
            public void onDeviceLongClick(DeviceData deviceData, int position) {
                // Any long press turns edit state on; only onClickFinish, directly or through
                // back, turns it off.
                adapter.setEditor(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 keeps upward scrolls and layout passes (dy 0) from paging, and
                // canScrollVertically(1) false means the list end is reached. Every further
                // downward scroll event at the end calls doLoadMore again.
                if (dy > 0 && !view.canScrollVertically(1) && presenter != null) {
                    presenter.doLoadMore();
                }
            }
        });
    }

    /**
     * The device's panel, as MyDevicePresenterImpl.startDevicePanel opens it: a product with a panel page of the app
     * (panelPageRouterUrl, the camera's) by that page's intent; any other (a Bluetooth one once Breeze is on) by the
     * product's router url, its plugin page.
     */
    public void openDevice(DeviceData deviceData) {
        Activity activity = getActivity();
        // A null device or a fragment no longer attached to an activity opens nothing.
        if (deviceData == null || activity == null) {
            return;
        }
        String iotId = deviceData.getIotId();
        // Bluetooth devices (net type matched case-insensitively): BreezeUtil.enable runs on a
        // pool thread, and the panel is opened afterwards back on the main thread, so it starts
        // only after enable returned.
        if (DeviceDataCenter.NET_TYPE_BLE.equalsIgnoreCase(deviceData.getNetType())) {
            ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                BreezeUtil.enable();
                ThreadPool.MainThreadHandler.getInstance().post(() -> openPluginPanel(activity, deviceData));
            });
        } else if (TextUtils.isEmpty(deviceData.getPanelPageRouterUrl())) {
            openPluginPanel(activity, deviceData);
        } else {
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.aliyun.iot.ilop/" + deviceData.getPanelPageRouterUrl().toLowerCase()));
            intent.putExtra("iotId", iotId);
            intent.putExtra("iotTitle", TextUtils.isEmpty(deviceData.getNickName()) ? deviceData.getProductName() : deviceData.getNickName());
            // Started only when some activity resolves the intent; otherwise nothing opens and no
            // ActivityNotFoundException is thrown.
            if (!activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                activity.startActivity(intent);
            }
        }
    }

    private static void openPluginPanel(Activity activity, DeviceData deviceData) {
        Bundle bundle = new Bundle();
        bundle.putString("iotId", deviceData.getIotId());
        PluginUnitUtils.OpenDevicePanel(activity, deviceData.getIotId(), "link://router/" + deviceData.getProductKey(), 1005,
                bundle, "device-panel-custom");
    }

    public void showEditDialog(DeviceData deviceData) {
        // Both guards matter: the sheet needs the activity for its colours, and the title reads
        // the device.
        if (getActivity() == null || deviceData == null) {
            return;
        }
        new LinkBottomDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(deviceData.getNickName()) ? deviceData.getProductName() : deviceData.getNickName())
                .addItem(getString(R.string.home_remrk_name), (dialog, label, which) -> {
                    dialog.dismiss();
                    showRenameDialog(deviceData);
                })
                .addItem(getString(R.string.ali_sdk_openaccount_text_delete), ContextCompat.getColor(getActivity(), R.color.color_red),
                        (dialog, label, which) -> {
                            dialog.dismiss();
                            deleteDevice(deviceData);
                        })
                .setNegativeButton(getString(R.string.component_cancel), LinkBottomDialog::dismiss)
                .create()
                .show();
    }

    private void showRenameDialog(DeviceData deviceData) {
        new LinkAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.home_remrk_name))
                .setType(2)
                .setInputHint("")
                .setInput(deviceData.getNickName())
                .setNegativeButton(getString(R.string.component_cancel), ContextCompat.getColor(getActivity(), R.color.color_custom_action),
                        LinkAlertDialog::dismiss)
                .setPositiveButton(getString(R.string.component_save), ContextCompat.getColor(getActivity(), R.color.color_custom_action),
                        dialog -> {
                            String name = dialog.getInputText();
                            // A blank or whitespace-only name shows a toast and leaves the dialog
                            // open; otherwise the trimmed name is sent, e.g. "  Lamp " is saved as
                            // "Lamp".
                            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                                showToast(getString(R.string.home_input_is_empty));
                                return;
                            }
                            dialog.dismiss();
                            renameDevice(deviceData, name.trim());
                        })
                .create()
                .show();
    }

    /**
     * Renames the device in the cloud; its row shows the new name once the cloud took it.
     */
    public void renameDevice(DeviceData deviceData, String nickName) {
        // Without the module registered the rename is dropped silently, with no toast.
        IUserDeviceModule userDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (userDeviceModule == null) {
            return;
        }
        userDeviceModule.deviceRename(deviceData.getIotId(), nickName, new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                // The cloud answer is moved to the main thread before the presenter touches the
                // rows and the adapter.
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    // The presenter may be gone if the view was torn down while the request ran.
                    if (presenter != null) {
                        presenter.upDataDeviceNickName(deviceData, nickName);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                // An empty failure message shows nothing, since showToast skips empty text.
                ThreadPool.MainThreadHandler.getInstance().post(() -> showToast(message));
            }
        });
    }

    /**
     * Unbinds the device from the account; its row leaves the list once the cloud took it.
     */
    public void deleteDevice(DeviceData deviceData) {
        IUserDeviceModule userDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (userDeviceModule == null) {
            return;
        }
        userDeviceModule.delShareDevice(deviceData.getIotId(), new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    if (presenter != null) {
                        // The row is removed first, then delDeviceSuccess flags the room lists for
                        // an update.
                        presenter.removeDevice(deviceData);
                        delDeviceSuccess();
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> showToast(message));
            }
        });
    }

    @Override
    public void loadDeviceList(List<HomeDeviceSectionData> list) {
        // Counts every full list delivery from any home device tab, since the counter is static.
        userHomeLoadCount++;
        adapter.setData(list);
        // A null or empty list shows the empty view over the list; any rows hide it.
        emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadMoreData() {
        // An AbsDevicePresenter hands its whole row list again, which the adapter copies; any
        // other presenter only gets a redraw of the rows the adapter already holds.
        if (presenter instanceof AbsDevicePresenter) {
            adapter.setData(((AbsDevicePresenter) presenter).homeDeviceList);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateDeviceItem(int position) {
        // Positions outside the adapter's own copy are ignored, e.g. index 5 while the adapter
        // still holds an older copy of four rows.
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showNullView() {
        // setData(null) leaves the adapter with no rows at all.
        adapter.setData(null);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        // Toasts need an attached activity; null or empty messages show nothing.
        if (getActivity() != null && !TextUtils.isEmpty(message)) {
            LinkToast.makeText(getActivity(), message).setGravity(Gravity.CENTER).show();
        }
    }

    /**
     * A device was taken off the list (unbound).
     */
    public void delDeviceSuccess() {
        isNeedUpData = true;
    }

    /**
     * Leaves the edit state.
     */
    public void onClickFinish() {
        if (adapter != null) {
            adapter.setEditor(false);
        }
    }

    @Override
    public boolean onBack() {
        // Back while editing only leaves edit state and reports the back press as consumed.
        if (adapter != null && adapter.isEditor()) {
            onClickFinish();
            return true;
        }
        return super.onBack();
    }

    @Override
    public void onFragmentRefresh() {
        homeID = UserHomeCachHelper.userSelectHomeId();
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            // After this the presenter's view calls find no view, so late cloud answers change
            // only its rows.
            presenter.detachView();
        }
    }
}

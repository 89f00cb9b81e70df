package com.aliyun.iot.ilop.page.device.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.device.home.alltab.AllDevcieTabFragment;
import com.aliyun.iot.ilop.page.device.home.device.AbsDeviceFragment;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.utils.DeviceRouterHelper;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.home.response.HomeListQueryResponse;
import com.aliyun.iot.modules.api.model.HomeModel;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;

/**
 * The device tab of the home page: the devices of the selected home, with their edit mode; the group
 * list opens from here.
 */
public class UserHomeFragment extends BaseFragment {
    public static final String TAG = "UserHomeFragment";
    public static final String DEVICE_TAB_TAG = "user_home_device_tab";
    public static final int DEVICE_DETAIL_REQUEST_CODE = 1005;
    public static final int REQUEST_CODE_SCAN = 1000;

    public String homeId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_user_home_fragment, container, false);
        // adding a device: its page for a result (a device added reloads the list), or the code scan
        rootView.findViewById(R.id.device_add).setOnClickListener(v ->
                Router.getInstance().toUrlForResult(getActivity(), "page/deviceAdd", DEVICE_DETAIL_REQUEST_CODE));
        rootView.findViewById(R.id.device_scan).setOnClickListener(v ->
                PluginUnitUtils.OpenPluginUnit(getActivity(), "page/scan", REQUEST_CODE_SCAN));
        if (getChildFragmentManager().findFragmentByTag(DEVICE_TAB_TAG) == null) {
            Fragment deviceTab = buildDeviceTab();
            if (deviceTab != null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.user_home_content, deviceTab, DEVICE_TAB_TAG)
                        .commitNowAllowingStateLoss();
            }
        }
        if (TextUtils.isEmpty(UserHomeCachHelper.userSelectHomeId())) {
            selectCurrentHome();
        }
        // a home opened afresh to show its groups (the group guide's page/home clears the task): the group list opens
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent != null && intent.getBooleanExtra("openGroup", false)) {
            intent.removeExtra("openGroup");
            showGroup();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEVICE_DETAIL_REQUEST_CODE || requestCode == REQUEST_CODE_SCAN) {
            refreshPage(UserHomeCachHelper.userSelectHomeId());
        }
    }

    /**
     * No home chosen yet (a start after sign-in): the account's current home (else its first) is the one shown.
     */
    private void selectCurrentHome() {
        IHomeModule module = ModuleManager.getInstance().getModule(IHomeModule.class);
        if (module == null) {
            return;
        }
        module.getAllHomeList(1, new ApiCallBack<HomeListQueryResponse>() {
            @Override
            public void onSuccess(HomeListQueryResponse response) {
                if (response == null || response.getData() == null || response.getData().isEmpty()) {
                    return;
                }
                HomeModel current = response.getData().get(0);
                for (HomeModel home : response.getData()) {
                    if (home.isCurrentHome()) {
                        current = home;
                    }
                }
                String currentHomeId = current.getHomeId();
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    if (TextUtils.isEmpty(UserHomeCachHelper.userSelectHomeId()) && isAdded()) {
                        refreshPage(currentHomeId);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    /**
     * The fragment that lists the home's devices.
     */
    public Fragment buildDeviceTab() {
        return new AllDevcieTabFragment();
    }

    public Fragment deviceTab() {
        if (!isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag(DEVICE_TAB_TAG);
    }

    /**
     * The home was switched (or a device was added to it): the list shows that home's devices.
     */
    public void refreshPage(String homeId) {
        if (TextUtils.isEmpty(homeId)) {
            return;
        }
        this.homeId = homeId;
        UserHomeCachHelper.setUserSelectHomeId(homeId);
        Fragment tab = deviceTab();
        if (tab instanceof BaseFragment) {
            ((BaseFragment) tab).onFragmentRefresh();
        }
    }

    /**
     * Opens the group list of the account.
     */
    public void showGroup() {
        if (getActivity() == null) {
            return;
        }
        Router.getInstance().toUrl(getActivity(), DeviceRouterHelper.URL_DEVICE_GROUP);
    }

    /**
     * @return true while the device list is in its edit mode
     */
    public boolean isEdit() {
        Fragment tab = deviceTab();
        return tab instanceof AbsDeviceFragment && ((AbsDeviceFragment) tab).adapter.isEditor();
    }

    /**
     * Back leaves the edit mode first; only then does the page go back.
     */
    @Override
    public boolean onBack() {
        Fragment tab = deviceTab();
        if (tab instanceof BaseFragment) {
            return ((BaseFragment) tab).onBack();
        }
        return false;
    }
}

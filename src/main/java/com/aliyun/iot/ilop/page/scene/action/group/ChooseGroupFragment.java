/*
 * Lists the selected home's control groups in a refreshable, paged list and opens a
 * property-selection screen for the group that is tapped. initView builds the list and calls
 * initData. The presenter then calls showGroupList for page 1, appendGroupList for later pages,
 * and allLoaded when no pages remain, and groups whose status is INVALID in any letter case are
 * left out. A tap runs from the adapter listener through onGroupItemClick and autoItemClick to
 * getDeviceTsl, which ends in showDeviceProperty. initView uses mPresenter through initData, so
 * doSomeDefaultSetting must already have created it.
 */
package com.aliyun.iot.ilop.page.scene.action.group;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectDevicePropertyFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyChildFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyValueFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.utils.DimensionUtil;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
import com.aliyun.iot.modules.api.intelligence.response.DeviceTslResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityResponse;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.aliyun.iot.modules.api.model.ControlGroupModel;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择控制组的页面
 */
public class ChooseGroupFragment extends SceneBaseTcaFragment implements ChooseGroupContract.View,
        LoadMoreWrapperAdapter.RequestLoadMoreListener {

    /**
     * Values for the CHOOSE_MODE argument. When an arguments bundle exists but lacks the key,
     * MODE_PROPERTY is used. When there is no bundle at all, the field default MODE_MESSAGE stays.
     */
    public static final int MODE_PROPERTY = 1;
    public static final int MODE_MESSAGE = 2;

    /**
     * Argument keys read in doSomeDefaultSetting. The same key strings are also written into the
     * bundle handed to the next screen.
     */
    public static final String CHOOSE_MODE = "chooseMode";
    public static final String DEVICE_KEY = "device";
    public static final String IS_CONDITION = "is_condition";
    public static final String IS_TYPE_ANY = "is_type_any";
    public static final String CONDITION_IS_CHOICE_TIME = "condition_is_choice_time";

    public RefreshRecycleViewLayout mRefreshLayout;
    public ChooseGroupAdapter mAdapter;
    public ChooseGroupContract.Presenter mPresenter;
    /**
     * The adapter is built on this same list, so changing it and then calling notifyDataSetChanged
     * updates the rows. Clearing it for page 1 and adding to it for later pages keeps it in the
     * same order as the rows.
     */
    public List<ControlGroupModel> mSceneList = new ArrayList<>();

    /**
     * Copied from the arguments. They decide which screen showDeviceProperty opens and which flags
     * that screen receives.
     */
    public boolean isCondition = false;
    public boolean isTypeAny = false;
    public boolean conditionIsChoiceTime = false;

    /**
     * 当前页面所处流程的类型
     */
    public int mFlowType = 2;

    /**
     * 新建场景模式
     */
    public int mChooseMode = MODE_MESSAGE;

    /**
     * Shows the spinner and reloads from page 1. It switches to the content view at once, and the
     * empty or error view is shown again only when the presenter calls back.
     */
    private void retryLoad(View v) {
        mRefreshLayout.setRefreshing(true);
        mPresenter.getGroupList();
        mRefreshLayout.showContentView();
    }

    /**
     * The adapter's checked position is used directly as an index into mSceneList. Groups without
     * a master device iotId are ignored, because the TSL is fetched for that device. The flow type
     * is the one doSomeDefaultSetting read.
     */
    private void autoItemClick() {
        int index = mAdapter.getCheckedItemIndex();
        ControlGroupModel deviceModel = mSceneList.get(index);

        if (deviceModel.getMasterDeviceIotId() == null) {
            return;
        }
        // The result arrives in showDeviceProperty, either straight from the activity's cache or
        // after a network request.
        mPresenter.getDeviceTsl(deviceModel.getMasterDeviceIotId(), mFlowType);
    }

    private void delInvalidAuto(List<ControlGroupModel> modelList) {
        if (modelList.size() > 0) {
            for (int i = modelList.size()-1;i>=0;i--){
            }
        }

        List<TCA> tcaList = getActionList();
        if(tcaList != null && tcaList.size()>0 && modelList.size()>0){
            for(ControlGroupModel item : modelList){
                for(int i = 0;i < tcaList.size(); i++){
                    if(tcaList.get(i) instanceof SceneAction){
                        ((SceneAction) tcaList.get(i)).getSceneId().equals(item.getGroupAddress());
                    }
                }
            }
        }
    }

    /**
     * 判断该设备的某个唯一属性(只有一个属性且满足触发条件)是否已添加(返回已添加的)
     */
    private DevicePropertyAction findOnlyAction(String iotId, List<ThingAbilityResponse> tslResponseList) {
        List<TCA> addedList = new ArrayList<>();
        addedList.addAll(((SceneBaseCreateActivity) getActivity()).getTriggerList());
        addedList.addAll(((SceneBaseCreateActivity) getActivity()).getActionList());
        for (TCA tca : addedList) {
            if (tca instanceof DevicePropertyAction) {
                DevicePropertyAction addedDevice = (DevicePropertyAction) tca;
                for (int i = 0; i < tslResponseList.size(); i++) {
                    ThingAbilityResponse response = tslResponseList.get(i);
                    // Both the identifier and the iotId must match. The same identifier added for
                    // another device does not count.
                    if (addedDevice.getIdentifier().equals(response.getIdentifier()) && iotId.equals(addedDevice.getIotId())) {
                        return addedDevice;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Any exception, including a ClassCastException when the host is not a
     * SceneBaseCreateActivity, is logged and becomes null, so callers must check for null.
     */
    private List<TCA> getActionList() {
        try {
            return ((SceneBaseCreateActivity) getMActivity()).getActionList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initData() {
        // Does not restart the spinner when a pull-to-refresh is already showing it.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        //获取控制组
        mPresenter.getGroupList();
    }

    @Override
    public void allLoaded() {
        if (null != mRefreshLayout) {
            mRefreshLayout.setRefreshing(false);
            // Removing the listener stops further load-more requests. refreshGroups attaches it
            // again.
            mRefreshLayout.setOnLoadMoreListener(null);
            mRefreshLayout.loadMoreEnd();
        }
    }

    @Override
    public void appendGroupList(List<ControlGroupModel> deviceList) {
        delInvalidAuto(deviceList);
        List<ControlGroupModel> validList = new ArrayList<>();
        for (ControlGroupModel deviceModel : deviceList) {
            // The status is compared ignoring case, so "invalid" is dropped as well.
            if (!"INVALID".equalsIgnoreCase(deviceModel.getControlGroupStatus())) {
                validList.add(deviceModel);
            }
        }
        if (validList.size() > 0) {
            mSceneList.addAll(validList);
            mAdapter.notifyDataSetChanged();
        }
        // Called even when the page held only invalid groups, so the footer always leaves its
        // loading state.
        mRefreshLayout.loadMoreComplete();
    }

    @Override
    public void doSomeDefaultSetting() {
        super.doSomeDefaultSetting();
        // The presenter is bound to the home selected when this runs.
        mPresenter = new ChooseGroupPresenter(this, BaseModelAppHolder.getInstance().getSelectedHomeId());
        setPresenter(mPresenter);

        if (getArguments() != null) {
            // With a bundle present, missing keys give MODE_PROPERTY, flow type 0, and false
            // flags. Without a bundle, the field defaults remain: MODE_MESSAGE and flow type 2.
            mChooseMode = getArguments().getInt(CHOOSE_MODE, MODE_PROPERTY);
            mFlowType = getArguments().getInt("FLOW_TYPE_KEY", 0);
            isCondition = getArguments().getBoolean(IS_CONDITION,false);
            isTypeAny = getArguments().getBoolean(IS_TYPE_ANY,false);
            conditionIsChoiceTime = getArguments().getBoolean(CONDITION_IS_CHOICE_TIME,false);
        }
    }

    @Override
    public void getGroupListError(Exception e) {
        mRefreshLayout.setRefreshing(false);
        // Replaces the list with the error view, whose retry button calls retryLoad.
        mRefreshLayout.showErrorView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_choose_device;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.select_group);
        TextView tv_only_add_devices = rootView.findViewById(R.id.scene_only_add_devices);
        // The layout is shared with device choosing, so the hint text is replaced with the group
        // wording.
        tv_only_add_devices.setText(R.string.scene_only_add_current_group);
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.aliyun.iot.ilop.component.base.R.color.color_custom_action));

        mRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getMActivity()));
        // 12 dp of top padding, converted to pixels.
        mRefreshLayout.getRecyclerView().setPadding(0, DimensionUtil.dip2px(12), 0, 0);

        mAdapter = new ChooseGroupAdapter(mSceneList);
        // Rows show an arrow, so the check mark never appears here even though a click still sets
        // checkedItemIndex.
        mAdapter.setNeedShowCheckImg(false);

        mRefreshLayout.setAdapter(mAdapter);

        mRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(getActivity(), R.color.color_custom_action));

        mRefreshLayout.setDefaultErrorView(R.string.component_load_error, R.string.component_retry, v -> retryLoad(v));
        mRefreshLayout.setDefaultEmptyView(getString(R.string.scene_no_group));

        // A pull-to-refresh restores paging, which allLoaded may have turned off, and then reloads
        // page 1.
        mRefreshLayout.setOnRefreshListener(() -> refreshGroups());
        mRefreshLayout.setOnLoadMoreListener(this);

        // The adapter calls this after it has stored the clicked position, which onGroupItemClick
        // and autoItemClick read.
        mAdapter.setOnItemClickListener((adapter, view, position) -> onGroupItemClick(adapter, view, position));
        initData();
    }

    @Override
    public void onLoadMoreRequested() {
        if (mPresenter != null) {
            mPresenter.loadMore();
        }
    }

    @Override
    public void showDeviceProperty(String iotId, ThingAbilityWithTslResponse tslResponse) {
        List<ThingAbilityResponse> thingAbilities = tslResponse.getThingAbilities();
        // Without abilities the method returns silently and no screen opens.
        if (thingAbilities == null) {
            return;
        }
        List<ThingAbilityResponse> deviceProperties = new ArrayList<>();

        // Only abilities of type 1 are kept. These are what findOnlyAction and the single-property
        // shortcut below examine.
        for (ThingAbilityResponse abilityResponse : thingAbilities) {
            if (abilityResponse.getType() == 1) {
                deviceProperties.add(abilityResponse);
            }
        }

        DeviceSnippet deviceSnippet = new DeviceSnippet();
        deviceSnippet.iotId = iotId;
        ControlGroupModel cControlGroupModel = null;
        // The loop does not stop at a match, so if several groups share a master device, the last
        // one supplies the name, image, and controlGroupId. If none matches, cControlGroupModel
        // stays null.
        for (ControlGroupModel deviceModel : mSceneList) {
            if (iotId.equals(deviceModel.getMasterDeviceIotId())) {
                deviceSnippet.deviceName = deviceModel.getName();
                deviceSnippet.nickName = deviceModel.getName();
                deviceSnippet.productKey = deviceModel.getProductKey();
                deviceSnippet.image = deviceModel.getProductImage();
                cControlGroupModel = deviceModel;
            }
        }
        boolean isChoiceDeviceAction = false;
        List<TCA> addedList = ((SceneBaseCreateActivity) getMActivity()).getTriggerList();
        // Only when choosing a condition: the flag becomes true if any existing trigger is a
        // DevicePropertyAction whose property type is 3.
        if(addedList != null && isCondition) {
            for (TCA tca : addedList) {
                if (tca instanceof DevicePropertyAction) {
                    if (((DevicePropertyAction) tca).getPropertyType() == 3) {
                        isChoiceDeviceAction = true;
                    }
                }
            }
        }

        DevicePropertyAction action = findOnlyAction(iotId, deviceProperties);

        // Shortcut taken when exactly one property exists and it has not been added yet. For
        // example, one property not yet in the triggers or actions opens the value screen
        // directly. With zero or several properties, or when the single one is already added, the
        // else branch opens the full property list instead.
        if (deviceProperties.size() == 1 && action == null) {
            ThingAbilityResponse thingAbility = deviceProperties.get(0);
            int type = thingAbility.getType();
            DeviceTslResponse.Property property = null;
            DeviceTslResponse.Attribute attribute = null;
            DeviceTslResponse.EventAttribute eventAttribute = null;
            if (type == 1) {
                // Properties stop at the first identifier match. The service and event loops keep
                // the last match.
                for (DeviceTslResponse.Property p : tslResponse.getDeviceTslResponse().getProperties()) {
                    if (p.getIdentifier().equals(thingAbility.getIdentifier())) {
                        property = p;
                        break;
                    }
                }
            } else if (type == 2) {
                for (DeviceTslResponse.Attribute at : tslResponse.getDeviceTslResponse().getServices()) {
                    if (thingAbility.getIdentifier().equals(at.getIdentifier())) {
                        attribute = at;
                    }
                }
            } else if (type == 3) {
                for (DeviceTslResponse.EventAttribute at : tslResponse.getDeviceTslResponse().getEvents()) {
                    if (thingAbility.getIdentifier().equals(at.getIdentifier())) {
                        eventAttribute = at;
                    }
                }
            }

            // The identifier was not found in the TSL, so a toast is shown and this screen stays
            // open.
            if (property == null && attribute == null && eventAttribute == null) {
                showToast(getString(R.string.scene_function_unsupported));
                return;
            }
            Bundle bundle = getOrCreateArguments();
            // These two entries mark the next screen's selection as belonging to this control
            // group.
            bundle.putBoolean("is_group",true);
            bundle.putString("controlGroupId",cControlGroupModel.getElementId());


            // Chosen only when selecting a condition that is not of the "any" type, and only if a
            // type-3 trigger exists or time was chosen.
            if (eventAttribute != null && isCondition && !isTypeAny && (isChoiceDeviceAction || conditionIsChoiceTime)) {
                bundle.putParcelable(DEVICE_KEY, deviceSnippet);
                bundle.putBoolean("is_choice_event", true);
                bundle.putBoolean("is_condition", true);
                bundle.putBoolean("is_type_any", isTypeAny);
                bundle.putBoolean("condition_is_choice_time", conditionIsChoiceTime);
                getAFManager().addFragment(SelectDevicePropertyFragment.class,bundle);
            } else {
                SceneBaseTcaFragment fragment;
                if (property != null) {
                    fragment = SelectPropertyValueFragment.newInstance(deviceSnippet, property, bundle);
                } else if (attribute != null) {
                    fragment = new SelectPropertyChildFragment();
                    bundle.putParcelable("device_attribute", attribute);
                    bundle.putParcelable(DEVICE_KEY, deviceSnippet);
                    fragment.setArguments(bundle);
                } else {

                    fragment = new SelectPropertyChildFragment();
                    bundle.putParcelable("device_event_attribute", eventAttribute);
                    bundle.putParcelable(DEVICE_KEY, deviceSnippet);
                    fragment.setArguments(bundle);
                }
                // Added to the chosen fragment's own arguments after it is built, whichever of the
                // three branches built it.
                fragment.getArguments().putInt("property_type", thingAbility.getType());
                getAFManager().addFragment(fragment);
            }

        } else {
            // Full property list screen, handed the same device snippet and flags plus the group
            // id.
            Bundle bundle = getOrCreateArguments();
            bundle.putParcelable(DEVICE_KEY, deviceSnippet);
            bundle.putBoolean("is_choice_event", isChoiceDeviceAction);
            bundle.putBoolean("is_condition", true);
            bundle.putBoolean("is_type_any", isTypeAny);
            bundle.putBoolean("condition_is_choice_time", conditionIsChoiceTime);
            bundle.putBoolean("is_group",true);
            bundle.putString("controlGroupId",cControlGroupModel.getElementId());
            getAFManager().addFragment(SelectDevicePropertyFragment.class,bundle);
        }
    }

    @Override
    public void showGroupList(List<ControlGroupModel> deviceList) {
        // Page 1 replaces the whole list. If every group is INVALID, for example 3 groups all
        // marked invalid, the empty view is shown.
        mRefreshLayout.setRefreshing(false);
        mSceneList.clear();
        for (ControlGroupModel deviceModel : deviceList) {
            if("INVALID".equalsIgnoreCase(deviceModel.getControlGroupStatus())){
                //失效状态不添加
                continue;
            }
            mSceneList.add(deviceModel);
        }
        delInvalidAuto(mSceneList);
        if(mSceneList.isEmpty()){
            mRefreshLayout.showEmptyView();
        } else {
            mRefreshLayout.showContentView();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void refreshGroups() {
        // Attached again because allLoaded may have removed it on an earlier load.
        mRefreshLayout.setOnLoadMoreListener(this);
        initData();
    }

    private void onGroupItemClick(BaseQuickAdapter adapter, View view, int position) {
        // -1, the initial value, means nothing was checked, so the tap is ignored.
        if (mAdapter.getCheckedItemIndex() < 0) {
            return;
        }
        autoItemClick();
    }
}

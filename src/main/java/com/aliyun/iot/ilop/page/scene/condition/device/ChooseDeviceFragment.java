/*
 * Lists the home's devices page by page and passes the one tapped to the property page. initView
 * attaches an adapter over the devices list and starts loading at page 1. Each answer appends its
 * devices and, while the reported total is larger than the pages loaded so far cover, requests the
 * next page, so the whole list arrives as a chain of calls. A tap copies this page's arguments,
 * adds the device under DEVICE_KEY and pushes SelectDevicePropertyFragment.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippetList;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of the home a task or condition can use (FLOW_TYPE_KEY 1 condition, 2 task); the one
 * chosen goes on to the choice of its property.
 */
public class ChooseDeviceFragment extends SceneBaseTcaFragment {
    /**
     * Used both as the page size of each request and in the check for whether more pages remain.
     */
    public static final int PAGE_SIZE = 50;
    public final List<DeviceSnippet> devices = new ArrayList<>();
    public ChooseDeviceAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_choose_device_list;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.scene_task_type_device);
        recyclerView = rootView.findViewById(R.id.scene_device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChooseDeviceAdapter(devices);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> chooseDevice(devices.get(position)));
        recyclerView.setAdapter(adapter);
        loadDevices();
    }

    public void loadDevices() {
        loadDevicesPage(1);
    }

    private void loadDevicesPage(final int pageNo) {
        // Read on each request; defaults to 2 (task) when the flow type is missing.
        int flowType = getOrCreateArguments().getInt("FLOW_TYPE_KEY", 2);
        IntelligenceRepository.getInstance().getSceneThingList(pageNo, PAGE_SIZE, flowType, BaseModelAppHolder.getInstance().getSelectedHomeId(), new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (!isAdded()) {
                    return;
                }
                DeviceSnippetList list = responseModel.data instanceof DeviceSnippetList ? (DeviceSnippetList) responseModel.data : null;
                // Only page 1 clears the list, so calling loadDevices again replaces it, while
                // later pages append.
                if (pageNo == 1) {
                    devices.clear();
                }
                if (list != null && list.data != null) {
                    devices.addAll(list.data);
                }
                adapter.notifyDataSetChanged();
                // With total 120: after page 1, 50 < 120, so page 2 is requested; after page 2,
                // 100 < 120, so page 3; after page 3, 150 ≥ 120, so the chain stops. A null list
                // or a failure also ends the chain.
                if (list != null && list.total > pageNo * PAGE_SIZE) {
                    loadDevicesPage(pageNo + 1);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (isAdded()) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    public void chooseDevice(DeviceSnippet device) {
        // The copy carries FLOW_TYPE_KEY and any TCA being edited to the next page without
        // changing this page's arguments.
        Bundle bundle = new Bundle(getOrCreateArguments());
        bundle.putParcelable(DEVICE_KEY, device);
        getAFManager().addFragment(SelectDevicePropertyFragment.class, bundle);
    }
}

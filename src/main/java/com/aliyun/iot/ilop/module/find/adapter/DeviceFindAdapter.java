/*
 * Shows discovered devices in a recycler list where each row is a DeviceFindGroup. A full bind
 * goes through convert, which picks one of three view-holder layouts from the group size and the
 * first device's discovery type, then registers that row's clickable child view. A partial update
 * goes through convertPayloads, where a string tag moves the row into a binding, failure or Wi-Fi
 * state without a full rebind. The flag given at construction is passed to the view holder on
 * those calls to choose icon styling. Rows are appended through addDeviceFind or addDeviceGroups
 * and are removed only all at once through clear.
 */
package com.aliyun.iot.ilop.module.find.adapter;

import android.view.animation.Animation;

import androidx.annotation.NonNull;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.module.find.batch.DeviceFindGroup;
import com.aliyun.iot.ilop.page.device.add.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceFindAdapter extends BaseQuickAdapter<DeviceFindGroup, DeviceSearchViewHolder> {
    public static final String TAG = "DeviceFindAdapter";

    /**
     * Payload tags sent with notifyItemChanged(position, tag); convertPayloads compares the first
     * payload's toString against each one to pick the view-holder state method.
     */
    public static final String PAY_LOADS_TYPE_DO_BIND = "PAY_LOADS_TYPE_DO_BIND";
    public static final String PAY_LOADS_TYPE_BIND_FAIL = "PAY_LOADS_TYPE_BIND_FAIL";
    public static final String PAY_LOADS_TYPE_DO_WIFI_SETTING = "PAY_LOADS_TYPE_DO_WIFI_SETTING";
    public static final String PAY_LOADS_TYPE_NEED_WIFI = "PAY_LOADS_TYPE_NEED_WIFI";
    public static final String PAY_LOADS_TYPE_BLE_BIND = "PAY_LOADS_TYPE_BLE_BIND";
    public static final String PAY_LOADS_TYPE_BLE_BIND_FAIL = "PAY_LOADS_TYPE_BLE_BIND_FAIL";


    /**
     * 组件动画
     */
    public Animation animation;
    public String categoryKey;
    public String iotId;
    public String deviceName;
    public String pageUrl;
    /**
     * Passed to the holder; when it equals "flag" ignoring case, the holder uses black icons
     * without tint, otherwise it uses tinted or blue ones. The no-argument constructor leaves it
     * null, which gives the tinted style.
     */
    public String flag;

    public DeviceFindAdapter() {
        this(null);
    }

    public DeviceFindAdapter(String flag) {
        super(R.layout.deviceadd_fragment_find_item);
        this.flag = flag;

    }

    @Override
    public void convert(@NonNull DeviceSearchViewHolder helper, DeviceFindGroup item) {
        // A single-device group gets the full single-row layout, and its click target is the
        // action icon.
        if (item.dataList.size() == 1) {
            ALog.d(TAG, "bindData");
            helper.bindData(item.first(), flag);
            helper.addOnClickListener(R.id.device_add_find_item_action);
        } else {
            // Combo and mesh groups use the combo layout. The choice rests only on the first
            // member's type, so a mixed group is laid out by its first device.
            if (item.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() ||
                    item.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType() ||
                    item.first().getType() == DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType() ||
                    item.first().getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType()) {
                ALog.d(TAG, "bindBatchCombo");
                helper.bindBatchCombo(item);
                helper.addOnClickListener(R.id.device_add_find_item_action);
            } else {
                ALog.d(TAG, "bindBatch");
                helper.bindBatch(item);
                // Plain batches show a count badge in place of the action icon, so the badge is
                // the click target instead.
                helper.addOnClickListener(R.id.device_add_batch_count);
            }
        }
    }

    @Override
    public void convertPayloads(@NonNull DeviceSearchViewHolder helper, DeviceFindGroup item, @NonNull List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        // Only the first payload is read, so when several tags are merged into one bind, the later
        // ones are ignored. A tag that matches none of the constants changes nothing.
        if (payloads != null && payloads.size() > 0) {
            String payload = payloads.get(0).toString();
            if (payload.equals(PAY_LOADS_TYPE_DO_BIND)) {
                helper.combloDoBind(item);
            } else if (payload.equals(PAY_LOADS_TYPE_BIND_FAIL)) {
                helper.combloBindFial(item, flag);
            } else if (payload.equals(PAY_LOADS_TYPE_DO_WIFI_SETTING)) {
                helper.combloWiFiSetting();
            } else if (payload.equals(PAY_LOADS_TYPE_NEED_WIFI)) {
                helper.combloWiFiPreSetting();
            } else if (payload.equals(PAY_LOADS_TYPE_BLE_BIND)) {
                helper.bleBinding(flag);
            } else if (payload.equals(PAY_LOADS_TYPE_BLE_BIND_FAIL)) {
                helper.bleBindFial(flag);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceSearchViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            ALog.d(TAG, "position->" + position);
        } else {
            ALog.d(TAG, "position->" + position + " payloads->" + payloads.get(0).toString());
        }
        // Logging only; binding and payload dispatch are left to the base adapter, which calls
        // convert or convertPayloads.
        super.onBindViewHolder(holder, position, payloads);
    }

    public void addDeviceFind(List<DeviceFindData> dataList) {
        // Null or empty input does nothing and sends no notification. Each device becomes its own
        // one-member group, so these rows always take the single-device layout in convert.
        if (dataList != null && dataList.size() > 0) {
            List<DeviceFindGroup> groupList = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                //这里还需要排序
                groupList.add(new DeviceFindGroup(dataList.get(i)));
            }
            getData().addAll(groupList);
            // The appended rows are announced together, offset by header rows: with 3 groups, 1
            // header and 2 new ones, positions 4 and 5 are notified.
            notifyItemRangeInserted(getData().size() - groupList.size() + getHeaderLayoutCount(), groupList.size());
        }
    }

    public void addDeviceGroups(List<DeviceFindGroup> dataGroupList) {
        if (dataGroupList != null) {
            // An empty non-null list adds nothing, and the range notify then reports zero items.
            // The data-set-changed branch is reached only when the whole list is still empty after
            // the add.
            getData().addAll(dataGroupList);
            if (getData().size() > 0) {
                notifyItemRangeInserted(getData().size() - dataGroupList.size() + getHeaderLayoutCount(), dataGroupList.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets the list and redraws everything at once. No per-item removal events are sent, so
     * removal animations are not played.
     */
    public void clear() {
        getData().clear();
        notifyDataSetChanged();
    }


}

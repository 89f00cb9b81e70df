/*
 * Feeds a RecyclerView with device rows and shows a single placeholder row while the backing list
 * is empty. The owner fills or replaces the list through addDeviceDeviceList and updateDeviceList.
 * It then pushes live changes by iotId (status, nickname, switch property values, removal); each
 * change mutates the shared Device objects and asks the view to rebind. Binding picks the switch
 * button's look from the device status, net type and first switch-like property. Clicks, selection
 * taps, long presses and the placeholder's add button are all reported to an OnClickItemListener.
 * Edit mode is a flag the owner sets: it shows selection marks and suppresses item clicks.
 */
package com.aliyun.iot.ilop.page.device.module.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.mydevice.view.DeviceFragment;
import com.aliyun.iot.ilop.page.device.utils.DeviceCommonUtil;
import com.aliyun.iot.utils.ClickAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;

public class DeviceDeviceItemAdapter extends RecyclerView.Adapter {
    /**
     * Edit mode is read only at bind time, and setEditor does not notify, so the owner must rebind
     * for a change to show.
     */
    public boolean isEditor = false;
    /**
     * These are the view type codes. The empty type is used only when list is null or empty, and
     * in that case getItemCount reports exactly one row.
     */
    public static final int DEVICE_CONTENT = 292;
    public static final int DEVICE_EMPTY = 291;
    /**
     * The fragment is held weakly so the adapter does not keep it alive; only the empty holder
     * reads it, to size itself.
     */
    public WeakReference<DeviceFragment> mDeviceFragmentReference;
    public static final String TAG = "DeviceDeviceItemAdapter";
    /**
     * The backing list is created empty in the constructor and then mutated in place, never
     * replaced; getAllDevice hands out this same object.
     */
    public List<ListDevicesResponse.Device> list;
    /**
     * Receives every user action. It is called without a null check, so it must be non-null
     * whenever rows are clicked.
     */
    public OnClickItemListener listener;
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: either all rows are content rows or the single row is
        // the placeholder.
        if (list != null && !list.isEmpty()) {
            return DEVICE_CONTENT;
        } else {
            return DEVICE_EMPTY;
        }
    }

    public DeviceDeviceItemAdapter(WeakReference<DeviceFragment> deviceFragment, OnClickItemListener listener) {
        this.mDeviceFragmentReference = deviceFragment;
        // Starting with an empty list makes the placeholder show until data arrives.
        list = new ArrayList<>();
        list.clear();
        this.listener = listener;
    }

    /**
     * Appends without removing duplicates, so adding the same devices twice lists them twice. A
     * null argument makes ArrayList.addAll throw.
     */
    public void addDeviceDeviceList(List<ListDevicesResponse.Device> deviceList) {
        list.addAll(deviceList);
        notifyDataSetChanged();
    }

    /**
     * Collects the devices whose isCheck flag is set, in list order. It returns a new empty list
     * when none are checked.
     */
    public List<ListDevicesResponse.Device> getAllCheckedDeviceList () {
        List<ListDevicesResponse.Device> deviceList = new ArrayList<>();
        if (null == list) {
            return deviceList;
        }
        for (ListDevicesResponse.Device data : list) {
            if (data.isCheck) {
                deviceList.add(data);
            }
        }
        return deviceList;
    }
    /**
     * Returns the live backing list, not a copy, so changes a caller makes alter what the adapter
     * shows.
     */
    public List<ListDevicesResponse.Device> getAllDevice () {
        return this.list;
    }
    /**
     * Clears every selection flag but neither changes isEditor nor refreshes the view; the caller
     * must do both.
     */
    public void quitEditor() {
        for (ListDevicesResponse.Device data : list) {
            data.isCheck = false;
        }
    }
    public void setEditor(boolean editor) {
        isEditor = editor;
    }

    public boolean isEditor() {
        return isEditor;
    }

    @Override
    public int getItemCount() {
        // Reports one row when the list is empty so the placeholder is drawn. For example, zero
        // devices gives a count of 1, and three devices gives 3.
        if (list != null && !list.isEmpty()) {
            return list.size();
        } else {
            return 1;
        }

    }
    /**
     * Returns null for an empty list rather than the placeholder. A non-empty list is indexed
     * directly, so the position must be in range.
     */
    public ListDevicesResponse.Device getItemData(int position) {
        return CollectionUtils.isEmpty(list) ? null : list.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DeviceItemViewHolder) {
            DeviceItemViewHolder deviceItemViewHolder = (DeviceItemViewHolder) holder;
            // isLast marks the final row so its bottom spacer shows. With a non-empty list,
            // getItemCount equals list.size().
            boolean isLast = (position == getItemCount() - 1);
            deviceItemViewHolder.bindData(list.get(position), isLast, position);
            // This runs after bindData, so here the selection mark takes its checked state from
            // the device's isCheck.
            if (isEditor) {
                deviceItemViewHolder.ivSelect.setVisibility(View.VISIBLE);
                deviceItemViewHolder.ivSelect.setSelected(list.get(position).isCheck);
            } else {
                deviceItemViewHolder.ivSelect.setVisibility(View.GONE);
            }
            // The listeners capture the position at bind time and look the device up from list
            // again when the event fires.
            deviceItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEditor) {
                        // Outside edit mode, the item click is reported only when the press
                        // animation ends. In edit mode a tap on the row does nothing, and
                        // selection goes through ivSelect instead.
                        ClickAnimation.setAnimation(v, new ClickAnimation.OnClickAnimation() {
                            @Override
                            public void animationStart(Animation a) {
                            }

                            @Override
                            public void animationRepeat(Animation a) {
                            }

                            @Override
                            public void animationEnd(Animation a) {
                                listener.onClickItem(list.get(position), position);
                            }
                        });
                    }
                }
            });
            deviceItemViewHolder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickSelect(list.get(position), position);
                }
            });
            deviceItemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isEditor) {
                        listener.onClickLongItem(list.get(position), position);
                    }
                    // The long press is reported as not consumed, so the view may still treat the
                    // release as a click.
                    return false;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DEVICE_EMPTY) {
            // The placeholder is inflated against parent so that it receives RecyclerView layout
            // params. DeviceEmptyViewHolder then casts and resizes those params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_view_home_empty, parent, false);
            return new DeviceEmptyViewHolder(view);
        } else {
            // The row is inflated with no parent, so its root layout params are not taken from the
            // layout file.
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.device_fragment_list_item, null);
            return new DeviceItemViewHolder(view);
        }
    }

    /***
     * 设置设备在线与离线
     */
    public void setDeviceStatus(String iotId, int status) {
        // Updates only the first device whose iotId matches, ignoring case, then rebinds that
        // single row. Entries with an empty iotId are skipped, and an unknown iotId changes
        // nothing.
        ALog.d(TAG, "setDeviceStatus --iotId--"+iotId+"--status--" + status);
        if (list != null) {
            for (int i = 0; i< list.size() ; i++) {
                ListDevicesResponse.Device device =  list.get(i);
                if (device != null && !TextUtils.isEmpty(device.iotId) && device.iotId.equalsIgnoreCase(iotId)) {
                    device.status = status;
                    notifyItemChanged(i);
                    ALog.d(TAG, "setDeviceStatus --iotId--"+iotId+"--status--" + status + " i:" + i);
                    break;
                }
            }
        }
    }
    /**
     * 重命名成功
     */
    public void reNameSuccess(String iotId,String nickName) {
        // Unlike setDeviceStatus, this does not stop at the first hit: every device whose iotId
        // matches, ignoring case, is renamed and its row rebound.
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).iotId.equalsIgnoreCase(iotId)){
                list.get(i).nickName=nickName;
                notifyItemChanged(i);
            }
        }
    }
    /***
     * 删除设备
     */
    public boolean notifyItemRemoved(String iotId) {
        // Locks the adapter while it searches and removes. Only the first match is removed, the
        // whole list is redrawn, and the result says whether anything was removed. Removing the
        // last device drops getItemCount to one, and the placeholder appears.
        synchronized (this) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).iotId.equalsIgnoreCase(iotId)) {
                        list.remove(i);
                        notifyDataSetChanged();
                        return true;
                    }
                }
            }
            return false;
        }
    }
    public void updateDeviceList(List<ListDevicesResponse.Device> devices){
        // Replaces the contents in place, keeping the same list object that getAllDevice returned.
        // A null argument simply clears the list, which brings up the placeholder.
        list.clear();
        if(devices!=null)
            list.addAll(devices);
        notifyDataSetChanged();
    }

    public class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        public View viewHeard;

        /**
         * 设备logo
         */
        public ImageView ivDeviceLogo;

        /**
         * 设备名称
         */
        public TextView tvDeviceName;

        /**
         * 设备状态
         */
        public TextView tvDeviceStatus;

        /**
         * 设备状态图
         */
        public Button ivAction;

        /**
         * 选择
         */
        public ImageView ivSelect;

        /***
         * 蓝牙图标
         */
        public ImageView ivBreeze;

        public LinearLayout llContent;

        public View viewBottom;

        public DeviceItemViewHolder(View itemView) {
            super(itemView);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
            ivDeviceLogo = (ImageView) itemView.findViewById(R.id.iv_device_logo);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
            ivBreeze = (ImageView) itemView.findViewById(R.id.device_iv_ble);
            tvDeviceStatus = (TextView) itemView.findViewById(R.id.tv_device_status);
            ivAction = (Button) itemView.findViewById(R.id.iv_device_action);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_device_select);
            viewHeard = itemView.findViewById(R.id.view_heard);
            viewBottom = itemView.findViewById(R.id.view_bottom);
        }

        private void updateDevice(boolean isEditor, ListDevicesResponse.Device deviceData) {
            // Edit mode hides the switch button and draws the row fully opaque, whatever the
            // status.
            if (isEditor) {
                ivAction.setVisibility(View.GONE);
                ivSelect.setVisibility(View.VISIBLE);
                itemView.setAlpha(1.0f);
            } else {
                ivAction.setVisibility(View.VISIBLE);
                ivSelect.setVisibility(View.GONE);
                // The value is null when the device has no switch-like property or when that
                // property's value does not parse. In either case the button is hidden for
                // statuses 1 and 3.
                Integer switchValue = judgeDeviceStatus(deviceData.propertyList);
                // For status 1, a NET_BT device hides the button. Any other device gets an enabled
                // button that is selected when the value is non-zero, so "0" is unselected and "1"
                // is selected. netType is dereferenced here, so it must be non-null whenever a
                // switch value exists.
                if (deviceData.status == 1) {
                    if (switchValue != null) {
                        if(deviceData.netType.equalsIgnoreCase("NET_BT")){
                            ivAction.setVisibility(View.GONE);
                        }else{
                            ivAction.setVisibility(View.VISIBLE);
                            ivAction.setEnabled(true);
                            if (switchValue == 0) {
                                ivAction.setSelected(false);
                            } else {
                                ivAction.setSelected(true);
                            }
                        }

                    } else {
                        ivAction.setVisibility(View.GONE);
                    }
                    itemView.setAlpha(1.0f);
                } else if (deviceData.status == 3) {
                    if(deviceData.netType.equalsIgnoreCase("NET_BT")){
                        itemView.setAlpha(1.0f);
                        ivAction.setVisibility(View.GONE);
                    }else{
                        itemView.setAlpha(0.4f);
                        if(switchValue != null){
                            ivAction.setVisibility(View.VISIBLE);
                            ivAction.setSelected(false);
                            ivAction.setEnabled(false);
                        }else{
                            ivAction.setVisibility(View.GONE);
                        }
                    }

                } else if(deviceData.status == 0 || deviceData.status == 8){
                    ivAction.setVisibility(View.GONE);
                    itemView.setAlpha(0.4f);
                }
            }
        }

        /**
         * Shows nickName when it is set, otherwise productName. The status text comes from
         * DeviceCommonUtil, which also receives the Bluetooth icon view.
         */
        public void bindData(final ListDevicesResponse.Device deviceData, boolean isLast, final int position) {
            DeviceCommonUtil.showDeviceImage(ivDeviceLogo, deviceData.productImage);
            tvDeviceName.setText(TextUtils.isEmpty(deviceData.nickName)? deviceData.productName:deviceData.nickName);
            tvDeviceStatus.setText(DeviceCommonUtil.deviceStatus(ivBreeze, deviceData));
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHeard.getLayoutParams();
            // Only the first row gets a 7dp top spacer, converted to pixels for the screen
            // density. Other rows reset the spacer to zero because holders are recycled.
            if (position == 0) {
                linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, itemView.getContext().getResources().getDisplayMetrics());
            } else {
                linearParams.height = 0;
            }
            viewHeard.setLayoutParams(linearParams);
            if (isLast) {
                viewBottom.setVisibility(View.VISIBLE);
            } else {
                viewBottom.setVisibility(View.GONE);
            }
            // updateDevice reads the adapter's isEditor, so the button and alpha match the mode in
            // force at bind time.
            updateDevice(isEditor, deviceData);
            // The click reports the switch's selected state at the moment of the click, together
            // with the device and position captured at bind time.
            ivAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClickAction(ivAction.isSelected(), deviceData, position);
                }
            });

        }

        /**
         * Returns the parsed value of the first property named LightSwitch, PowerSwitch or
         * WorkSwitch, in list order. If that first match is not an integer, it returns null at
         * once without looking at later switch properties. For example, the values "on" then "1"
         * give null. Property identifiers must be non-null, because equals is called on them.
         */
        public Integer judgeDeviceStatus(List<ListDevicesResponse.DeviceProperty> deviceArrayList) {
            Integer lightValue = null;
            if(deviceArrayList != null && !deviceArrayList.isEmpty()){
                for (ListDevicesResponse.DeviceProperty arr : deviceArrayList) {
                    if (arr.identifier.equals("LightSwitch")||arr.identifier.equals("PowerSwitch")||arr.identifier.equals("WorkSwitch")) {
                        try {
                            Integer is =  Integer.parseInt(arr.value);
                            lightValue = is;
                            ALog.d(TAG, "judgeDeviceStatus status:" + lightValue + " arr.identifier:" + arr.identifier);
                            return lightValue;
                        } catch (Exception e) {
                            return null;
                        }
                    }
                }
            }
            return lightValue;
        }
    }

    /**
     * 当设备列表为空时显示
     */
    public class DeviceEmptyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlEmpty;
        public ImageView ivAdd;
        public DeviceEmptyViewHolder(View itemView) {
            super(itemView);
            // While the fragment is still reachable, the placeholder is stretched to fill the list
            // and given a bottom margin equal to the fragment's getTotalScrollRange(). Otherwise
            // the inflated params are kept unchanged.
            if (mDeviceFragmentReference.get() != null) {
                int deviceHeight = mDeviceFragmentReference.get().getTotalScrollRange();
                ViewGroup.MarginLayoutParams viewGroup = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                viewGroup.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewGroup.width = ViewGroup.LayoutParams.MATCH_PARENT;
                viewGroup.bottomMargin = deviceHeight;
            }
            rlEmpty = (RelativeLayout) itemView.findViewById(R.id.rl_empty);
            ivAdd = (ImageView) itemView.findViewById(R.id.iv_device_add);
            rlEmpty.setVisibility(View.VISIBLE);
            // The add button calls listener.onEmptyAdd and passes no device data.
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEmptyAdd();
                }
            });

        }
    }

    /**
     * 所有点击回调
     */
    public interface OnClickItemListener {
        /***
         * 点击事件
         */
        void onClickItem(ListDevicesResponse.Device deviceData, final int position);
        /***
         * 复选框，点击事件
         */
        void onClickSelect(ListDevicesResponse.Device deviceData, final int position);
        /***
         * 设备状态图标点击事件
         * @param deviceData 设备信息
         * @param position 位置
         */
        void onClickAction(boolean isSelect, ListDevicesResponse.Device deviceData, final int position);
        /**
         * onEmptyAdd comes only from the placeholder's add button. onClickLongItem fires only
         * outside edit mode.
         */
        void onEmptyAdd();
        void onClickLongItem(ListDevicesResponse.Device deviceData, final int position);
    }
    /**
     * Takes the position on trust and checks that the device there carries the given iotId; on a
     * mismatch nothing changes, but the row is still rebound. With an empty identifier, every
     * LightSwitch, PowerSwitch or WorkSwitch property gets the value; otherwise only properties
     * whose identifier matches, ignoring case, are updated. The device's propertyList is iterated
     * directly, so it must be non-null.
     */
    public void setDeviceSwitchValue(String iotId,String identifier, int switchValue, int position){
        if(list!=null&&!list.isEmpty()){
            ALog.d(TAG, "setDeviceSwitchValue --iotId--"+iotId + " switchAttrName:" + identifier + "--value--" + switchValue+" position:"+position);
            ListDevicesResponse.Device device =  list.get(position);
            if (device != null && !TextUtils.isEmpty(device.iotId) && device.iotId.equalsIgnoreCase(iotId)) {
                for(ListDevicesResponse.DeviceProperty deviceProperty:device.propertyList){
                    if(TextUtils.isEmpty(deviceProperty.identifier)){
                        continue;
                    }
                    if(TextUtils.isEmpty(identifier)){
                        if(deviceProperty.identifier.equals("LightSwitch")||deviceProperty.identifier.equals("PowerSwitch")||deviceProperty.identifier.equals("WorkSwitch")){
                            // Values are stored as decimal strings, so 1 becomes "1", which
                            // judgeDeviceStatus parses back when the row is rebound.
                            deviceProperty.value=switchValue+"";
                        }
                    }else{
                        if(deviceProperty.identifier.equalsIgnoreCase(identifier)){
                            deviceProperty.value=switchValue+"";
                        }
                    }
                }
            }
            notifyItemChanged(position);
        }

    }
    /**
     * Finds the first device whose iotId matches, ignoring case, and delegates with its index; -1
     * means not found.
     */
    public void setDeviceSwitchValue(String iotId,String identifier, int switchValue){
        ALog.d(TAG, "setDeviceSwitchValue --iotId--"+iotId + " switchAttrName:" + identifier + "--value--" + switchValue);
        int position = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ListDevicesResponse.Device device =  list.get(i);
                if (device != null && !TextUtils.isEmpty(device.iotId) && device.iotId.equalsIgnoreCase(iotId)) {
                    position = i;
                    break;
                }
            }
        }
        // An unknown iotId only logs a warning and leaves the list and the view untouched.
        if (position < 0) {
            ALog.w(TAG, "setDeviceSwitchValue --iotId-- not found" + iotId);
            return;
        }
        setDeviceSwitchValue(iotId,identifier,switchValue,position);
    }
}

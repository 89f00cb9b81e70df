/*
 * Binds one row of the discovery list and switches it between visual states in place. A row shows
 * a single device (bindData), a plain batch with a count badge (bindBatch) or a combo batch with a
 * count and an add button (bindBatchCombo). The state methods then swap the action icon, its
 * animation and the name and MAC text: bleBinding and combloDoBind for progress, the Fial methods
 * for failure, and combloWiFiPreSetting or combloWiFiSetting after a Bluetooth bind. The bind
 * methods set view visibility explicitly because a recycled holder keeps whatever the previous row
 * left.
 */
package com.aliyun.iot.ilop.module.find.adapter;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.module.find.batch.DeviceFindGroup;
import com.aliyun.iot.ilop.module.utils.ImageHelper;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.utils.AnimManager;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.regex.Pattern;

/**
 * 搜索列表分组模式使用此viewholder
 */
public class DeviceSearchViewHolder extends BaseViewHolder {
    public ImageView ivLogo;
    public TextView tvName;
    public TextView tvMac;

    /**
     * device_add_batch_count device_add_find_item_action交替显示
     */
    public TextView countTv;
    public ImageView mExceute;
    /**
     * 子设备详情采用列表样式时的跳转小箭头
     */
    public ImageView ivNext;
    //组合设备数
    public TextView comboCount;

    public DeviceSearchViewHolder(View itemView) {
        super(itemView);
        ivLogo = itemView.findViewById(R.id.device_add_find_item_logo);
        tvName = itemView.findViewById(R.id.device_add_find_item_name);
        tvMac = itemView.findViewById(R.id.device_add_find_item_mac);
        // The action icon serves as add button, progress spinner and Wi-Fi state icon; the adapter
        // registers clicks on it for single and combo rows.
        mExceute = itemView.findViewById(R.id.device_add_find_item_action);
        ivNext = itemView.findViewById(R.id.iv_device_next);
        countTv = itemView.findViewById(R.id.device_add_batch_count);
        comboCount = itemView.findViewById(R.id.device_add_find_item_combo_count);
    }

    /**
     * Accepts exactly twelve characters of hex digits or X, and otherwise throws. It inserts a
     * colon after each odd index up to 9, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
     */
    private String formatMac(String mac) {
        if (!Pattern.compile("[0-9a-fA-FX]{12}").matcher(mac).matches()) {
            throw new IllegalArgumentException("mac format is error");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mac.length(); i++) {
            builder.append(mac.charAt(i));
            // Stopping at index 9 prevents a trailing colon after the last pair at index 11.
            if ((i & 1) == 1 && i <= 9) {
                builder.append(":");
            }
        }
        return builder.toString();
    }

    private void setMac(DeviceFindData deviceInfo) {
        String mac = deviceInfo.getMac();
        String deviceId = deviceInfo.getId();
        // A reported MAC is shown as it is, without formatting. Only the id fallback goes through
        // formatMac.
        if (!TextUtils.isEmpty(mac)) {
            tvMac.setVisibility(View.VISIBLE);
            tvMac.setText(mac);

        } else if (!TextUtils.isEmpty(deviceId)) {
            // The id is left-padded with X up to twelve characters: "1A2B3C" becomes
            // "XXXXXX1A2B3C", shown as "XX:XX:XX:1A:2B:3C". An id longer than twelve gives a
            // negative count, the loop adds nothing, and formatMac then rejects the length.
            int paddingCount = 12 - deviceId.length();
            if (paddingCount != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < paddingCount; i++) {
                    sb.append("X");
                }
                deviceId = sb + deviceId;
            }
            try {
                mac = formatMac(deviceId);
                tvMac.setVisibility(View.VISIBLE);
                tvMac.setText(mac);
            } catch (IllegalArgumentException e) {
                tvMac.setVisibility(View.GONE);
            }

        } else {
            tvMac.setVisibility(View.GONE);
        }
    }


    @TargetApi(21)
    public void bindBatch(DeviceFindGroup group) {
        mExceute.setVisibility(View.GONE);
        ivNext.setVisibility(View.GONE);
        tvMac.setVisibility(View.GONE);
        comboCount.setVisibility(View.GONE);
        countTv.setVisibility(View.VISIBLE);
        // The badge shows the number of devices in the group; name and image come from the first
        // member only.
        countTv.setText(String.valueOf(group.dataList.size()));
        tvName.setText(group.first().getProductName());
        ImageHelper.showDeviceImage(ivLogo, group.first().getImage());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mExceute.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
        }

    }

    @TargetApi(21)
    public void bindBatchCombo(DeviceFindGroup group) {
        ivNext.setVisibility(View.GONE);
        tvMac.setVisibility(View.GONE);
        countTv.setVisibility(View.GONE);
        mExceute.setVisibility(View.VISIBLE);
        mExceute.setImageResource(R.drawable.add_circle);
        tvName.setText(group.first().getProductName());
        comboCount.setVisibility(View.VISIBLE);
        // String concatenation turns the member count into text, as in bindBatch, so that setText
        // does not treat the int as a string resource id.
        comboCount.setText("" + group.dataList.size());

        ImageHelper.showDeviceImage(ivLogo, group.first().getImage());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mExceute.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
        }
    }

    @TargetApi(21)
    public void bindData(DeviceFindData deviceInfo, String flag) {
        ImageHelper.showDeviceImage(ivLogo, deviceInfo.getImage());
        String name = deviceInfo.getProductName();

        setMac(deviceInfo);


        tvName.setText(name);
        //accessibility
        if (!TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            mExceute.setContentDescription(name + "_" + deviceInfo.getProductKey() + "_" + deviceInfo.getDeviceName());
        } else if (!TextUtils.isEmpty(deviceInfo.getMac())) {
            mExceute.setContentDescription(name + "_" + deviceInfo.getProductKey() + "_" + deviceInfo.getMac());
        } else if (!TextUtils.isEmpty(deviceInfo.getId())) {
            mExceute.setContentDescription(name + "_" + deviceInfo.getProductKey() + "_" + deviceInfo.getId());
        } else {
            mExceute.setContentDescription(name + "_" + deviceInfo.getProductKey());
        }

        comboCount.setVisibility(View.GONE);
        countTv.setVisibility(View.GONE);

        // Combo devices that are already bound show their Wi-Fi provisioning state instead of the
        // arrow. After a successful Wi-Fi step, the MAC line set by setMac is blanked.
        if (DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType() == deviceInfo.getType()
                || DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() == deviceInfo.getType()) {
            if (deviceInfo.isBindSuccess()) {
                if (deviceInfo.isWiFiSuccess()) {
                    combloWiFiSetting();
                    tvMac.setText("");
                } else {
                    combloWiFiPreSetting();
                }
            } else {//显示add按钮
                mExceute.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.GONE);
                mExceute.setImageResource(R.drawable.add_circle);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mExceute.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
                }
            }
        } else {
            // Bound non-combo devices swap the add button for the next arrow; unbound ones show
            // the add icon styled by flag.
            if (deviceInfo.isBindSuccess()) {
                mExceute.setVisibility(View.GONE);
                ivNext.setVisibility(View.VISIBLE);
            } else {
                mExceute.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("flag")) {
                    mExceute.setImageResource(R.drawable.device_add_execute_black);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mExceute.setImageTintList(null);
                    }
                } else {
                    mExceute.setImageResource(R.drawable.add_circle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mExceute.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
                    }
                }
            }
        }
    }

    public void bleBindFial(String flag) {
        // Stops the spinner started by bleBinding before showing the retry icon again.
        mExceute.clearAnimation();
        mExceute.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("flag")) {
            mExceute.setImageResource(R.drawable.device_add_execute_black);
        } else {
            mExceute.setImageResource(R.drawable.device_add_execute_blue);
        }
    }

    public void bleBinding(String flag) {
        //区分不同的颜色
        if ("flag".equalsIgnoreCase(flag)) {
            //黑色底背景
            mExceute.setImageResource(R.drawable.device_add_execute_loading_black);

        } else {
            //白色底背景
            mExceute.setImageResource(R.drawable.device_add_execute_loading_blue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mExceute.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
            }
        }
        // The loading icon is set before the rotation starts, so the animation runs on the new
        // image.
        AnimManager.setAnimation(mExceute, R.anim.deviceadd_add_rotate);
    }


    /**
     * Resets the icon and then rebinds from the first device, so bindData's branches decide the
     * final icon and visibility.
     */
    public void combloBindFial(DeviceFindGroup group, String flag) {
        mExceute.clearAnimation();
        mExceute.setImageResource(R.drawable.device_add_execute_blue);
        mExceute.setVisibility(View.VISIBLE);
        bindData(group.first(), flag);
    }

    public void combloDoBind(DeviceFindGroup item) {
        mExceute.setVisibility(View.VISIBLE);
        mExceute.setImageResource(R.drawable.device_connect_adding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mExceute.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
        }
        AnimManager.setDeviceConnectAnimation(mExceute);
        // The name line shows a progress text while the connect animation runs, and the MAC line
        // still identifies the device.
        tvName.setText(R.string.device_batch_device_adding);
        setMac(item.first());
    }

    public void combloWiFiPreSetting() {
        //用的同一个图标 现在需要设置为可见 WiFi设置好后需要设置为不可见
        mExceute.clearAnimation();
        // Shown while the device still needs Wi-Fi after Bluetooth binding; combloWiFiSetting
        // hides this same icon once Wi-Fi is set.
        mExceute.setImageResource(R.drawable.ic_ilop_comblo_wifi_no_setting);
        mExceute.setVisibility(View.VISIBLE);

        tvName.setText(R.string.deviceadd_bind_bt_success);
        tvMac.setText(R.string.PleaseConnectTo);
    }

    public void combloWiFiSetting() {
        // Clearing the animation before hiding keeps a running spinner from going on after the
        // icon is gone.
        mExceute.clearAnimation();
        mExceute.setVisibility(View.GONE);

        tvName.setText(R.string.deviceadd_bind_bt_success);
        tvMac.setText(R.string.wifi_connectionIn);
    }
}

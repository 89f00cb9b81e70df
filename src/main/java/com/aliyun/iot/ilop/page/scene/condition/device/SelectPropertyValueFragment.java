/*
 * Abstract base for the page that picks a device property value for a scene. newInstance picks a
 * concrete subclass from the property's TSL data type and stores the property and device in the
 * arguments, which doSomeDefaultSetting reads back. initView reads the flow, create and
 * multi-select flags from the same arguments, and those flags decide through hasDelay whether the
 * delayed-execution controls apply. generateBaseDeviceAction builds the DevicePropertyAction that
 * delayedTimeBuild then fills with a delay in seconds.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.utils.ALog;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkSwitchButton;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
import com.aliyun.iot.modules.api.intelligence.response.DeviceTslResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备属性值选择页面的基类
 */
public abstract class SelectPropertyValueFragment extends SceneBaseTcaFragment {

    /**
     * Both flow and create types are read from the arguments in initView and stay -1 when the keys
     * are absent. Together with actionMulti they gate the delay feature.
     */
    public int flowType;
    public int createType;
    public boolean actionMulti;

    /**
     * The empty Bundle carries no flow or create keys, so fragments made this way get -1 for both
     * and hasDelay returns false.
     */
    public static SelectPropertyValueFragment newInstance(@Nullable DeviceSnippet device, DeviceTslResponse.Property property) {
        Bundle b=new Bundle();
        return newInstance(device, property,b);
    }

    /**
     * 创建入参：属性，设备等数据
     */
    public static SelectPropertyValueFragment newInstance(@Nullable DeviceSnippet device, DeviceTslResponse.Property property,Bundle b) {
        SelectPropertyValueFragment fragment = null;
        // Numeric types get the number picker and enum or bool get the enum picker. Struct, date,
        // text and any type string not listed fall through to the unsupported-value fragment.
        switch (property.getDataType().getType()) {
            case "int":
            case "double":
            case "float":
                fragment = new SelectPropertyNumberValueFragment();
                break;
            case "enum":
            case "bool":
                fragment = new SelectPropertyEnumValueFragment();
                break;
            case "struct":
            case "date":
            case "text":
            default:
                fragment = new SelectPropertyUnSupportValueFragment();
                break;
        }

        // The caller's bundle is written into directly. Device may be null, and
        // doSomeDefaultSetting reads both values back by these keys.
        b.putParcelable("property", property);
        b.putParcelable("device", device);
        fragment.setArguments(b);
        return fragment;
    }


    public DeviceSnippet mDevice;
    public DeviceTslResponse.Property mProperty;

    /**
     * 从参数中读取设备和属性
     */
    @Override
    public void doSomeDefaultSetting() {
        mDevice = getArguments().getParcelable("device");
        mProperty = getArguments().getParcelable("property");
        ALog.d(TAG, mDevice == null ? "device == null" : mDevice.toString());
        ALog.d(TAG, mProperty == null ? "property == null" : mProperty.toString());
    }

    @Override
    public void initView(View view) {
        Bundle b=getArguments();
        if (b!=null)
        {
            flowType = b.getInt("FLOW_TYPE_KEY", -1);
            createType = b.getInt("CREATE_TYPE_KEY", -1);
            actionMulti = getArguments().getBoolean("SELECT_TYPE_ACTION_MULTI", false);

            ALog.d(TAG,"flowType="+flowType+" createType="+createType+"actionMulti="+actionMulti);

        }

    }



    //================================= 延迟执行需求起 =====================================//
    public List<String> hourList;
    public List<String> minuteList1;
    public List<String> minuteList2;

    public ILopWheelView delayedHourWheel;
    public ILopWheelView delayedMinuteWheel;
    public LinearLayout delayRootView;
    public LinkSwitchButton delayedSwitch;
    public View delayEnableView;

    /**
     * For example, createType 2 or 4 with flowType 2 and a single action gives true. Any other
     * flowType, or multi-select, gives false, as do the -1 defaults.
     */
    public boolean hasDelay() {
        return (createType == 2 || createType == 4) && (flowType == 2) && !actionMulti;
    }

    public void initDelayedView() {
        if (hasDelay()) {
            delayRootView.setVisibility(View.VISIBLE);
            delayedHourWheel.setFroze(false);
            delayedMinuteWheel.setFroze(false);
            initTimeView();
            delayedHourWheel.setData(hourList);
            delayedMinuteWheel.setData(minuteList1);
            // The minute wheel starts on minuteList1, which runs "1".."59", so index 4 selects
            // "5", a five-minute default.
            delayedMinuteWheel.setDefault(4);
            delayedHourWheel.addWheelLayer(
                    new SuffixLayer(AApplication.getInstance().getString(R.string.device_hour), 12, ContextCompat.getColor(getMActivity(), R.color.component_color_333333), 3));
            delayedMinuteWheel.addWheelLayer(
                    new SuffixLayer(AApplication.getInstance().getString(R.string.scene_minute), 12, ContextCompat.getColor(getMActivity(), R.color.component_color_333333), 3));
        }

    }

    /**
     * Converts a stored delay back into wheel positions, dropping leftover seconds. For 5400
     * seconds, hours is 1 and minutes is 30, so the minute wheel switches to minuteList2
     * ("0".."59") and index 30 shows "30". For 300 seconds, hours is 0 and index 4 of minuteList1
     * shows "5". Zero returns early, leaving the switch and wheels untouched.
     */
    public void initDelayData(int secods) {
        if (secods == 0) {
            return;
        }
        int minutes = (secods / 60) % 60;
        int hours = secods / 3600;
        if (hours > 0) {
            delayedMinuteWheel.setData(minuteList2);
            delayedMinuteWheel.setDefault(minutes );
        } else {
            if (minutes > 0) {
                // minuteList1 starts at "1", so its index is one less than the minute value. Under
                // a minute falls back to index 0, which shows "1".
                delayedMinuteWheel.setDefault(minutes -1);
            } else {
                delayedMinuteWheel.setDefault(0);
            }
        }
        delayedHourWheel.setDefault(hours);

        // Marks the delay as active by hiding the disabled overlay and checking the switch,
        // matching what delayedSwitchChange does for a checked switch.
        delayEnableView.setVisibility(View.GONE);
        delayedSwitch.setChecked(true);
    }


    /**
     * hourList is rebuilt on every call as "0".."23". The null check means the minute lists are
     * built only on the first loop pass and reused afterwards.
     */
    public void initTimeView() {
        hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(i + "");
            if (minuteList1 == null) {
                minuteList1 = new ArrayList<>();
                minuteList2 = new ArrayList<>();
                for (int j = 0; j < 60; j++) {
                    minuteList1.add((j + 1) + "");
                    minuteList2.add(j + "");
                }
                // Drops "60", leaving minuteList1 as "1".."59" while minuteList2 keeps "0".."59".
                minuteList1.remove(minuteList1.size() - 1);

            }
        }
    }


    /**
     * Writes 0 when the wheels or switch were never assigned, when hasDelay is false, or when the
     * switch is off. Otherwise it writes the chosen hours and minutes in seconds.
     */
    public void delayedTimeBuild(DevicePropertyAction action) {
        if (delayedHourWheel != null && delayedMinuteWheel != null && delayedSwitch != null && hasDelay()) {
            // Both wheels stop scrolling before their selected items are read.
            delayedHourWheel.stopScroll();
            delayedMinuteWheel.stopScroll();

            // 开关关闭时不延迟
            if (!delayedSwitch.isChecked()) {
                action.setDelayedExecutionSeconds(0);
                return;
            }

            int h = delayedTimenGet(delayedHourWheel);
            int m = delayedTimenGet(delayedMinuteWheel);

            // 开关打开时至少延迟一分钟
            if (h == 0 && m == 0) {
                m = 1;
            }

            if (h + m > 0) {
                // For example, h = 1 and m = 30 gives (60 + 30) * 60 = 5400 seconds, the same
                // value initDelayData turns back into wheel positions.
                int secods = (h * 60 + m) * 60;
                ALog.d(TAG, "secods->" + secods);
                action.setDelayedExecutionSeconds(secods);
            } else {
                action.setDelayedExecutionSeconds(0);
            }
        } else {
            action.setDelayedExecutionSeconds(0);
        }
    }

    /**
     * When off, the overlay is shown and both wheels are frozen. When on, the reverse happens,
     * mirroring the state that initDelayedView and initDelayData set.
     */
    public void delayedSwitchChange(boolean isChecked) {
        if (isChecked) {
            delayEnableView.setVisibility(View.GONE);
            delayedHourWheel.setFroze(false);
            delayedMinuteWheel.setFroze(false);
        } else {
            delayEnableView.setVisibility(View.VISIBLE);
            delayedHourWheel.setFroze(true);
            delayedMinuteWheel.setFroze(true);
        }
    }


    /**
     * Parses the selected item's text as an integer. Any parse failure, including a null
     * selection, is logged and yields 0.
     */
    public int delayedTimenGet(ILopWheelView w) {
        String time = (String) w.getSelectedItemData();
        int in = 0;
        try {
            in = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG, "delayedTimenGet Exception");
        }
        return in;
    }

    //============ 仅用于改变延迟时间后缀的Layer ===========//
    public class SuffixLayer extends WheelSuffixLayer {

        public SuffixLayer(String suffix, float suffixTextSize, int suffixTextColor, int suffixTextMarginLeft) {
            super(suffix, suffixTextSize, suffixTextColor, suffixTextMarginLeft);
        }

        @Override
        public void onDraw(ILopWheelView wheelView, Canvas canvas, Rect rect) {
            if (wheelView == null) {
                return;
            }
            // The inherited width is measured only while it is still 0. It takes the wider of the
            // first and last items at the selected text size. With empty data it stays 0, so
            // measuring is retried on the next draw.
            if (mTextContentMaxWidth == 0) {
                Paint paint = wheelView.getPaint();
                paint.setTextSize(wheelView.getSelectedItemTextSize());
                if (wheelView.getData().size() > 0) {
                    mTextContentMaxWidth = Math.max(
                            paint.measureText(wheelView.getItemDisplayText(wheelView.getData().get(0))),
                            paint.measureText(wheelView.getItemDisplayText(wheelView.getData().get(wheelView.getData().size() - 1))));
                }
            }
            super.onDraw(wheelView, canvas, rect);
        }
    }

    //================================= 延迟执行需求止 =====================================//

    /**
     * 取传入的TCA数据，没有则按当前设备新建，并填入当前属性信息
     */
    public DevicePropertyAction generateBaseDeviceAction() {
        // A transferred action keeps its device fields and property type. Only a newly created one
        // copies the device details and reads "property_type" from the arguments, which gives 0 if
        // the key is missing.
        DevicePropertyAction action = (DevicePropertyAction) getTransferredTcaData(DevicePropertyAction.class);
        if (action == null) {
            action = new DevicePropertyAction();
            if (mDevice != null) {
                action.setDeviceName(mDevice.getDeviceName());
                action.setImageUrl(mDevice.getImage());
                action.setIotId(mDevice.getIotId());
                action.setProductKey(mDevice.getProductKey());
                action.setNickName(mDevice.getNickName());
            }

            action.setPropertyType(getArguments().getInt("property_type"));
        }

        // The identifier and name are always overwritten from the current property. The event code
        // is replaced only when the property has one, so an existing code otherwise survives.
        action.setIdentifier(mProperty.getIdentifier());
        if (mProperty.getEventCode() != null) {
            action.setEventCode(mProperty.getEventCode());
        }
        action.setIdentifierName(mProperty.getName());
        return action;

    }

}

/*
 * Shows a popup at the bottom of the screen with three action buttons (remark name, share, delete)
 * whose enabled state and colour follow the devices checked in a list adapter. The constructor
 * inflates the content and builds the PopupWindow. hasSelect reads the adapter's checked devices,
 * styles each button and installs click handlers over that list. show attaches the popup to the
 * bottom of the screen. Clicks go to the BottomListenr given to setBottomListener, which must be
 * set before any button is tapped. Call hasSelect again whenever the selection changes, because
 * styling and handlers come from the list read at that call.
 */
package com.aliyun.iot.ilop.page.device.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.adapter.DeviceDeviceItemAdapter;

import java.lang.reflect.Field;
import java.util.List;

public class DialogFromBottom {

    public Context mContext;
    public View contentView;
    public PopupWindow popupWindow;

    public LinearLayout btnRemarkName, btnShare, btnDelete;
    public DeviceRoundView drvRemarkName , drvShare,drvDelete;

    /**
     * Receives the button actions; it stays null until setBottomListener is called.
     */
    public BottomListenr listenr;

    public DialogFromBottom(Context context) {
        this.mContext = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.device_view_fragment_bottom_dialog, null, false);
        // Width -1 is MATCH_PARENT. The height is 123dp converted to pixels for the current
        // display density, e.g. 369px at density 3.0.
        popupWindow = new PopupWindow(contentView, -1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 123,
                        context.getResources().getDisplayMetrics()));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
    }

    private void initView() {

        btnRemarkName = contentView.findViewById(R.id.home_remark_name);
        btnShare = contentView.findViewById(R.id.home_share);
        btnDelete = contentView.findViewById(R.id.home_delete);

        drvRemarkName = contentView.findViewById(R.id.home_remark_name_drv);
        drvShare = contentView.findViewById(R.id.home_share_drv);
        drvDelete = contentView.findViewById(R.id.home_delete_drv);

    }


    public void dismiss() {
        this.popupWindow.dismiss();
    }


    /**
     * Uses reflection on PopupWindow's private mLayoutInScreen field to set whether the popup lays
     * out over the whole screen. Below API 21 it does nothing, and a missing or inaccessible field
     * is only logged.
     */
    public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            mLayoutInScreen.setAccessible(true);
            mLayoutInScreen.set(this.popupWindow, needFullScreen);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }





    public void hasSelect(final DeviceDeviceItemAdapter adapter) {
        final List<ListDevicesResponse.Device> checkedDeviceList = adapter.getAllCheckedDeviceList();

        // With no selection, every button is disabled and painted with the colour resource used
        // for its disabled state.
        if (checkedDeviceList == null || checkedDeviceList.isEmpty()) {
            drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF8900));
            btnRemarkName.setEnabled(false);

            drvShare.setBackColor(mContext.getResources().getColor(R.color.device_color_661FD06C));
            btnShare.setEnabled(false);

            drvDelete.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF4040));
            btnDelete.setEnabled(false);
        } else {

            // Remark name applies to one device only. For example, two checked devices leave it
            // disabled while delete stays enabled.
            if (checkedDeviceList.size() > 1) {
                drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF8900));
                btnRemarkName.setEnabled(false);
            } else {
                drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_FF8900));
                btnRemarkName.setEnabled(true);
            }

            // Share is enabled only when every checked device has owned other than 0. A single
            // device with owned == 0 disables it for the whole selection.
            boolean allOwned = true;
            for (ListDevicesResponse.Device device : checkedDeviceList) {
                if (device.owned == 0) {
                    allOwned = false;
                    break;
                }
            }

            if (allOwned) {
                drvShare.setBackColor(mContext.getResources().getColor(R.color.device_color_1FD06C));
                btnShare.setEnabled(true);
            } else {
                drvShare.setBackColor(mContext.getResources().getColor(R.color.device_color_661FD06C));
                btnShare.setEnabled(false);
            }

            drvDelete.setBackColor(mContext.getResources().getColor(R.color.device_color_FF4040));
            btnDelete.setEnabled(true);
        }


        btnRemarkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler re-checks the list size and the button's enabled state, so a
                // disabled button takes the tap without calling the listener.
                if (checkedDeviceList.size() == 1 && btnRemarkName.isEnabled()) {
                    listenr.remarkName(checkedDeviceList.get(0));
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedDeviceList.size() > 0 && btnShare.isEnabled()) {
                    listenr.share(checkedDeviceList);
                }

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkedDeviceList.size() > 0 && btnDelete.isEnabled()) {
                    listenr.delete(checkedDeviceList);
                }

            }
        });


    }



    public void setBottomListener(BottomListenr dialogFromBottom) {
        this.listenr = dialogFromBottom;
    }

    /**
     * Turns off full-screen layout first, then shows the popup at the bottom with no offset,
     * passing a freshly inflated list layout as the parent view.
     */
    public void show() {
        this.fitPopupWindowOverStatusBar(false);
        View relativeLayout = LayoutInflater.from(this.mContext).inflate(
                R.layout.device_fragment_list, null);

        this.popupWindow.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);

    }


    public interface BottomListenr {
        void remarkName(ListDevicesResponse.Device device);

        void share(List<ListDevicesResponse.Device> devices);

        void delete(List<ListDevicesResponse.Device> devices);
    }
}

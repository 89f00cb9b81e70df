/*
 * Bottom-anchored screen that gives a batch of devices one base name. It reads the device list
 * from the launching intent and prefills an editor with the first device's nickname, or its
 * product name when the nickname is empty. Up to three preview rows show that name with numbered
 * suffixes, and they follow the editor as the user types. Confirming passes the list and the typed
 * name to a presenter built with this activity as its view. Of the view callbacks, only loading,
 * error and updateDeviceName have bodies, and updateDeviceName hands the name back to the caller
 * and closes the screen.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.DeployDeviceGroupGuideSuccessPresenter;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.IDeployDeviceGroupGuideContract;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.utils.EditInputHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceBatchResetNameActivity extends BaseActivity implements IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuideView, View.OnClickListener{

    /**
     * Intent extra key for the parcelable ArrayList of DeviceInfoQueryApi.Response items; onCreate
     * reads it with no null checks, so launchers must supply it.
     */
    public static final String DEVICELIST = "DEVICELIST";
    public static final String NICKNAME = "NICKNAME";
    public static final int RESULT_CODE = 200;
    public EditText mDeviceNameEdit;
    /**
     * Preview rows for the second and third device and for the last one; setDevicenames makes a
     * row visible only when the loop reaches its index.
     */
    public LinearLayout mDevice1;
    public TextView mDeviceName1;
    public LinearLayout mDevice2;
    public TextView mDeviceName2;
    public LinearLayout mDevice3;
    public TextView mDeviceName3;
    public TextView mDeviceEllipsis;
    public IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuidePresenter mPresenter;
    public final int MAX_DEVICE_NUM = 4;//设置最多显示设备个数
    /**
     * The empty list is only a default; onCreate replaces it with the list taken from the intent.
     */
    public List<DeviceInfoQueryApi.Response> mDevices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Zeroing the decor padding lets the window reach the edges, so the full-width setting
        // below takes effect.
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置宽满屏、高0.93
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: on a display 2000 px tall the window is 1860 px high and sits at the bottom.
        wl.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.93);
        //设置显示位置
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        setContentView(R.layout.device_add_sdk_batch_reset_name_activity);
        setAppBarColorWhite();
        ImageView ivCancel = findViewById(R.id.iv_cancle);
        ImageView ivOK = findViewById(R.id.iv_ok);
        mDeviceNameEdit = findViewById(R.id.ed_device_name);
        mDevice1 = findViewById(R.id.ll_device_1);
        mDeviceName1 = findViewById(R.id.tv_device_name_1);
        mDevice2 = findViewById(R.id.ll_device_2);
        mDeviceName2 = findViewById(R.id.tv_device_name_2);
        mDevice3 = findViewById(R.id.ll_device_3);
        mDeviceName3 = findViewById(R.id.tv_device_name_3);
        mDeviceEllipsis = findViewById(R.id.tv_ellipsis);

        // Throws if the intent has no extras; the list itself is later used without a null check.
        mDevices = getIntent().getExtras().getParcelableArrayList(DEVICELIST);

        // setImageTintList exists only from API 21, so on older versions the icon keeps its own
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivOK.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_action)));
        }
        ivCancel.setOnClickListener(this);
        ivOK.setOnClickListener(this);
        // The break comes after the call, so indices 0 to 5 can be passed. Indices 4 and 5 only
        // show the ellipsis. With 3 devices, indices 0–2 fill the editor and the first two rows;
        // with 12, all rows show and the ellipsis appears.
        for (int i = 0; i < mDevices.size(); i++) {
            setDevicenames(i);
            if (i > MAX_DEVICE_NUM) {
                break;
            }
        }
        mPresenter = new DeployDeviceGroupGuideSuccessPresenter(this);
        // Caps input at 55 characters and adds the two EditInputHelper filters. They are set after
        // the prefill, so they limit later edits and not the prefilled name.
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter.LengthFilter(55), EditInputHelper.getInputFilterProhibitEmoji(),EditInputHelper.getInputFilterProhibitSP()};
        mDeviceNameEdit.setFilters(inputFilters);
    }

    /**
     * 初始化设备名显示列表
     */
    private void setDevicenames(int index) {
        // Every index derives its text from device 0, not from the device at that index, so all
        // previews share one base name.
        if (mDevices.size() > 0) {
            String nickName = "";
            if (TextUtils.isEmpty(mDevices.get(0).getNickName())) {
                nickName = mDevices.get(0).getProductName();
            } else {
                nickName = mDevices.get(0).getNickName();
            }
            // Index 0 fills the editor and moves the cursor to its end. Indices 1 and 2 show fixed
            // suffixes 02 and 03. Index 3 shows the total count as the last row's number.
            switch (index) {
                case 0:
                    mDeviceNameEdit.setText(nickName);
                    if (!TextUtils.isEmpty(nickName)) {
                        mDeviceNameEdit.setSelection(nickName.length());
                    }
                    break;
                case 1:
                    mDevice1.setVisibility(View.VISIBLE);
                    mDeviceName1.setText(nickName + " - 02");
                    break;
                case 2:
                    mDevice2.setVisibility(View.VISIBLE);
                    mDeviceName2.setText(nickName + " - 03");
                    break;
                case 3:
                    mDevice3.setVisibility(View.VISIBLE);
                    // Pads single-digit counts. Example: 4 devices give " - 04" and 12 give " -
                    // 12".
                    if (mDevices.size() < 10) {
                        mDeviceName3.setText(nickName + " - 0" + mDevices.size());
                    } else {
                        mDeviceName3.setText(nickName + " - " + mDevices.size());
                    }
                    break;
                // Any index past 3 only reveals the ellipsis between the previews and the last
                // row.
                default:
                    mDeviceEllipsis.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Rebuilds all three preview texts from the current editor text on every edit, using the
        // same suffix rule as above, whether or not those rows are visible.
        mDeviceNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                mDeviceName1.setText(mDeviceNameEdit.getText().toString() + " - 02");
                mDeviceName2.setText(mDeviceNameEdit.getText().toString() + " - 03");
                if (mDevices.size() < 10) {
                    mDeviceName3.setText(mDeviceNameEdit.getText().toString() + " - 0" + mDevices.size());
                } else {
                    mDeviceName3.setText(mDeviceNameEdit.getText().toString() + " - " + mDevices.size());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cancle) {
            finish();
        } else if (v.getId() == R.id.iv_ok) {
            // An empty name shows a centred toast and sends nothing. A non-empty name goes to the
            // presenter together with the whole device list.
            String name = mDeviceNameEdit.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                mPresenter.resetDeviceNameBatchNew(mDevices, name, "");
            } else {
                LinkToast.makeText(this, getResources().getString(R.string.scene_input_cannot_be_empty)).setGravity(Gravity.CENTER).show();
            }
        }
    }

    /**
     * The contract callbacks with empty bodies are not needed by this screen.
     */
    @Override
    public void initEvent() {

    }

    @Override
    public void openHome(boolean isHaveHome) {

    }

    @Override
    public void openGroup() {

    }

    @Override
    public void openHome() {

    }

    @Override
    public void openAddDeviceGroup(int index) {

    }

    @Override
    public void setDeviceListData(List<DeviceInfoQueryApi.Response> dataList) {

    }

    @Override
    public void showDeviceInfo(DeviceInfoQueryApi.Response deviceInfo) {

    }

    @Override
    public void showHomeList(List<HomeData> dataList) {

    }

    @Override
    public void showRoomList(List<RoomData> dataList) {

    }

    @Override
    public void showError(String errorCode, String errorMessage) {
        // Shows only the message; the error code is ignored.
        LinkToast.makeText(this, errorMessage).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    /**
     * The caller gets the applied name under NICKNAME with result code RESULT_CODE (200).
     */
    @Override
    public void updateDeviceName(String deviceName, int inx) {
        //update success
        Intent intent = new Intent();
        // The index argument is not used. A single success returns the name and closes the screen.
        intent.putExtra(NICKNAME, deviceName);
        setResult(RESULT_CODE, intent);
        finish();
    }

}

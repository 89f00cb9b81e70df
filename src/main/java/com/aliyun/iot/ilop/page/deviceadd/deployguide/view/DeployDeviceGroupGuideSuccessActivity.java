/*
 * Runs the screen shown after one or more devices have been bound. It loads the devices' details
 * and the user's homes through a presenter. The user can then rename the devices, pick a home and
 * room, and create a device group; the choices go back to the presenter before the app routes to
 * the home page. The presenter answers through the view callbacks, which fill mDeviceList,
 * mCurrentHome, mCurrentRoom and the group lists that the click handlers later read. Two sub-pages
 * are started for a result, batch rename and group creation, and onActivityResult tells them apart
 * by RESETNAMECODE and ADDGROUPCODE.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.group.data.UpdateGroupMessage;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.DeployDeviceGroupGuideSuccessPresenter;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.IDeployDeviceGroupGuideContract;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter.DeviceNameDialogAdapter;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter.HomeDialogAdapter;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.utils.EditInputHelper;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as both the contract's view and the click listener for the layout rows, so every row click
 * ends in onClick and every presenter answer in one of the overridden callbacks below.
 */
public class DeployDeviceGroupGuideSuccessActivity extends BaseActivity implements IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuideView, View.OnClickListener {
    public ImageView mDeviceImg;
    public TextView mDeviceNameText;
    public ImageView mDeviceNameEditImg;
    public TextView mDeviceGroupNameText;
    public TextView mDeviceHomeNameText;
    public ImageView mChooseHomeImg;
    public TextView mDeviceRoomNameText;
    public ImageView mChooseRoomImg;
    /**
     * Homes from the presenter; the home chooser only opens when this holds more than one entry.
     */
    public List<HomeData> mHomeDataList = new ArrayList<>();
    /**
     * Rooms of the selected home; showRoomList replaces this each time the presenter answers.
     */
    public List<RoomData> mRoomDataList = new ArrayList<>();
    /**
     * Ids of the bound devices, read from the launching intent; showDeviceInfo builds one list
     * entry per id.
     */
    public List<String> mIotIdList = new ArrayList<>();


    /**
     * All bound devices, rebuilt by showDeviceInfo with one entry per id; nicknames set here are
     * what the batch and one-by-one renames change.
     */
    public List<DeviceInfoQueryApi.Response> mDeviceList = new ArrayList();
    /**
     * Devices meant for the new group; setDeviceListData points it at the same list object as
     * mDeviceList, and the group page's result replaces it.
     */
    public List<DeviceInfoQueryApi.Response> mAddDeviceDataList = new ArrayList();
    /**
     * Devices left out of the group, filled only from the group page's result.
     */
    public List<DeviceInfoQueryApi.Response> mNotAddDeviceDataList = new ArrayList();

    /**
     * Stays empty until the group page returns a name; while empty, the OK button never asks for a
     * group to be created.
     */
    public String mDeviceGroupName = "";
    public List<String> mDeviceNameList = new ArrayList<>();
    /**
     * Exists only once the one-by-one dialog has been opened, which is why updateDeviceName checks
     * it for null.
     */
    public DeviceNameDialogAdapter mDeviceNameDialogAdapter;

    /**
     * Intent extra key under which the launcher passes the list of bound device ids.
     */
    public final String DEVICE_BIND_SUCCESS = "DEVICE_BIND_SUCCESS";

    public IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuidePresenter mPresenter;
    /**
     * Null until showHomeList finds the home flagged as current, or until the user picks a home.
     */
    public HomeData mCurrentHome;
    /**
     * Null means no room is chosen; picking a different home resets it to null.
     */
    public RoomData mCurrentRoom;

    //最大设备数
    public final int MAX_DEVICE_NUM = 200;
    /**
     * Set once the batch rename request has gone to the presenter, so later calls to
     * resetDeviceNameBatch return at once.
     */
    public AtomicBoolean mBatchRenameStart = new AtomicBoolean(false);
    public final String TAG = DeployDeviceGroupGuideSuccessActivity.class.getSimpleName();
    /**
     * Request code for the batch rename page; its result carries the base name under "NICKNAME".
     */
    public final int RESETNAMECODE = 1001;
    /**
     * Request code for the group page; its result is only accepted with result code 200.
     */
    public final int ADDGROUPCODE = 1002;

    /**
     * initEvent has to run after setContentView, because every findViewById in it needs the
     * inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_add_sdk_deploy_group_guide_success_activity);

        initAppBar(false);
        initEvent();
    }

    /**
     * Binds the views, fires the device and home queries, wires the row clicks and tints the
     * choose icons and row backgrounds with the title colour.
     */
    @Override
    public void initEvent() {
        TextView deviceNumText = findViewById(R.id.tv_device_num);
        mDeviceImg = findViewById(R.id.iv_device_img);
        mDeviceNameText = findViewById(R.id.tv_device_name);

        LinearLayout groupLayout = findViewById(R.id.ll_group);
        mDeviceGroupNameText = findViewById(R.id.tv_group_name);

        LinearLayout homeLayout = findViewById(R.id.ll_home);
        mDeviceHomeNameText = findViewById(R.id.tv_home_name);

        LinearLayout roomLayout = findViewById(R.id.ll_room);
        mDeviceRoomNameText = findViewById(R.id.tv_room_name);
        Button okButton = findViewById(R.id.btn_ok);
        mDeviceNameEditImg = findViewById(R.id.iv_edit);

        mChooseHomeImg = findViewById(R.id.iv_home_choose);
        mChooseRoomImg = findViewById(R.id.iv_room_choose);
        LinearLayout deviceNameLayout = findViewById(R.id.ll_device_name);
        ImageView groupChooseImg = findViewById(R.id.iv_group_choose);

        // getStringArrayList returns null when the key is absent, so the list is replaced with an
        // empty one below before the presenter and size() see it.
        mIotIdList = (List<String>)getIntent().getExtras().getStringArrayList(DEVICE_BIND_SUCCESS);
        mPresenter = new DeployDeviceGroupGuideSuccessPresenter(this);
        if (mIotIdList == null) {
            mIotIdList = new ArrayList<>();
        }
        // Both queries answer through callbacks in either order, which is why showHomeList and
        // setDeviceListData both try resetDeviceNameBatch.
        mPresenter.queryDeviceInfos(mIotIdList);
        mPresenter.queryHomeList();
        if (mIotIdList == null) {
            deviceNumText.setText(getString(R.string.devices_added_num, 0));
        } else {
            deviceNumText.setText(getString(R.string.devices_added_num, mIotIdList.size()));
        }
        deviceNameLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The name text uses the icon font so the glyph from R.string.iconfont, appended after the
        // name, draws as an icon.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "bundle_configs/iconfont.ttf");
        mDeviceNameText.setTypeface(iconfont);

        // setImageTintList exists only from API 21, so on older devices the choose icons keep
        // their own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mChooseRoomImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_device_add_title)));
            groupChooseImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_device_add_title)));
            mChooseHomeImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_device_add_title)));
        }
        try {
            // The colour resource is read as text and its last six hex digits get a 0x33 alpha
            // prefix, e.g. "#FF1F7AFF" becomes "#331F7AFF". A malformed value or a row with no
            // background throws, and the catch below logs it and leaves the rows as they are.
            String backColor = getResources().getString(R.color.color_custom_device_add_title);
            if (backColor != null && backColor.length() >= 6) {
                backColor = "#33" + backColor.substring(backColor.length() - 6, backColor.length());
            }
            homeLayout.getBackground().setColorFilter(Color.parseColor(backColor), PorterDuff.Mode.ADD);
            roomLayout.getBackground().setColorFilter(Color.parseColor(backColor), PorterDuff.Mode.ADD);
            groupLayout.getBackground().setColorFilter(Color.parseColor(backColor), PorterDuff.Mode.ADD);
        } catch (Exception e) {
            ILog.e(TAG, "set background color is error");
        }
    }

    /**
     * Applies the results of the two sub-pages: a base name for the batch rename, or a group name
     * with the split device lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and non-null data are both required, so cancelling the rename page leaves
        // the names unchanged.
        if (requestCode == RESETNAMECODE && resultCode == DeviceBatchResetNameActivity.RESULT_CODE && data != null) {
            String deviceName = data.getStringExtra("NICKNAME");
            // Numbers every device after the base name, zero-padding numbers 1 to 9: index 0 gives
            // "Lamp - 01" and index 9 gives "Lamp - 10".
            for (int i = 0; i < mDeviceList.size(); i++) {
                DeviceInfoQueryApi.Response response = mDeviceList.get(i);
                if (i < 9) {
                    response.setNickName(deviceName + " - 0" + (i + 1));
                } else {
                    response.setNickName(deviceName + " - " + (i + 1));
                }
            }
            // The header always shows the first device's name, so it is refreshed from entry 0.
            deviceName = mDeviceList.get(0).getNickName();
            if (!TextUtils.isEmpty(deviceName)) {
                // Shows the name followed by the icon glyph and hides the separate edit image,
                // assuming the whole text fits.
                mDeviceNameText.setText(deviceName + "  " + getResources().getString(R.string.iconfont));
                mDeviceNameEditImg.setVisibility(View.GONE);
                final String finalDeviceName = deviceName;
                // Line layout is only known after the next layout pass, so the overflow check is
                // posted to run later.
                mDeviceNameText.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = mDeviceNameText.getLayout();
                        // If the last line is ellipsized, the glyph would be cut off, so the plain
                        // name is shown and the separate edit image is shown instead.
                        if (layout.getEllipsisCount(mDeviceNameText.getLineCount() - 1) > 0) {
                            mDeviceNameText.setText(finalDeviceName);
                            mDeviceNameEditImg.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else if (requestCode == ADDGROUPCODE && resultCode == 200 && data != null) {
            // Both lists come back from the group page, replacing the default where every device
            // was in the group.
            mDeviceGroupName = data.getStringExtra("GROUPNAME");
            mAddDeviceDataList = data.getParcelableArrayListExtra("ADDDEVICEDATALIST");
            mNotAddDeviceDataList = data.getParcelableArrayListExtra("NOTADDDEVICEDATALIST");
            mDeviceGroupNameText.setText(mDeviceGroupName);
        }
    }

    /**
     * Dispatches row and button clicks; the home and room rows do nothing when there is nothing to
     * choose from.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_device_name) { //修改设备名字
            resetDeviceNameListDialog();
        } else if (view.getId() == R.id.ll_home) { //选择归属家庭
            if (mHomeDataList.size() > 1) {
                chooseHomeOrRoom(true);
            }
        } else if (view.getId() == R.id.ll_group) { //添加设备分组
            // The group row first asks the presenter how many groups the home has; the count
            // arrives in openAddDeviceGroup, which decides whether the group page opens.
            if (mCurrentHome != null) {
                String homeId = mCurrentHome.getHomeId();
                mPresenter.queryDeviceGroupNum(homeId);
            }
        } else if (view.getId() == R.id.ll_room) { //选择归属房间
            if (mRoomDataList != null && mRoomDataList.size() > 0) {
                chooseHomeOrRoom(false);
            }
        } else if (view.getId() == R.id.btn_ok) { //完成
            // With no home selected the id stays empty, so no entry of mHomeDataList can match in
            // the loop below.
            String currentHomeId = "";
            if (mCurrentHome != null) {
                currentHomeId = mCurrentHome.getHomeId();
            }
            // When the selected home is the one already flagged current and no room is chosen,
            // nothing needs moving: a group is created only for more than one device with a name,
            // otherwise the screen goes straight home.
            for (HomeData data : mHomeDataList) {
                if (data.isCurrentHome() && data.getHomeId().equals(currentHomeId) && mCurrentRoom == null) { //设备没有选择归属房间
                    if (mAddDeviceDataList != null && mAddDeviceDataList.size() > 1 && !TextUtils.isEmpty(mDeviceGroupName)) {
                        mPresenter.addDeviceGroup(false, mAddDeviceDataList, mDeviceGroupName, currentHomeId);
                    } else {
                        openHome();
                    }

                    // Returning here keeps the home and room update below from also being sent.
                    return;
                }
            }
            // In every other case the devices are moved to the chosen home, with the room id or
            // null when no room was picked, together with the group data.
            if (mCurrentRoom != null) {
                mPresenter.updateDeviceHomeInfo(mDeviceList, currentHomeId, mCurrentRoom.getRoomId(), mAddDeviceDataList, mDeviceGroupName);
            } else {
                mPresenter.updateDeviceHomeInfo(mDeviceList, currentHomeId, null, mAddDeviceDataList, mDeviceGroupName);
            }
        }
    }

    /**
     * Builds a bottom dialog listing home or room names; the tapped name is matched back to its
     * HomeData or RoomData by name, so with duplicate names the first match wins.
     */
    private void chooseHomeOrRoom(final boolean isHome) {
        final List<String> nameList = new ArrayList<>();
        String currentName = "";
        String title = "";

        if (isHome) {
            for (HomeData data : mHomeDataList) {
                nameList.add(data.getName());
            }
            currentName = mCurrentHome != null ? mCurrentHome.getName() : "";
            title = getResources().getString(R.string.choose_family);
        } else {
            for (RoomData data : mRoomDataList) {
                nameList.add(data.getName());
            }
            currentName = mCurrentRoom != null ? mCurrentRoom.getName() : "";
            title = getResources().getString(R.string.room);
        }

        final HomeDialogAdapter adapter = new HomeDialogAdapter(nameList, this, currentName);
        LinkBottomHomeDialog.Builder builder = new LinkBottomHomeDialog.Builder(this, adapter)
                .setListSize(nameList.size())
                .setDeleteListener(new LinkBottomHomeDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setOnItemClickListener(new LinkBottomHomeDialog.OnItemClickListener() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onItemClick(AlertDialog dialog, String item, int position) {
                        // The name is taken from this method's own list by position, not from the
                        // item string the dialog passes in.
                        String value = nameList.get(position);
                        if (isHome) { //选择家庭
                            for (HomeData data : mHomeDataList) {
                                if (data.getName().equals(value)) {
                                    // Tapping the home already selected changes nothing; a
                                    // different home clears the room, resets its label and reloads
                                    // that home's rooms.
                                    if (mCurrentHome == null || !mCurrentHome.getName().equals(value)) {
                                        mCurrentHome = data;
                                        mCurrentRoom = null;
                                        mDeviceHomeNameText.setText(value);
                                        mDeviceRoomNameText.setText(getResources().getString(R.string.choose_room));
                                        mPresenter.queryRoomListFromHomeId(mCurrentHome.getHomeId(), false);
                                    }
                                    break;
                                }
                            }
                        } else {
                            for (RoomData data : mRoomDataList) {
                                // Rejects a room when its device count plus this batch would pass
                                // 200: 195 + 6 = 201 shows the limit toast and keeps the old room,
                                // while 194 + 6 = 200 is accepted.
                                if (data.getName().equals(value)) {
                                    //房间设备数上限200，超过上限不允许把设备放到房间
                                    if (data.getDeviceCnt() + mDeviceList.size() > 200) {
                                        LinkToast.makeText(DeployDeviceGroupGuideSuccessActivity.this, getResources().getString(R.string.device_group_addamaximum, "200")).show();
                                    } else {
                                        mCurrentRoom = data;
                                        mDeviceRoomNameText.setText(value);
                                    }
                                    break;
                                }
                            }
                        }
                        // The dialog closes whether or not the selection was accepted.
                        dialog.dismiss();
                    }
                }).setTitle(title);

        // The dialog receives its builder and only a weak reference to this activity.
        builder.create().show(builder, new WeakReference<>(this));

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
     * Any exception thrown while building or showing the toast is swallowed, so a failed message
     * never ends the flow.
     */
    @Override
    public void showMessage(String message) {
        try {
            LinkToast.makeText(this, message).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The error code is not used; only the message is shown, with the same swallowed exceptions as
     * showMessage.
     */
    @Override
    public void showError(String code, String message) {
        try {
            LinkToast.makeText(this, message).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses one device's details for the whole batch. The name is the nickname or, failing that,
     * the product name, cut to 55 characters. The image is the product image or, failing that, the
     * category image. Every bound id then gets a new entry carrying that name, image and product
     * key but no nickname.
     */
    @Override
    public void showDeviceInfo(DeviceInfoQueryApi.Response response) {
        String deviceName = "";
        if (TextUtils.isEmpty(response.getNickName())) {
            deviceName = response.getProductName();
        } else {
            deviceName = response.getNickName();
        }
        if (!TextUtils.isEmpty(deviceName)) {
            // A 70-character name keeps only its first 55 characters before the icon glyph is
            // appended.
            if (deviceName.length() > 55) {
                deviceName = deviceName.substring(0, 55);
            }
            mDeviceNameText.setText(deviceName + "  " + getResources().getString(R.string.iconfont));
            mDeviceNameEditImg.setVisibility(View.GONE);
            final String finalDeviceName = deviceName;
            // Same deferred overflow check as in onActivityResult: if the last line is ellipsized,
            // the plain name and separate edit image replace the glyph.
            mDeviceNameText.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = mDeviceNameText.getLayout();
                    if (layout.getEllipsisCount(mDeviceNameText.getLineCount() - 1) > 0) {
                        mDeviceNameText.setText(finalDeviceName);
                        mDeviceNameEditImg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default);

        String image = null;
        if (!TextUtils.isEmpty(response.getProductImage())) {
            image = response.getProductImage();
        } else if (!TextUtils.isEmpty(response.getCategoryImage())) {
            image = response.getCategoryImage();
        }
        // Glide only loads when one of the two image URLs is present; the placeholder shows while
        // that load runs.
        if (image != null) {
            Glide.with(mDeviceImg.getContext()).load(image).apply(options).into(mDeviceImg);
        }
        // Each entry stores the same image in both image fields and the display name as product
        // name, so later name fallbacks read this shared name.
        List<DeviceInfoQueryApi.Response> dataList = new ArrayList<>();
        for (String iotID : mIotIdList) {
            DeviceInfoQueryApi.Response infoResponse = new DeviceInfoQueryApi.Response();
            infoResponse.setIotId(iotID);
            infoResponse.setCategoryImage(image);
            infoResponse.setProductImage(image);
            infoResponse.setProductName(deviceName);
            infoResponse.setProductKey(response.getProductKey());
            dataList.add(infoResponse);
        }
        setDeviceListData(dataList);
    }

    /**
     * Both fields get the same list object, so until the group page returns, the group list and
     * the full list are one list. Then the batch rename is tried, which runs only if a current
     * home is already known.
     */
    @Override
    public void setDeviceListData(List<DeviceInfoQueryApi.Response> list) {
        this.mDeviceList = list;
        this.mAddDeviceDataList = list;
        resetDeviceNameBatch();
    }

    /**
     * Shows the choose icon only for more than one home and takes the home flagged current as the
     * selection. If several are flagged, the last one stays selected; the repeated rename attempts
     * are stopped by the started flag.
     */
    @Override
    public void showHomeList(List<HomeData> dataList) {
        mHomeDataList = dataList;
        if (mHomeDataList.size() > 1) {
            mChooseHomeImg.setVisibility(View.VISIBLE);
        } else {
            mChooseHomeImg.setVisibility(View.GONE);
        }
        if (dataList != null) {
            for (HomeData data : dataList) {
                if (data.isCurrentHome()) {
                    mCurrentHome = data;
                    mDeviceHomeNameText.setText(data.getName());
                    resetDeviceNameBatch();
                }
            }
        }
    }

    /**
     * The choose icon tracks whether the selected home has any rooms; clicks on the room row are
     * ignored while the list is null or empty.
     */
    @Override
    public void showRoomList(List<RoomData> dataList) {
        mRoomDataList = dataList;
        if (dataList == null || dataList.size() == 0) {
            mChooseRoomImg.setVisibility(View.GONE);
        } else {
            mChooseRoomImg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Receives the home's existing group count. At 20 or more a limit toast shows instead of the
     * group page, e.g. 20 existing groups blocks while 19 lets the page open.
     */
    @Override
    public void openAddDeviceGroup(int deviceNum) {
        if (deviceNum >= 20) {
            LinkToast.makeText(this, getResources().getString(R.string.device_group_addup)).setGravity(Gravity.CENTER).show();
        } else {
            // The group page opens only when there are devices to offer it.
            if (mAddDeviceDataList != null && mAddDeviceDataList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("ADDDEVICEDATALIST", (ArrayList<? extends Parcelable>) mAddDeviceDataList);
                bundle.putParcelableArrayList("NOTADDDEVICEDATALIST", (ArrayList<? extends Parcelable>) mNotAddDeviceDataList);
                // Reuses a name the group page returned earlier; otherwise it builds one by
                // putting the first device's nickname, or its product name, into the
                // device_group_suffix format string.
                if (!TextUtils.isEmpty(mDeviceGroupName)) {
                    bundle.putString("GROUPNAME", mDeviceGroupName);
                } else {
                    String deviceName = "";
                    if (TextUtils.isEmpty(mAddDeviceDataList.get(0).getNickName())) {
                        deviceName = mAddDeviceDataList.get(0).getProductName();
                    } else {
                        deviceName = mAddDeviceDataList.get(0).getNickName();
                    }
                    String groupName = String.format(AApplication.getInstance().getResources().getString(R.string.device_group_suffix), deviceName);
                    bundle.putString("GROUPNAME", groupName);
                }
                // The page's answer comes back in onActivityResult under ADDGROUPCODE.
                PluginUnitUtils.OpenPluginUnit(this, "https://com.aliyun.iot.ilop/page/device/group/deploy/addgroup", ADDGROUPCODE, bundle);
            }
        }
    }

    /**
     * goHome makes navigation happen at most once, even if several callbacks call openHome;
     * openGroup is forwarded in the bundle for the home page.
     */
    public boolean goHome = false;
    public boolean openGroup = false;

    /**
     * Only records the flag; it takes effect when openHome builds its bundle.
     */
    @Override
    public void openGroup() {
        openGroup = true;
    }

    /**
     * Posts a "create" UpdateGroupMessage on EventBus before going home, marking createType as
     * "error" when isTouchCancel is false.
     */
    @Override
    public void openHome(boolean isTouchCancel) {
        ALog.d(TAG, "saveSuccess() called with: isSuccess = [" + isTouchCancel + "]");
        UpdateGroupMessage updateGroupMessage=new UpdateGroupMessage();
        updateGroupMessage.type="create";
        if(!isTouchCancel){
            updateGroupMessage.createType="error";
        }
        EventBus.getDefault().post(updateGroupMessage);
        openHome();
    }

    /**
     * Routes to the home page, passing the selected home's id only when it is non-empty, then
     * finishes so this screen leaves the back stack.
     */
    @Override
    public void openHome() {
        if (goHome) {
            return;
        }
        goHome = true;
        Bundle bundle = new Bundle();
        bundle.putBoolean("openGroup", openGroup);
        if (mCurrentHome != null && !TextUtils.isEmpty(mCurrentHome.getHomeId())) {
            bundle.putString("homeId", mCurrentHome.getHomeId());
        }

        Router.getInstance().toUrl(this, "page/home", bundle);
        finish();
    }

    /**
     * 设备一键批量重命名，只执行一次
     */
    private void resetDeviceNameBatch() {
        // The flag is set only after the request is sent, so an early return below for missing
        // devices or home leaves the next callback free to try again.
        if (mBatchRenameStart.get()) {
            return;
        }
        if (mDeviceList == null || mDeviceList.isEmpty()) {
            return;
        }
        String deviceName;
        // The base name is the first device's nickname or, when that is empty, its product name.
        if (TextUtils.isEmpty(mDeviceList.get(0).getNickName())) {
            deviceName = mDeviceList.get(0).getProductName();
        } else {
            deviceName = mDeviceList.get(0).getNickName();
        }
        if (mCurrentHome == null || TextUtils.isEmpty(mCurrentHome.getHomeId())) {
            return;
        }
        String homeId = mCurrentHome.getHomeId();
        mPresenter.resetDeviceNameBatchNew(mDeviceList, deviceName, homeId);
        mBatchRenameStart.set(true);
    }

    /**
     * 批量重命名列表
     */
    private void resetDeviceNameListDialog() {
        // Offers two choices: a batch rename page started for a result, or a dialog listing each
        // device for renaming one at a time.
        new LinkBottomDialog.Builder(this).setTitle(getResources().getString(R.string.mine_please_selectA))
                .setNegativeButton(getResources().getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .addItem(getResources().getString(R.string.rename_batch),
                        ContextCompat.getColor(this, R.color.color_custom_action),
                        new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String item, int position) {
                                Bundle bundle = new Bundle();
                                // Passes the full device list; the chosen base name comes back
                                // under RESETNAMECODE and is numbered across all devices.
                                bundle.putParcelableArrayList("DEVICELIST", (ArrayList<? extends Parcelable>) mDeviceList);
                                PluginUnitUtils.OpenPluginUnit(DeployDeviceGroupGuideSuccessActivity.this, "https://com.aliyun.iot.ilop/page/device/group/deploy/batchname", RESETNAMECODE, bundle);
                                dialog.dismiss();
                            }
                        })
                .addItem(getResources().getString(R.string.rename_onebyone),
                        ContextCompat.getColor(this, R.color.color_custom_action),
                        new LinkBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(LinkBottomDialog dialog, String item, int position) {
                                resetDeviceOneByOne();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButtonColor(ContextCompat.getColor(this, R.color.color_custom_action))
                .create().show();
    }

    /**
     * 逐一修改设备
     */
    private void resetDeviceOneByOne() {
        // Builds the list labels. A device with a nickname shows it unchanged; one without shows
        // its product name, cut to 55 characters, with a position suffix, e.g. the third unnamed
        // "Lamp" reads "Lamp - 03".
        mDeviceNameList = new ArrayList<>();
        for (int i = 0; i < mDeviceList.size(); i++) {
            DeviceInfoQueryApi.Response info = mDeviceList.get(i);
            String deviceName = info.getNickName();
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = info.getProductName();
                if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 55) {
                    deviceName = deviceName.substring(0, 55);
                }
                if (i < 9) {
                    deviceName = deviceName + " - 0" + (i + 1);

                } else {
                    deviceName = deviceName + " - " + (i + 1);
                }
            }
            mDeviceNameList.add(deviceName);
        }

        // Kept in a field so updateDeviceName can refresh this list after the presenter confirms a
        // rename.
        mDeviceNameDialogAdapter = new DeviceNameDialogAdapter(mDeviceNameList, this);
        LinkBottomHomeDialog.Builder builder = new LinkBottomHomeDialog.Builder(this, mDeviceNameDialogAdapter)
                .setListSize(mDeviceNameList.size())
                .setDeleteListener(new LinkBottomHomeDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setOnItemClickListener(new LinkBottomHomeDialog.OnItemClickListener() {
                    // A tap opens the edit dialog for that position while the list dialog stays
                    // open.
                    @Override
                    public void onItemClick(AlertDialog dialog, String item, int position) {
                        //修改名字
                        setDeviceName(position);
                    }
                })
                .setTitle(getResources().getString(R.string.ali_sdk_openaccount_text_device_name));
        builder.create().show(builder, new WeakReference<>(this));
    }

    /**
     * Opens an edit dialog for one device, prefilled with the same label the list shows; an
     * out-of-range position does nothing.
     */
    private void setDeviceName(final int position) {
        if (mDeviceList != null && mDeviceList.size() > position) {
            DeviceInfoQueryApi.Response info = mDeviceList.get(position);
            String deviceName = info.getNickName();
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = info.getProductName();
                if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 55) {
                    deviceName = deviceName.substring(0, 55);
                }
                if (position < 9) {
                    deviceName = deviceName + " - 0" + (position + 1);
                } else {
                    deviceName = deviceName + " - " + (position + 1);
                }
            }
            final DeviceInfoQueryApi.Response info1 = info;
            final LinkAlertDialog alertDialog = new LinkAlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.home_remrk_name))
                    .setInputHint("")
                    .setType(2)
                    .setNegativeButton(getResources().getString(R.string.component_cancel), ContextCompat.getColor(this, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.component_save), ContextCompat.getColor(this, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog dialog) {
                            // Empty input shows a toast and keeps the dialog open. Otherwise the
                            // rename goes to the presenter with the device id and position, and
                            // the change is only applied once updateDeviceName is called back.
                            String name = dialog.getInputText();
                            if (TextUtils.isEmpty(name)) {
                                LinkToast.makeText(DeployDeviceGroupGuideSuccessActivity.this, getResources().getString(R.string.scene_input_cannot_be_empty)).setGravity(Gravity.CENTER)
                                        .show();
                            } else {
                                dialog.dismiss();
                                mPresenter.resetDeviceName(info1.getIotId(), name, position);
                            }
                        }
                    })
                    .setInput(deviceName)
                    .create();

            // Input is limited to 60 characters and also passes through the two EditInputHelper
            // filters.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(60), EditInputHelper.getInputFilterProhibitEmoji(), EditInputHelper.getInputFilterProhibitSP()};
            alertDialog.getInputEt().setFilters(filters);
            alertDialog.show();
        }
    }

    /**
     * Applies a confirmed rename to the list label, the adapter and the device's nickname;
     * position 0 also refreshes the header with the same deferred glyph overflow check. The call
     * is ignored before the list dialog exists or when the position is out of range.
     */
    @Override
    public void updateDeviceName(String name, int position) {
        if (mDeviceNameList != null && mDeviceNameList.size() > position && mDeviceNameDialogAdapter != null) {
            mDeviceNameList.set(position, name);
            mDeviceNameDialogAdapter.notifyDataSetChanged();
            mDeviceList.get(position).setNickName(name);
            if (position == 0) {
                if (!TextUtils.isEmpty(name)) {
                    mDeviceNameText.setText(name + "  " + getResources().getString(R.string.iconfont));
                    mDeviceNameEditImg.setVisibility(View.GONE);
                    final String finalDeviceName = name;
                    mDeviceNameText.post(new Runnable() {
                        @Override
                        public void run() {
                            Layout layout = mDeviceNameText.getLayout();
                            if (layout.getEllipsisCount(mDeviceNameText.getLineCount() - 1) > 0) {
                                mDeviceNameText.setText(finalDeviceName);
                                mDeviceNameEditImg.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }
}

/*
 * Runs the screen shown after a device has been provisioned: it shows the device's picture and
 * name, lets the user rename it and pick a home and room, and then opens the device's page.
 * onCreate calls initDeviceEvent, which reads the IDs from the intent extras and asks the
 * presenter for the device info and the home list; the view callbacks showDeviceInfo,
 * showHomeList, showRoomList and updateDeviceName store the results in the activity's fields.
 * Picking another home in the bottom dialog clears the chosen room and asks for that home's rooms.
 * The OK button either sends the chosen home and room through the presenter or goes straight to
 * openDeviceFrame, which opens the device page and then closes the activity.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.DeployDeviceGuideSuccessPresenter;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.IDeployDeviceGuideContract;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter.HomeDialogAdapter;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.rating.ProvisionBehavior;
import com.aliyun.iot.rating.RatingDialog;
import com.aliyun.iot.utils.EditInputHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeployDeviceGuideSuccessActivity extends BaseActivity implements IDeployDeviceGuideContract.IDeployDeviceGuideView, View.OnClickListener {
    public final String TAG = DeployDeviceGuideSuccessActivity.class.getSimpleName();
    /**
     * Keys read from the intent extras in initDeviceEvent; a missing key leaves the matching field
     * null rather than empty.
     */
    public final String IOTID = "IOTID";
    public final String PK = "PK";
    public final String DN = "DN";
    public final String DEVICEPAGEROUTERURL = "DevicePageRouterUrl";
    /**
     * Device cap quoted in the toast shown when a room that is already full is picked.
     */
    public final int MAX_DEVICE_NUM = 200;
    public final int MAX_ROOM_NUM = 20;

    /**
     * Null until showDeviceInfo runs; renaming and the update branch of the OK button need it to
     * be set.
     */
    public DeviceInfoQueryApi.Response mCurrentDevice;

    /**
     * Both lists start empty so the click handlers can check sizes before any data arrives;
     * showHomeList replaces the home list, and showRoomList may set the room list to null.
     */
    public List<HomeData> mHomeDataList = new ArrayList<>();
    public List<RoomData> mRoomDataList = new ArrayList<>();
    /**
     * Starts as an empty HomeData and is replaced by the home flagged as current in showHomeList,
     * or by the user's pick in the home dialog.
     */
    public HomeData mCurrentHome = new HomeData();
    /**
     * Null means no room has been chosen; onClickButtonOK then sends a null room ID or skips the
     * update.
     */
    public RoomData mCurrentRoom;
    public ImageView mDeviceImg;
    public TextView mDeviceNameText;
    public LinearLayout mDeviceNameLl;
    public ImageView mDeviceNameEditImg;
    public ImageView mChooseHomeImg;
    public ImageView mChooseRoomImg;
    public Button mDeviceOk;
    public LinearLayout mDeviceAddHome;
    public LinearLayout mDeviceAddRoom;
    public TextView mHomeNameText;
    public TextView mRoomNameText;
    public IDeployDeviceGuideContract.IDeployDeviceGuidePresenter mPresenter;
    /**
     * Filled from the extras; openDeviceFrame falls back to mCurrentDevice when any of the first
     * three is empty, and an empty router URL selects the presenter's way of opening the page.
     */
    public String mIotId = "";
    public String mPK = "";
    public String mDn = "";
    public String mDevicePageRouterUrl = "";

    /**
     * Set on the first OK tap after a run with no failed provisions, so the rating check runs at
     * most once per activity.
     */
    public boolean HAS_SHOW_RATING_POPUP = false;

    /**
     * Opens the bottom list dialog for homes or rooms and passes the current name so the adapter
     * can mark it. Tapped items are matched back to data objects by name, so with duplicate names
     * the first match in the list is used.
     */
    private void chooseHomeOrRoom(final boolean isChooseHome) {
        final List<String> titleList = new ArrayList<>();
        String nowHomeOrRoomName = "";
        String titleChoose = "";

        if (isChooseHome) {
            for (HomeData data : mHomeDataList) {
                titleList.add(data.getName());
            }

            nowHomeOrRoomName = mCurrentHome.getName();
            titleChoose = getResources().getString(R.string.choose_family);
        } else {
            // showRoomList can store null, so the room list is guarded here.
            if (mRoomDataList != null) {
                for (RoomData data : mRoomDataList) {
                    titleList.add(data.getName());
                }
            }
            if (mCurrentRoom != null) {
                nowHomeOrRoomName = mCurrentRoom.getName();
            }
            titleChoose = getResources().getString(R.string.room);
        }


        HomeDialogAdapter homeDialogAdapter = new HomeDialogAdapter(titleList, this, nowHomeOrRoomName);

        LinkBottomHomeDialog.Builder
                builder = new LinkBottomHomeDialog.Builder(DeployDeviceGuideSuccessActivity.this, homeDialogAdapter)
                .setListSize(titleList.size())
                .setDeleteListener(new LinkBottomHomeDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialogInterface) {
                        dialogInterface.dismiss();
                    }
                })
                .setOnItemClickListener(new LinkBottomHomeDialog.OnItemClickListener() {
                    @Override
                    @SuppressLint("StringFormatInvalid")
                    public void onItemClick(AlertDialog dialog, String itemName, int index) {
                        // The dialog's itemName is overwritten with the title at the tapped index,
                        // so the match below uses this activity's own list.
                        itemName = titleList.get(index);

                        if (isChooseHome) {
                            for (HomeData data : mHomeDataList) {
                                if (data.getName().equals(itemName)) {
                                    // Picking the home that is already chosen changes nothing;
                                    // another home resets the room label and loads that home's
                                    // rooms.
                                    if (mCurrentHome.getName().equals(itemName)) {
                                    } else {
                                        mCurrentHome = data;
                                        mCurrentRoom = null;
                                        mHomeNameText.setText(itemName);
                                        mRoomNameText.setText(getResources().getString(R.string.choose_room));
                                        mPresenter.queryRoomListFromHomeId(mCurrentHome.getHomeId(), false);
                                    }
                                    break;
                                }
                            }
                        } else {
                            for (RoomData data : mRoomDataList) {
                                if (data.getName().equals(itemName)) {
                                    // Rooms already holding 200 or more devices cannot be chosen,
                                    // since adding one more would exceed the maximum.
                                    if (data.getDeviceCnt() >= 200) {
                                        LinkToast.makeText(DeployDeviceGuideSuccessActivity.this,
                                                getResources().getString(R.string.device_group_addamaximum, String.valueOf(MAX_DEVICE_NUM))).show();
                                    } else {
                                        mCurrentRoom = data;
                                        mRoomNameText.setText(itemName);
                                    }

                                    break;
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setTitle(titleChoose);
        LinkBottomHomeDialog linkBottomHomeDialog = builder.create();

        // The WeakReference lets the dialog reach the activity without keeping it from being
        // garbage collected.
        linkBottomHomeDialog.show(builder, new WeakReference<>(this));
    }

    /**
     * Because && binds tighter than ||, the version check guards only isDestroyed, which exists
     * from API 17 on; older versions rely on the null and finishing checks alone.
     */
    public static boolean isDestroy(Activity act) {
        return act == null || act.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed();
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void showError(String title, String message) {

    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    @Override
    public void initDeviceEvent() {
        mDeviceImg = findViewById(R.id.iv_device_img);
        mDeviceNameText = findViewById(R.id.tv_device_name);
        mDeviceAddHome = findViewById(R.id.ll_home);
        mDeviceAddRoom = findViewById(R.id.ll_room);
        mDeviceOk = findViewById(R.id.btn_ok);
        mHomeNameText = findViewById(R.id.tv_home_name);
        mRoomNameText = findViewById(R.id.tv_room_name);
        mDeviceNameEditImg = findViewById(R.id.iv_edit);
        mChooseHomeImg = findViewById(R.id.iv_home_choose);
        mChooseRoomImg = findViewById(R.id.iv_room_choose);
        mDeviceNameLl = findViewById(R.id.ll_device_name);

        // getExtras() must be non-null here, or the first call throws NullPointerException.
        mIotId = getIntent().getExtras().getString(IOTID);
        mPK = getIntent().getExtras().getString(PK);
        mDn = getIntent().getExtras().getString(DN);
        mDevicePageRouterUrl = getIntent().getExtras().getString(DEVICEPAGEROUTERURL);

        //第一步并行查询设备信息、家列表
        mPresenter = new DeployDeviceGuideSuccessPresenter(this);
        // Device info can only be queried with an IoT ID, so without one mCurrentDevice stays null
        // and renaming is unavailable; the home list is queried in every case.
        if (!TextUtils.isEmpty(mIotId)) {
            mPresenter.queryDeviceInfoFromIotId(mIotId);
        }
        mPresenter.queryHomeList();

        mDeviceAddHome.setOnClickListener(this);
        mDeviceAddRoom.setOnClickListener(this);
        mDeviceOk.setOnClickListener(this);
        mDeviceNameLl.setOnClickListener(this);
        // The name text uses the icon font because showDeviceInfo and updateDeviceName append the
        // iconfont string after the name as an edit glyph.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "bundle_configs/iconfont.ttf");
        mDeviceNameText.setTypeface(iconFont);

        // setImageTintList needs API 21, so older versions keep the untinted arrows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mChooseRoomImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance()
                    .getResources().getColor(R.color.color_custom_device_add_title)));
            mChooseHomeImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance()
                    .getResources().getColor(R.color.color_custom_device_add_title)));
        }
        try {
            // Builds a translucent form of the title color by keeping the last six characters and
            // putting alpha 33 in front, so "#FF1A2B3C" becomes "#331A2B3C". An unparsable result
            // makes parseColor throw, which the catch logs, and both backgrounds are then left
            // unfiltered.
            String deviceAddTitle = getResources().getString(R.color.color_custom_device_add_title);
            if (deviceAddTitle != null && deviceAddTitle.length() >= 6) {
                deviceAddTitle = "#33" + deviceAddTitle.substring(deviceAddTitle.length() - 6, deviceAddTitle.length());
            }

            mDeviceAddHome.getBackground().setColorFilter(Color.parseColor(deviceAddTitle), PorterDuff.Mode.ADD);
            mDeviceAddRoom.getBackground().setColorFilter(Color.parseColor(deviceAddTitle), PorterDuff.Mode.ADD);
        } catch (Exception e) {
            ILog.e(TAG, "set background color is error");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_home) {
            // The home dialog opens only when there is more than one home, the same rule that
            // shows the home arrow in showHomeList; the room dialog needs at least one room.
            if (mHomeDataList.size() > 1) {
                chooseHomeOrRoom(true);
            }
        } else if (v.getId() == R.id.ll_room) {
            if (mRoomDataList != null && mRoomDataList.size() > 0) {
                chooseHomeOrRoom(false);
            }
        } else if (v.getId() == R.id.ll_device_name) {
            if (mCurrentDevice != null) {
                setDeviceName();
            }
        } else if (v.getId() == R.id.btn_ok) {
            // The rating check runs only on the first OK tap after a run with zero failures. If
            // shouldPopup returns true the tap ends there, and since the flag is already set, the
            // next tap goes straight to onClickButtonOK.
            if (0 == ProvisionBehavior.getInstance().getFailedCount() && !HAS_SHOW_RATING_POPUP) {
                HAS_SHOW_RATING_POPUP = true;
                if (RatingDialog.shouldPopup(DeployDeviceGuideSuccessActivity.this)) {
                    //若满足应用内请求评价条件，则不做任何处理
                    return;
                } else {
                    onClickButtonOK();
                }
            } else {
                onClickButtonOK();
            }
        }
    }

    private void onClickButtonOK() {
        // Chooses between opening the device page at once and first saving the home and room.
        // Example: home A is flagged current and the user keeps A without picking a room, so the
        // page opens with no update. Picking room R in A, or switching to home B, calls
        // updateDeviceHomeInfo, with a null room ID when no room was picked. Without device info
        // the page opens directly.
        if (mHomeDataList != null && mCurrentHome != null) {
            boolean isCurrentHomeMode = false;
            for (HomeData data : mHomeDataList) {
                if (data.isCurrentHome()) {
                    if (data.getHomeId().equals(mCurrentHome.getHomeId())) {
                        isCurrentHomeMode = true;
                        break;
                    }
                }
            }
            if (isCurrentHomeMode && mCurrentRoom == null) {
                openDeviceFrame();
            } else {
                if (null == mCurrentDevice) {
                    //没有设备信息，直接进入设备详情
                    openDeviceFrame();
                } else {
                    String iotId = mIotId;
                    // The IoT ID from the extras takes priority, and the device info's ID is used
                    // only when that extra was empty.
                    if (TextUtils.isEmpty(iotId) && mCurrentDevice != null) {
                        iotId = mCurrentDevice.getIotId();
                    }
                    if (mCurrentRoom != null) {
                        mPresenter.updateDeviceHomeInfo(iotId, mCurrentHome.getHomeId(), mCurrentRoom.getRoomId());
                    } else {
                        mPresenter.updateDeviceHomeInfo(iotId, mCurrentHome.getHomeId(), null);
                    }
                }
            }
        } else {
            openDeviceFrame();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.device_add_sdk_deploy_guide_success_activity);
        initAppBar(false);
        initDeviceEvent();
    }

    @Override
    public void openDeviceFrame() {
        // Does nothing once the activity is finishing or destroyed, so a late call cannot start a
        // page or schedule another finish.
        if (isDestroy(this)) {
            return;
        }
        String productKey = mPK;
        String iotId = mIotId;
        String dn = mDn;
        // Each ID that is empty in the extras is filled from the device info if it has arrived; an
        // ID still empty after this decides which branch below runs.
        if (mCurrentDevice != null) {
            if (TextUtils.isEmpty(productKey)) {
                productKey = mCurrentDevice.getProductKey();
            }
            if (TextUtils.isEmpty(iotId)) {
                iotId = mCurrentDevice.getIotId();
            }

            if (TextUtils.isEmpty(dn)) {
                dn = mCurrentDevice.getDeviceName();
            }
        }

        // Both the product key and the IoT ID are needed to open anything. Without a router URL
        // the presenter opens the page; with one, the device name is also needed and a navigation
        // intent is started whose URI path is the lowercased router URL. If the name is missing,
        // no page opens and the activity just closes.
        if (!TextUtils.isEmpty(productKey) && !TextUtils.isEmpty(iotId)) {
            if (TextUtils.isEmpty(mDevicePageRouterUrl)) {
                mPresenter.openDeviceFrame(productKey, iotId, new WeakReference<>(this));
            } else if (!TextUtils.isEmpty(dn)) {
                Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                        Uri.parse("https://com.aliyun.iot.ilop/" + mDevicePageRouterUrl.toLowerCase()));
                intent.putExtra("iotId", iotId);
                intent.putExtra("iotTitle", dn);
                intent.putExtra("productKey", productKey);
                ALog.d(TAG, "+-->startActivity iotId:" + iotId + " dn:" + dn + " intent:" + intent);
                startActivity(intent);
            }
        }

        // Scheduled whenever the activity is still alive, even when no page was opened, so the
        // screen closes after the given delay.
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, true, 800);

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void showDeviceInfo(DeviceInfoQueryApi.Response deviceInfo) {
        if (isDestroy(this)) {
            return;
        }
        mCurrentDevice = deviceInfo;
        String nickName;
        // Shows the nickname, or the product name when no nickname is set.
        if (TextUtils.isEmpty(mCurrentDevice.getNickName())) {
            nickName = mCurrentDevice.getProductName();
        } else {
            nickName = mCurrentDevice.getNickName();
        }

        SimpleModel simpleModel = SimpleModel.getInstance();
        // With the mesh setting on, only the text before the first " - " is kept and " - 01" is
        // added, and the result is saved through the presenter: "Lamp - 03" and "Lamp" both become
        // "Lamp - 01".
        if (simpleModel != null && simpleModel.appMeshConfig() && !TextUtils.isEmpty(nickName)) {
            StringBuilder sb = new StringBuilder();
            if (nickName.contains(" - ")) {
                nickName = nickName.split(" - ")[0];
            }
            nickName = sb.append(nickName).append(" - ").append(String.format("%02d", 1)).toString();
            mPresenter.resetDeviceName(mIotId, nickName);
        }

        if (!TextUtils.isEmpty(nickName)) {
            // The name is first shown followed by two spaces and the icon-font edit glyph, and the
            // separate edit image is hidden.
            mDeviceNameText.setText(nickName + "  " + getResources().getString(R.string.iconfont));

            mDeviceNameEditImg.setVisibility(View.GONE);
            final String finalName = nickName;
            // Runs after layout, when the ellipsis count is known. If the last line is not cut
            // off, the inline glyph stays; if it is, the text falls back to the bare name and the
            // separate edit image is shown instead.
            mDeviceNameText.post(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceNameText == null || null == mDeviceNameText.getLayout() || 0 == mDeviceNameText.getLayout().getEllipsisCount(mDeviceNameText.getLineCount() - 1)) {
                        return;
                    }

                    mDeviceNameText.setText(finalName);
                    mDeviceNameEditImg.setVisibility(View.VISIBLE);
                }
            });
        }
        RequestOptions options = new RequestOptions().placeholder(R.drawable.component_device_icon_default);
        // The product image is preferred over the category image; when both are empty, Glide is
        // not called and the view keeps its current drawable, since the placeholder applies only
        // while a load is running.
        String iconUrl = null;
        if (!TextUtils.isEmpty(deviceInfo.getProductImage())) {
            iconUrl = deviceInfo.getProductImage();
        } else if (!TextUtils.isEmpty(deviceInfo.getCategoryImage())) {
            iconUrl = deviceInfo.getCategoryImage();
        }
        if (iconUrl != null) {
            Glide.with(mDeviceImg.getContext())
                    .load(iconUrl)
                    .apply(options)
                    .into(mDeviceImg);
        }
    }

    @Override
    public void showHomeList(List<HomeData> homeDatas) {
        if (isDestroy(this)) {
            return;
        }
        // Every home flagged as current is applied in turn, so if several are flagged the last one
        // wins; if none is, mCurrentHome and the home label keep their earlier values.
        mHomeDataList = homeDatas;

        if (mHomeDataList.size() > 1) {
            mChooseHomeImg.setVisibility(View.VISIBLE);
        } else {
            mChooseHomeImg.setVisibility(View.GONE);
        }

        for (HomeData homeData : mHomeDataList) {
            if (homeData.isCurrentHome()) {
                mCurrentHome = homeData;
                mHomeNameText.setText(homeData.getName());
            }
        }
    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showRoomList(List<RoomData> roomDatas) {
        if (isDestroy(this)) {
            return;
        }
        // A null or empty list hides the room arrow, and the room click handler then opens no
        // dialog.
        mRoomDataList = roomDatas;
        if (mRoomDataList == null || mRoomDataList.size() == 0) {
            mChooseRoomImg.setVisibility(View.GONE);
        } else {
            mChooseRoomImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateDeviceName(final String deviceName) {
        if (isDestroy(this)) {
            return;
        }
        if (!TextUtils.isEmpty(deviceName)) {
            // Keeps the stored nickname in step with the label, so a later rename dialog starts
            // from the new name; an empty name leaves everything unchanged.
            mCurrentDevice.setNickName(deviceName);
            final String deviceNameTemp = deviceName + "  " + getResources().getString(R.string.iconfont);
            mDeviceNameText.setText(deviceNameTemp);

            mDeviceNameEditImg.setVisibility(View.GONE);
            // The same check as in showDeviceInfo: if the last line is cut off, the separate edit
            // image replaces the inline glyph.
            mDeviceNameText.post(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceNameText == null || null == mDeviceNameText.getLayout() || 0 == mDeviceNameText.getLayout().getEllipsisCount(mDeviceNameText.getLineCount() - 1)) {
                        return;
                    }

                    mDeviceNameText.setText(deviceName);
                    mDeviceNameEditImg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Needs mCurrentDevice to be non-null, which onClick checks before calling; the input starts
     * with the nickname, or the product name when there is none.
     */
    private void setDeviceName() {
        String nickName;
        if (TextUtils.isEmpty(mCurrentDevice.getNickName())) {
            nickName = mCurrentDevice.getProductName();
        } else {
            nickName = mCurrentDevice.getNickName();
        }

        LinkAlertDialog inputAlertDialog = new com.aliyun.iot.link.ui.component.LinkAlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.home_remrk_name))
                .setInputHint("")
                .setType(2)
                .setNegativeButton(getResources().getString(R.string.component_cancel), ContextCompat.getColor(this, R.color.color_custom_action)
                        , new com.aliyun.iot.link.ui.component.LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getResources().getString(R.string.component_save),
                        ContextCompat.getColor(this, R.color.color_custom_action), new com.aliyun.iot.link.ui.component.LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                // An empty entry shows a toast and leaves the dialog open;
                                // otherwise the dialog closes and the presenter is asked to rename
                                // the device using the IoT ID from the extras.
                                String curValue = dialog.getInputText();
                                if (TextUtils.isEmpty(curValue)) {
                                    LinkToast.makeText(DeployDeviceGuideSuccessActivity.this,
                                            getResources().getString(R.string.scene_input_cannot_be_empty)).setGravity(Gravity.CENTER).show();
                                } else {
                                    dialog.dismiss();
                                    mPresenter.resetDeviceName(mIotId, curValue);
                                }
                            }
                        })
                .setInput(nickName).create();
        // Input is limited to 60 characters and passed through the helper's emoji and SP filters;
        // setFilters replaces any filters the input already had.
        InputFilter filter1 = new InputFilter.LengthFilter(60);
        InputFilter filter2 = EditInputHelper.getInputFilterProhibitEmoji();
        InputFilter filter3 = EditInputHelper.getInputFilterProhibitSP();
        InputFilter[] inputFilters = {filter1, filter2, filter3};
        inputAlertDialog.getInputEt().setFilters(inputFilters);
        inputAlertDialog.show();
    }
}

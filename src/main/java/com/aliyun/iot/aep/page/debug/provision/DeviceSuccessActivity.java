/*
 * Runs the screen shown after devices of one product are added: it lists the product's devices in
 * the cached home and lets the user rename them, pick a home, room and control group, then
 * confirm. onCreate reads the home id and product key, initEvent binds views and creates the
 * presenter, and an asynchronous control-group module query hands the found iotIds to showSuccess,
 * which starts the presenter's device and home queries. View callbacks such as showDeviceInfo,
 * showHomeList, showRoomList and updateDeviceName fill the screen from those results. Batch
 * renaming and group setup run in plugin pages launched with request codes, and their results come
 * back through onActivityResult. The confirm button reads the shared device lists, selected home,
 * room and group name, and openHome routes to the home page at most once.
 */
package com.aliyun.iot.aep.page.debug.provision;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.group.data.UpdateGroupMessage;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.api.DeviceInfoQueryApi;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.DeployDeviceGroupGuideSuccessPresenter;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.contract.IDeployDeviceGroupGuideContract;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.HomeData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.data.RoomData;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.LinkBottomHomeDialog;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter.DeviceNameDialogAdapter;
import com.aliyun.iot.ilop.page.deviceadd.deployguide.view.adapter.HomeDialogAdapter;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.modules.api.IControlGroupModule;
import com.aliyun.iot.modules.api.controlgroup.response.CreateControlGroupDeviceListQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.utils.EditInputHelper;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceSuccessActivity extends BaseActivity implements IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuideView
        , View.OnClickListener {
    public TextView mDeviceNumText;
    public ImageView mDeviceImg;
    public TextView mDeviceNameText, mDeviceGroupNameText, mDeviceHomeNameText, mDeviceRoomNameText;
    public LinearLayout mDeviceGroup, mDeviceHome, mDeviceRoom,mDeviceNameLl;
    public Button mDeviceOk;
    public ImageView mDeviceNameEditImg;
    public ImageView mChooseGroupImg,mChooseHomeImg,mChooseRoomImg;

    public String productKey;
    /**
     * Replaced wholesale by showHomeList; the home chooser and the confirm button both iterate it.
     */
    public List<HomeData> mHomeDataList = new ArrayList<>();
    public List<RoomData> mRoomDataList = new ArrayList<>();
    /**
     * Null until showHomeList finds a home flagged current or the user picks one; the group row
     * and confirm button read its id.
     */
    public HomeData mCurrentHome;
    /**
     * Null means no room chosen; it is cleared whenever a different home is picked, because rooms
     * belong to a home.
     */
    public RoomData mCurrentRoom;
    public List<String> mIotIdList = new ArrayList<>();

    /**
     * One entry per iotId, in query order; the index is the position used by the rename dialogs
     * and by updateDeviceName.
     */
    public List<DeviceInfoQueryApi.Response> mDeviceList = new ArrayList<>();
    /**
     * After setDeviceListData this is the same list object as mDeviceList, so nickname edits show
     * in both until the group page returns its own list.
     */
    public List<DeviceInfoQueryApi.Response> mAddDeviceDataList = new ArrayList<>();
    public List<DeviceInfoQueryApi.Response> mNotAddDeviceDataList = new ArrayList<>();
    /**
     * Empty means no group configured; the confirm button only creates a group when this is
     * non-empty.
     */
    public String mDeviceGroupName = "";

    /**
     * Request codes for the batch-rename and add-group plugin pages; onActivityResult also
     * requires result code 200 for either.
     */
    public final int RESETNAMECODE = 1001;
    public final int ADDGROUPCODE = 1002;

    public IDeployDeviceGroupGuideContract.IDeployDeviceGroupGuidePresenter mPresenter;

    /**
     * Latch set by the first openHome call so routing and finish happen only once.
     */
    public boolean goHome = false;
    /**
     * Forwarded as the openGroup extra when routing to the home page.
     */
    public boolean openGroup = false;

    public final String TAG = "DeviceSuccessActivity";

    public final String DEVICE_BIND_SUCCESS = "DEVICE_BIND_SUCCESS";
    /**
     * Room capacity: existing room devices plus this batch must not exceed it.
     */
    public final int MAX_DEVICE_NUM = 200;
    /**
     * Used in openAddDeviceGroup as the limit on groups already in the home.
     */
    public final int MAX_ROOM_NUM = 20;

    /**
     * Kept in a field so updateDeviceName can refresh the one-by-one dialog while it is open.
     */
    public DeviceNameDialogAdapter mDeviceNameDialogAdapter;
    /**
     * Built from mDeviceList in resetDeviceOneByOne, so the same index addresses both lists.
     */
    public List<String> mDeviceNameList = new ArrayList<>();
    /**
     * Snapshot of the cached home id, read only by reqAvailableDevice for the first device query.
     */
    public String homeId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_device_success_activity);
        // Both values must be set before initEvent, because initEvent starts the device query that
        // reads them.
        homeId = UserHomeCachHelper.homeID;
        productKey = getIntent().getStringExtra("pk");
        initAppBar(false);
        // Must follow setContentView, since it looks up views from that layout.
        initEvent();

    }



    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    @Override
    public void showError(String error, String errorMessage) {
        LinkToast.makeText(this, errorMessage).show();
    }

    @Override
    public void showHomeList(List<HomeData> homeDataList) {
        mHomeDataList = homeDataList;
        // The chevron only appears when there is another home to switch to, matching the size
        // check in onClick.
        if (homeDataList.size() > 1){
            mChooseHomeImg.setVisibility(View.VISIBLE);
        }else {
            mChooseHomeImg.setVisibility(View.GONE);
        }
        if (homeDataList != null){
            for (HomeData homeData : homeDataList){
                // If several homes are flagged current, the last one wins; if none is,
                // mCurrentHome and the home label keep their earlier values.
                if (homeData.isCurrentHome()){
                    mCurrentHome = homeData;
                    mDeviceHomeNameText.setText(homeData.getName());
                }
            }
        }
    }

    @Override
    public void showRoomList(List<RoomData> roomDataList) {
        mRoomDataList = roomDataList;
        // An empty or null room list hides the chevron, and onClick then ignores taps on the room
        // row.
        if (roomDataList != null && roomDataList.size() != 0){
            mChooseRoomImg.setVisibility(View.VISIBLE);
        }else {
            mChooseRoomImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDeviceName(String nickName, int position) {
        // The bounds check keeps position valid for both mDeviceNameList and mDeviceList.
        if (mDeviceNameList != null && mDeviceNameList.size() > position && mDeviceNameDialogAdapter != null){
            mDeviceNameList.set(position ,nickName);
            mDeviceNameDialogAdapter.notifyDataSetChanged();
            mDeviceList.get(position ).setNickName(nickName);
            // Only the first device's name is shown in the header, so other positions update the
            // dialog list alone.
            if (position == 0&&!TextUtils.isEmpty(nickName)){
                mDeviceNameText.setText(nickName + "  " + getResources().getString(R.string.iconfont));
                mDeviceNameEditImg.setVisibility(View.GONE);
                //当text文字过长时，显示为省略号，并且去掉text最后的空格
                // This runs after the next layout pass, so getLineCount and getLayout reflect the
                // new text. If the last line is ellipsized, the trailing spaces and icon glyph are
                // dropped and the separate edit image is shown instead.
                mDeviceNameText.post(()->{
                    // getLineCount()-1 is the index of the last line, the only line where the
                    // layout reports ellipsis for truncated text.
                    int totalLine = mDeviceNameText.getLineCount()-1;
                    int ellipsisCount= mDeviceNameText.getLayout().getEllipsisCount(totalLine);
                    if (ellipsisCount > 0 ){
                        //没有显示全，不用在末尾加空格
                        mDeviceNameText.setText(nickName);
                        mDeviceNameEditImg.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

    }

    @Override
    public void showDeviceInfo(DeviceInfoQueryApi.Response deviceInfo) {
        String deviceName = "";
        // The nickname wins; an empty nickname falls back to the product name.
        if (TextUtils.isEmpty(deviceInfo.getNickName())){
            deviceName = deviceInfo.getProductName();
        }else {
            deviceName = deviceInfo.getNickName();
        }
        if (!TextUtils.isEmpty(deviceName)){
            // A 70-character product name is cut to its first 55 characters before the icon suffix
            // is added.
            if (deviceName.length() > 55){
                deviceName = deviceName.substring(0,55);
            }
            // The two spaces and the R.string.iconfont glyph, drawn with the typeface set in
            // showSuccess, form an inline edit icon.
            mDeviceNameText.setText(deviceName + "  " + getResources().getString(R.string.iconfont));
            mDeviceNameEditImg.setVisibility(View.GONE);
            //当text文字过长时，显示为省略号，并且去掉text最后的空格
            final String deviceNameF = deviceName;
            // deviceNameF is a final copy because the lambda cannot capture the reassigned
            // deviceName.
            mDeviceNameText.post(()->{
                int totalLine = mDeviceNameText.getLineCount()-1;
                int ellipsisCount= mDeviceNameText.getLayout().getEllipsisCount(totalLine);
                if (ellipsisCount > 0 ){
                    //没有显示全，不用在末尾加空格
                    mDeviceNameText.setText(deviceNameF);
                    mDeviceNameEditImg.setVisibility(View.VISIBLE);
                }
            });
        }
        String deviceImage = null;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default);
        // Product image is preferred over category image; when both are empty no load starts and
        // the view keeps its current drawable.
        if (!TextUtils.isEmpty(deviceInfo.getProductImage())){
            deviceImage = deviceInfo.getProductImage();
        }else if(!TextUtils.isEmpty(deviceInfo.getCategoryImage())){
            deviceImage = deviceInfo.getCategoryImage();
        }
        if (deviceImage != null){
            Glide.with(mDeviceImg.getContext())
                    .load(deviceImage).apply(options).into(mDeviceImg);
        }

        // Builds one entry per iotId from this single deviceInfo, so every device shares the
        // image, product key and deviceName; nicknames are not copied, so rename dialogs number
        // each device from deviceName.
        List<DeviceInfoQueryApi.Response> deviceList = new ArrayList<>();
        for (String iotId : mIotIdList){
            DeviceInfoQueryApi.Response response = new DeviceInfoQueryApi.Response();
            response.setIotId(iotId);
            response.setCategoryImage(deviceImage);
            response.setProductImage(deviceImage);
            response.setProductName(deviceName);
            response.setProductKey(deviceInfo.getProductKey());
            deviceList.add(response);
        }
        // Replaces both mDeviceList and mAddDeviceDataList with this new list.
        setDeviceListData(deviceList);
    }

    @Override
    public void openHome(boolean isSuccess) {
        ALog.d(TAG, "saveSuccess() called with: isSuccess = [" + isSuccess + "]");
        // The event is posted before navigating; on success createType keeps its default, and on
        // failure it is marked "error".
        UpdateGroupMessage updateGroupMessage = new UpdateGroupMessage();
        updateGroupMessage.type = "create";
        if (!isSuccess) {
            updateGroupMessage.createType = "error";
        }
        EventBus.getDefault().post(updateGroupMessage);
        openHome();
    }

    @Override
    public void openGroup() {
        // Only records the flag; the next openHome call passes it to the home page.
        openGroup = true;
    }

    @Override
    public void openHome() {
        if (goHome) {
            return;
        }
        goHome = true;
        Bundle bundle = new Bundle();
        bundle.putBoolean("openGroup", this.openGroup);
        // The home id extra is added only when a current home with a non-empty id exists.
        if (mCurrentHome != null && !TextUtils.isEmpty(mCurrentHome.getHomeId())) {
            bundle.putString("homeId", mCurrentHome.getHomeId());
        }
        Router.getInstance().toUrl(this, "page/home", bundle);
        // Finishing removes this screen, so back navigation from the home page does not return
        // here.
        finish();
    }

    @Override
    public void setDeviceListData(List<DeviceInfoQueryApi.Response> deviceListData) {
        mDeviceList = deviceListData;
        // Both fields point to the same list object, so changes made through one are seen through
        // the other until onActivityResult replaces mAddDeviceDataList.
        mAddDeviceDataList = deviceListData;
    }

    @Override
    public void openAddDeviceGroup(int deviceGroupCount) {
        // With 20 existing groups the toast is shown; with 19 the add-group page may open.
        if (deviceGroupCount >= MAX_ROOM_NUM){
            LinkToast.makeText(this, getResources().getString(R.string.device_group_addup)).setGravity(Gravity.CENTER).show();
        }else {
            // With no devices, nothing happens and no page opens.
            if (mAddDeviceDataList != null && mAddDeviceDataList.size()>0){
                Bundle bundle = new Bundle();
                // The casts need ArrayList instances; the lists come from showDeviceInfo,
                // getParcelableArrayListExtra or the field initializers, all ArrayLists.
                bundle.putParcelableArrayList("ADDDEVICEDATALIST", (ArrayList<? extends Parcelable>) mAddDeviceDataList);
                bundle.putParcelableArrayList("NOTADDDEVICEDATALIST", (ArrayList<? extends Parcelable>) mNotAddDeviceDataList);

                // A name already returned by the group page is passed back so reopening the page
                // keeps it.
                if (!TextUtils.isEmpty(mDeviceGroupName)){
                    bundle.putString("GROUPNAME", mDeviceGroupName);
                }else {
                    //默认创建分组名
                    String deviceName = "";
                    if (TextUtils.isEmpty(mAddDeviceDataList.get(0).getNickName())){
                        deviceName = mAddDeviceDataList.get(0).getProductName();
                    }else {
                        deviceName = mAddDeviceDataList.get(0).getNickName();
                    }

                    // The default name puts the first device's nickname, or else its product name,
                    // into the device_group_suffix template.
                    bundle.putString("GROUPNAME", String.format(AApplication.getInstance().getResources().getString(R.string.device_group_suffix),deviceName));
                }
                // The page's result is handled in onActivityResult under ADDGROUPCODE.
                PluginUnitUtils.OpenPluginUnit(this, "https://com.aliyun.iot.ilop/page/device/group/deploy/addgroup", ADDGROUPCODE, bundle);
            }
        }
    }

    /**
     * Called with the iotIds found by reqAvailableDevice; starts the presenter queries and styles
     * the rows.
     */
    public void showSuccess(List<String> iotIdList) {
        mIotIdList = iotIdList;
        // Null input becomes an empty list so the presenter and the count text always get a list.
        if (mIotIdList == null){
            mIotIdList = new ArrayList<>();
        }
        // Asks the presenter for details of the found devices and for the user's homes.
        mPresenter.queryDeviceInfos(mIotIdList);
        mPresenter.queryHomeList();
        if (mIotIdList == null){
            mDeviceNumText.setText(getString(R.string.devices_added_num, 0));
        }else {
            mDeviceNumText.setText(getString(R.string.devices_added_num, mIotIdList.size()));
        }
        // Click listeners are attached only here, so the rows and the OK button do nothing until
        // the device query returns at least one device.
        mDeviceNameLl.setOnClickListener(this);
        mDeviceGroup.setOnClickListener(this);
        mDeviceHome.setOnClickListener(this);
        mDeviceRoom.setOnClickListener(this);
        mDeviceOk.setOnClickListener(this);

        // This typeface makes the R.string.iconfont text in the device name render as an icon
        // glyph.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"bundle_configs/iconfont.ttf");
        mDeviceNameText.setTypeface(typeface);

        // setImageTintList needs API 21 or higher; older devices keep untinted chevrons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mChooseRoomImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_device_add_title)));
            mChooseGroupImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_device_add_title)));
            mChooseHomeImg.setImageTintList(ColorStateList.valueOf(AApplication.getInstance().getResources().getColor(R.color.color_custom_device_add_title)));
        }

        try {
            // The color resource is read as its string form; the last six hex digits (RGB) are
            // kept and "#33" is put in front as alpha, e.g. "#FF3377CC" becomes "#333377CC".
            String color = getResources().getString(R.color.color_custom_device_add_title);
            if (color != null && color.length() >= 6){
                color = "#33" + color.substring(color.length() - 6 ,color.length());
            }

            // ADD mode brightens each row background by the translucent tint.
            mDeviceHome.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.ADD);
            mDeviceRoom.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.ADD);
            mDeviceGroup.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.ADD);
        }catch (Exception e){
            ILog.e(TAG, "set background color is error");
        }

    }


    @Override
    public void initEvent() {
        mDeviceNumText = (TextView) findViewById(R.id.tv_device_num);
        mDeviceImg = (ImageView) findViewById(R.id.iv_device_img);
        mDeviceNameText = (TextView) findViewById(R.id.tv_device_name);
        mDeviceGroup = (LinearLayout) findViewById(R.id.ll_group);
        mDeviceGroupNameText = (TextView) findViewById(R.id.tv_group_name);
        mDeviceHome = (LinearLayout) findViewById(R.id.ll_home);
        mDeviceHomeNameText = (TextView) findViewById(R.id.tv_home_name);
        mDeviceRoom = (LinearLayout) findViewById(R.id.ll_room);
        mDeviceRoomNameText = (TextView) findViewById(R.id.tv_room_name);
        mDeviceOk = (Button) findViewById(R.id.btn_ok);
        mDeviceNameEditImg = (ImageView) findViewById(R.id.iv_edit);
        mChooseHomeImg =findViewById(R.id.iv_home_choose);
        mChooseRoomImg = findViewById(R.id.iv_room_choose);
        this.mDeviceNameLl = (LinearLayout)findViewById(R.id.ll_device_name);
        mChooseGroupImg = findViewById(R.id.iv_group_choose);

        //初始化添加设备成功的presenter
        mPresenter = new DeployDeviceGroupGuideSuccessPresenter(this);

        //查询当前家庭下该产品的设备列表
        reqAvailableDevice();
    }



    /**
     * 查询当前家庭下该产品的设备列表
     */
    private void reqAvailableDevice(){
        // With no module registered the method returns quietly: no loading, no query, and the rows
        // stay without listeners.
        IControlGroupModule module = ModuleManager.getInstance().getModule(IControlGroupModule.class);
        if (module == null){
            return;
        }
        showLoading();
        module.createControlGroupDeviceListQueryAll(homeId,
                productKey,
                new ApiCallBack<CreateControlGroupDeviceListQueryResponse>() {
                    @Override
                    public void onFail(int errorCode, String errorInfo) {
                        Log.d(TAG, "onFail() called with: code = [" + errorCode + "], msg = [" + errorInfo + "]");
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(CreateControlGroupDeviceListQueryResponse createControlGroupDeviceListQueryResponse) {
                        hideLoading();

                        List<String> iotIdList = new ArrayList<>();
                        // A null or empty result returns without calling showSuccess, leaving the
                        // count text unset and the rows inactive.
                        if (createControlGroupDeviceListQueryResponse == null
                                || createControlGroupDeviceListQueryResponse.getDeviceDataList() == null
                                || createControlGroupDeviceListQueryResponse.getDeviceDataList().size() <= 0){
                            return;
                        }
                        // The JSON round trip converts the module's device entries into
                        // SimpleDeviceData so their iotIds can be read.
                        List<BaseDeviceModel.SimpleDeviceData> deviceDataList = JSON.parseArray(JSON.toJSONString(createControlGroupDeviceListQueryResponse.getDeviceDataList()), BaseDeviceModel.SimpleDeviceData.class);
                        for (BaseDeviceModel.SimpleDeviceData deviceData : deviceDataList){
                            iotIdList.add(deviceData.getIotId());
                        }

                        DeviceSuccessActivity.this.showSuccess(iotIdList);

                    }
                });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_device_name){
            //重命名设备
            resetDeviceNameListDialog();
        }else if (v.getId() == R.id.ll_home) {
            // Home switching is offered only when more than one home exists.
            if (mHomeDataList.size() > 1){
                chooseHomeOrRoom(true);
            }

        } else if (v.getId() == R.id.ll_group) {
            String homeId = "";
            if (mCurrentHome != null){
                // Without a current home the tap is ignored; otherwise the presenter is asked for
                // the number of groups in that home.
                homeId = mCurrentHome !=null?mCurrentHome.getHomeId():"";
                mPresenter.queryDeviceGroupNum(homeId);
            }

        } else if (v.getId() == R.id.ll_room) {
            if (mRoomDataList != null && mRoomDataList.size() > 0){
                chooseHomeOrRoom(false);
            }
        } else if (v.getId() == R.id.btn_ok) {
            // The confirm button first checks whether the selected home is the one flagged
            // current.
            String homeId = mCurrentHome !=null?mCurrentHome.getHomeId():"";
            boolean currentHome = false;
            for (HomeData homeData : mHomeDataList){
                // The loop stops at the first home that is flagged current and whose id matches
                // the selected one.
                if (homeData.isCurrentHome() && homeData.getHomeId().equals(homeId)) {
                    currentHome = true;
                    break;
                }
            }
            // Staying in the current home with no room: three devices plus a group name create
            // only the group, while one device, or no group name, routes home directly.
            if (currentHome && mCurrentRoom == null){
                // Group creation needs more than one device and a non-empty group name.
                if (mAddDeviceDataList != null && mAddDeviceDataList.size() > 1 && !TextUtils.isEmpty(mDeviceGroupName)) {
                    mPresenter.addDeviceGroup(false,mAddDeviceDataList, mDeviceGroupName, homeId);
                }else {
                    openHome();
                }

            }else {
                // Any chosen room, or any other home, goes through updateDeviceHomeInfo, which
                // also receives the group list and name; a null room id means no room.
                if (mCurrentRoom != null) {
                    mPresenter.updateDeviceHomeInfo(mDeviceList, homeId, mCurrentRoom.getRoomId(),mAddDeviceDataList,mDeviceGroupName);
                } else {
                    mPresenter.updateDeviceHomeInfo(mDeviceList, homeId, null,mAddDeviceDataList,mDeviceGroupName);
                }
            }

        }
    }

    @Override
    public void showMessage(String message) {
        // Exceptions from showing the toast are ignored, so a failed message does not end the
        // screen.
        try{
            LinkToast.makeText(this, message).show();
        }catch (Exception e){

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less returns leave all state unchanged.
        if (requestCode == RESETNAMECODE
                && resultCode == 200
                && data != null){
            String nickName = data.getStringExtra("NICKNAME");
            // Applies one batch name to every device with a two-digit number: for "Lamp", index 0
            // becomes "Lamp - 01" and index 9 becomes "Lamp - 10".
            for (int index = 0 ;index <mDeviceList.size(); index ++){
                DeviceInfoQueryApi.Response response = mDeviceList.get(index);
                if (index < 9){
                    response.setNickName(nickName + " - 0" + (index + 1));
                }else {
                    response.setNickName(nickName + " - " + (index + 1));
                }
            }
            // The header again shows only the first device's new name.
            String deviceName = mDeviceList.get(0).getNickName();
            if (!TextUtils.isEmpty(deviceName)){
                //当text文字过长时，显示为省略号，并且去掉text最后的空格
                mDeviceNameText.setText(deviceName + "  " + getResources().getString(R.string.iconfont));
                mDeviceNameEditImg.setVisibility(View.GONE);
                mDeviceNameText.post(()->{
                    int totalLine = mDeviceNameText.getLineCount()-1;
                    int ellipsisCount= mDeviceNameText.getLayout().getEllipsisCount(totalLine);
                    if (ellipsisCount > 0 ){
                        //没有显示全，不用在末尾加空格
                        mDeviceNameText.setText(deviceName);
                        mDeviceNameEditImg.setVisibility(View.VISIBLE);
                    }
                });
            }

        } else if (requestCode == ADDGROUPCODE
                && resultCode == 200
                && data != null){
            // The group page returns the name and both device lists; assigning mAddDeviceDataList
            // here ends its sharing with mDeviceList.
            mDeviceGroupName = data.getStringExtra("GROUPNAME");
            mAddDeviceDataList = data.getParcelableArrayListExtra("ADDDEVICEDATALIST");
            mNotAddDeviceDataList = data.getParcelableArrayListExtra("NOTADDDEVICEDATALIST");
            mDeviceGroupNameText.setText(mDeviceGroupName);
        }
    }

    /**
     * Shows a bottom list of home names (isHome true) or room names and applies the picked entry.
     */
    private void chooseHomeOrRoom(boolean isHome) {
        List<String> list = new ArrayList<>();
        String currentHome = "";
        String title = "";
        if (isHome) {
            for (HomeData homeData : mHomeDataList) {
                list.add(homeData.getName());
            }
            currentHome = mCurrentHome.getName();
            title = getResources().getString(R.string.choose_family);
        } else {
            for (RoomData roomData : mRoomDataList) {
                list.add(roomData.getName());
            }
            // With no room chosen, no entry is highlighted.
            currentHome = mCurrentRoom != null ? mCurrentRoom.getName() : "";
            title = getResources().getString(R.string.room);
        }
        HomeDialogAdapter homeDialogAdapter = new HomeDialogAdapter(list, this, currentHome);
        LinkBottomHomeDialog.Builder builder = new LinkBottomHomeDialog.Builder(this, homeDialogAdapter)
                .setListSize(list.size())
                .setDeleteListener(new LinkBottomHomeDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog mDialog) {
                        mDialog.dismiss();
                    }
                }).setOnItemClickListener(new LinkBottomHomeDialog.OnItemClickListener() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onItemClick(AlertDialog mDialog, String option, int position) {
                        // The pick is mapped back by name, so with duplicate names the first
                        // matching entry is used.
                        String selectHome = list.get(position);
                        if (isHome) {
                            for (HomeData homeData : mHomeDataList) {
                                if (homeData.getName().equals(selectHome)) {
                                    // Picking the home already selected changes nothing and keeps
                                    // the chosen room.
                                    if (mCurrentHome.getName().equals(selectHome)) {
                                        break;
                                    }
                                    mCurrentHome = homeData;
                                    // The room is cleared and the room list reloaded for the new
                                    // home, because the old room belongs to the previous home.
                                    mCurrentRoom = null;

                                    mDeviceHomeNameText.setText(selectHome);
                                    mDeviceRoomNameText.setText(getResources().getString(R.string.choose_room));
                                    mPresenter.queryRoomListFromHomeId(mCurrentHome.getHomeId(),false);
                                    break;
                                }
                            }
                        } else {
                            for (RoomData roomData : mRoomDataList) {
                                if (roomData.getName().equals(selectHome)) {
                                    //房间内设备数量超过200就不能加入到房间中
                                    if ((roomData.getDeviceCnt() + mDeviceList.size()) > MAX_DEVICE_NUM ){
                                        LinkToast.makeText(DeviceSuccessActivity.this
                                                ,getResources().getString(R.string.device_group_addamaximum, String.valueOf(MAX_DEVICE_NUM)
                                        )).show();
                                        break;
                                    }
                                    mCurrentRoom = roomData;
                                    mDeviceRoomNameText.setText(selectHome);
                                    break;
                                }
                            }
                        }
                        // The dialog closes in every case, including a rejected room.
                        mDialog.dismiss();
                    }
                }).setTitle(title);
        builder.create().show(builder, new WeakReference<>(this));
    }

    //创建重命名按钮的弹窗：分为批量重命名和逐个重命名
    private void resetDeviceNameListDialog(){
        LinkBottomDialog.Builder builder = new LinkBottomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.mine_please_selectA))
                .setNegativeButton(getResources().getString(R.string.component_cancel), new LinkBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                //批量重命名
                .addItem(getResources().getString(R.string.rename_batch), ContextCompat.getColor(this,R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinkBottomDialog dialog, String item, int position) {
                        Bundle bundle = new Bundle();
                        // The batch page gets the whole device list, and its result comes back
                        // under RESETNAMECODE.
                        bundle.putParcelableArrayList("DEVICELIST",(ArrayList<? extends Parcelable>) mDeviceList);
                        PluginUnitUtils.OpenPluginUnit(DeviceSuccessActivity.this, "https://com.aliyun.iot.ilop/page/device/group/deploy/batchname", RESETNAMECODE, bundle);
                        dialog.dismiss();
                    }
                })
                //逐个重命名，点击之后弹窗显示所选择的设备的竖向列表
                .addItem(getResources().getString(R.string.rename_onebyone), ContextCompat.getColor(this,R.color.color_custom_action), new LinkBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinkBottomDialog dialog, String item, int position) {
                        resetDeviceOneByOne();
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(this,R.color.color_custom_action));
        LinkBottomDialog dialog = builder.create();
        dialog.show();
    }


    private void resetDeviceOneByOne() {
        // Rebuilt on each opening so it matches the current mDeviceList.
        mDeviceNameList = new ArrayList<>();
        for (int index = 0; index< mDeviceList.size(); index++){
            DeviceInfoQueryApi.Response response = mDeviceList.get(index);
            String deviceName = response.getNickName();
            // A nickname is shown as is; only a product-name fallback is cut to 55 characters and
            // numbered, e.g. "Plug" at index 11 becomes "Plug - 12".
            if (TextUtils.isEmpty(deviceName)){
                deviceName = response.getProductName();
                if (!TextUtils.isEmpty(deviceName)){
                    if (deviceName.length() > 55){
                        deviceName = deviceName.substring(0,55);
                    }
                }
                if (index < 9){
                    deviceName = deviceName + " - 0"+(index + 1);
                }else {
                    deviceName = deviceName + " - "+(index + 1);
                }

            }
            mDeviceNameList.add(deviceName);
        }

        // Stored in a field so updateDeviceName can refresh these rows after a rename.
        mDeviceNameDialogAdapter = new DeviceNameDialogAdapter(mDeviceNameList, this);
        LinkBottomHomeDialog.Builder builder = new LinkBottomHomeDialog.Builder(this, mDeviceNameDialogAdapter)
                .setListSize(mDeviceNameList.size())
                .setDeleteListener(new LinkBottomHomeDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog mDialog) {
                        mDialog.dismiss();
                    }
                }).setOnItemClickListener(new LinkBottomHomeDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(AlertDialog mDialog, String option, int position) {
                        // 重命名设备名称的弹窗
                        setDeviceName(position);
                    }
                }).setTitle(getResources().getString(R.string.ali_sdk_openaccount_text_device_name));

        builder.create().show(builder, new WeakReference<>(this));
    }

    private void setDeviceName(int position){
        // Out-of-range positions are ignored.
        if (mDeviceList == null || mDeviceList.size() <= position){
            return;
        }
        DeviceInfoQueryApi.Response response = mDeviceList.get(position);
        String deviceName = response.getNickName();
        // Builds the same default name as resetDeviceOneByOne, so the input is prefilled with what
        // the list row shows.
        if (TextUtils.isEmpty(deviceName)){
            deviceName = response.getProductName();
            if (!TextUtils.isEmpty(deviceName)){
                if (deviceName.length() > 55){
                    deviceName = deviceName.substring(0,55);
                }
            }
            if (position <9){
                deviceName = deviceName + " - 0"+(position + 1);
            }else {
                deviceName = deviceName + " - "+(position + 1);
            }

        }
        LinkAlertDialog dialog = new LinkAlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.home_remrk_name))
                .setInputHint("")
                .setType(2)
                .setNegativeButton(getResources().getString(R.string.component_cancel), ContextCompat.getColor(this,R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.component_save), ContextCompat.getColor(this,R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        String rename = dialog.getInputText();
                        // An empty name shows a toast and leaves the dialog open.
                        if (TextUtils.isEmpty(rename)) {
                            LinkToast.makeText(DeviceSuccessActivity.this, getResources().getString(R.string.scene_input_cannot_be_empty)).setGravity(Gravity.CENTER).show();
                            return;
                        }
                        dialog.dismiss();
                        // The position is passed along so updateDeviceName can update the same row
                        // in mDeviceNameList and mDeviceList.
                        mPresenter.resetDeviceName(response.getIotId(),rename,position);
                    }
                }).setInput(deviceName)
                .create();
        // setFilters replaces any filters the dialog set; the 60-character cap fits the longest
        // default name, 55 characters plus " - 01".
        dialog.getInputEt().setFilters(new InputFilter[]{new InputFilter.LengthFilter(60), EditInputHelper.getInputFilterProhibitEmoji(),
                EditInputHelper.getInputFilterProhibitSP()
        });
        dialog.show();
    }
}

/*
 * Shows the in-progress screen of device provisioning: a wave animation, a headline with a hint
 * line, a progress number and, for some strategies, a row of step indicators. onViewCreated builds
 * the step beans once and adds one ProgressStatusView child per bean in the same order, so list
 * index i and container child i refer to the same step. updateStatusView relies on that pairing to
 * change a bean and redraw its view together. Callers drive the screen through updateStatusView,
 * updateProgress, showProgressView, showDescView and the text updaters. onViewCreated records the
 * start of provisioning to user tracking, and onDestroy records the end.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.entity.ProgressStatusItemBean;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.ProgressStatusView;
import com.aliyun.iot.ilop.page.view.WaveView;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgressFragment extends BaseFragment {
    public static final String TAG = ProgressFragment.class.getSimpleName();
    /**
     * Shows the number passed to updateProgress; it stays null until onViewCreated finds it.
     */
    public TextView mText;
    public UINavigationBar mNavigationBar;
    public TextView mAddingDevice;
    public TextView mDesc;
    public LinearLayout mStatusProgressContainer; //进度条
    /**
     * Ordered steps of the indicator row; updateStatusView returns early while this is still null.
     */
    public List<ProgressStatusItemBean> mStatusBeanList;
    public WaveView mWaveView;

    public String mJumpType = "";  // 跳转类型，ErrorDiagnosis 表示设备诊断后进入
    public final String ERROR_DIAGNOSIS = "ErrorDiagnosis";

    /**
     * 往容器里添加view
     */
    private void addStatusViewToContainer() {
        // Clears old children first so a recreated view does not get a second row, then appends
        // children in list order so each child index matches its list index.
        mStatusProgressContainer.removeAllViews();
        for (ProgressStatusItemBean bean : mStatusBeanList) {
            ProgressStatusView view = new ProgressStatusView(getContext());
            view.setStatus(bean);
            mStatusProgressContainer.addView(view);
        }
    }

    /**
     * 寻找指定code 对应的bean的索引，找不到返回-1
     */
    private int findIndexForStatusBean(ProgressStatusItemBean.Code code) {
        if (code == null) {
            return -1;
        }
        // Compares codes by reference and returns the first match.
        for (int i = 0; i < mStatusBeanList.size(); i++) {
            if (code == mStatusBeanList.get(i).getCode()) {
                return i;
            }
        }
        return -1;
    }


    /**
     * 创建数据模型
     */
    private void initProgressItemBean() {
        // The list is filled only once, so a recreated view reuses the existing beans.
        if (mStatusBeanList != null) {
            return;
        }
        // Steps in display order are find, connect device, connect AP and connect cloud; only the
        // first starts as PROGRESSING, and the others keep whatever status a new bean has.
        mStatusBeanList = new ArrayList<>();
        mStatusBeanList.add(new ProgressStatusItemBean().setCode(ProgressStatusItemBean.Code.FIND_DEVICE)
                .setStatus(ProgressStatusItemBean.Status.PROGRESSING));
        mStatusBeanList.add(new ProgressStatusItemBean().setCode(ProgressStatusItemBean.Code.CONNECTING_DEVICE));
        mStatusBeanList.add(new ProgressStatusItemBean().setCode(ProgressStatusItemBean.Code.CONNECTING_AP));
        mStatusBeanList.add(new ProgressStatusItemBean().setCode(ProgressStatusItemBean.Code.CONNECTING_CLOUD));
        // An activation step is appended only when the model's isInside flag is set, which gives
        // five steps instead of four.
        if (SimpleModel.getInstance().isInside) {
            mStatusBeanList.add(new ProgressStatusItemBean().setCode(ProgressStatusItemBean.Code.INSIDE_ACTIVATED));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deviceadd_qrcode_adding, container, false);
        return view;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mJumpType stays "" without arguments, but becomes null if the bundle exists and lacks
        // the JumpType key.
        if (getArguments() != null) {
            mJumpType = getArguments().getString("JumpType");
        }
        mAddingDevice = view.findViewById(R.id.tv_adding_device);
        mDesc = view.findViewById(R.id.tv_desc);
        // Casts the host to ProvisionActivity, so this fragment only works inside that activity;
        // isFromNative decides whether the hint line starts out visible.
        boolean isFromNative = ((ProvisionActivity) getActivity()).isFromNative;
        mDesc.setVisibility(isFromNative ? View.VISIBLE : View.GONE);

        mStatusProgressContainer = view.findViewById(R.id.status_progress_container);
        // devType 为 ble_subtype_12 或 Mesh Combo 配网时显示进度条
        if ("ble_subtype_12".equals(SimpleModel.getInstance().devType)
                || "BLEMesh_WIFI_COMBO".equals(SimpleModel.getInstance().getCurrentStrategy())) {
            mStatusProgressContainer.setVisibility(View.VISIBLE);
        } else {
            mStatusProgressContainer.setVisibility(View.GONE);
        }

        // The beans must exist before the row is built; on a recreated view the old beans, with
        // their statuses, are drawn again.
        initProgressItemBean();
        addStatusViewToContainer();
        // Coming from error diagnosis shows the diagnosis headline with an empty hint. Otherwise a
        // Wi-Fi phone AP strategy first shows the wait-for-AP text, which onDeviceConnect2Ap later
        // replaces with the adding text.
        if (!TextUtils.isEmpty(mJumpType) && mJumpType.equals(ERROR_DIAGNOSIS)){
            setHintMessage(getString(R.string.deviceadd_diagnosis),"");
        }else {
            SimpleModel model = SimpleModel.getInstance();
            AwssInfo info = model.getCurrentAwss();
            if ("NET_WIFI".equalsIgnoreCase(model.netType) && info != null && "phone ap".equalsIgnoreCase(info.strategy)) {
                updateWaitApConnectingText();
            } else {
                updateAddingText();
            }
        }
        mText = view.findViewById(R.id.tv_time);
        mWaveView = view.findViewById(R.id.wave_view);
        // 设置波动的持续时间，插值器，半径渐变倍数和波动效果
        mWaveView.setDuration(5000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setMaxRadiusRate(3.0f);
        mWaveView.setColor(Color.parseColor("#0097ff"));
        mWaveView.setInterpolator(new LinearInterpolator());
        mWaveView.start();
        mNavigationBar = view.findViewById(R.id.navigation);
        mNavigationBar.setTitle(getResources().getString(R.string.device_distribution));
        final TextView backTv = mNavigationBar.findViewById(R.id.ui_nav_bar_nav_back);
        // Only fades the back label to 40% on press and back to full on release or cancel;
        // returning false lets the click listener still get the tap.
        backTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if(backTv.getAlpha() != 0.4f){
                            backTv.animate().alpha(0.4f).setDuration(300).start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(backTv.getAlpha() != 1){
                            backTv.animate().alpha(1f).setDuration(250).start();
                        }
                        break;
                }
                return false;
            }
        });
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through the activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        // Pairs with trackProvision(false) in onDestroy; a new view on the same fragment instance
        // records another start.
        trackProvision(true);
    }

    private void trackProvision(boolean isStart) {
        // Builds one event named provision with either a start or an end timestamp in milliseconds
        // plus product fields; any exception is swallowed, so a tracking failure does not reach
        // the caller.
        try{
            HashMap<String, String> propertyMap = new HashMap<>();
            if(isStart){
                propertyMap.put("startTime-Provision", String.valueOf(System.currentTimeMillis()));
            }else{
                propertyMap.put("endTime-Provision", String.valueOf(System.currentTimeMillis()));
            }
            SimpleModel simpleModel = SimpleModel.getInstance();
            if(simpleModel != null){
                if(simpleModel.getCurrentAwss() != null){
                    propertyMap.put("strategy", simpleModel.getCurrentAwss().strategy);
                }
                propertyMap.put("pk", simpleModel.productKey);
                propertyMap.put("pi", simpleModel.productId);
                propertyMap.put("ck", simpleModel.catetoryKey);
                propertyMap.put("name", simpleModel.name);
                propertyMap.put("nt", simpleModel.netType);
            }
            AUserTrack.record("provision", propertyMap);
        }catch (Exception e){
        }
    }

    private void setHintMessage(String addingDevice, String hint){
        // Null or empty strings are shown as empty text.
        mAddingDevice.setText(TextUtils.isEmpty(addingDevice) ? "" : addingDevice);
        mDesc.setText(TextUtils.isEmpty(hint) ? "" : hint);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWaveView != null) {
            mWaveView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onViewCreated having assigned mWaveView, which the fragment lifecycle runs
        // before onResume.
        mWaveView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records the end once, when the fragment itself is destroyed and not when only its view
        // is.
        trackProvision(false);
        if (mWaveView != null) {
            mWaveView.stop();
        }
    }

    public void showProgressView(boolean show) {
        // This null check and the ones below make these calls do nothing before the view exists.
        if (mStatusProgressContainer == null){
            return;
        }
        mStatusProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isProgressViewVisiable(){
        if (mStatusProgressContainer == null){
            return false;
        }
        return mStatusProgressContainer.getVisibility() == View.VISIBLE;
    }

    public void showDescView(boolean show, String desc) {
        if (mDesc == null){
            return;
        }
        // Visibility changes first, and then the text is replaced even when show is false.
        showDescView(show);
        mDesc.setText(desc);
    }

    public void showDescView(boolean show){
        if (mDesc == null){
            return;
        }
        mDesc.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设备连接上AP 更新粘贴路由器界面提示
     */
    public void onDeviceConnect2Ap() {
        updateAddingText();
    }

    /**
     * Maps one provision event to a step and a new status, then redraws the affected indicators.
     * Example in the ordinary flow: BLE_DEVICE_CONNECTED_AP gives CONNECTING_AP at index 2, so
     * steps 0 and 1 become FINSDHED, step 3 becomes PROGRESSING and step 2 becomes FINSDHED.
     */
    public void updateStatusView(ProvisionStatus provisionStatus) {
        if (mStatusBeanList == null) {
            return;
        }
        // Both stay null for statuses with no case below, so findIndexForStatusBean returns -1 and
        // the method returns without changes.
        ProgressStatusItemBean.Code code = null;
        ProgressStatusItemBean.Status progressStatus = null;
        switch (provisionStatus) {
            case BLE_DEVICE_SCAN_SUCCESS:
                code = ProgressStatusItemBean.Code.FIND_DEVICE;
                progressStatus = ProgressStatusItemBean.Status.FINSDHED;
                break;
            case BLE_DEVICE_CONNECTED:
                code = ProgressStatusItemBean.Code.CONNECTING_DEVICE;
                progressStatus = ProgressStatusItemBean.Status.FINSDHED;
                break;
            case BLE_DEVICE_CONNECTED_AP:
                code = ProgressStatusItemBean.Code.CONNECTING_AP;
                progressStatus = ProgressStatusItemBean.Status.FINSDHED;
                break;
            case BLE_DEVICE_CONNECTED_CLOUD:
                code = ProgressStatusItemBean.Code.CONNECTING_CLOUD;
                progressStatus = ProgressStatusItemBean.Status.FINSDHED;
                break;
            // The Mesh Combo cloud event marks the AP step, and its result comes from the
            // isSuccess extra; a missing or non-Boolean extra throws inside the try and counts as
            // AP_FAIL.
            case MESH_COMBO_WIFI_CONNECT_CLOUD_STATUS:
                code = ProgressStatusItemBean.Code.CONNECTING_AP;
                try{
                    boolean isSuccess = (Boolean) provisionStatus.getExtraParams("isSuccess");
                    progressStatus = isSuccess ?  ProgressStatusItemBean.Status.FINSDHED : ProgressStatusItemBean.Status.AP_FAIL;
                }catch (Exception ex){
                    progressStatus = ProgressStatusItemBean.Status.AP_FAIL;
                    Log.d(TAG, "updateStatusView: ex=" + ex.getMessage());
                }
                break;
        }

        int findIndex = findIndexForStatusBean(code);
        if (findIndex < 0) {
            return;
        }

        // For Combo Mesh devices only the first two steps are forced to done, so steps between
        // them and findIndex keep their status; the target step is set here and set again with the
        // same value below.
        if (SimpleModel.getInstance().type == DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType() && mStatusBeanList != null && mStatusBeanList.size() > findIndex){
            // Combo Mesh 设备：前面两个(查找设备和设备连接)默认为已完成状态
            for(int i = 0 ; i < 2 ;i++){
                ProgressStatusItemBean item = mStatusBeanList.get(i);
                if(item.getStatus()==ProgressStatusItemBean.Status.FINSDHED){
                    continue;
                }
                item.setStatus(ProgressStatusItemBean.Status.FINSDHED);
                // Casting child i to ProgressStatusView depends on the container holding only the
                // views that addStatusViewToContainer added.
                ProgressStatusView view = (ProgressStatusView) mStatusProgressContainer.getChildAt(i);
                view.updateStatus();
            }

            ProgressStatusItemBean item = mStatusBeanList.get(findIndex);
            item.setStatus(progressStatus);
            ProgressStatusView view = (ProgressStatusView) mStatusProgressContainer.getChildAt(findIndex);
            view.updateStatus();
        }else{
            //将前面的status设置为已经完成
            for (int i = 0; i < findIndex; i++) {
                ProgressStatusItemBean item = mStatusBeanList.get(i);
                if(item.getStatus()==ProgressStatusItemBean.Status.FINSDHED){
                    continue;
                }
                item.setStatus(ProgressStatusItemBean.Status.FINSDHED);
                ProgressStatusView view = (ProgressStatusView) mStatusProgressContainer.getChildAt(i);
                view.updateStatus();
            }
        }
        //将下一个status设置为进行中
        int nextIndex = findIndex+1;
        // Moves the next step to PROGRESSING unless it already is, even after AP_FAIL. For
        // example, AP_FAIL at index 2 still sets step 3 to PROGRESSING; when the last step is
        // reported, no step follows.
        if(nextIndex < mStatusBeanList.size()){
            ProgressStatusItemBean nextItem = mStatusBeanList.get(nextIndex);
            if(nextItem.getStatus() != ProgressStatusItemBean.Status.PROGRESSING){
                nextItem.setStatus(ProgressStatusItemBean.Status.PROGRESSING);
                ProgressStatusView view = (ProgressStatusView) mStatusProgressContainer.getChildAt(nextIndex);
                view.updateStatus();
            }
        }

        //修改当前的status 状态
        ProgressStatusItemBean item = mStatusBeanList.get(findIndex);
        // Applied last, so the reported status of this step is the one that stays.
        item.setStatus(progressStatus);
        ProgressStatusView view = (ProgressStatusView) mStatusProgressContainer.getChildAt(findIndex);
        view.updateStatus();
    }


    /**
     * 更新粘贴路由器界面提示
     */
    public void updateAddingText() {
        // The default hint is replaced for Zigbee or Bluetooth net types; only the Bluetooth
        // branch also forces the hint line visible, and other types keep the visibility set
        // earlier.
        String desc = getString(R.string.native_devie_adding_desc);
        if ("NET_ZIGBEE".equalsIgnoreCase(SimpleModel.getInstance().netType)){
            desc = getString(R.string.native_devie_adding_desc_zigbee);
        }else if("NET_BT".equalsIgnoreCase(SimpleModel.getInstance().netType)) {
            showDescView(true);
            desc = getString(R.string.native_devie_adding_desc_mesh);
        }
        setHintMessage(getString(R.string.device_batch_device_adding), desc);
    }


    /**
     * 更新进度条
     */
    public void updateProgress(int progress) {
        ALog.d(TAG, "updateProgress progress:" + progress);
        try {
            if (mText != null) {
                // Concatenation turns the int into text; nothing is shown before onViewCreated
                // sets mText.
                mText.setText("" + progress);
            }
        } catch (Exception e) {
        }
    }

    public void updateWaitApConnectingText() {
        String desc = getString(R.string.native_device_desc_connecting_ap);
        setHintMessage(getString(R.string.native_device_title_connecting_ap), desc);
    }

}

/*
 * Runs a local-communication stress-test screen with three independent panels: device discovery,
 * connection and message sending. Each panel's start button reads its interval and total-time
 * input and checks it with one of the adjust overloads. If the check passes, it hands the run to a
 * CoapBusiness instance and locks the panel until stop is pressed; the is*Enable flags hold that
 * idle or running state. Bound devices fetched at creation fill a picker dialog that sets the
 * connect and send target ids. CoapBusiness reports back through the ICoapBusiness callbacks,
 * which forward results to the matching panel view.
 */
package com.aliyun.iot.aep.page.debug.coap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.coap.data.DeviceBindData;
import com.aliyun.iot.aep.page.debug.coap.view.IViewOnClick;
import com.aliyun.iot.aep.page.debug.coap.view.ViewConnect;
import com.aliyun.iot.aep.page.debug.coap.view.ViewFind;
import com.aliyun.iot.aep.page.debug.coap.view.ViewSend;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.link.ui.component.LinkToast;

import java.util.List;

public class CoapNewActivity extends BaseActivity implements ICoapBusiness{

    public ViewFind viewFind;
    public ViewConnect viewConnect;
    public ViewSend viewSend;

    /**
     * True means the panel is idle and may start; false means a run is active and only stop is
     * accepted. Start sets it false only after validation passes, and stop sets it back to true.
     */
    public boolean isFindEnable = true;
    public boolean isConnectEnable = true;
    public boolean isSendEnable = true;

    /**
     * Created in initListener and shared by all three panels; each run is started and stopped
     * through it, and allStop is used on back press and in onDestroy.
     */
    public CoapBusiness business;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coap_new);

        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops all running tests before the screen closes, the same call onDestroy makes.
                business.allStop();
                finish();
            }
        });
        ((TextView)findViewById(R.id.topbar_title_textview)).setText("本地通信压测");


        viewFind =  findViewById(R.id.view_find);
        viewConnect = findViewById(R.id.view_connect);
        viewSend = findViewById(R.id.view_send);

        // initListener must run first because it creates business, which initData then uses to
        // request the bound-device list.
        initListener();
        initData();
    }


    private void initData(){
        // The list arrives later through allBindDevice; until then deviceBindDataList is null and
        // the device picker only shows an empty-list toast.
        business.getAllBindDevice();
    }

    private void initListener() {
        business = new CoapBusiness(this, this);

        // Discovery needs no device pick, so onSelectDevice is empty; the run is driven by up to
        // two product keys typed into the panel.
        viewFind.setOnClick(new IViewOnClick() {
            @Override
            public void onSelectDevice() {

            }

            @Override
            public void onStart() {
                if(isFindEnable){
                    // These Integer values are unboxed to long when passed to adjust, so the view
                    // must return non-null values.
                    Integer timeTotal = viewFind.getTimeTotal();
                    Integer interval = viewFind.getTimeInterval();
                    String pk01 = viewFind.getPk01();
                    String pk02 = viewFind.getPk02();

                    // The flag and the input lock change only when validation passes, so a
                    // rejected start leaves the panel editable and idle.
                    if(adjust(interval,timeTotal, pk01,pk02))
                    {
                        business.startFind(interval, timeTotal, pk01, pk02);
                        isFindEnable = false;
                        viewFind.setInputFocusable(false);
                    }
                }else{
                    Toast.makeText(CoapNewActivity.this, "已经执行过开始，请先结束", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStop() {
                // Stop only acts while a run is active; pressing it when idle shows a toast and
                // calls nothing on business.
                if(!isFindEnable){
                    business.stopFind();
                    isFindEnable = true;
                    viewFind.setInputFocusable(true);
                }else{
                    Toast.makeText(CoapNewActivity.this, "请先执行开始", Toast.LENGTH_SHORT).show();
                }
            }
        });



        viewConnect.setOnClick(new IViewOnClick() {
            @Override
            public void onSelectDevice() {
                // Changing the target is blocked while a connect run is active, so the id in use
                // stays the one shown in the panel.
                if(isConnectEnable){
                    showSingleChoiceDialog(1, "请选择建联设备", deviceBindDataList);
                }else{
                    Toast.makeText(CoapNewActivity.this, "已经执行过开始，请先结束", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                if(isConnectEnable){
                    Integer timeTotal = viewConnect.getTimeTotal();
                    Integer interval = viewConnect.getTimeInterval();
                    // This name string selects adjust's connect branch: a 200 ms minimum interval
                    // and checks on connectIotId.
                    if(adjust(interval,timeTotal, "建联设备")){
                        // connectIotId was set by the picker dialog; adjust has already required
                        // it to be non-empty and different from sendIotId.
                        business.startConnect( connectIotId, interval, timeTotal);

                        isConnectEnable = false;
                        viewConnect.setInputFocusable(false);
                    }
                }else{
                    Toast.makeText(CoapNewActivity.this, "已经执行过开始，请先结束", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStop() {
                if(!isConnectEnable){
                    business.stopConnect();
                    isConnectEnable = true;
                    viewConnect.setInputFocusable(true);
                }else{
                    Toast.makeText(CoapNewActivity.this, "请先执行开始", Toast.LENGTH_SHORT).show();
                }
            }
        });



        viewSend.setOnClick(new IViewOnClick() {
            @Override
            public void onSelectDevice() {
                if(isSendEnable){
                    // Type 2 routes the picked device to the send panel and to sendIotId.
                    showSingleChoiceDialog(2, "请选择本地通信设备", deviceBindDataList);
                }else{
                    Toast.makeText(CoapNewActivity.this, "已经执行过开始，请先结束", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                if(isSendEnable){
                    Integer timeTotal = viewSend.getTimeTotal();
                    Integer interval = viewSend.getTimeInterval();

                    // Any name other than the connect label takes adjust's send branch: a 100 ms
                    // minimum interval and checks on sendIotId.
                    if(adjust(interval,timeTotal, "本地通信设备")){
                        business.startSend(sendIotId, interval, timeTotal);

                        isSendEnable = false;
                        viewSend.setInputFocusable(false);
                    }
                }else{
                    Toast.makeText(CoapNewActivity.this, "已经执行过开始，请先结束", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStop() {
                if(!isSendEnable){
                    business.stopSend();
                    isSendEnable = true;
                    viewSend.setInputFocusable(true);
                }else{
                    Toast.makeText(CoapNewActivity.this, "请先执行开始", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    // Validates interval, total time and selected devices for the connect/send tests
    private boolean adjust(long interval, long timeTotal , String name){
        if (interval > 0 && timeTotal > 0) {
            // The interval is converted from milliseconds to hours with integer division, so any
            // interval under one hour gives 0 and always passes this check.
            if (interval / 3600 / 1000 > timeTotal) {
                Toast.makeText(CoapNewActivity.this, String.format("%s，设置的间隔秒数大于总时长", name), Toast.LENGTH_SHORT).show();
                return false;
            }else{
                // The branch is chosen by comparing name with the connect panel's label, so the
                // caller's string decides which limits apply. For example, interval 150 fails here
                // as a connect run but passes the send branch's 100 ms minimum.
                if(name.equals("建联设备")) {
                    if (interval < 200) {
                        Toast.makeText(CoapNewActivity.this, String.format("%s，设置的间隔秒数不小于200ms", name), Toast.LENGTH_SHORT).show();
                        return false;
                    }else {
                        if(TextUtils.isEmpty(connectIotId)){
                            Toast.makeText(CoapNewActivity.this, String.format("请选择一个需要%s", name), Toast.LENGTH_SHORT).show();
                            return false;
                        }else{
                            // Connect and send must target different devices; a matching id is
                            // rejected in both branches.
                            if(connectIotId.equals(sendIotId)){
                                Toast.makeText(CoapNewActivity.this, "建联设备不能与本地设备相同", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                }else{
                    if (interval < 100) {
                        Toast.makeText(CoapNewActivity.this, String.format("%s，设置的间隔秒数不小于100ms", name), Toast.LENGTH_SHORT).show();
                        return false;
                    }else {
                        if(TextUtils.isEmpty(sendIotId)){
                            Toast.makeText(CoapNewActivity.this, String.format("请选择一个需要%s", name), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else{
                            if(sendIotId.equals(connectIotId)){
                                Toast.makeText(CoapNewActivity.this, "建联设备不能与本地设备相同", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                }
            }
        }else{
            // Reached when either value is zero or negative.
            Toast.makeText(CoapNewActivity.this, String.format("%s，间隔秒数或总时长小于0", name), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    // Validates the product keys and timing input for the discovery test
    private boolean adjust(long interval, long timeTotal , String pk01, String pk02){
        // At least one key is required, and each non-empty key must be exactly 11 characters. For
        // example, an empty pk01 with an 11-character pk02 passes.
        if(TextUtils.isEmpty(pk01) && TextUtils.isEmpty(pk02)){
            Toast.makeText(CoapNewActivity.this, "请选择输入一个可以被发现的pk", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!TextUtils.isEmpty(pk01) && pk01.length() != 11){
            Toast.makeText(CoapNewActivity.this, "输入的pk长度有误", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!TextUtils.isEmpty(pk02) && pk02.length() != 11){
            Toast.makeText(CoapNewActivity.this, "输入的pk长度有误", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (interval > 0 && timeTotal > 0) {
            // The interval is divided by 3600 and compared with the total. For example, interval
            // 7200 with total 1 gives 2 > 1 and is rejected, while interval 3000 gives 0 and
            // passes this step.
            if (interval / 3600 > timeTotal) {
                Toast.makeText(CoapNewActivity.this, "发现设备，设置的间隔秒数大于总时长", Toast.LENGTH_SHORT).show();
                return false;
            }else{
                // After that, a minimum of 10 applies, so interval 5 fails even when the total is
                // large.
                if (interval < 10) {
                    Toast.makeText(CoapNewActivity.this, "发现设备，设置的间隔秒数小于10秒", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }else{
            Toast.makeText(CoapNewActivity.this, "发现设备，间隔秒数或总时长小于0", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }



    /**
     * The builder is reused across openings; each call replaces its title, items and listeners
     * before show.
     */
    public AlertDialog.Builder singleChoiceDialog;
    /**
     * Index of the highlighted row, updated on each tap and read when confirm is pressed.
     */
    public int yourChoice;
    public List<DeviceBindData> deviceBindDataList;
    public String connectIotId;
    public String sendIotId;

    private void showSingleChoiceDialog(final int type, final String title , final List<DeviceBindData> deviceBindDataList) {
        // This also covers the case where allBindDevice has not yet delivered the list.
        if(deviceBindDataList == null || deviceBindDataList.size() <= 0){
            LinkToast.makeText(this, "设备为空").show();
            return;
        }

        String[] deviceListStrs = new String[deviceBindDataList.size()];
        for(int i = 0; i < deviceBindDataList.size(); i++){
            // Each row shows the product key and device name on two lines; row i matches
            // deviceBindDataList index i, which the confirm handler relies on.
            deviceListStrs[i] = "pk: " + deviceBindDataList.get(i).productKey + "\n" + "dn :" + deviceBindDataList.get(i).deviceName;
        }
        // Reset to 0 to match the preselected row passed to setSingleChoiceItems, so confirming
        // without tapping picks the first device.
        yourChoice = 0;
        if (singleChoiceDialog == null) {
            singleChoiceDialog = new AlertDialog.Builder(this);
        }
        singleChoiceDialog.setTitle(title);
        singleChoiceDialog.setSingleChoiceItems(deviceListStrs, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The label prefers nickName and falls back to productName when nickName
                        // is empty.
                        DeviceBindData data = deviceBindDataList.get(yourChoice);
                        String name = data.productName;
                        if(!TextUtils.isEmpty(data.nickName))
                            name = data.nickName;
                        String iotId = data.iotId;

                        // Type 1 comes from the connect panel; any other type updates the send
                        // panel.
                        if(type == 1) {
                            viewConnect.setConnectDevice(iotId, name);
                            connectIotId = iotId;
                        }else{
                            viewSend.setConnectDevice(iotId, name);
                            sendIotId = iotId;
                        }

                        dialog.dismiss();
                    }
                });
        singleChoiceDialog.show();
    }


    @Override
    public void onDestroy() {
        // Stops all runs before the activity is destroyed.
        business.allStop();
        super.onDestroy();
    }


    @Override
    public void allBindDevice(List<DeviceBindData> deviceBindDataList){
        // Stored for the picker dialogs; each callback replaces the previous list rather than
        // merging into it.
        this.deviceBindDataList = deviceBindDataList;
    }


    /**
     * This and the result callbacks below only forward to the panel views, passing total, fail,
     * time and desc through unchanged.
     */
    @Override
    public void findList(List<String> deviceList) {
        viewFind.findList(deviceList);
    }


    @Override
    public void findResult(int total, int fail, int time, String desc) {
        viewFind.findResult(total, fail, time, desc);
    }

    @Override
    public void connectResult(int total, int fail, int time, String desc) {
        viewConnect.connectResult(total, fail, time, desc);
    }

    @Override
    public void sendResult(int total, int fail, int time, String desc) {
        viewSend.sendResult(total, fail, time, desc);
    }
}

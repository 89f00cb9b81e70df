/*
 * Screen that turns device log collection on or off and sets the profiler Count and Interval sent
 * to the user's devices. Toggling the switch off or pressing update fetches the bound-device list
 * through DeviceBaseBusiness; if that request fails, it uses the locally authorised list instead.
 * setInVoke then sends SetProfilerOptions over the cloud channel to each device whose status is 1,
 * saves settings to SharedPreferences, and starts or stops MonitorService. The frequency, interval
 * and device_log_start fields are shared between the listeners and setInVoke.
 */
package com.aliyun.iot.aep.page.debug.performance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.cmp.connect.channel.PersistentConnectInfo;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.util.LoadingDialog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.PersistentConnectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MonitorActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public final String TAG = "MonitorActivity";
    public TextView device_name;
    public TextView product_key;
    public Switch device_sv;
    public Button btn_update;
    public Switch log_sv;
    public EditText ed_frequency;
    public EditText ed_interval;
    /**
     * Count value sent to devices; when it is 0, setInVoke skips its first pass. It is loaded from
     * preferences in onCreate and replaced from the text field on update.
     */
    public int frequency = 0;
    /**
     * Interval argument for every SetProfilerOptions call made here. MonitorService reads the
     * saved copy under the same preference key.
     */
    public int interval = 0;
    /**
     * Opened with the package name as the file name, which MonitorService also uses, so values
     * committed here are visible to the service.
     */
    public SharedPreferences sharedPreferences;
    public final String LOG_START = "log_start";
    public final String FREQUENCY = "frequency";
    public final String INTERVAL = "interval";
    /**
     * Mirrors the device switch. In setInVoke it decides whether the service is started or
     * stopped, and whether frequency and interval are saved.
     */
    public boolean device_log_start = false;
    public final String DEVICE_LOG_START = "device_log_start";
    public DeviceBaseBusiness mGetMyDevices;
    /**
     * Replaced with a new list on a successful fetch, so code must not keep the old reference and
     * expect it to update.
     */
    public ArrayList<DeviceData> list = new ArrayList<>();
    public LoadingDialog loadingDialog;
    /**
     * API path for the devices bound to the account.
     */
    public String url = "/uc/listBindingByAccount";

    /**
     * 获取我的产品
     */
    private void getDeviceList() {
        // A new dialog is created for each fetch, and onSuccess or onFail dismisses whichever
        // dialog the field holds at that moment.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setProgressMesssage(R.string.tp_loading);
        loadingDialog.show();
        try {
            Map params = new HashMap();
            // Only the first page of up to 100 devices is requested, so bindings beyond that never
            // reach setInVoke.
            params.put("pageNo", 1);
            params.put("pageSize", 100);
            // mGetMyDevices must already be set by setDeviceListener, which onCreate calls before
            // the listeners can trigger a fetch.
            IoTRequest request = mGetMyDevices.buildRequest(params, url);
            mGetMyDevices.request(request);
        } catch (Exception e) {
        }

    }

    /**
     * 获取我的产品, 设置结果监听
     */
    private void setDeviceListener() {
        // Built once per activity creation. Results arrive on the main thread, so the handlers
        // below can dismiss the dialog and start the service directly.
        mGetMyDevices = new DeviceBaseBusiness();
        mGetMyDevices.setCallback(new DeviceBaseBusiness.IotCallback() {

            @Override
            public void onRequestStart(IoTRequest ioTRequest) {
                ILog.d(TAG, "onRequestStart：" + ioTRequest.toString());
            }

            @Override
            public void onRequestFinish(IoTRequest ioTRequest) {
                ILog.d(TAG, "onRequestFinish：" + ioTRequest.toString());
            }

            @Override
            public void onSuccess(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                loadingDialog.dismiss();
                list.clear();
                // When there is no data the list stays empty, no commands are sent, and
                // MonitorService is neither started nor stopped.
                if (ioTResponse.getData() == null)
                    return;
                // The data payload is parsed as a DeviceListResponseDTO, and its getData list
                // becomes the new device list.
                DeviceListResponseDTO deviceResponseDTO = JSON.parseObject(ioTResponse.getData().toString(), DeviceListResponseDTO.class);
                list = deviceResponseDTO.getData();
                setInVoke(list);
            }

            @Override
            public void onFail(IoTRequest ioTRequest) {
                loadingDialog.dismiss();
                // 请求失败时改用本地已授权的设备列表
                list.clear();
                // On any request failure the locally authorised devices are used instead, with
                // each array element parsed as one DeviceData JSON object.
                JSONArray json = DeviceManager.getInstance().getLocalAuthedDeviceDataList();
                ILog.d(TAG, "json:" + json);
                if (!TextUtils.isEmpty(String.valueOf(json)) && json != new JSONArray()) {
                    ILog.d("String.valueOf(json) ", json.toString());
                    for (int i = 0; i < json.length(); i++) {
                        String s = json.optString(i);
                        ILog.d("String.value", s);
                        DeviceData deviceData = JSON.parseObject(s, DeviceData.class);
                        list.add(deviceData);
                    }
                    // An empty local list sends nothing and leaves the service and saved settings
                    // unchanged.
                    if (json.length() > 0) {
                        setInVoke(list);
                    }
                }
            }
        });
    }

    /**
     * 向设备发送 SetProfilerOptions 指令
     *
     * @param list 设备的信息列表
     */
    private void setInVoke(ArrayList<DeviceData> list) {
        ArrayList<ParcelableData> deviceList = new ArrayList<>();
        // When frequency is nonzero, each device with status 1 first receives Count 0, and the
        // loop below then sends Count equal to frequency. For example, frequency 5 with interval 2
        // sends Count 0 and then Count 5, both with Interval 2. When frequency is 0, as after
        // switching off, only the second loop runs and sends Count 0 once.
        if (frequency != 0) {
            for (DeviceData deviceData : list) {
                if (deviceData.getStatus() == 1) {
                    Map args = new HashMap<String, Object>();
                    args.put("Count", 0);
                    args.put("Interval", interval);
                    args.put("ProfileTarget", "propSet");
                    ProfilerOptionsBean optionsBean = new ProfilerOptionsBean(deviceData.getIotId(), "SetProfilerOptions", args);
                    PanelDevice panelDevice = new PanelDevice(deviceData.getIotId());
                    // Sent over the cloud channel only; the callback just logs the reply object.
                    panelDevice.invokeService(JSON.toJSONString(optionsBean), new IPanelCallback() {
                        @Override
                        public void onComplete(boolean b, Object o) {
                            ILog.e(TAG, o.toString());
                        }
                    }, new PanelMethodExtraData(TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY));
                }
            }
        }
        // Only status-1 devices are both commanded and passed to the service, so the service's
        // later reset reaches the same set of devices.
        for (DeviceData deviceData : list) {
            if (deviceData.getStatus() == 1) {
                Map args = new HashMap<String, Object>();
                args.put("Count", frequency);
                args.put("Interval", interval);
                args.put("ProfileTarget", "propSet");
                ProfilerOptionsBean optionsBean = new ProfilerOptionsBean(deviceData.getIotId(), "SetProfilerOptions", args);
                PanelDevice panelDevice = new PanelDevice(deviceData.getIotId());
                panelDevice.invokeService(JSON.toJSONString(optionsBean), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        ILog.e(TAG, o.toString());
                    }
                }, new PanelMethodExtraData(TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY));
                ParcelableData parcelableDevice = new ParcelableData(deviceData);
                deviceList.add(parcelableDevice);
            }
        }
        // Frequency and interval are saved only while logging is on, so turning it off keeps the
        // last saved values for the next onCreate.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (device_log_start) {
            editor.putInt(FREQUENCY, frequency);
            editor.putInt(INTERVAL, interval);
        }
        editor.putBoolean(DEVICE_LOG_START, device_log_start);
        // commit writes synchronously, so interval is stored before the service can read it.
        editor.commit();
        if (device_log_start) {
            // The device list goes to MonitorService in the intent. Another start replaces the
            // service's list and restarts its 30-minute timer.
            Intent iService = new Intent(this, MonitorService.class);
            iService.putParcelableArrayListExtra("deviceList", deviceList);
            startService(iService);
        } else {
            Intent iService = new Intent(this, MonitorService.class);
            // Stopping the service cancels its pending timer in onDestroy, so its final reset is
            // not sent.
            stopService(iService);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // log_sv is also routed here but has no branch of its own, so toggling it changes nothing
        // in this method.
        if (compoundButton.getId() == R.id.device_sv) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (b) {
                device_log_start = true;
                ed_frequency.setEnabled(true);
                ed_interval.setEnabled(true);
                btn_update.setEnabled(true);
                btn_update.setBackgroundResource(R.drawable.green_thumb);
                // Switching on only enables input and saves the flag; commands go out when update
                // is pressed.
                ALog.setUploadLevel((byte) 1);
                editor.putBoolean(DEVICE_LOG_START, device_log_start);
                editor.commit();
            } else {
                device_log_start = false;
                ed_frequency.setEnabled(false);
                ed_interval.setEnabled(false);
                btn_update.setEnabled(false);
                btn_update.setBackgroundResource(R.drawable.gray_thumb);
                // Zeroing frequency before the fetch makes setInVoke send Count 0 to each online
                // device. Because device_log_start is false, setInVoke then stops MonitorService
                // and saves the flag as false.
                frequency = 0;
                getDeviceList();
                ALog.setUploadLevel((byte) 100);
                // Nothing has been put into this editor on this path; setInVoke saves the false
                // flag only if the fetch produces devices.
                editor.commit();
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_update) {
            try {
                // Both fields must hold integers, and an empty or unparsable value shows the same
                // error toast with no fetch.
                String int_interval = ed_interval.getText().toString();
                if (int_interval == null || int_interval.equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.log_update_error1), Toast.LENGTH_LONG).show();
                    return;
                }
                interval = Integer.parseInt(int_interval);
                String int_frequency = ed_frequency.getText().toString();
                if (int_frequency == null || int_frequency.equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.log_update_error1), Toast.LENGTH_LONG).show();
                    return;
                }
                // If interval parses but frequency fails, interval already holds the new value
                // while frequency keeps the old one.
                frequency = Integer.parseInt(int_frequency);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.log_update_error1), Toast.LENGTH_LONG).show();
                return;
            }
            // Values are sent only after a fresh device fetch, never from the list held in memory.
            getDeviceList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppBarColorWhite();
        setContentView(R.layout.activity_monitor);
        TextView title = findViewById(R.id.topbar_title_textview);
        title.setText(R.string.log_monitoring);
        ImageView back = findViewById(R.id.topbar_back_imageview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonitorActivity.this.finish();
            }
        });
        ed_frequency = (EditText) findViewById(R.id.ed_frequency);
        ed_interval = (EditText) findViewById(R.id.ed_interval);
        log_sv = (Switch) findViewById(R.id.log_sv);
        btn_update = (Button) findViewById(R.id.btn_update);
        device_sv = (Switch) findViewById(R.id.device_sv);
        device_name = (TextView) findViewById(R.id.device_name);
        product_key = (TextView) findViewById(R.id.product_key);
        device_sv.setOnCheckedChangeListener(this);
        log_sv.setOnCheckedChangeListener(this);
        btn_update.setOnClickListener(this);

        // Restores the saved state. When logging was off, the inputs are disabled and the upload
        // level is set to 100 here.
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        frequency = sharedPreferences.getInt(FREQUENCY, 0);
        interval = sharedPreferences.getInt(INTERVAL, 0);
        device_log_start = sharedPreferences.getBoolean(DEVICE_LOG_START, false);
        // The switch listener is attached above, so if setChecked changes the switch state,
        // onCheckedChanged runs.
        if (device_log_start) {
            device_sv.setChecked(true);
        } else {
            device_sv.setChecked(false);
            ed_frequency.setEnabled(false);
            ed_interval.setEnabled(false);
            btn_update.setEnabled(false);
            btn_update.setBackgroundResource(R.drawable.gray_thumb);
            ALog.setUploadLevel((byte) 100);
        }
        ed_interval.setText(String.valueOf(interval));
        ed_frequency.setText(String.valueOf(frequency));
        setDeviceListener();
        // Shows the device name and product key from the persistent connection when one exists.
        PersistentConnectInfo connectInfo = PersistentConnectUtil.getPersistentConnectInfo();
        if (connectInfo != null) {
            device_name.setText(connectInfo.deviceName);
            product_key.setText(connectInfo.productKey);
        }
    }
}

/*
 * Debug screen for testing a plugin version against the RN container. It lists the user's bound
 * devices; tapping one fetches that product's plugin versions into a single-choice dialog, and
 * confirming the dialog sets the plugin version. onCreate binds the views, registers the list
 * click listener, then starts the device query. The click handler indexes deviceBindDataList,
 * which getAllDevice's callback fills, so list rows and that field line up by position. pk and
 * name are captured on click and read later by the dialog's confirm button, and yourChoice carries
 * the selected row from the dialog's item listener to its button listener.
 */
package com.aliyun.iot.aep.page.debug.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.SwitchManager;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.coap.data.DeviceBindData;
import com.aliyun.iot.ilop.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件版本兼容性测试功能
 * 用于测试某个RN版本的插件和RN容器版本的兼容性
 * <p>
 * 1、选择产品，获取所有插件列表
 * 2、选择插件
 */
public class PluginDebugActivity extends BaseActivity {
    public static final String TAG = "PluginDebugActivity";
    /**
     * Filled in getAllDevice's success callback; row i of lvList shows element i.
     */
    public List<DeviceBindData> deviceBindDataList;
    public ListView lvList;
    public TextView tvSelect, tvStatus;
    /**
     * Index of the currently checked dialog row, reset to 0 each time the dialog is built.
     */
    public int yourChoice;
    /**
     * Builder reused across dialogs; its title, items and button are replaced on every call.
     */
    public AlertDialog.Builder singleChoiceDialog;
    /**
     * Product key and display name of the last tapped device, used and shown when a version is
     * confirmed.
     */
    public String pk = "";
    public String name = "";

    /**
     * Requests the first page of up to ten bound devices, passing the property identifiers from
     * SwitchManager, and fills lvList with one row per device.
     */
    private void getAllDevice() {
        List<String> switchList = SwitchManager.getSwitchList();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", 1);
        map.put("pageSize", 10);
        map.put("propertyIdentifiers", switchList);
        PluginBusiness.getInstance().getAllBindDevice(map, new IPluginUICallBack() {
            @Override
            public void onSuccess(Object o) {
                // A null result means the response had no deviceList. Both null and an empty list
                // show a toast asking the user to check the home page for data, and leave the list
                // unchanged.
                if (null == o) {
                    Toast.makeText(PluginDebugActivity.this, "未拉取绑定的设备，请查看首页是否有数据显示", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    deviceBindDataList = (List<DeviceBindData>) o;
                }

                if (deviceBindDataList == null || deviceBindDataList.isEmpty()) {
                    Toast.makeText(PluginDebugActivity.this, "未拉取绑定的设备，请查看首页是否有数据显示", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each row shows the nickname, or the product name when the nickname is empty; for
                // example, an empty nickName with productName Lamp shows Lamp, followed by
                // productKey and iotId.
                String[] deviceData = new String[deviceBindDataList.size()];
                for (int i = 0; i < deviceBindDataList.size(); i++) {
                    DeviceBindData deviceBindData = deviceBindDataList.get(i);
                    String productName = deviceBindData.productName;
                    String nickName = deviceBindData.nickName;
                    String tempName = TextUtils.isEmpty(nickName) ? productName : nickName;
                    String productKey = deviceBindData.productKey;
                    String deviceName = deviceBindData.iotId;
                    deviceData[i] = "名称: " + tempName + "\nproductKey: " + productKey + "\niotId: " + deviceName;
                }

                ArrayAdapter<String> arrayAdapter =
                        new ArrayAdapter<>(PluginDebugActivity.this, android.R.layout.simple_list_item_1, deviceData);
                lvList.setAdapter(arrayAdapter);
            }

            @Override
            public void onFail(int code, String msg) {
                // Failures are logged, and the server or exception message is shown as a toast.
                ALog.e(TAG, "code: " + code + "error: " + msg);
                Toast.makeText(PluginDebugActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * Tapping row i records that device's product key and display name, then fetches its plugin
     * versions and opens the chooser on success.
     */
    private void initListener() {
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeviceBindData deviceBindData = deviceBindDataList.get(i);
                String productName = deviceBindData.productName;
                String nickName = deviceBindData.nickName;
                pk = deviceBindData.productKey;
                name = TextUtils.isEmpty(nickName) ? productName : nickName;
                PluginBusiness.getInstance().getPluginInfo(deviceBindData.productKey, new IPluginCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        // getPluginInfo has already parsed the list on the UI thread, so the
                        // dialog can be shown directly.
                        List<PluginData> pluginList = (List<PluginData>) o;
                        showSingleChoiceDialog("请选择插件版本", pluginList);
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });

            }
        });
    }

    /**
     * Builds one row per plugin showing version and status, checks the first row, and on confirm
     * applies the chosen versionId for pk.
     */
    private void showSingleChoiceDialog(String title, final List<PluginData> pluginList) {
        String[] itemArr = new String[pluginList.size()];
        for (int i = 0; i < pluginList.size(); i++) {
            itemArr[i] = "version: " + pluginList.get(i).getVersion() + "\nstatus: " + pluginList.get(i).getStatus();
        }
        // Reset so that confirming without touching any row picks row 0, which matches the
        // pre-checked item.
        yourChoice = 0;
        if (singleChoiceDialog == null) {
            singleChoiceDialog = new AlertDialog.Builder(this);
        }
        singleChoiceDialog.setTitle(title);
        singleChoiceDialog.setSingleChoiceItems(itemArr, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With an empty plugin list, get(0) would throw, so confirming only closes
                        // the dialog.
                        if (pluginList.isEmpty()) {
                            dialog.dismiss();
                            return;
                        }
                        String versionId = pluginList.get(yourChoice).getVersionId();
                        String pluginId = pluginList.get(yourChoice).getPluginId();
                        String version = pluginList.get(yourChoice).getVersion();
                        String status = pluginList.get(yourChoice).getStatus();
                        // Shows the applied choice in tvSelect before forwarding pk and versionId
                        // to setPluginVersion.
                        tvSelect.setText("选中的设备：" + name + "\n版本号：" + version + "(status: " + status + ")\nversionId: " + versionId + "\npluginId:" + pluginId);
                        PluginBusiness.getInstance().setPluginVersion(pk, versionId);
                        dialog.dismiss();
                    }
                });
        singleChoiceDialog.show();
    }

    /**
     * The back image finishes the activity. The list listener is registered before getAllDevice
     * runs, so it is in place when rows arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin);

        /*******************顶部返回*************************/
        View topbarLayout = findViewById(R.id.topbar_back_imageview);
        topbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.topbar_title_textview);
        titleTextView.setText("插件版本兼容性测试");

        lvList = (ListView) findViewById(R.id.lv_list);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvStatus = (TextView) findViewById(R.id.tv_success);
        initListener();
        getAllDevice();
    }
}

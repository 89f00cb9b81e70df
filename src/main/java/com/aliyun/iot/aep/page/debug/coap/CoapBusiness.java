/*
 * Runs a stress test of local device links and reports running statistics. There are three
 * independent jobs: repeated LAN discovery, repeated local connect and disconnect to one device,
 * and repeated LAN-only property writes to one device. Each job runs on a static Timer that a
 * start method creates and that the matching stop method or allStop cancels. Device callbacks bump
 * that job's success and fail counters and post message 1, 2 or 3 to handler. The handler passes
 * the planned total, the success and fail counts, and the success percentage to the ICoapBusiness
 * listener. Separately, getAllBindDevice fetches the user's bound devices through the cloud API
 * and hands them to the same listener.
 */
package com.aliyun.iot.aep.page.debug.coap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.SwitchManager;
import com.aliyun.iot.aep.page.debug.coap.data.DeviceBindCallBack;
import com.aliyun.iot.aep.page.debug.coap.data.DeviceBindData;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CoapBusiness {

    public static final String TAG = "CoapBusiness";

    public Activity mActivity;

    public ICoapBusiness mICoapBusiness;

    /**
     * The total is the planned number of iterations, while success and fail count finished
     * attempts; SDK callback threads write these counters and handler reads them on its own
     * thread.
     */
    public int searchTotalCount = 0;
    public int searchSuccessCount = 0;
    public int searchFailCount = 0;

    public int connectTotalCount = 0;
    public int connectSuccessCount = 0;
    public int connectFailCount = 0;

    public int sendTotalCount = 0;
    public int sendSuccessCount = 0;
    public int sendFailCount = 0;

    /**
     * Static, so every CoapBusiness instance shares them: a non-null timer means that job is
     * already running somewhere in the process, and the start methods then return without
     * scheduling anything new.
     */
    public static Timer searchTimer;
    public static Timer connectTimer;
    public static Timer sendTimer;

    /**
     * These threads only create PanelDevice objects and register init callbacks; the real
     * repetition lives on the timers.
     */
    public Thread threadConnect;
    public Thread threadSend;

    /**
     * Product keys that one discovery round must match; startFind rebuilds the list and every
     * later round reads it.
     */
    public List<String> pks = new ArrayList<>();

    /**
     * Set by the start methods and checked by the stop methods, which do nothing while the id is
     * empty; scheduled tasks read the field on each run, so a later start call changes the device
     * they target.
     */
    public String connectIotId = "";
    public String sendIotId = "";

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ALog.d(TAG, "showSearchCount 对外输出搜索统计 searchTotalCount: " + searchTotalCount + " searchSuccessCount: " + searchSuccessCount + " searchFailCount: " + searchFailCount);
                    // The percentage divides by the finished rounds, not by searchTotalCount; for
                    // example, 3 successes and 1 failure give 0.75, formatted as 75.00% in a
                    // typical locale.
                    mICoapBusiness.findResult(searchTotalCount, searchSuccessCount, searchFailCount, percent(searchSuccessCount, searchSuccessCount + searchFailCount));
                    break;

                case 2:
                    ALog.d(TAG, "showConnectCount 对外输出建联统计 connectTotalCount: " + connectTotalCount + " connectSuccessCount: " + connectSuccessCount + " connectFailCount: " + connectFailCount);
                    mICoapBusiness.connectResult(connectTotalCount, connectSuccessCount, connectFailCount, percent(connectSuccessCount, connectSuccessCount + connectFailCount));
                    break;

                case 3:
                    ALog.d(TAG, "showSendCount 对外输出发送数据统计 sendTotalCount: " + sendTotalCount + " sendSuccessCount: " + sendSuccessCount + " sendFailCount: " + sendFailCount);
                    mICoapBusiness.sendResult(sendTotalCount, sendSuccessCount, sendFailCount, percent(sendSuccessCount, sendSuccessCount + sendFailCount));
                    break;
            }
        }
    };

    public CoapBusiness(Activity activity, ICoapBusiness iCoapBusiness) {
        this.mActivity = activity;
        this.mICoapBusiness = iCoapBusiness;
    }

    /**
     * Requests only page 1 with a page size of 10, asking for the property identifiers returned by
     * SwitchManager.
     */
    public void getAllBindDevice() {
        List<String> propertyIdentifiers = SwitchManager.getSwitchList();

        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", 1);
        params.put("pageSize", 10);
        params.put("propertyIdentifiers", propertyIdentifiers);

        allBindDevice(params, new DeviceBindCallBack() {
            @Override
            public void onSuccess(List<DeviceBindData> list) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // allBindDevice already delivers onSuccess on the UI thread, so this posts
                        // the listener call to the UI queue a second time.
                        mICoapBusiness.allBindDevice(list);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                // Runs on the UI thread because allBindDevice posts onFail there, which Toast
                // requires.
                Toast.makeText(mActivity, "未拉取绑定的设备，请查看首页是否有数据显示", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 停止搜索
     */
    public void stopFind() {
        // When no search is running, the method does nothing.
        if (searchTimer == null) {
            return;
        }

        searchTimer.cancel();
        searchTimer = null;

        // Drops pending search reports; a discovery round that ends after this point can still
        // post a new one.
        handler.removeMessages(1);

        // 停止搜索
        DeviceManager.getInstance().stopDiscoverDevices();
    }

    /**
     * 停止建联
     */
    public void stopConnect() {
        // All three of timer, thread and id must be set; if any is missing, nothing is stopped,
        // including the timer.
        if (connectTimer == null) {
            return;
        }
        if (threadConnect == null) {
            return;
        }
        if (TextUtils.isEmpty(connectIotId)) {
            return;
        }

        // Interrupting does not undo init callbacks already registered; those can still try to
        // schedule on the cancelled timer and then hit the IllegalStateException handled in
        // startConnect.
        threadConnect.interrupt();
        threadConnect = null;

        connectTimer.cancel();
        connectTimer = null;

        handler.removeMessages(2);

        // The PanelDevice instances made in startConnect are not kept, so a new one for the same
        // id is initialized and told to stop its local connection.
        final PanelDevice panelDevice = new PanelDevice(connectIotId);
        panelDevice.init(null, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                panelDevice.stopLocalConnect(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean status, Object object) {

                    }
                });
            }
        });
    }

    /**
     * 停止发送
     */
    public void stopSend() {
        if (sendTimer == null) {
            return;
        }
        if (threadSend == null) {
            return;
        }
        if (TextUtils.isEmpty(sendIotId)) {
            return;
        }

        threadSend.interrupt();
        threadSend = null;

        sendTimer.cancel();
        sendTimer = null;

        handler.removeMessages(3);

        final PanelDevice panelDevice = new PanelDevice(sendIotId);
        panelDevice.init(null, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                panelDevice.stopLocalConnect(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {

                    }
                });
            }
        });
    }

    /**
     * Each stop method returns early on its own conditions; clearing the handler afterwards
     * removes pending reports of every kind, even for a job whose stop returned early.
     */
    public void allStop() {
        stopFind();
        stopConnect();
        stopSend();

        // 清除所有尚未处理的统计消息
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 开始发现
     *
     * @param iterationTime   请求间隔 单位：秒
     * @param executableTime  执行总时间 单位：分钟
     * @param panelDeviceName 第一个要匹配的产品 pk
     * @param zigbeeModule    第二个要匹配的产品 pk
     */
    public void startFind(final long iterationTime, final long executableTime, String panelDeviceName, String zigbeeModule) {
        ALog.w(TAG, "startFind 开始执行 time: " + iterationTime + " totalTime: " + executableTime + " pk01: " + panelDeviceName + " pk02: " + zigbeeModule);

        // Counters and keys are reset before the running check, so a call while a search runs
        // restarts the counts and keys but keeps the existing schedule and interval.
        pks.clear();
        searchTotalCount = 0;
        searchSuccessCount = 0;
        searchFailCount = 0;

        if (!TextUtils.isEmpty(panelDeviceName)) {
            pks.add(panelDeviceName);
        }
        if (!TextUtils.isEmpty(zigbeeModule)) {
            pks.add(zigbeeModule);
        }

        if (searchTimer != null) {
            return;
        }

        searchTimer = new Timer();
        ALog.w(TAG, "searchDevice开始执行 searchTimer创建成功");
        // 表示总迭代次数
        searchTotalCount = (int) (60 * executableTime / iterationTime); //  总迭代次数 = 分钟为单位 * 60 / 请求间隔
        // The counts were just zeroed, so this holds only when the total is 0, for example
        // executableTime 0 or an interval longer than the whole run; stopFind then cancels the new
        // timer.
        if (searchTotalCount == searchSuccessCount + searchFailCount) {
            // 暂停搜索
            stopFind();
            return;
        }

        // The first round starts at once and repeats every iterationTime seconds, and each round's
        // discovery timeout equals the interval. searchTotalCount is only reported, so only the
        // stop methods end the repetition.
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 发现设备
                discoverDevices(iterationTime);
            }
        }, 0, iterationTime * 1000);

    }

    /**
     * 开始建联
     *
     * @param connectIotId   执行的节点
     * @param iterationTime  请求间隔 单位：ms
     * @param executableTime 执行总时间 单位：分钟
     */
    public void startConnect(String connectIotId, final long iterationTime, final long executableTime) {
        ALog.w(TAG, "startConnect 开始建联 connectIotId: " + connectIotId + " time: " + iterationTime + " totalTime: " + executableTime);

        this.connectIotId = connectIotId;
        this.connectTotalCount = 0;
        this.connectSuccessCount = 0;
        this.connectFailCount = 0;

        if (connectTimer != null) {
            return;
        }

        connectTimer = new Timer();
        ALog.w(TAG, "startConnect 开始建联 connectTimer创建成功");

        // 表示总迭代次数
        connectTotalCount = (int) (60 * 1000 * executableTime / iterationTime); // 总迭代次数 = 分钟为单位 * 60 * 1000 / 请求间隔
        if (connectTotalCount == connectSuccessCount + connectFailCount) {
            connectTimer.cancel();
            connectTimer = null;
            return;
        }

        // Holding the timer in a local keeps the init callback tied to this run even after
        // stopConnect nulls the static field; scheduling on a cancelled timer throws
        // IllegalStateException, which is caught below.
        final Timer timer = connectTimer;
        threadConnect = new Thread() {
            @Override
            public void run() {
                // Two passes each create their own PanelDevice and, once init completes, their own
                // repeating task on the same timer, so two connect attempts run per interval.
                for (int i = 0; i < 2; i++) {
                    // connectIotId here is the method parameter, whereas the scheduled task reads
                    // the field through CoapBusiness.this.
                    final PanelDevice panelDevice = new PanelDevice(connectIotId);
                    panelDevice.init(null, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean status, Object extraData) {
                            try {
                                // Scheduling happens whatever status init reports; the task starts
                                // immediately and repeats every iterationTime milliseconds.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        connect(panelDevice, CoapBusiness.this.connectIotId);
                                    }
                                }, 0, iterationTime);
                            } catch (IllegalStateException e) {
                                ALog.w(TAG, "startConnect connectTimer已取消");
                            }
                        }
                    });
                }
            }
        };
        threadConnect.start();
    }

    /**
     * 开始发送
     *
     * @param sendIotId      执行的节点
     * @param iterationTime  请求间隔 单位：ms
     * @param executableTime 执行总时间 单位：分钟
     */
    public void startSend(String sendIotId, final long iterationTime, final long executableTime) {
        ALog.w(TAG, "sendProperties 开始发送数据 connectIotId: " + sendIotId + " time: " + iterationTime + " totalTime: " + executableTime);

        this.sendTotalCount = 0;
        this.sendSuccessCount = 0;
        this.sendFailCount = 0;
        this.sendIotId = sendIotId;

        if (sendTimer != null) {
            return;
        }

        sendTimer = new Timer();
        ALog.w(TAG, "sendProperties 开始发送数据 sendTimer创建成功");

        // 表示总迭代次数
        sendTotalCount = (int) (60 * 1000 * executableTime / iterationTime); // 总迭代次数 = 分钟为单位 * 60 * 1000 / 请求间隔
        // Same zero-total check as in startConnect: it fires only when the whole run is shorter
        // than one interval.
        if (sendTotalCount == sendSuccessCount + sendFailCount) {
            sendTimer.cancel();
            sendTimer = null;
            return;
        }

        final Timer timer = sendTimer;
        threadSend = new Thread() {
            @Override
            public void run() {
                // As in startConnect, two devices are initialized, giving two property writes per
                // interval.
                for (int i = 0; i < 2; i++) {
                    final PanelDevice panelDevice = new PanelDevice(sendIotId);
                    panelDevice.init(null, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean status, Object extraData) {
                            try {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        setProperties(panelDevice, CoapBusiness.this.sendIotId);
                                    }
                                }, 0, iterationTime);
                            } catch (IllegalStateException e) {
                                ALog.w(TAG, "startSend sendTimer已取消");
                            }
                        }
                    });
                }
            }
        };
        threadSend.start();
    }

    /**
     * 获取我的所有绑定设备信息
     */
    private void allBindDevice(Map<String, Object> params, final DeviceBindCallBack callBack) {

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .setPath("/living/devicegroup/devices/query")
                .setApiVersion("1.0.1")
                .setParams(params)
                .build();

        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                ALog.w(TAG, "<-----getZigbeeList fail");
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure is reported with code -1 and the exception's
                        // message.
                        callBack.onFail(-1, e.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only code 200 counts as success; any other code goes to onFail with the server's
                // code and localized message.
                if (ioTResponse.getCode() == 200) {
                    JSONObject data = (JSONObject) ioTResponse.getData();
                    List<DeviceBindData> deviceBindDataList = new ArrayList();
                    try {
                        // If the key deviceList is missing, the empty list created above is passed
                        // to onSuccess.
                        if (data.has("deviceList")) {
                            deviceBindDataList = JSON.parseArray(data.getJSONArray("deviceList").toString(),
                                    DeviceBindData.class);
                        }
                        ALog.d(TAG, "<------DeviceBindData success size:" + (deviceBindDataList != null ? deviceBindDataList.size() : null));
                        List<DeviceBindData> finalDeviceBindDataList = deviceBindDataList;
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(finalDeviceBindDataList);
                            }
                        });
                    } catch (JSONException e) {
                        // A JSONException is only printed, and the caller receives neither
                        // onSuccess nor onFail.
                        e.printStackTrace();
                    }
                } else {
                    ALog.w(TAG, "<----DeviceBindData fail code:" + ioTResponse.getCode());
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(ioTResponse.getCode(), ioTResponse.getLocalizedMsg());
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置设备属性
     *
     * @param panelDevice  目标设备
     * @param connectIotId 放入请求参数的 connectIotId
     */
    private void setProperties(final PanelDevice panelDevice, final String connectIotId) {
        // items stays empty, so the payload is a JSON object holding connectIotId and an empty
        // items object.
        Map<String, Object> items = new HashMap<>();

        Map<String, Object> methodParams = new HashMap<>();
        methodParams.put("connectIotId", connectIotId);
        methodParams.put("items", items);

        String data = JSON.toJSONString(methodParams);

        // 实例化 PanelMethodExtraData， 设置 ChannelStrategy 为 LOCAL_CHANNEL_ONLY 表示只通过局域网方式给上位机发送属性
        PanelMethodExtraData panelMethodExtraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY);
        // The extra data limits the write to the local channel; the callback's status alone
        // decides which counter grows before report 3 is posted.
        panelDevice.setProperties(data, new IPanelCallback() {
            @Override
            public void onComplete(boolean status, Object object) {
                if (status) {
                    sendSuccessCount++;
                    ALog.w(TAG, "sendProperties 执行成功次数: " + sendSuccessCount);
                } else {
                    sendFailCount++;
                    ALog.w(TAG, "sendProperties 执行失败次数: " + sendFailCount);
                }
                handler.sendEmptyMessage(3);
            }
        }, panelMethodExtraData);
    }

    /**
     * 搜索设备，超时时间为 time 秒。
     * 收集 pk 在 pks 中的已发现设备，搜索结束（outputParams 为 null）时，
     * 数量与 pks 相同记为成功，否则记为失败。
     */
    private void discoverDevices(long time) {

        // A new list is made for each round, so matches from overlapping rounds never mix.
        List<String> deviceList = new ArrayList<>();

        DeviceManager.getInstance().discoverDevices(null, false, time * 1000, new IDevListener() {
            @Override
            public void onSuccess(Object o, OutputParams outputParams) {
                ALog.w(TAG, "searchDevice outputParams onSuccess data：" + outputParams);

                // A null outputParams is treated as the end of the round. Success means the
                // matched count equals the number of keys: with keys A and B, finding one A and
                // one B gives 2 == 2, but so do two A devices and no B. An empty key list with no
                // matches also counts as success.
                if (outputParams == null) {
                    if (pks.size() == deviceList.size()) {
                        searchSuccessCount++;
                        ALog.w(TAG, "searchDevice 执行成功次数：" + searchSuccessCount);
                    } else {
                        searchFailCount++;
                        ALog.w(TAG, "searchDevice list.size<2 执行失败次数：" + searchFailCount);
                    }
                    handler.sendEmptyMessage(1);
                    return;
                }

                ALog.w(TAG, "searchDevice outputParams data：" + new Gson().toJson(outputParams));

                // Both values are cast to String.
                String name = (String) outputParams.get("device_name").getValue();
                String key = (String) outputParams.get("product_key").getValue();

                String info = "pk: " + key + "dn: " + name;

                // If both keys passed to startFind are equal, one matching device is added twice.
                for (int i = 0; i < pks.size(); i++) {
                    String pk = pks.get(i);
                    if (pk.equals(key)) {
                        deviceList.add(info);
                    }
                }

            }

            @Override
            public void onFail(Object o, ErrorInfo errorInfo) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This failure is counted without posting message 1, so the listener sees
                        // it only with the next report.
                        searchFailCount++;
                    }
                });
            }

        });
    }

    /**
     * @param x 执行成功的次数
     * @param y 总次数
     * @return 百分比字符串
     */
    private String percent(int x, int y) {
        // The percent format multiplies by 100 and always shows two decimals, so 1 of 3 becomes
        // 33.33%.
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        //设置精确到小数点后2位
        numberFormat.setMinimumFractionDigits(2);

        double xD = x * 1.0d;
        double yD = y * 1.0d;

        // The handler calls this only after an increment, so y is at least 1 there; with y equal
        // to 0 the double division gives NaN or infinity instead of throwing.
        String result = numberFormat.format(xD / yD);
        System.out.println(result);

        return result;
    }

    /**
     * Each call is one full cycle: connect, count the result, disconnect whatever the result, then
     * post report 2.
     */
    private void connect(PanelDevice panelDevice, final String connectIotId) {
        panelDevice.startLocalConnect(new IPanelCallback() {
            @Override
            public void onComplete(boolean ret, final Object extraData) {
                if (ret) {
                    connectSuccessCount++;
                    ALog.w(TAG, "startConnect 建联成功次数：" + connectSuccessCount);
                } else {
                    connectFailCount++;
                    ALog.w(TAG, "startConnect 建联失败次数：" + connectFailCount);
                }
                panelDevice.stopLocalConnect(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean status, Object object) {

                    }
                });

                Message message = new Message();
                message.what = 2;
                // The id rides along in obj, but case 2 in handler does not read it.
                message.obj = connectIotId;
                handler.sendMessage(message);

            }
        });
    }
}

/*
 * Lets the user pick one daily time window for alarm notifications and saves it to the device as
 * the AlarmNotifyPlan property, with the same window for all seven days. The current window
 * arrives in the arguments as seconds since midnight and is split into hours and minutes for the
 * picker. Saving sends the property and stores the chosen seconds in selectedBeginTime and
 * selectedEndTime. Success is confirmed only later, when a properties message for this device
 * echoes those values; that sets saved, updates the current window and caches it in preferences. A
 * confirmed save makes back finish with RESULT_OK.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmnotifyplan;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.api.mqtt.ChannelManager;
import com.aliyun.iotx.linkvisual.page.ipc.AppPreferences;
import com.aliyun.iotx.linkvisual.page.ipc.BaseIpcActivity;
import com.aliyun.iotx.linkvisual.page.ipc.DevicePropertyManager;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.view.PlanTimeSelectView;
import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;

import java.util.HashMap;
import java.util.Map;

public class AlarmNotifyPlanActivity extends BaseIpcActivity {

    private PlanTimeSelectView timeSelectView;

    private boolean saved;  // 数据是否已成功保存
    private String iotId;
    /**
     * Current plan window in seconds since midnight, read from the arguments and replaced after a
     * confirmed save; both values at 0 mean no plan has been set.
     */
    private int beginTime , endTime;
    /**
     * Seconds of the window sent by the last save, which incoming property values are compared
     * against; both are reset to 0 once a match confirms the save.
     */
    public int selectedBeginTime;
    public int selectedEndTime;

    @Override
    public boolean checkArguments(Bundle arguments) {
        iotId = arguments.getString("iotId");
        beginTime = arguments.getInt("start");
        endTime = arguments.getInt("end");
        return super.checkArguments(arguments);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_alarm_notify_plan;
    }

    @Override
    public void onBackPressed() {
        // Once a save is confirmed, back finishes with RESULT_OK; before that, the default back
        // handling runs.
        if (saved) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        initHeader();

        timeSelectView = findView(R.id.plan_time_select);
        timeSelectView.setFragmentManager(getSupportFragmentManager());

        // Both values at zero are read as no plan, so the picker starts with -1 hours, which
        // validateInput treats as not chosen.
        boolean nullTime = beginTime == 0 && endTime == 0;
        if (nullTime) {
            timeSelectView.setSelectedDatas(-1, 0, -1, 0);
        } else {
            int  btime = beginTime;
            // Example: 30600 s gives 30600 / 3600 = 8 hours and 30600 % 3600 / 60 = 30 minutes,
            // that is 08:30; any leftover seconds are dropped.
            int beginHour = btime / 3600;
            int beginMinute = btime % 3600 / 60;

            int etime = endTime;
            int endHour = etime / 3600;
            int endMinute = etime % 3600 / 60;

            timeSelectView.setSelectedDatas(beginHour, beginMinute, endHour, endMinute);
        }

    }

    @Override
    public void initHeader() {
        super.initHeader();
        header.setRightListener(new UniversalHeader.ClickListener() {
            @Override
            public void onRightClick() {
                if (validateInput()) {
                    doSavePlan();
                }
            }
        });
        header.setLeftListener(new UniversalHeader.BackListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
    }

    /**
     * 验证输入的时间段是否符合需求
     */
    private boolean validateInput() {
        int[] selectedDatas = timeSelectView.getSeletedDatas();
        // The picker returns {beginHour, beginMinute, endHour, endMinute}, the same order
        // setSelectedDatas takes; an unset begin or end hour blocks saving with a prompt.
        if (selectedDatas[0] == -1 || selectedDatas[2] == -1) {
            showToast(getString(R.string.ipc_alarm_notify_plan_no_input));
            return false;
        } else if ((selectedDatas[0] == beginTime / 3600)
                && (selectedDatas[1] == beginTime % 3600 / 60)
                && (selectedDatas[2] == endTime / 3600)
                && (selectedDatas[3] == endTime % 3600 / 60)) {
            // Reached when the picked window equals the current one after the same hour and minute
            // split as initViews, so an unchanged window is not sent. A stored end of 86399 splits
            // to 23:59, so picking 23:59 again also counts as unchanged.
            showToast(getString(R.string.ipc_alarm_notify_plan_no_change));
            return false;
        }
        return true;
    }


    /**
     * 构建计划数组，一周7天每天设定一样的时间段
     */
    private JSONArray buildPlanArray(int beginSeconds, int endSeconds) {
        // DayOfWeek is numbered 0 to 6, with one entry per day.
        JSONArray planArray = new JSONArray(7);
        for (int i = 0; i < 7; i++) {
            JSONObject planItem = new JSONObject();
            planItem.put("DayOfWeek", i);
            planItem.put("BeginTime", beginSeconds);
            planItem.put("EndTime", endSeconds);
            planArray.add(planItem);
        }
        return planArray;
    }

    private void doSavePlan() {
        int[] selectedDatas = timeSelectView.getSeletedDatas();
        // Example: 08:30 gives 8 * 3600 + 30 * 60 = 30600 seconds.
        selectedBeginTime = selectedDatas[0] * 3600 + selectedDatas[1] * 60;

        // 结束时间选23:59时视为当天结束（第86399秒）
        if (23 == selectedDatas[2] && 59 == selectedDatas[3]) {
            // Without this case, 23:59 maps to 23 * 3600 + 59 * 60 = 86340, which leaves the day's
            // last 59 seconds outside the window.
            selectedEndTime = 24 * 3600 - 1;
        } else {
            selectedEndTime = selectedDatas[2] * 3600 + selectedDatas[3] * 60;
        }

        JSONArray value = buildPlanArray(selectedBeginTime, selectedEndTime);

        Map<String, Object> setMap = new HashMap<>(1);
        setMap.put("AlarmNotifyPlan", value);

        // The selected seconds are stored before this call because the confirmation arrives
        // separately through mobileMsgListener and is matched against them.
        DevicePropertyManager.getInstance().setProperties(iotId, setMap, new DevicePropertyManager.Callback2() {

            @Override
            public void onChanged(String key, Object value) {
                //此处不需要操作，收到topic消息才需要操作
            }

            @Override
            public void onUnchanged(String message) {
                // A JSON error body is reduced to its localizedMsg field; any other text is shown
                // as it is, and an empty message shows the literal text null.
                if (!TextUtils.isEmpty(message)) {
                    if (message.contains("localizedMsg")) {
                        message = JSON.parseObject(message).getString("localizedMsg");
                    }
                } else {
                    message = "null";
                }
                showToast(message);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only between resume and pause, so a confirmation that arrives
        // while the page is paused is not seen here.
        ChannelManager.getInstance().unRegisterListener(mobileMsgListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ChannelManager.getInstance().registerListener(mobileMsgListener);
    }

    private ChannelManager.IMobileMsgListener mobileMsgListener = new ChannelManager.IMobileMsgListener() {
        @Override
        public void onCommand(String method, String message) {
            ALog.e(tag, "ChannelManager.IMobileMsgListener    topic:" + method + "     msg:" + message);
            // Cheap substring checks drop messages that cannot carry this property before any JSON
            // parsing takes place.
            if (method.equals("/thing/properties") && !TextUtils.isEmpty(message) && message.contains("iotId")
                    && message.contains("items") && message.contains("AlarmNotifyPlan")) {
                JSONObject messageObj = JSON.parseObject(message);
                String iotId = messageObj.getString("iotId");
                // A message for another device triggers a refetch of this device's
                // AlarmNotifyPlan, and its callback applies the same match against the selected
                // seconds.
                if (AlarmNotifyPlanActivity.this.iotId.equals(iotId)) {
                    JSONObject items = messageObj.getJSONObject("items");
                    JSONObject itemsObj = items.getJSONObject("AlarmNotifyPlan");
                    JSONArray value = itemsObj.getJSONArray("value");
                    // Only the first day's entry is compared, because a save writes the same
                    // window to all seven days.
                    JSONObject planItem = value.getJSONObject(0);
                    int start = planItem.getIntValue("BeginTime");
                    int end = planItem.getIntValue("EndTime");
                    //  对比接收到的开始结束时间是否跟自己设置的一致，一致才表示本次操作成功
                    if (start == selectedBeginTime && end == selectedEndTime) {
                        saved = true;
                        showToast(getResources().getString(R.string.ipc_alarm_notify_plan_update_success));
                        beginTime = start;
                        endTime = end;
                        selectedBeginTime = 0;
                        selectedEndTime = 0;
                        // The cached value has the form begin-end in seconds, for example
                        // 30600-64800.
                        AppPreferences.getInstance().setAlarmNotifySettings(beginTime + "-" + endTime);
                    }
                } else {
                    //  message中的iotId不是当前页面的iotId，重新获取当前设备的属性
                    DevicePropertyManager.getInstance().fetchPropertiesWithCallback(AlarmNotifyPlanActivity.this.iotId, new DevicePropertyManager.Callback2("AlarmNotifyPlan") {
                        @Override
                        public void onChanged(String key, Object value) {
                            // A value that is not a String leaves both at 0 and is not compared.
                            int start = 0, end = 0;
                            if (value instanceof String) {
                                String alarmNofityString = (String) value;
                                // Parses begin-end seconds; for example, 30600-64800 gives a start
                                // of 30600 and an end of 64800.
                                String[] split = alarmNofityString.split("-");
                                start = Integer.parseInt(split[0]);
                                end = Integer.parseInt (split[1]);
                            }
                            if (value instanceof String && start == selectedBeginTime && end == selectedEndTime) {
                                saved = true;
                                showToast(getResources().getString(R.string.ipc_alarm_notify_plan_update_success));
                                beginTime = start;
                                endTime = end;
                                selectedBeginTime = 0;
                                selectedEndTime = 0;
                                AppPreferences.getInstance().setAlarmNotifySettings(beginTime + "-" + endTime);
                            }
                        }
                        @Override
                        public void onUnchanged(String message) {
                            // Shows the same text as the save failure path: localizedMsg from a
                            // JSON body, the raw text otherwise, or null when the message is
                            // empty.
                            if (!TextUtils.isEmpty(message)) {
                                if (message.contains("localizedMsg")) {
                                    String localizedMsg = JSON.parseObject(message).getString("localizedMsg");
                                    showToast(localizedMsg);
                                } else {
                                    showToast(message);
                                }
                            } else {
                                showToast("null");
                            }
                        }
                    });
                }
            }
        }
    };
}

/*
 * Hosts the alarm notification plan editor, swapping a main plan fragment and daily or weekly
 * editors inside one titled container. The header's back and right buttons, and the system back
 * key, are forwarded to the shown fragment when it implements PlanListView. openDailyPlan and
 * openWeeklyPlan seed their editor from the main fragment's plan, and openMainPlan can ask the
 * main fragment to save. For non-cloud devices a channel listener is registered in onResume and
 * removed in onPause, and pushed plan data is parsed and handed to whichever fragment is showing.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting.easyplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.api.mqtt.ChannelManager;
import com.aliyun.iotx.linkvisual.page.ipc.AlarmPlanPresenter2;
import com.aliyun.iotx.linkvisual.page.ipc.DailyPlanFragment;
import com.aliyun.iotx.linkvisual.page.ipc.DevicePropertyManager;
import com.aliyun.iotx.linkvisual.page.ipc.PlanFragment;
import com.aliyun.iotx.linkvisual.page.ipc.PlanListView;
import com.aliyun.iotx.linkvisual.page.ipc.PlanProgressView;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.WeeklyPlanFragment;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.base.activities.BaseTitleFragmentActivity;
import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;

/**
 * 按天或按周设置布撤防时间段的页面
 *
 */
public class DetectTimeSpanPlanActivity extends BaseTitleFragmentActivity implements PlanProgressView {
    /**
     * Filled from the launch extras in checkArguments and passed to every fragment created here.
     */
    public String iotId;
    public boolean isCloud;
    /**
     * The three fragments are created on first open and reused on every later open.
     */
    public PlanFragment mainPlanFragment;
    public DailyPlanFragment dailyPlanFragment;
    public WeeklyPlanFragment weeklyPlanFragment;

    @Override
    public void initViews() {
        super.initViews();
        // The page always starts on the main plan, without saving.
        openMainPlan(false);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Unlike onBackPressed, a fragment that is not a PlanListView gets no action here, so the
        // header back button then does nothing.
        header.setLeftListener(new UniversalHeader.BackListener() {
            @Override
            public void onBack() {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof PlanListView) {
                    ((PlanListView) fragment).onBack();
                }
            }
        });
        // The right button shows Save only in the daily and weekly editors; the main plan clears
        // its text.
        header.setRightListener(new UniversalHeader.ClickListener() {
            @Override
            public void onRightClick() {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof PlanListView) {
                    ((PlanListView) fragment).onSave();
                }
            }
        });
    }

    @Override
    public void openMainPlan(final boolean savePlan) {
        // Once the page is finishing or destroyed the call does nothing, and the reposted call
        // below checks this again on the UI thread.
        if (activeActivity.isFinishing() || activeActivity.isPageDestroyed()) {
            return;
        }
        // Off the main thread the call reposts itself with the same flag and returns, so the
        // header and fragment work below runs only on the UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            activeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openMainPlan(savePlan);
                }
            });
            return;
        }
        // Restores the back icon and removes the right text set by the daily or weekly editor.
        header.setLeftImg(R.drawable.ipc_header_btn_back_black);
        header.setRightName(null);
        header.setTitle(R.string.ipc_setting_alarm_notify_plan);
        if (null == mainPlanFragment) {
            mainPlanFragment = PlanFragment.newInstance(this, iotId, isCloud);
        }
        // savePlan is asked of the main fragment before it is shown again.
        if (savePlan) {
            mainPlanFragment.savePlan();
        }
        showFragment(mainPlanFragment);
    }

    @Override
    public void openDailyPlan() {
        // The left button becomes Cancel text and the right one Save.
        header.setLeftName(R.string.ipc_cancle);
        header.setRightName(R.string.ipc_save);
        header.setTitle(R.string.ipc_plan_daily);
        if (null == dailyPlanFragment) {
            dailyPlanFragment = DailyPlanFragment.newInstance(iotId, isCloud);
        }
        // The main fragment's daily plan is copied in on every open, not only at creation; without
        // a main fragment the editor keeps whatever plan it held.
        if (null != mainPlanFragment) {
            dailyPlanFragment.setPlan(mainPlanFragment.getDailyPlan());
        }
        showFragment(dailyPlanFragment);
    }

    @Override
    public void openWeeklyPlan() {
        header.setLeftName(R.string.ipc_cancle);
        header.setRightName(R.string.ipc_save);
        header.setTitle(R.string.ipc_plan_weekly);
        if (null == weeklyPlanFragment) {
            weeklyPlanFragment = WeeklyPlanFragment.newInstance(iotId, isCloud);
        }
        // Same seeding as openDailyPlan, using the weekly plan.
        if (null != mainPlanFragment) {
            weeklyPlanFragment.setPlan(mainPlanFragment.getWeeklyPlan());
        }
        showFragment(weeklyPlanFragment);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A PlanListView gets onBack instead of leaving. Every other fragment falls through
        // to the base class, which finishes the page.
        if (fragment instanceof PlanListView) {
            ((PlanListView) fragment).onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cloud devices never register the listener, so this removal pairs with the registration
        // in onResume.
        if (!isCloud) {
            ChannelManager.getInstance().unRegisterListener(messageListener);
        }
    }

    /**
     * 消息通道，用于接收设备的推送
     */
    public ChannelManager.IMobileMsgListener messageListener = new ChannelManager.IMobileMsgListener() {

        @Override
        public void onCommand(String topic, String msg) {
            ALog.d(tag, "ChannelManager.IMobileMsgListener    topic:" + topic + "     msg:" + msg);
            // Substring checks run before any parsing: the topic must be exactly
            // "/thing/properties" and the body must mention iotId, items and AlarmNotifyPlan.
            if (topic.equals("/thing/properties") && !TextUtils.isEmpty(msg) && msg.contains("iotId") && msg.contains("items") && msg.contains("AlarmNotifyPlan")) {
                JSONObject json = JSON.parseObject(msg);
                // For this device the plan is read from items.AlarmNotifyPlan.value in the push
                // itself; a push for another device triggers a fetch of this device's
                // AlarmNotifyPlan property instead.
                if (iotId.equals(json.getString("iotId"))) {
                    JSONObject items = json.getJSONObject("items");
                    JSONArray plans = items.getJSONObject("AlarmNotifyPlan").getJSONArray("value");
                    try {
                        applyPlanData(plans);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //推送的不是本设备的消息，主动获取一次
                    DevicePropertyManager.getInstance().fetchPropertiesWithCallback(iotId, new DevicePropertyManager.Callback2("AlarmNotifyPlan") {
                        @Override
                        public void onChanged(String property, Object value) {
                            // Only a String value is parsed, as a JSON array; any other type is
                            // ignored, as is the unchanged callback.
                            if (value instanceof String) {
                                try {
                                    JSONArray planBeans = JSON.parseArray((String) value);
                                    applyPlanData(planBeans);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onUnchanged(String property) {

                        }
                    });
                }

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause, so pushes arriving while
        // paused are not seen.
        if (!isCloud) {
            ChannelManager.getInstance().registerListener(messageListener);
        }
    }


    /**
     * 启动该页面
     *
     * @param context
     * @param iotId
     */
    public static void launch(Context context, String iotId) {
        // The two-argument form treats the device as non-cloud.
        launch(context, iotId, false);
    }

    /**
     * 启动该页面
     *
     * @param context
     * @param iotId
     * @param isCloud
     */
    public static void launch(Context context, String iotId, boolean isCloud) {
        // A null context or an empty iotId starts nothing.
        if (null == context || TextUtils.isEmpty(iotId)) {
            return;
        }
        Intent intent = new Intent(context, DetectTimeSpanPlanActivity.class);
        intent.putExtra("iotId", iotId);
        intent.putExtra("isCloud", isCloud);
        context.startActivity(intent);
    }

    @Override
    public boolean checkArguments(Bundle bundle) {
        iotId = bundle.getString("iotId");
        // A missing isCloud extra reads as false.
        isCloud = bundle.getBoolean("isCloud");
        return super.checkArguments(bundle);
    }


    /**
     * The plan is parsed on the calling thread and the target fragment is looked up on the UI
     * thread, so the plan goes to the fragment shown when the post runs.
     */
    private void applyPlanData(final JSONArray json) {
        // Parsing happens before the lifecycle check, and a parse failure throws to the caller,
        // whose catch blocks print it.
        final PlanBean planBean = AlarmPlanPresenter2.parsePlan(json);
        if (isFinishing() || isPageDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment currentFragment = getCurrentFragment();
                // The main fragment gets notifyPlanChanged, the editors get setPlan, and any other
                // fragment drops the plan.
                if (currentFragment instanceof PlanFragment) {
                    ((PlanFragment) currentFragment).notifyPlanChanged(planBean);
                } else if (currentFragment instanceof DailyPlanFragment) {
                    ((DailyPlanFragment) currentFragment).setPlan(planBean);
                } else if (currentFragment instanceof WeeklyPlanFragment) {
                    ((WeeklyPlanFragment) currentFragment).setPlan(planBean);
                }
            }
        });
    }
}

/*
 * Hosts the alarm-plan creation screen: a tab strip in the header switches one container between a
 * week-based and a day-based plan fragment, and the header's complete button asks whichever
 * fragment is showing to submit. Saving arrives through onPlanSaved, the PlanSaveListener
 * callback, which sends the plan together with the day list kept here. A reply carrying a planId
 * opens a dialog that can bind the new plan to the device named by iotId. initHeader reads
 * tabTitles and the fragment factories read iotId, and both are only filled in checkArguments, so
 * that method has to have run first.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iotx.linkvisual.page.ipc.BaseIpcActivity;
import com.aliyun.iotx.linkvisual.page.ipc.CommonDialog;
import com.aliyun.iotx.linkvisual.page.ipc.CreatePlanDayFragment;
import com.aliyun.iotx.linkvisual.page.ipc.CreatePlanFragment;
import com.aliyun.iotx.linkvisual.page.ipc.PlanSaveListener;
import com.aliyun.iotx.linkvisual.page.ipc.PlanSubmitter;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.RecordPlanApi;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedList;
import java.util.List;

public class CreateAlarmPlanContainActivity extends BaseIpcActivity implements PlanSaveListener, TabLayout.OnTabSelectedListener {


    public String iotId;
    public TabLayout tabLayout;
    public String[] tabTitles;
    public CreatePlanFragment weekFragment;
    public CreatePlanDayFragment dayFragment;
    /**
     * Days passed to setPlan. Within this class only checkArguments adds to it, so a plan created
     * here is sent with [1] unless other code edits this public list.
     */
    public List<Integer> selectedDays = new LinkedList<>();

    /**
     * Does nothing for a null activity; requestCode comes back to the caller's onActivityResult
     * together with the result set by the dialog.
     */
    public static void start(Activity activity, String iotId, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, CreateAlarmPlanContainActivity.class).putExtra("iotId", iotId), requestCode);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        initHeader();
        // The week view is shown first, matching the first tab added in initHeader.
        showWeekFragment();
    }

    @Override
    public void initHeader() {
        super.initHeader();
        View vsView = header.getVsView();
        // Tabs are wired only when the header's stub view is a TabLayout; otherwise tabLayout
        // stays null and only the complete button below is set up.
        if (vsView instanceof TabLayout){
            tabLayout = (TabLayout) vsView;
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.ipc_btn_txt_blue));
            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout.Tab tab = tabLayout.newTab().setText(tabTitles[i]);
                tabLayout.addTab(tab);
            }
            // The cast picks the BaseOnTabSelectedListener overload of addOnTabSelectedListener.
            tabLayout.addOnTabSelectedListener((TabLayout.BaseOnTabSelectedListener) this);
        }
        header.setRightName(R.string.ipc_complete);
        header.setRightListener(new UniversalHeader.ClickListener() {
            @Override
            public void onRightClick() {
                // Only a fragment implementing PlanSubmitter reacts to the button; with no
                // fragment or another type the click is ignored.
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof PlanSubmitter) {
                    PlanSubmitter submitter = (PlanSubmitter) currentFragment;
                    submitter.submit();
                }
            }
        });
    }

    @Override
    public boolean checkArguments(Bundle bundle) {
        iotId = bundle.getString("iotId");
        // onTabSelected finds a tab by comparing its text with this array, so the order fixes the
        // mapping: index 0 is the week view and index 1 the day view.
        tabTitles = new String[]{getString(R.string.ipc_alarm_plan_week),
                                 getString(R.string.ipc_alarm_plan_day)};
        //默认至少选择星期1
        if (selectedDays.size() == 0) {
            selectedDays.add(1);
        }
        return super.checkArguments(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_video_play_contain;
    }


    /**
     * setPlan gets the plan name, the shared selectedDays, the fixed values 5 and 30, and the
     * all-day flag and sections from the fragment; an API error and a reply without planId show
     * the same create-error toast.
     */
    @Override
    public void onPlanSaved(String planName, boolean isAllDay, List<PlanBean.TimeSection> timeSections) {
        //提交创建
        RecordPlanApi.setPlan(planName, selectedDays, 5, 30, isAllDay, timeSections, new RecordPlanApi.JsonCallback() {
            @Override
            public void onError(int code, String message) {
                showToast(getString(R.string.ipc_alarm_plan_hint_create_error));
            }

            @Override
            public void onSuccess(String data) {
                // The reply is parsed as a JSON object, and creation only counts as successful
                // when that object holds a planId.
                JSONObject object = JSON.parseObject(data);
                if (object.containsKey("planId")) {
                    String planId = object.getString("planId");
                    showRunPlanDialog(planId);
                } else {
                    showToast(getString(R.string.ipc_alarm_plan_hint_create_error));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                dismissLoading();
            }
        });

    }

    /**
     * Confirming binds the new plan to this device. Leaving also sets RESULT_OK, since the plan
     * was already created and the list should reload. A failed binding toasts, sets RESULT_OK
     * and stays open.
     */
    private void showRunPlanDialog(final String planId) {
        //弹框
        new CommonDialog.CommonDialogBuilder(this)
                .setMessage((CharSequence) getString(R.string.ipc_alarm_plan_hint_created_and_run))
                .setSuccessListener(new CommonDialog.OnDialogClickListener2() {
                    @Override
                    public void onClick() {
                        //添加策略到设备
                        RecordPlanApi.addPlanToDevice(iotId, planId, new RecordPlanApi.SimpleCallback() {
                            @Override
                            public void onError(int code, String message) {
                                showToast(getString(R.string.ipc_alarm_plan_hint_set_error));
                                setResult(RESULT_OK);
                            }

                            @Override
                            public void handleSuccess() {
                                showToast(getString(R.string.ipc_alarm_plan_hint_set_success));
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                })
                .setExitListener(new CommonDialog.OnDialogClickListener2() {
                    @Override
                    public void onClick() {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    /**
     * The fragment is built once and then reused on every later switch to this tab.
     */
    private void showWeekFragment() {
        if (weekFragment == null) {
            weekFragment = CreatePlanFragment.newInstance(iotId);
        }
        switchFragment(R.id.fl_contain, weekFragment);
    }

    private void showDayFragment() {
        if (dayFragment == null) {
            dayFragment = CreatePlanDayFragment.newInstance(iotId);
        }
        switchFragment(R.id.fl_contain, dayFragment);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Resolves the tab to an index by matching its text against tabTitles; text that matches
        // no entry leaves index at -1 and nothing changes. Selecting the second tab matches
        // tabTitles[1], giving index 1 and the day fragment.
        String title = tab.getText().toString();
        int index = -1;
        for (int i = 0; i < tabTitles.length; i++) {
            String t = tabTitles[i];
            if (t.equals(title)){
                index = i;break;
            }
        }
        if (index < 0) {
            return;
        }
        // Any index other than 0 shows the day fragment.
        if (index == 0) {
            showWeekFragment();
        } else {
            showDayFragment();
        }
    }

    /**
     * Leaving a tab needs no work, because selecting the next tab already swaps the fragment.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the current tab again keeps the fragment that is already showing.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}

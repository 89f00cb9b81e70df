/*
 * Shows one device's daily and weekly recording plan cards and passes the user's choices to a
 * presenter. newInstance stores iotId and isCloud in the arguments, and handleArguments reads them
 * back. initListeners builds the cloud or alarm presenter from isCloud and starts loadPlans. Each
 * card moves between three looks driven by presenter callbacks: default (unselected), loading, and
 * selected with a summary. Opening plan details goes through the host, which is the attached
 * context when it implements PlanProgressView.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;

public class PlanFragment extends BaseIpcFragment implements PlanContract.PlanView, PlanListView {

    public LinearLayout dailyLayout;
    public LinearLayout weeklyLayout;
    public ImageView dailyClock;
    public ImageView weeklyClock;
    public ImageView dailyStateIcon;
    public ImageView weeklyStateIcon;
    public TextView dailyTitle;
    public TextView weeklyTitle;
    public TextView dailySummary;
    public TextView weeklySummary;

    public String iotId;
    public boolean isCloud;
    public PlanContract.PlanPresenter presenter;

    /**
     * Set only when the attaching context implements PlanProgressView and cleared on detach. While
     * it is null, every click does nothing.
     */
    public PlanProgressView host;

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_plan_main;
    }

    public static PlanFragment newInstance(Context context, String iotId, boolean isCloud) {
        Bundle args = new Bundle();
        args.putString("iotId", iotId);
        args.putBoolean("isCloud", isCloud);

        PlanFragment fragment = new PlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Without arguments, iotId stays null and isCloud stays false, so the alarm presenter is
        // used.
        if (arguments != null) {
            iotId = arguments.getString("iotId");
            isCloud = arguments.getBoolean("isCloud");
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        dailyLayout = (LinearLayout) findView(R.id.ll_daily);
        weeklyLayout = (LinearLayout) findView(R.id.ll_weekly);
        dailyClock = (ImageView) findView(R.id.iv_daily_clock);
        weeklyClock = (ImageView) findView(R.id.iv_weekly_clock);
        dailyStateIcon = (ImageView) findView(R.id.iv_daily_state);
        weeklyStateIcon = (ImageView) findView(R.id.iv_weekly_state);
        dailyTitle = (TextView) findView(R.id.tv_daily_title);
        weeklyTitle = (TextView) findView(R.id.tv_weekly_title);
        dailySummary = (TextView) findView(R.id.tv_daily_summary);
        weeklySummary = (TextView) findView(R.id.tv_weekly_summary);

        // Before any data arrives, the daily card starts selected with the all-day text and the
        // weekly card starts unselected.
        showDailyPlan(getString(R.string.ipc_plan_daily_all));
        showWeeklyDefault();
    }

    @Override
    public void loadData() {
        super.loadData();
        // The card bodies and their state icons share one listener, which tells them apart by view
        // id.
        dailyLayout.setOnClickListener(clickListener);
        weeklyLayout.setOnClickListener(clickListener);
        dailyStateIcon.setOnClickListener(clickListener);
        weeklyStateIcon.setOnClickListener(clickListener);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        if (isCloud) {
            // CloudPlanPresenter's constructor also calls setPresenter with itself, so this field
            // gets the same object twice.
            presenter = new CloudPlanPresenter(this, iotId);
        } else {
            presenter = new AlarmPlanPresenter2(this, iotId);
        }
        presenter.loadPlans();
    }

    @Override
    public void showDailyPlanSummary(String summary) {
        if (isInvalid()) return;
        
        // Showing one card's plan resets the other card to default, so only one card looks
        // selected afterwards.
        showDailyPlan(summary);
        showWeeklyDefault();
    }

    @Override
    public void showWeeklyPlanSummary(String summary) {
        if (isInvalid()) return;

        showDailyDefault();
        showWeeklyPlan(summary);
    }

    @Override
    public void setDailySummary(String summary) {
        // Changes only the text and leaves the card's selection look unchanged.
        if (isInvalid()) return;

        if (dailySummary != null) {
            dailySummary.setText(summary);
        }
    }

    @Override
    public void setWeeklySummary(String summary) {
        if (isInvalid()) return;

        if (weeklySummary != null) {
            // A null or empty summary hides the line instead of showing blank text.
            if (TextUtils.isEmpty(summary)) {
                ViewVisibilityUtils.hide(weeklySummary);
            } else {
                ViewVisibilityUtils.show(weeklySummary);
                weeklySummary.setText(summary);
            }
        }
    }

    @Override
    public void showToast(String tips) {
        showToastText(tips);
    }

    @Override
    public void onBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onSave() {
    }

    @Override
    public void showDailyLoading() {
        if (isInvalid()) return;

        // The state icon is hidden, so the type cannot be toggled while the card is loading.
        dailyStateIcon.setSelected(false);
        dailyTitle.setTextColor(getResources().getColor(R.color.ipc_txt_plan_light));
        dailyTitle.setText(R.string.ipc_loading);
        ViewVisibilityUtils.hide(dailySummary, dailyStateIcon);
        dailyClock.setImageResource(R.drawable.ipc_plan_icon_time_off);
    }

    @Override
    public void showWeeklyLoading() {
        if (isInvalid()) return;

        weeklyStateIcon.setSelected(false);
        weeklyTitle.setTextColor(getResources().getColor(R.color.ipc_txt_plan_light));
        weeklyTitle.setText(R.string.ipc_loading);
        ViewVisibilityUtils.hide(weeklySummary, weeklyStateIcon);
        weeklyClock.setImageResource(R.drawable.ipc_plan_icon_time_off);
    }

    @Override
    public void hideLoading() {
        // Unlike the other view callbacks here, this one runs without the isInvalid check.
        dismissHostLoading();
    }

    @Override
    public void setPresenter(PlanContract.PlanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDailyDefault() {
        if (isInvalid()) return;

        dailyStateIcon.setSelected(false);
        dailyTitle.setTextColor(getResources().getColor(R.color.ipc_txt_plan_light));
        dailyTitle.setText(getResources().getText(R.string.ipc_plan_daily));
        // The summary line is removed from the layout, while the state icon stays visible so the
        // type can be selected.
        dailySummary.setVisibility(View.GONE);
        dailyClock.setImageResource(R.drawable.ipc_plan_icon_time_off);
        ViewVisibilityUtils.show(dailyStateIcon);
    }

    @Override
    public void showWeeklyDefault() {
        if (isInvalid()) return;
        weeklyStateIcon.setSelected(false);
        weeklyTitle.setText(R.string.ipc_plan_weekly);
        weeklyTitle.setTextColor(getResources().getColor(R.color.ipc_txt_plan_light));
        weeklySummary.setVisibility(View.GONE);
        weeklyClock.setImageResource(R.drawable.ipc_plan_icon_time_off);
        ViewVisibilityUtils.show(weeklyStateIcon);
    }

    @Override
    public void showUpdating() {
        showHostLoading(R.string.ipc_plan_updating);
    }

    @Override
    public void showUpdateSuccess() {
        showToastText(getResources().getString(R.string.ipc_plan_update_success));
    }

    public PlanBean getDailyPlan() {
        return presenter.getDailyPlan();
    }

    public PlanBean getWeeklyPlan() {
        return presenter.getWeeklyPlan();
    }

    public void showDailyPlan(String summary) {
        if (isInvalid()) return;

        dailyStateIcon.setSelected(true);
        dailyTitle.setTextColor(getResources().getColor(R.color.ipc_btn_txt_blue));
        dailyTitle.setText(getResources().getText(R.string.ipc_plan_daily));
        // The daily summary is shown even when empty, unlike showWeeklyPlan, which hides an empty
        // one.
        dailySummary.setText(summary);
        dailyClock.setImageResource(R.drawable.ipc_plan_icon_time_on);
        ViewVisibilityUtils.show(dailySummary, dailyStateIcon);
    }

    public void showWeeklyPlan(String summary) {
        if (isInvalid()) return;
        
        weeklyStateIcon.setSelected(true);
        weeklyTitle.setText(R.string.ipc_plan_weekly);
        weeklyTitle.setTextColor(getResources().getColor(R.color.ipc_btn_txt_blue));
        weeklySummary.setText(summary);
        weeklyClock.setImageResource(R.drawable.ipc_plan_icon_time_on);
        if (TextUtils.isEmpty(summary)) {
            ViewVisibilityUtils.show(weeklyStateIcon);
            ViewVisibilityUtils.hide(weeklySummary);
        } else {
            ViewVisibilityUtils.show(weeklySummary, weeklyStateIcon);
        }
    }

    /**
     * A card body opens plan details only when its type is selected. A state icon goes to
     * onPlanTypeClicked, which in CloudPlanPresenter selects an unselected type or unbinds the
     * selected one.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a host, even the state icons are ignored.
            if (host == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.ll_daily) {
                if (presenter.isDailySelected()) {
                    host.openDailyPlan();
                }
            } else if (id == R.id.ll_weekly) {
                if (presenter.isWeeklySelected()) {
                    host.openWeeklyPlan();
                }
            } else if (id == R.id.iv_daily_state) {
                presenter.onPlanTypeClicked(0);
            } else if (id == R.id.iv_weekly_state) {
                presenter.onPlanTypeClicked(1);
            }
        }
    };

    /**
     * With CloudPlanPresenter this only refreshes the selected type's summary text and sends
     * nothing to the server.
     */
    public void savePlan() {
        presenter.updatePlan();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlanProgressView) {
            host = (PlanProgressView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Null plans are ignored, and so are calls made before a presenter exists.
     */
    public void notifyPlanChanged(PlanBean planBean) {
        if (presenter != null && planBean != null) {
            presenter.onPlanLoaded(planBean);
        }
    }
}

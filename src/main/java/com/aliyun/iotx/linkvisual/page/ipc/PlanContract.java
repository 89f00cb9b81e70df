/*
 * Pairs the view and presenter interfaces of the daily and weekly plan screen. The view exposes
 * the card looks, toasts and the progress dialog, and the presenter exposes selection, loading and
 * type switching.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;

public class PlanContract {

    public interface PlanView extends PresenterBinder<PlanPresenter> {

        void showDailyPlanSummary(String summary);

        void showWeeklyPlanSummary(String summary);

        void setDailySummary(String summary);

        void setWeeklySummary(String summary);

        void showToast(String tips);

        void showDailyLoading();

        void showWeeklyLoading();

        void hideLoading();

        void showDailyDefault();

        void showWeeklyDefault();

        void showUpdating();

        void showUpdateSuccess();
    }

    public interface PlanPresenter extends Presentable {

        boolean isDailySelected();

        boolean isWeeklySelected();

        void loadPlans();

        void onPlanLoaded(PlanBean planBean);

        /**
         * PlanFragment passes 0 for the daily card and 1 for the weekly card.
         */
        void onPlanTypeClicked(int index);

        void updatePlan();

        PlanBean getDailyPlan();

        PlanBean getWeeklyPlan();

    }
}

package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.view.SwipeMenuLayout;

/**
 * Contract between the plan list screen and its presenter.
 */
public class PlanContract2 {
    public static abstract class PlanPresenter extends BasePresenter2{
        public abstract void deletePlanAndBindings(int position, String planId);

		public abstract void deletePlan(int position, String planId);

		public abstract void reloadPlan(String planId, int position);

		public abstract void toggleWeekDay(int position, boolean isEnable, PlanBean.TimeSection item, PlanBean bean);

		public abstract void saveTimeRange(int position, int newStart, int newEnd, PlanBean.TimeSection item, PlanBean bean);

		public abstract void togglePlanBinding(int position, String planId);
	}

    /**
     * Paged list view of PlanBean items. It also handles toasts, row updates and removal, the loading
     * indicator and delete prompts for a given row.
     */
    public interface PlanView extends PagedView<PlanPresenter, PlanBean> {

		void showToastText(String msg);

		void removeItem(int position);
		void setSelectedPlanId(String planId);

        void hideLoading();

		PlanBean getPlanAt(int position);

        void showLoading(int messageId);

        void showLoadingDelayed(int messageId);

		void confirmDelete(int position, SwipeMenuLayout view, String planId);

		void updateItem(int position);
	}

    /**
     * Shows the list's empty or error state (an EmptyLayout error type), or the list itself.
     */
    public interface PlanItemListener {
        void showListState(int errorType);
        void showList();
    }
}

package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.view.SwipeMenuLayout;

/**
 * Contract between the plan list screen and its presenter.
 */
public class PlanContract2 {
    public static abstract class PlanPresenter extends BasePresenter2{
        public abstract void setPlanEnabled(int position, String planId);

		public abstract void deletePlan(int position, String planId);

		public abstract void savePlanName(String planId, int position);

		public abstract void toggleWeekDay(int position, boolean isEnable, PlanBean.TimeSection item, PlanBean bean);

		public abstract void saveTimeRange(int position, int selectedId, int adapterPosition, PlanBean.TimeSection item, PlanBean bean);

		public abstract void renamePlan(int position, String alarmPlanTitle);
	}

    /**
     * Paged list view of PlanBean items. It also handles toasts, row refreshes and the swipe-menu
     * and delete prompts for a given row.
     */
    public interface PlanView extends PagedView<PlanPresenter, PlanBean> {

		void showToast3(String alarmPlanAddSuccess);

		void refreshItem(int position);
		void showToast2(String s);

        void refreshList();

		PlanBean getPlanAt(int position);

        void closeSwipeMenu(int position);

        void openSwipeMenu(int position);

		void confirmDelete(int position, SwipeMenuLayout view, String planId);

		void onItemClick(int position);
	}

    /**
     * Reports a selected row and asks for a reload.
     */
    public interface PlanItemListener {
        void onItemSelected(int position);
        void onRefresh();
    }
}

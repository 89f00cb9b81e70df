/*
 * Shows a list of alarm plans and passes each row action from the adapter's listener to the
 * presenter, which calls back through the view methods to redraw, remove or select rows. The
 * mainHandler is created only in handleArguments, and both showLoadingDelayed and hideLoading use
 * it, so that call must come first. Time ranges are edited in a wheel picker that turns seconds of
 * the day into hour and minute indexes and back. Names are edited in a separate activity, whose
 * result comes back under request code 65297 with the row position and plan id.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.update.PlanUpdateNameActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.view.SwipeMenuLayout;
import com.aliyun.iotx.linkvisual.page.ipc.view.PlanTimeSelectView;

import java.util.Arrays;
import java.util.List;

/**
 * Fragment to show a list of plans
 */
public class PlanListFragment extends BaseListFragment<PlanContract2.PlanPresenter, PlanBean> implements PlanContract2.PlanView {
	public Handler mainHandler;
	public PlanAdapter planAdapter;

	public PlanListFragment() {
		// Required empty public constructor
	}

	public static PlanListFragment newInstance() {
		PlanListFragment fragment = new PlanListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public RecyclerListAdapter<PlanBean> createAdapter() {
		planAdapter = new PlanAdapter(getContext());
		planAdapter.setListener(new PlanAdapter.PlanAdapterListener() {

			@Override
			public void onPlanBindToggle(int position, String planId) {
				presenter.togglePlanBinding(position, planId);
			}

			@Override
			public void onWeekToggled(int position, boolean isEnabled, PlanBean.TimeSection sec, PlanBean plan) {
				presenter.toggleWeekDay(position, isEnabled, sec, plan);
			}

			@Override
			public void onPlanReload(int position, String planId, PlanBean planItem) {
				presenter.reloadPlan(planId, position);
			}

			@Override
			public void onPlanDeleted(int position, String planId) {
				presenter.deletePlan(position, planId);
			}

			@Override
			public void onWeekChanged(int position, boolean isEnabled, PlanBean.TimeSection sec, PlanBean plan) {
				showTimePicker(position, isEnabled, sec, plan);
			}

			@Override
			public void onPlanEdit(int position, PlanBean plan) {
				// The request code here must match the one checked in onActivityResult, or the new
				// name is never applied.
				PlanUpdateNameActivity.startForResult(PlanListFragment.this, position, plan.getPlanId(), plan.getName(), 65297);
			}
		});
		return planAdapter;
	}

	@Override
	public void handleArguments(Bundle arguments) {
		super.handleArguments(arguments);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 65297){
				// A missing position reads as -1.
				int position = data.getIntExtra("position",-1);
				String pId = data.getStringExtra("planId");
				String newName = data.getStringExtra("newName");
				PlanBean plan = planAdapter.getItem(position);
				// The returned plan id must match the plan now at that position, so the new name
				// does not land on another plan if rows moved while the edit screen was open.
				if(plan!=null && pId.equals(plan.getPlanId())){
					plan.setName(newName);
					updateItem(position);
				}
			}
		}
	}

	/**
	 * Turns on the refresh indicator before the presenter reloads from the first page.
	 */
	public void refreshData() {
		refreshLayout.setRefreshing(true);
		presenter.loadFirstPage();
	}

	public void showTimePicker(final int position, final boolean withName, final PlanBean.TimeSection sec, final PlanBean plan) {
		List<String> hourItem = Arrays.asList(PlanTimeSelectView.getHours());
		List<String> minItem = Arrays.asList(PlanTimeSelectView.getMinutes());
		// Offsets are seconds of the day, and each index is used as the hour or minute value. For
		// example, 30600 gives hour index 8 and minute index 1800 / 60 = 30, which is 8:30.
		int startTime = sec.getDayOffset();
		int endTime = sec.getEndTime();
		int startHourIndex = startTime / 3600;
		int startMinIndex = startTime % 3600 / 60;
		int endHourIndex = endTime / 3600;
		int endMinIndex = endTime % 3600 / 60;
		new WheelPickerDialog.Builder()
				.setWheelItems(hourItem, minItem, hourItem, minItem)
				.setSelectedIndexes(new int[]{startHourIndex, startMinIndex, endHourIndex, endMinIndex})
				.setDismissOnConfirm(false)
				.setTitle(getString(R.string.ipc_alarm_plan_set_time_title))
				.setListener(new WheelPickerDialog.OnSelectListener() {
					@Override
					public void onSelected(WheelPickerDialog dialog, int... indexes) {
						// A result of -1 or 0 is rejected with its own toast, and the dialog stays
						// open because dismiss-on-confirm is off. Any other result goes on.
						int compare = PlanTimeSelectView.compareTimes(indexes[0], indexes[1], indexes[2], indexes[3]);
						if (compare == -1) {
							showToastRes(R.string.ipc_view_plan_time_select_start_bigger_end);
						} else if (compare == 0) {
							showToastRes(R.string.ipc_view_plan_time_select_start_equal_end);
						} else {
							// For example, indexes 8 and 30 give 30600. An end pick of 23:59
							// becomes 86399, the last second of the day.
							int newStart = indexes[0] * 3600 + indexes[1] * 60;
							// 23:59 as end time means the end of the day
							int newEnd = 23 == indexes[2] && 59 == indexes[3] ? 23 * 3600 + 59 * 60 + 59 : indexes[2] * 3600 + indexes[3] * 60;
							// An unchanged range only shows a toast, and the dialog stays open.
							if (newStart == startTime && newEnd == endTime) {
								showToastRes(R.string.ipc_view_plan_time_select_equal_original);
							} else {
								//Save modification
								if (withName) {
									presenter.saveTimeRange(position, newStart, newEnd, sec, plan);
								} else {
									sec.setDayOffset(newStart);
									sec.setEndTime(newEnd);
									updateItem(position);
								}
								// The dialog is dismissed only after a new range is accepted.
								dialog.dismiss();
							}
						}
					}
				})
				.show(getFragmentManager(), "planlist");
	}

	@Override
	public PlanBean getPlanAt(int position) {
		return planAdapter.getItem(position);
	}

	@Override
	public void updateItem(final int position) {
		// Callers may be on any thread. RecyclerView adapter notifications must run on the main
		// thread, so other threads post the call to it.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()//not in main thread
				) {
			hostActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					planAdapter.notifyItemChanged(position);
				}
			});
		} else {
			planAdapter.notifyItemChanged(position);
		}
	}

	@Override
	public void removeItem(final int position) {
		// A deleted plan's row leaves the list, on the main thread.
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				planAdapter.removeItem(position);
			}
		});
	}

	@Override
	public void showLoadingDelayed(final int messageId) {
		// The loading view appears only if it is still pending after 500 ms and the activity is
		// not gone or finishing. A call to hideLoading before then cancels it.
		this.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity()==null || getActivity().isFinishing()) return;
				showLoading(messageId);
			}
		}, 500);
	}

	@Override
	public void showLoading(final int messageId) {
		showHostLoading(messageId);
	}

	@Override
	public void confirmDelete(final int position, SwipeMenuLayout swipeMenuLayout, final String planId) {
		ConfirmDialog2.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialog2.ConfirmDialogBuilder()
				.setMessages(getResources().getStringArray(R.array.RunningPlanDelete))
				.setCancelable(false)
				.setButtonColor(0, R.color.ipc_txt_light)
				.setButtonColor(1, R.color.ipc_txt_red)
				.setShowCancel(true)
				.setCanceledOnTouchOutside(true);
		confirmDialogBuilder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onConfirm(String id) {
				presenter.deletePlanAndBindings(position, planId);
			}
			@Override
			public void onCancel() {
				// The holder is looked up by position and may be null if that row is not on
				// screen. In that case no menu is closed.
				RecyclerView.ViewHolder holder = findViewHolder(position );
				if ( holder != null && holder instanceof PlanAdapter.PlanViewHolder){
					SwipeMenuLayout swipeLayout = (SwipeMenuLayout ) holder.itemView;
					swipeLayout.closeMenu();
				}
			}
		}).show(getFragmentManager(), ConfirmDialog2.class.getSimpleName());
	}

	@Override
	public void hideLoading() {
		// Passing null removes every pending post on this handler, including a delayed loading
		// view that has not appeared yet.
		mainHandler.removeCallbacksAndMessages(null);
		dismissHostLoading();
	}

	@Override
	public void showToastText(String msg) {
		super.showToastText(msg);
	}

	@Override
	public void setSelectedPlanId(final String planId) {
		planAdapter.setSelectedPlanId(planId);
	}

	@Override
	public void onItemLongClicked(PlanBean item, int position) {
		// A long click goes to onPlanItemClick, which is empty here, so it has no effect unless a
		// subclass overrides that method.
		onPlanItemClick(item, position);
	}

	public void onPlanItemClick(PlanBean item, int position) {
	}
}

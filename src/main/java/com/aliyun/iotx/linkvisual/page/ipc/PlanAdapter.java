/*
 * Binds alarm plans to swipeable rows and routes each row action to a PlanAdapterListener. One
 * click listener, attached to four views in onCreateItemViewHolder, tells actions apart by view
 * id. It finds the row by walking up to the enclosing SwipeMenuLayout, whose tag must hold its
 * PlanViewHolder. Deleting takes two taps: the first turns the delete button into a wide confirm
 * button, the second reports the deletion, and any swipe state change restores the normal menu.
 * Tapping the name expands an inline day list if the plan already has time sections; otherwise it
 * asks the listener to reload the plan.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.view.SwipeMenuLayout;

public class PlanAdapter extends RecyclerListAdapter<PlanBean> {
    /**
     * Id of the plan whose operate icon is drawn selected; onBindViewHolder compares it with
     * equals.
     */
    public String selectedPlanId;
    public PlanAdapterListener listener;

    public View.OnClickListener clickListener;

    public PlanAdapter(Context context) {
        super(context);
        initClickListener();
    }

    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.ll_name == id) {
                    toggleTimeDetail(v);
                } else if (R.id.iv_operate == id) {
                    if (null != listener) {
                        int position = getPositionForView(v);
                        PlanBean data = getItem(position);
                        if (null != data) {
                            listener.onPlanBindToggle(position, data.getPlanId());
                        }
                    }
                } else if (R.id.btn_delete == id) {
                    SwipeMenuLayout parentLayout = findSwipeMenuLayout(v);
                    if (null == parentLayout) {
                        return;
                    }

                    PlanViewHolder holder = (PlanViewHolder) parentLayout.getTag();
                    // A second tap is recognised from the state the first tap left behind: the
                    // update button is gone and the delete text equals the confirm string.
                    if (View.GONE == holder.updateButton.getVisibility() &&
                            context.getString(R.string.ipc_alarm_plan_delete_confirm).equals(holder.deleteButton.getText().toString())
                    ) {
                        if (null != listener) {
                            // The position is read from the holder at tap time, so it reflects any
                            // moves since binding.
                            int position = ((PlanViewHolder) parentLayout.getTag()).getAdapterPosition();
                            PlanBean data = getItem(position);
                            if (null != data) {
                                listener.onPlanDeleted(position, data.getPlanId());
                            }
                        }
                    } else {
                        // First tap: the delete button takes the full right-menu width and shows
                        // the confirm text, and the update button is hidden. The holder's
                        // onSwipeStateChanged undoes all three.
                        int normalWidth = parentLayout.getRightMenuWidths();
                        ViewGroup.LayoutParams layoutParams = holder.deleteButton.getLayoutParams();
                        layoutParams.width = normalWidth;
                        holder.deleteButton.setText(R.string.ipc_alarm_plan_delete_confirm);
                        holder.deleteButton.setLayoutParams(layoutParams);
                        holder.updateButton.setVisibility(View.GONE);
                    }
                } else if (R.id.btn_update_name == id) {
                    if (null == listener) {
                        return;
                    }

                    SwipeMenuLayout parentLayout = findSwipeMenuLayout(v);
                    if (null == parentLayout) {
                        return;
                    }
                    int position = ((PlanViewHolder) parentLayout.getTag()).getAdapterPosition();

                    // 修改之前要关闭Menu
                    parentLayout.closeMenu();
                    PlanBean data = getItem(position);
                    listener.onPlanEdit(position, data);
                }
            }
        };
    }

    /**
     * Finds the previous selection's row before the id is overwritten, then redraws that row so
     * its icon turns off. An empty new id skips the lookup, and nothing is redrawn when the old id
     * is not in the list.
     */
    public void setSelectedPlanId(String planId) {
        int oldSelected;
        if (!TextUtils.isEmpty(planId)) {
            oldSelected = findPositionByPlanId(selectedPlanId);
        } else {
            oldSelected = -1;
        }

        selectedPlanId = planId;

        if (-1 != oldSelected) {
            notifyItemChanged(oldSelected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        PlanViewHolder holder = new PlanViewHolder(inflater.inflate(R.layout.ipc_recycle_item_plan, parent, false));
        holder.nameLayout.setOnClickListener(clickListener);
        holder.operateIcon.setOnClickListener(clickListener);
        holder.updateButton.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, PlanBean data, int offset) {
        PlanViewHolder viewHolder = (PlanViewHolder) holder;

        viewHolder.nameText.setText(data.getName());

        viewHolder.operateIcon.setSelected(data.getPlanId().equals(selectedPlanId));

        // Reapplies the expanded or collapsed state stored on the plan, because holders are reused
        // for other plans.
        showWeekList(viewHolder, offset, data, data.isShowTimeDetail());
    }

    /**
     * Linear scan that returns the first match, or -1 for an empty list, no match or a null id.
     */
    private int findPositionByPlanId(String planId) {
        int itemCount = getDataSize();
        if (0 == itemCount) {
            return -1;
        }

        for (int i = 0; i < itemCount; ++i) {
            if (getItem(i).getPlanId().equals(planId)) {
                return i;
            }
        }

        return -1;
    }

    public void setListener(PlanAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The walk starts from the parent, so v itself is never returned. Returns null if the root is
     * reached without finding a SwipeMenuLayout.
     */
    private SwipeMenuLayout findSwipeMenuLayout(View v) {
        if (null == v) {
            return null;
        }

        do {
            v = (View) v.getParent();
            if (null == v) {
                return null;
            }
        } while (!(v instanceof SwipeMenuLayout));

        return (SwipeMenuLayout) v;
    }

    private void toggleTimeDetail(View nameLayout) {
        if (null == listener) {
            return;
        }

        SwipeMenuLayout parentLayout = findSwipeMenuLayout(nameLayout);
        PlanViewHolder holder = (PlanViewHolder) parentLayout.getTag();
        int position = holder.getAdapterPosition();

        PlanBean data = getItem(position);
        if (null == data) {
            return;
        }

        // Expansion state lives on the PlanBean so it survives rebinding. A plan without loaded
        // sections is not expanded here; it is passed to onPlanReload instead.
        if (data.isHasTimeSection()) {
            boolean isShown = !data.isShowTimeDetail();
            data.setShowTimeDetail(isShown);
            showWeekList(holder, position, data, isShown);
        } else {
            listener.onPlanReload(position, data.getPlanId(), data);
        }
    }

    /**
     * Returns -1 when the view is not inside a SwipeMenuLayout row.
     */
    private int getPositionForView(View nameLayout) {
        SwipeMenuLayout parentLayout = findSwipeMenuLayout(nameLayout);
        if (null == parentLayout) {
            return -1;
        }

        PlanViewHolder holder = (PlanViewHolder) parentLayout.getTag();
        return holder.getAdapterPosition();
    }

    /**
     * On first expand, the stub is inflated and given an adapter for this plan. Later expands hand
     * the current plan to that adapter and show the stub; after inflation, a ViewStub's visibility
     * applies to the inflated view. Section events report holder.getAdapterPosition() at event
     * time. After either branch, swiping is turned off while the row is expanded and back on when
     * it collapses.
     */
    private void showWeekList(final PlanViewHolder holder, final int position, PlanBean data, boolean isShow) {
        if (isShow) {
            if (null == holder.weekView) {
                holder.weekView = holder.weekStub.inflate();
                holder.weekList = holder.weekView.findViewById(R.id.lv_weeks);

                AlarmPlanSectionAdapter adapter = new AlarmPlanSectionAdapter(context, data);
                holder.weekList.setAdapter(adapter);
                adapter.setListener(new AlarmPlanSectionAdapter.OnSectionChangeListener() {
                    @Override
                    public void onSelectChanged(boolean selected, PlanBean.TimeSection item, PlanBean plan) {
                        if (null != listener) {
                            listener.onWeekChanged(holder.getAdapterPosition(), selected, item, plan);
                        }
                    }

                    @Override
                    public void onSwitchToggled(boolean enabled, PlanBean.TimeSection item, PlanBean plan) {
                        if (null != listener) {
                            listener.onWeekToggled(holder.getAdapterPosition(), enabled, item, plan);
                        }
                    }
                });
            } else {
                ((AlarmPlanSectionAdapter) holder.weekList.getAdapter()).setPlan(data);
                holder.weekStub.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != holder.weekView) {
                holder.weekStub.setVisibility(View.GONE);
            }
        }

        ((SwipeMenuLayout) holder.itemView).setSwipeEnable(!isShow);
    }

    /**
     * Row callbacks. Positions come from the holder's adapter position when the event fires.
     */
    public interface PlanAdapterListener {
        void onPlanEdit(int position, PlanBean item);

        void onPlanBindToggle(int position, String id);

        void onPlanReload(int position, String id, PlanBean plan);

        void onWeekChanged(int weekPos, boolean selected, PlanBean.TimeSection item, PlanBean plan);

        void onPlanDeleted(int position, String id);

        void onWeekToggled(int position, boolean enabled, PlanBean.TimeSection item, PlanBean plan);
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        public View weekView;
        public ListView weekList;

        public TextView nameText;
        public LinearLayout nameLayout;
        public ImageView operateIcon;
        public ViewStub weekStub;
        public Button updateButton;
        public Button deleteButton;

        /**
         * Natural button widths, used to put the delete button back after the confirm state.
         */
        public int deleteButtonWidth;
        public int updateButtonWidth;

        public PlanViewHolder(View rootView) {
            super(rootView);

            nameLayout = rootView.findViewById(R.id.ll_name);
            nameText = rootView.findViewById(R.id.tv_name);
            operateIcon = rootView.findViewById(R.id.iv_operate);
            weekStub = rootView.findViewById(R.id.vs_weeks);
            updateButton = rootView.findViewById(R.id.btn_update_name);
            deleteButton = rootView.findViewById(R.id.btn_delete);

            // Posted so the widths are read after the buttons have been laid out, not before.
            updateButton.post(new Runnable() {
                @Override
                public void run() {
                    updateButtonWidth = updateButton.getWidth();
                    deleteButtonWidth = deleteButton.getWidth();
                }
            });

            ((SwipeMenuLayout) rootView).setSwipeListener(new SwipeMenuLayout.SwipeListener() {
                @Override
                public void onSwipeProgress(float progress) {
                    // Fades the operate icon as the menu opens: progress 0.25 gives alpha 0.75.
                    // Changes smaller than 0.0001 are skipped.
                    float alpha = 1 - progress;
                    if (Math.abs(alpha - operateIcon.getAlpha()) < 0.0001) {
                        return;
                    }

                    operateIcon.setAlpha(alpha);
                }

                @Override
                public void onSwipeStateChanged(int state) {
                    // Any swipe state change while in the confirm state restores the delete label,
                    // its width and the update button.
                    if (View.GONE == updateButton.getVisibility()) {
                        ViewGroup.LayoutParams layoutParams = deleteButton.getLayoutParams();
                        layoutParams.width = deleteButtonWidth;
                        deleteButton.setText(R.string.ipc_delete);
                        deleteButton.setLayoutParams(layoutParams);
                        updateButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}

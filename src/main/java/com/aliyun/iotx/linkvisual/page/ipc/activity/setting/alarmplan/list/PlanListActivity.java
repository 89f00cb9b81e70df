/*
 * Lists a device's alarm plans by building a PlanListFragment backed by an AlarmPlanPresenter for
 * the iotId from the launch bundle. The empty/error overlay is driven through PlanItemListener's
 * showListState and showList. The header's add button opens the creation screen, and a RESULT_OK
 * returned under request code 65298 makes the fragment reload.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list;

import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iotx.linkvisual.page.ipc.AlarmPlanPresenter;
import com.aliyun.iotx.linkvisual.page.ipc.PlanContract2;
import com.aliyun.iotx.linkvisual.page.ipc.PlanListFragment;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.create.CreateAlarmPlanContainActivity;
import com.aliyun.iotx.linkvisual.page.ipc.base.activities.BaseFragmentActivity;
import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;
import com.aliyun.iotx.linkvisual.page.ipc.view.empty.EmptyLayout;

public class PlanListActivity extends BaseFragmentActivity implements UniversalHeader.ClickListener, PlanContract2.PlanItemListener {


    public String iotId;
    /**
     * The list fragment. Its presenter is the AlarmPlanPresenter set into it below.
     */
    public PlanListFragment listFragment;
    /**
     * 空布局
     */
    public EmptyLayout emptyLayout;

    @Override
    public void initViews() {
        super.initViews();
        initHeader();
        emptyLayout = (EmptyLayout) findView(R.id.emptyLayout);
        listFragment = PlanListFragment.newInstance();
        // The presenter gets the fragment, this activity as the item listener, and iotId, which
        // checkArguments has to have set already.
        AlarmPlanPresenter planPresenter =
                new AlarmPlanPresenter(listFragment, this, iotId);
        listFragment.setPresenter(planPresenter);
        showFragment(listFragment);
    }

    @Override
    public boolean checkArguments(Bundle bundle) {
        iotId = bundle.getString("iotId");
        return super.checkArguments(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_album;
    }

    @Override
    public void onRightClick() {
        // This request code has to match the one checked in onActivityResult, or a newly created
        // plan will not trigger a reload.
        CreateAlarmPlanContainActivity.start(activeActivity, iotId, 65298);
    }

    @Override
    public void initHeader() {
        super.initHeader();
        header.setTitle(R.string.ipc_alarm_plan);
        header.setRightListener(this);
        header.setRightImg(R.drawable.ipc_plan_btn_add);
    }

    @Override
    public void showListState(final int errorType) {
        // View.post runs the change on the UI thread, so this method can be called from any
        // thread; showList sets the state directly and so belongs on the UI thread.
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                emptyLayout.setErrorType(errorType);
            }
        });
    }

    @Override
    public void showList() {
        emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and any result other than RESULT_OK, leave the list as it is.
        if (requestCode == 65298) {
            if (resultCode == RESULT_OK) {
                listFragment.refreshData();
            }
        }
    }
}

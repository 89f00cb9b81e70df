/*
 * Offers three kinds of task: a device, a group, or an automation. Each opens the next chooser
 * fragment, passing this page's arguments on, so CREATE_TYPE_KEY and the other values reach the
 * later pages. The automation choice appears only for create type 1 or 3.
 */
package com.aliyun.iot.ilop.page.scene.action;

import android.view.View;

import com.aliyun.iot.ilop.page.scene.action.auto.ChooseAutoFragment;
import com.aliyun.iot.ilop.page.scene.action.group.ChooseGroupFragment;
import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.ChooseDeviceFragment;
import com.aliyun.iot.ilop.scene.R;

/**
 * The first page of adding a task: what the task acts on, a device, a group of devices, or (for a
 * scene, CREATE_TYPE_KEY 1 or 3) an automation to switch on or off.
 */
public class ChooseTaskTypeFragment extends SceneBaseTcaFragment {

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_choose_task_type;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.scene_create_choice_tca_name);
        // A missing key counts as 1, so the automation row shows. For example, create type 2 hides
        // it.
        int createType = getOrCreateArguments().getInt("CREATE_TYPE_KEY", 1);
        View automation = rootView.findViewById(R.id.scene_task_type_automation);
        automation.setVisibility(createType == 1 || createType == 3 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.scene_task_type_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards this page's arguments unchanged so the chooser knows what is being
                // created.
                getAFManager().addFragment(ChooseDeviceFragment.class, getOrCreateArguments());
            }
        });
        rootView.findViewById(R.id.scene_task_type_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAFManager().addFragment(ChooseGroupFragment.class, getOrCreateArguments());
            }
        });
        // The listener is set even when the row is hidden; a GONE view receives no clicks, so the
        // listener then never fires.
        automation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAFManager().addFragment(ChooseAutoFragment.class, getOrCreateArguments());
            }
        });
    }
}

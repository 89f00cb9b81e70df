/*
 * Takes the SceneAction passed in from the previous page, titles the screen with its name and
 * preselects its current switch type. Tapping open or close writes 1 or 0 into that same action
 * and returns it with finishWithTca.
 */
package com.aliyun.iot.ilop.page.scene.action.auto;

import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.scene.R;

/**
 * The last page of choosing an automation as a task: switch it on (swtichType 1) or off (0). The
 * choice goes back to the create page as the SceneAction.
 */
public class ChooseAutoSwitchFragment extends SceneBaseTcaFragment {
    public SceneAction sceneAction;
    public TextView openTextView;
    public TextView closeTextView;

    @Override
    public void doSomeDefaultSetting() {
        super.doSomeDefaultSetting();
        // May end up null. The title is then blank, neither choice is selected and taps do
        // nothing.
        sceneAction = (SceneAction) getTransferredTcaData(SceneAction.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_choose_auto_switch;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(sceneAction == null ? "" : sceneAction.getName());
        openTextView = rootView.findViewById(R.id.scene_auto_switch_open);
        closeTextView = rootView.findViewById(R.id.scene_auto_switch_close);
        // A switch type other than 0 or 1 leaves both choices unselected.
        openTextView.setSelected(sceneAction != null && sceneAction.getSwtichType() == 1);
        closeTextView.setSelected(sceneAction != null && sceneAction.getSwtichType() == 0);
        openTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0);
            }
        });
    }

    public void choose(int swtichType) {
        if (sceneAction == null) {
            return;
        }
        sceneAction.setSwtichType(swtichType);
        // The passed-in action is changed in place and returned, not copied.
        finishWithTca(sceneAction);
    }
}

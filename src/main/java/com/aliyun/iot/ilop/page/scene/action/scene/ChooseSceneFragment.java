/*
 * Lists the selected home's manual scenes and turns the one tapped into a scene-trigger action for
 * the automation being edited. initView builds the list over mSceneList, requests the scenes once,
 * and writes the answer into that same list before notifying the adapter. A tap reads the scene
 * from mSceneList by row position, and choose() ends the choosing flow through finishWithTca,
 * which hands the action back to the first page of the activity.
 */
package com.aliyun.iot.ilop.page.scene.action.scene;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;

import java.util.ArrayList;
import java.util.List;

/**
 * The manual scenes (catalog "0") of the selected home, one of which an automation runs as its
 * action ("action/scene/trigger").
 */
public class ChooseSceneFragment extends SceneBaseTcaFragment {
    public RefreshRecycleViewLayout mRefreshLayout;
    /**
     * The list handed to the adapter; the cloud answer refills it in place, so it is never
     * replaced by a new list.
     */
    public List<Intelligence> mSceneList = new ArrayList<>();
    public ChooseSceneAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_choose_scene;
    }

    @Override
    public void initView(View view) {
        getTopBar().setTitle(R.string.scene_list_scene_execute);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getMActivity()));
        mAdapter = new ChooseSceneAdapter(mSceneList);
        mAdapter.setNeedShowCheckImg(false);
        mRefreshLayout.setAdapter(mAdapter);
        // The row position indexes mSceneList directly, so the list must stay in the same order as
        // the adapter's rows.
        mAdapter.setOnItemClickListener((adapter, row, position) -> choose(mSceneList.get(position)));
        IntelligenceRepository.getInstance().getSceneList(1, 50, "0", BaseModelAppHolder.getInstance().getSelectedHomeId(), null, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                IntelligenceList list = responseModel.data instanceof IntelligenceList ? (IntelligenceList) responseModel.data : null;
                // The answer can arrive after the page has closed, and isAdded() drops it then; a
                // payload that is missing or of another type leaves the list as it was.
                if (!isAdded() || list == null || list.scenes == null) {
                    return;
                }
                mSceneList.clear();
                mSceneList.addAll(list.scenes);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
                // The error view is shown only while the page is still attached.
                if (isAdded()) {
                    mRefreshLayout.showErrorView();
                }
            }
        });
    }

    /**
     * The action carries the scene's id, name, icon and icon colour; finishWithTca closes every
     * page above the first and passes the action under TCA_DATA_KEY.
     */
    public void choose(Intelligence scene) {
        SceneAction action = new SceneAction();
        action.setUri("action/scene/trigger");
        action.setSceneId(scene.id);
        action.setName(scene.name);
        action.setIcon(scene.icon);
        action.setColor(scene.iconColor);
        finishWithTca(action);
    }
}

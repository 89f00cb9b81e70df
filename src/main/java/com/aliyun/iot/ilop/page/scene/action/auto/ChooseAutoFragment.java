/*
 * Lists automations for the user to pick as an action of the scene being created, then opens the
 * switch page for the picked one. A ChooseAutoPresenter created in doSomeDefaultSetting calls back
 * showAutoList for a fresh load, appendAutoList for each further page, allLoaded when no pages
 * remain, and getAutoListError on failure. Each batch goes through delInvalidAuto, which drops
 * invalid entries and disables those already used as scene actions in the host activity. The first
 * display, pull-to-refresh and the error view's retry all reload through the presenter. Load-more
 * is detached once everything is loaded and reattached on refresh.
 */
package com.aliyun.iot.ilop.page.scene.action.auto;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aliyun.iot.ilop.page.scene.action.scene.ChooseSceneAdapter;
import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.ilop.page.scene.utils.DimensionUtil;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseAutoFragment extends SceneBaseTcaFragment implements ChooseAutoContract.View,LoadMoreWrapperAdapter.RequestLoadMoreListener {

    public RefreshRecycleViewLayout mRefreshLayout;
    /**
     * Backing list shared with mAdapter; it is refilled in place on reload and grown on load-more,
     * so the adapter keeps the same list instance.
     */
    public List<Intelligence> mSceneList = new ArrayList<>();
    public ChooseSceneAdapter mAdapter;
    public ChooseAutoContract.Presenter mPresenter;

    /***
     *  Error recovery after loading
     * @param v
     */
    private void retryLoad(View v) {
        // Shows the spinner, asks the presenter to reload, and switches from the error view back
        // to the content view while the request runs.
        mRefreshLayout.setRefreshing(true);
        mPresenter.getAutoList();
        mRefreshLayout.showContentView();
    }

    @Override
    public void allLoaded() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
            // Removing the listener stops further load-more requests until reloadList attaches it
            // again.
            mRefreshLayout.setOnLoadMoreListener(null);
            mRefreshLayout.loadMoreEnd();
        }
    }

    @Override
    public void doSomeDefaultSetting() {
        super.doSomeDefaultSetting();
        // initView calls initData, which uses mPresenter, so this must have run before initView.
        setPresenter(mPresenter = new ChooseAutoPresenter(this));
    }

    /***
     *  load error
     * @param e
     */
    @Override
    public void getAutoListError(Exception e) {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.showErrorView();
    }

    /***
     *  remove invalid automations and disable those already added as actions
     * @param sceneList
     */
    private void delInvalidAuto(List<Intelligence> sceneList) {
        // Walks backwards so that removing index i does not shift entries not yet visited. Valid
        // entries are reset to enabled first, so disabled flags from an earlier pass do not carry
        // over.
        if (sceneList.size() > 0) {
            for (int i = sceneList.size() - 1; i >= 0; i--) {
                //delete
                if(!sceneList.get(i).valid )

                {
                    sceneList.remove(i);
                } else
                {
                    sceneList.get(i).enable = true;
                }
            }
        }

        List<TCA> actionList = getActionList();
        // A null action list, for example when the host activity is of another type, leaves every
        // valid entry enabled.
        if (actionList != null && actionList.size() > 0 && sceneList.size() > 0) {
            for (Intelligence intelligence : sceneList) {
                for (int j = 0; j < actionList.size(); j++) {
                    if (actionList.get(j) instanceof SceneAction) {
                        // An automation is disabled when any SceneAction shares its scene id;
                        // other action types are skipped. With actions [SceneAction a] and list
                        // [a, b], a is disabled and b stays enabled.
                        if (((SceneAction) actionList.get(j)).getSceneId().equals(intelligence.id)) {
                            intelligence.enable = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_choose_scene;
    }

    @Override
    public void initView(View view) {
        getTopBar().setTitle(R.string.select_automation);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.aliyun.iot.ilop.component.base.R.color.color_custom_action));
        mRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getMActivity()));
        mRefreshLayout.getRecyclerView().setPadding(0, DimensionUtil.dip2px(12), 0, 0);
        mAdapter = new ChooseSceneAdapter(mSceneList);
        mAdapter.setNeedShowCheckImg(false);
        mRefreshLayout.setAdapter(mAdapter);
        mRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(getActivity(),R.color.color_custom_action));
        mRefreshLayout.setDefaultErrorView(R.string.component_load_error
                , R.string.component_retry
                , v -> retryLoad(v));
        mRefreshLayout.setDefaultEmptyView(getString(R.string.no_automation));
        // A refresh re-attaches the load-more listener that allLoaded removed before loading
        // again.
        mRefreshLayout.setOnRefreshListener(() -> reloadList());
        mRefreshLayout.setOnLoadMoreListener(this);
        mAdapter.setOnItemClickListener((adapter, view1, position)-> onItemClick(adapter,view1,position) );
        initData();
    }

    private void reloadList() {
        mRefreshLayout.setOnLoadMoreListener(this);
        initData();
    }


    @Override
    public void onLoadMoreRequested() {
        if (mPresenter != null) {
            mPresenter.loadMore();
        }
    }

    /**
     * display
     * @param intelligences intelligences
     */
    @Override
    public void showAutoList(List<Intelligence> intelligences) {
        mRefreshLayout.setRefreshing(false);
        // Replaces the whole list. The empty view appears only if nothing is left after filtering,
        // for example when every automation came back invalid.
        mSceneList.clear();
        mSceneList.addAll(intelligences);
        delInvalidAuto(mSceneList);
        if (mSceneList.isEmpty()) {
            mRefreshLayout.showEmptyView();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendAutoList(List<Intelligence> intelligences) {
        // Filters the incoming page before appending; a page that is entirely invalid adds nothing
        // but still marks the load-more as complete.
        delInvalidAuto(intelligences);
        if (intelligences.size() > 0) {
            mSceneList.addAll(intelligences);
            mAdapter.notifyDataSetChanged();
        }
        mRefreshLayout.loadMoreComplete();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A negative checked index from the adapter means no item is checked, so the click is
        // ignored.
        if (mAdapter.getCheckedItemIndex() < 0) {
            return;
        }
        autoItemClick();
    }

    private void initData() {
        // Leaves the spinner alone when a pull-to-refresh has already started it.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        mPresenter.getAutoList();
    }

    private void autoItemClick() {
        // Builds a SceneAction from the checked automation and passes it under TCA_DATA_KEY to
        // ChooseAutoSwitchFragment, which is added through the fragment manager.
        Intelligence intelligence = mSceneList.get(mAdapter.getCheckedItemIndex());
        Bundle bundle = getOrCreateArguments();
        SceneAction sceneAction = new SceneAction();
        sceneAction.setSceneId(intelligence.id);
        sceneAction.setName(intelligence.name);
        sceneAction.setIcon(intelligence.icon);
        sceneAction.setColor(intelligence.iconColor);
        sceneAction.setSwtichType(-1);
        sceneAction.setStatus("1");
        bundle.putParcelable("TCA_DATA_KEY", sceneAction);
        getAFManager().addFragment(ChooseAutoSwitchFragment.class, bundle);
    }

    /**
     *   get execute task
     * @return the action list, or null if unavailable
     */
    private List<TCA> getActionList() {
        try {
            // The cast fails when the host is not a SceneBaseCreateActivity; the exception is
            // caught and null is returned, which delInvalidAuto treats as having no existing
            // actions.
            return ((SceneBaseCreateActivity) getMActivity()).getActionList();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }


}

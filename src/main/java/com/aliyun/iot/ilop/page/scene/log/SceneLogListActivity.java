/*
 * Shows the scene execution log as a paginated pull-to-refresh list and opens a detail screen for
 * tapped entries. The activity registers itself as the SceneLogBusiness callback. initData()
 * resets pageNo to 1 and requests the first page, and reaching the list end increments pageNo and
 * requests the next page. The callback methods fill the adapter, end paging, or show the empty and
 * error views. pageNo is shared state: onFail uses it to choose between a full error view for page
 * 1 and a toast for later pages. An item decoration asks the adapter where each time group begins
 * and labels it with a date text built from the entry's time.
 */
package com.aliyun.iot.ilop.page.scene.log;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.scene.log.detail.SceneLogDetailActivity;
import com.aliyun.iot.ilop.page.scene.utils.Util;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.modules.api.intelligence.response.SceneLog;

import java.util.ArrayList;
import java.util.List;

public class SceneLogListActivity extends BaseActivity implements SceneLogBusiness.SceneLogBusinessCallback {

    public RefreshRecycleViewLayout swipeRefreshLayout;
    public UINavigationBar topBar;
    public SceneLogListAdapter adapter;
    public SceneLogListDecoration decoration;
    /**
     * Page most recently requested; 1 means a fresh load that replaces the adapter contents.
     */
    public int pageNo = 1;
    public SceneLogBusiness business;
    /**
     * Passed under INTENT_KEY_LOG_TYPE to the detail screen.
     */
    public static final int LOG_TYPE_DELAYED = 1;
    public static final int LOG_TYPE_DEF = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scene_log_list_activity);
        setAppBarColorWhite();

        // Created with its callback before initData(), which calls getLogs() at once.
        business = new SceneLogBusiness();
        business.setCallback(this);

        initView();
        initData();
    }

    private void initData() {
        // Refresh, retry and the first load all restart from page 1 through this method.
        pageNo = 1;
        swipeRefreshLayout.setRefreshing(true);
        business.getLogs(pageNo, SceneLogListActivity.this);
    }

    private void initView() {

        topBar = findViewById(R.id.sceneLogTopBar);
        topBar.setTitle(getString(R.string.mine_scene_logcat));
        topBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View v) {
                finish();
            }
        });

        swipeRefreshLayout = (RefreshRecycleViewLayout) findViewById(R.id.scene_log_list_activity_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.base.R.color.color_custom_action));
        swipeRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.base.R.color.color_custom_action));
        swipeRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));

        adapter = new SceneLogListAdapter(this);
        adapter.setOnItemClickListener(new SceneLogListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The checks run in order, so an entry with a delayed action always opens as type
                // 1, even if its result is 1 or its scene was deleted. Only after that do result 1
                // and a deleted scene block the default detail.
                if(adapter.getList().get(position).hasDelayedAction)
                    showLogDetail(adapter.getList().get(position), LOG_TYPE_DELAYED);
                else if (adapter.getList().get(position).result == 1) //结果为1的日志不能点击
                    return;
                else if (adapter.getList().get(position).isDelete) //日志对应的场景已经被删除
                    LinkToast.makeText(SceneLogListActivity.this, getString(R.string.scene_log_scene_is_del)).setGravity(Gravity.CENTER).show();
                else
                    showLogDetail(adapter.getList().get(position), LOG_TYPE_DEF);
            }
        });

        decoration = new SceneLogListDecoration(this, new SceneLogListDecoration.DecorationCallback() {

            @Override
            public boolean isFirstInGroup(int pos) {
                return adapter.isFirstTimeItem(pos);
            }

            @Override
            public String getTimeStr(int pos) {

                String timeStr = "";
                // A negative position or one equal to the list size gets an empty label instead of
                // indexing outside the list.
                if( pos == adapter.getList().size() ||  pos < 0 ){
                    return "";
                }
                timeStr = Util.getTitleDateText(SceneLogListActivity.this, adapter.getList().get(pos).time);
                // Turns a null date text into the empty string so the decoration always gets a
                // String.
                if( TextUtils.isEmpty(timeStr) ){
                    timeStr = "";
                }

                return timeStr;
            }
        });

        swipeRefreshLayout.getRecyclerView().addItemDecoration(decoration);
        swipeRefreshLayout.setAdapter(adapter);
        swipeRefreshLayout.setDefaultEmptyView(R.string.scene_list_empty_default);
        swipeRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before the request, so both the response and any failure are handled as
                // a later page.
                pageNo++;
                business.getLogs(pageNo, SceneLogListActivity.this);
            }
        });
        // Installs the default error text; for page 1, onFail later replaces it with the server
        // message or a network error text.
        updateErrorMessage(getString(R.string.component_load_error),getString(R.string.component_retry));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }


    /**
     *
     * @param sceneLog
     * @param logType
     * 1 有延迟动作的日志
     * 2 普通的日志
     */
    private void showLogDetail(SceneLog sceneLog, int logType) {

        Bundle bundle = new Bundle();
        bundle.putString("intent_key_log_id",sceneLog.id);
        bundle.putString("intent_key_scene_id",sceneLog.sceneId);
        bundle.putLong("intent_key_time", sceneLog.time);
        bundle.putInt("INTENT_KEY_LOG_TYPE", logType);
        bundle.putString("INTENT_KEY_SCENE_NAME", sceneLog.sceneName);
        Intent intent = new Intent(this, SceneLogDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void updateErrorMessage(String title,String buttonStr) {
        swipeRefreshLayout.setDefaultErrorView(title,buttonStr,new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View retryView) {
                // Leaves the error view before initData() starts a new first-page load.
                swipeRefreshLayout.showContentView();
                initData();
            }
        });
    }

    @Override
    public void loadMore(List<SceneLog> logs) {

        // A null page means the server sent no logs for this page, so load-more is closed instead
        // of appending anything.
        if (logs == null) {
            swipeRefreshLayout.loadMoreEnd();
            return;
        }
        adapter.addList(logs);
        swipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void onReceiveLogList(List<SceneLog> logs) {

        // Results that arrive after the activity has begun finishing are ignored.
        if (isFinishing()) {
            return;
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // A null list becomes an empty one so the adapter always receives a list.
        if( logs == null ){
            logs = new ArrayList<SceneLog>();
        }

        // An empty first page shows the empty view, and the adapter is still cleared below.
        if( logs.isEmpty() ){
            swipeRefreshLayout.showEmptyView();
        }

        adapter.setNewData(logs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void allLoaded() {
        swipeRefreshLayout.loadMoreEnd();
    }

    @Override
    public void onFail(String msg) {

        if (isFinishing()) {
            return;
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Every failure ends load-more for the current list, whichever page failed.
        swipeRefreshLayout.loadMoreEnd();

        // Example: a page 1 failure with a null message shows the network error text with a retry
        // button. A failure on a later page keeps the rows already loaded and shows a toast only
        // if the message is non-empty.
        if( pageNo == 1) {

            updateErrorMessage(TextUtils.isEmpty(msg) ?  getString(R.string.component_network_error) : msg, getString(R.string.component_retry));
            swipeRefreshLayout.showErrorView();

        }else{

            if( !TextUtils.isEmpty(msg) ){
                LinkToast.makeText(this, msg).setGravity(Gravity.CENTER).show();
            }

        }

    }
}

/*
 * Shows the entries of one scene run log in a pull-to-refresh list. onCreate reads the log id,
 * scene id, time, log type and scene name from the launching Intent, registers itself as the
 * callback of a new SceneLogDetailBusiness, builds the views, shows a loading overlay and starts
 * the first load. Pull-to-refresh and the error view's retry button both reload through initData.
 * Results come back through onReceiveLogDetailList or onFail, and each of them dismisses the
 * overlay and stops the refresh spinner.
 */
package com.aliyun.iot.ilop.page.scene.log.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogDetail;

import java.util.List;

public class SceneLogDetailActivity extends BaseActivity implements SceneLogDetailBusiness.SceneLogDetailBusinessCallback {
    public static final String INTENT_KEY_LOG_ID = "intent_key_log_id";
    public static final String INTENT_KEY_SCENE_ID = "intent_key_scene_id";
    public static final String INTENT_KEY_TIME = "intent_key_time";
    public static final String INTENT_KEY_LOG_TYPE = "INTENT_KEY_LOG_TYPE";
    public static final String INTENT_KEY_SCENE_NAME = "INTENT_KEY_SCENE_NAME";

    public String logId;
    public String sceneId;
    public String sceneName;
    // 1 selects the delayed-execution log, anything else the failure log
    public int logType;
    public long time;
    public UINavigationBar topBar;
    public RefreshRecycleViewLayout refreshRecycleViewLayout;
    public SceneLogDetailAdapter adapter;

    public SceneLogDetailBusiness business;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_log_detail_activity);
        setAppBarColorWhite();
        // Must run before initView, which reads logType and sceneName to pick the title, and
        // before initData, which sends these fields in the request.
        initIntent();
        business = new SceneLogDetailBusiness();
        // The callback is registered before the first request because the business layer checks
        // for a null callback and drops any result that arrives without one.
        business.setCallback(this);
        initView();
        LoadingCompact.showLoading(SceneLogDetailActivity.this, ContextCompat.getColor(SceneLogDetailActivity.this, R.color.color_custom_action));
        initData();
    }

    private void initData() {
        business.getLogDetails(logType, logId, sceneId, time);
    }

    private void initIntent() {
        Intent intent = getIntent();
        logId = intent.getStringExtra(INTENT_KEY_LOG_ID);
        sceneId = intent.getStringExtra(INTENT_KEY_SCENE_ID);
        // A missing time extra becomes 0, and that 0 is sent with the request unchanged.
        time = intent.getLongExtra(INTENT_KEY_TIME, 0);
        // Defaults to 2 when the extra is absent, so a caller that omits the type gets the
        // failure-log request.
        logType = intent.getIntExtra(INTENT_KEY_LOG_TYPE, 2);
        sceneName = intent.getStringExtra(INTENT_KEY_SCENE_NAME);
    }

    private void initView() {
        topBar = (UINavigationBar) findViewById(R.id.scene_log_detail_activity_titlebar);
        topBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        // The scene name replaces the layout's title only for delayed logs and only when it is
        // non-empty; in every other case the layout's own title stays.
        if (logType == 1 && !TextUtils.isEmpty(sceneName)) {
            topBar.setTitle(sceneName);
        }

        refreshRecycleViewLayout = (RefreshRecycleViewLayout) findViewById(R.id.scene_log_swiperefreshlayout);
        refreshRecycleViewLayout.setColorSchemeColors(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.base.R.color.color_custom_action));
        refreshRecycleViewLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this,com.aliyun.iot.ilop.component.base.R.color.color_custom_action));
        // Paging is off because the business layer asks only for page 1 with up to 100 entries.
        refreshRecycleViewLayout.setEnableLoadMore(false);
        refreshRecycleViewLayout.setDefaultEmptyView(R.string.scene_list_empty_default);
        refreshRecycleViewLayout.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View useFullClick) {
                // Switches back to the content view before reloading, so the error view is hidden
                // while the request runs; a new failure shows it again through onFail.
                refreshRecycleViewLayout.showContentView();
                initData();
            }
        });

        refreshRecycleViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        adapter = new SceneLogDetailAdapter(this);

        refreshRecycleViewLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshRecycleViewLayout.setAdapter(adapter);
    }

    @Override
    public void onReceiveLogDetailList(List<SceneLogDetail> logDetails) {
        LoadingCompact.dismissLoading(SceneLogDetailActivity.this);
        refreshRecycleViewLayout.setRefreshing(false);
        // logDetails is null when the server sent no details, and it is passed to the adapter as
        // it is.
        adapter.setList(logDetails);
    }

    @Override
    public void onFail(String failMessage) {
        LoadingCompact.dismissLoading(SceneLogDetailActivity.this);
        refreshRecycleViewLayout.setRefreshing(false);
        // The error view's retry listener, set in initView, is the way to reload after a failure.
        refreshRecycleViewLayout.showErrorView();
        // A null message comes from failure-log transport errors and from delayed-log failures
        // that carry no text, so a generic network error string is shown instead.
        if (null != failMessage) {
            Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.component_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows all countdowns of a device in a list, built from the intent's CountDownList, iot id and
 * optional group id, all of which are passed to PropertyListAdapter. When an activity started for
 * REQUEST_SET_COUNTDOWN returns RESULT_OK, the list it sends back replaces the adapter's list.
 * CountdownActivity's showSaved also opens this screen directly after creating a countdown.
 */
package com.aliyun.iot.ilop.page.device.countdown.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.countdown.CountDownList;
import com.aliyun.iot.ilop.page.device.countdown.adapter.PropertyListAdapter;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.InsetDividerDecoration;

public class CountdownListActivity extends BaseActivity {
    public static final String TAG = "CountdownListActivity";

    /**
     * Same value that CountdownActivity.edit passes to startActivityForResult. A result reaches
     * this activity only if edit was given this activity as its context.
     */
    public static final int REQUEST_SET_COUNTDOWN = 0x1234;

    /**
     * These keys have the same strings as CountdownActivity's, so the intent built in its
     * showSaved can open this screen directly.
     */
    public static final String ARGS_IOT_ID = "ARGS_IOT_ID";

    public static final String ARGS_GROUP_ID = "ARGS_GROUP_ID";
    public static final String ARGS_COUNTDOWN_LIST = "ARGS_COUNTDOWN_LIST";
    public UINavigationBar navigationBar;
    public RecyclerView recyclerView;
    public PropertyListAdapter adapter;


    private void onBackClick(View view) {
        finish();
    }

    private void setRecyclerView() {
        // The list must be present in the intent: both the adapter and setNewData read it, the
        // latter through list.list.
        CountDownList list = getIntent().getParcelableExtra(ARGS_COUNTDOWN_LIST);
        String iotId = getIntent().getStringExtra(ARGS_IOT_ID);
        String groupId = getIntent().getStringExtra(ARGS_GROUP_ID);
        adapter = new PropertyListAdapter(iotId, groupId, list);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        InsetDividerDecoration decoration
                = new InsetDividerDecoration(this,
                getResources().getDimensionPixelOffset(R.dimen.count_down_list_item_start_inset));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setNewData(list.list);
    }

    private void setToolbar() {
        final CountdownListActivity context = this;
        navigationBar.setNavigationBackAction(view -> context.onBackClick(view));
        navigationBar.setTitle(getString(R.string.device_countdown));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_device_activity_property_list);
        setAppBarColorWhite();
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recycler_view);
        setToolbar();
        setRecyclerView();
    }

    public static void start(Context context, String iotId, @Nullable String groupId, CountDownList list) {
        Intent intent = new Intent(context, CountdownListActivity.class);
        intent.putExtra(ARGS_IOT_ID, iotId);
        // A blank group id or the literal text "null" is left out, so getStringExtra later returns
        // null for it.
        if (!TextUtils.isEmpty(groupId) && !"null".equals(groupId)) {
            intent.putExtra(ARGS_GROUP_ID, groupId);
        }
        intent.putExtra(ARGS_COUNTDOWN_LIST, list);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored before data is read.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SET_COUNTDOWN: {
                // The returned list already contains the saved countdown plus the target and
                // contents set in showSaved. It is logged as JSON and handed to the adapter.
                CountDownList list = data.getParcelableExtra(ARGS_COUNTDOWN_LIST);
                ILog.d(TAG, "onActivityResult: " + JSON.toJSONString(list));
                adapter.setCountDownList(list);
                break;
            }
        }
    }
}

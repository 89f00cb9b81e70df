/*
 * Screen listing the users a device is shared with, titled by the device name from the launching
 * intent. onCreate wires up a ShareSubUserBusiness whose asynchronous callbacks come back to this
 * activity, and a query result fills the adapter, which appends an add-user row. Long-pressing a
 * shared user asks for confirmation and then asks the business layer to unbind that user; success
 * reloads the list with the spinner shown again. Each callback returns early once the activity is
 * finishing.
 */
package com.aliyun.iot.ilop.page.share.subuser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.share.pojo.SubUser;
import com.aliyun.iot.ilop.page.share.view.ConfirmDialog;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import java.util.List;

public class ShareSubUserActivity extends BaseActivity implements ShareSubUserBusiness.ShareSubUserBusinessCallback {
    public static final String TAG = "ShareSubUserActivity";

    /**
     * Also used by ShareAddShareUserViewHolder, which starts the add-user screen with this code.
     */
    public static final int INTENT_ADD_SHARE_USER_REQUEST_CODE = 101;

    public ShareSubUserBusiness business;
    public RefreshRecycleViewLayout refreshLayout;
    public ShareSubUserAdapter adapter;

    /**
     * Both are replaced from intent extras in initIntent; getStringExtra yields null when an extra
     * is absent, so these empty defaults do not survive a missing extra.
     */
    public String deviceName = "";
    public String deviceId = "";

    private void initData() {
        business.getSubUserList(deviceId);
    }

    private void initIntent() {
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        deviceId = intent.getStringExtra("iotId");
    }

    private void initRecyclerView() {
        // deviceId must be read before this so the adapter can stamp it onto the add-user row.
        adapter = new ShareSubUserAdapter(this, deviceId);
        adapter.setOnItemLongClickListener(new ShareSubUserAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                final ConfirmDialog dialog = new ConfirmDialog(ShareSubUserActivity.this);
                dialog.setTitle(R.string.share_confirm_dialog_delete_shared_user);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position was captured when the row was bound; the instanceof check makes
                        // confirming on the add-user row do nothing, since only SubUser entries
                        // carry an identity to remove.
                        if (adapter.getList() != null && adapter.getList().get(position) instanceof SubUser) {
                            SubUser subUser = (SubUser) adapter.getList().get(position);

                            // The result arrives through onSharedUserRemovedSuccess or
                            // onRemoveUserFailed.
                            business.removeSharedUser(subUser.getIotId(), subUser.getIdentityID());
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshLayout.getRecyclerView().setLayoutManager(linearLayoutManager);
        refreshLayout.setAdapter(adapter);
    }

    private void initView() {
        UINavigationBar navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setDisplayDividerEnable(false);
        navigationBar.setTitle(deviceName);
        navigationBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                ActivityCompat.finishAfterTransition(ShareSubUserActivity.this);
            }
        });

        refreshLayout = (RefreshRecycleViewLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnabled(false); // disable refresh
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setEnableLoadMore(false); // disable loadMore
        refreshLayout.setOnLoadMoreListener(null);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));
        refreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));

        initRecyclerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once a user has been added, this list screen is closed rather than reloaded.
        if (resultCode == RESULT_OK && requestCode == INTENT_ADD_SHARE_USER_REQUEST_CODE) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_subuser_activity);
        setAppBarColorWhite();

        business = new ShareSubUserBusiness();
        business.setCallback(this);

        // Order matters: the intent supplies the title and deviceId used by initView and the
        // adapter, and the adapter must exist before any list callback calls setList.
        initIntent();
        initView();

        // onReceiveList or onReceiveListFailed dismisses this; if the user-device module is
        // unavailable, the query sends no callback and the spinner stays.
        LoadingCompact.showLoading(this, ContextCompat.getColor(this, R.color.color_custom_action));
        initData();
    }

    @Override
    public void onReceiveList(List<SubUser> list) {
        // The query can answer after the user has left, so work on the spinner and adapter is
        // skipped then.
        if (isFinishing()) {
            return;
        }

        LoadingCompact.dismissLoading(this, true);
        adapter.setList(list);
    }

    @Override
    public void onReceiveListFailed(final String msg) {
        if (isFinishing()) {
            return;
        }

        LoadingCompact.dismissLoading(this, true);
        // A null list still leaves the add-user row, so the user can share even when the query
        // failed.
        adapter.setList(null);
        LinkToast.makeText(this, msg == null ? getString(R.string.component_network_error) : msg).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void onRemoveUserFailed(String msg) {
        if (isFinishing()) {
            return;
        }

        // There is no spinner to dismiss here, because removal starts without showing one.
        LinkToast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.component_network_error) : msg).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void onSharedUserRemovedSuccess() {
        if (isFinishing()) {
            return;
        }

        LoadingCompact.showLoading(this, ContextCompat.getColor(this, R.color.color_custom_action));
        initData();
    }
}

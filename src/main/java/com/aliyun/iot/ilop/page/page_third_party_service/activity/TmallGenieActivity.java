/*
 * The page is driven through handleIntent from both onCreate and onNewIntent. A "code" query
 * parameter in the intent's data starts a bind; anything else starts a query of the current link.
 * TmallGenieHandler answers through the ITmallGenieActivity callbacks. Bind and query success
 * store mLinkIdentityId and call showLinked(true), which requests the first page of devices. Query
 * failure and unbind success clear the id and call showLinked(false), which empties the list. The
 * unbind button sends whatever id is stored at click time.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.ilop.page.page_third_party_service.R;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.AlexaApptoappConfigGetDTO;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.BindTaoBaoAccountBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.GetThirdpartyBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.TripartitePlatformListBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.UnBindBean;
import com.aliyun.iot.ilop.page.page_third_party_service.handler.TmallGenieHandler;
import com.aliyun.iot.ilop.page.page_third_party_service.interfaces.ITmallGenieActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;

/**
 * The voice-assistant service authorisation page. Opened with the service's code (AuthActivity passes
 * the app link on), it links the account; otherwise it asks whether an account is linked. A linked
 * account shows the devices the service may control and can be unlinked.
 */
public class TmallGenieActivity extends AppCompatActivity implements ITmallGenieActivity {

    /**
     * showLinked only ever asks for page 1 with this size, and this class requests no later page.
     */
    public static final int PAGE_SIZE = 20;

    public TmallGenieHandler mHandler;
    public TextView mAccountState;
    public TextView mUnbind;
    public LinearLayout mDeviceList;
    /**
     * The linked identity id, or null when none is known. It is sent as linkIdentityIds on unbind.
     */
    public String mLinkIdentityId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_tmall_genie_activity);
        mAccountState = findViewById(R.id.mine_tm_account_state_tv);
        mUnbind = findViewById(R.id.mine_tm_unbind_tv);
        mDeviceList = findViewById(R.id.mine_tm_device_list);
        findViewById(R.id.mine_tm_back_iv).setOnClickListener(v -> finish());
        // The lambda reads mHandler and mLinkIdentityId when the button is clicked, not when the
        // listener is set. That is why assigning the handler on the next line is in time.
        mUnbind.setOnClickListener(v -> mHandler.unBindAccount(null, mLinkIdentityId));
        // The handler must exist before handleIntent, which calls it straight away.
        mHandler = new TmallGenieHandler(this);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one that
        // first opened the page.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        String code = uri == null ? null : uri.getQueryParameter("code");
        if (code != null) {
            mHandler.bindAccount(code);
        } else {
            mHandler.queryAccount(null);
        }
    }

    /**
     * Shows or hides the unbind button. When linked, it reloads the device list from page 1; when
     * not linked, it clears the list.
     */
    private void showLinked(boolean linked) {
        mAccountState.setText(linked ? R.string.mine_tm_account_linked : R.string.mine_tm_account_not_linked);
        mUnbind.setVisibility(linked ? View.VISIBLE : View.GONE);
        if (linked) {
            mHandler.requestDeviceList(null, 1, PAGE_SIZE);
        } else {
            mDeviceList.removeAllViews();
        }
    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this);
    }

    @Override
    public void showLoaded() {
        LoadingCompact.dismissLoading(this);
    }

    @Override
    public void showLoadError() {
        LinkToast.makeText(this, getString(R.string.component_load_error)).show();
    }

    @Override
    public void showList(TripartitePlatformListBean list) {
        // A null bean, null data and an empty page all show the same no-device notice.
        if (list == null || list.data == null || list.data.isEmpty()) {
            showEmptyList();
            return;
        }
        // Clearing first keeps a reload from appending to the rows already shown.
        mDeviceList.removeAllViews();
        for (TripartitePlatformListBean.Device device : list.data) {
            TextView row = new TextView(this);
            // The nickname wins; the product name is used when the nickname is null or empty.
            row.setText(TextUtils.isEmpty(device.nickName) ? device.productName : device.nickName);
            mDeviceList.addView(row);
        }
    }

    @Override
    public void showEmptyList() {
        mDeviceList.removeAllViews();
        TextView empty = new TextView(this);
        empty.setText(R.string.mine_tm_no_device);
        mDeviceList.addView(empty);
    }

    @Override
    public void bindAccountSuccess(BindTaoBaoAccountBean bean) {
        // Keeps only the first returned id. An empty list leaves null, which a later unbind then
        // sends.
        mLinkIdentityId = bean.getLinkIdentityIds().isEmpty() ? null : bean.getLinkIdentityIds().get(0);
        showLinked(true);
    }

    @Override
    public void bindAccountFail() {
        LinkToast.makeText(this, getString(R.string.mine_tm_bind_fail)).show();
        // After the toast, the page shows the not-linked state and empties the device list.
        showLinked(false);
    }

    @Override
    public void queryTAOBAOAccountSuccess(GetThirdpartyBean bean) {
        mLinkIdentityId = bean.getLinkIndentityId();
        showLinked(true);
    }

    @Override
    public void queryTAOBAOAccountFail() {
        mLinkIdentityId = null;
        showLinked(false);
    }

    @Override
    public void unBindAccountSuccess(UnBindBean bean) {
        mLinkIdentityId = null;
        showLinked(false);
    }

    /**
     * Intentionally empty: a failed unbind leaves the account state, stored id and list as they
     * were.
     */
    @Override
    public void unBindAccountFail() {
    }

    /**
     * Opens the service's own app when its URL resolves to an installed activity, otherwise opens
     * the fallback URL. With neither usable, nothing opens.
     */
    @Override
    public void onAlexaApptoappConfigGetSuccess(AlexaApptoappConfigGetDTO config) {
        if (config == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(config.getAlexaAppUrl())) {
            intent.setData(Uri.parse(config.getAlexaAppUrl()));
        }
        // Example: the app URL is present but no installed app handles it, so resolveActivity
        // returns null and the fallback URL replaces the data. A missing app URL also lands here,
        // because the intent has no data.
        if (intent.getData() == null || intent.resolveActivity(getPackageManager()) == null) {
            if (TextUtils.isEmpty(config.getLwaFallbackUrl())) {
                return;
            }
            intent.setData(Uri.parse(config.getLwaFallbackUrl()));
        }
        startActivity(intent);
    }

    @Override
    public void onAlexaApptoappConfigGetFaIL(String errorMessage) {
        // Shows the cloud's message when one came with the failure, else the generic load error.
        LinkToast.makeText(this, errorMessage == null ? getString(R.string.component_load_error) : errorMessage).show();
    }

    @Override
    public void onAlexaApptoappLaunchGetSuccess() {
    }

    @Override
    public void onAlexaApptoappLaunchGetFaIL(String errorMessage) {
        LinkToast.makeText(this, errorMessage == null ? getString(R.string.component_load_error) : errorMessage).show();
    }

    @Override
    public void onDestroy() {
        // Releases the handler before the activity's own teardown.
        if (mHandler != null) {
            mHandler.destroy();
        }
        super.onDestroy();
    }
}

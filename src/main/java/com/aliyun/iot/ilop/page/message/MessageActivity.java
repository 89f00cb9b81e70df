package com.aliyun.iot.ilop.page.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.alarm.Alarm;
import com.aliyun.iot.alarm.AlarmPopupActivity;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.PageIndicator;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.dialog.SimpleAlertDialog;
import com.aliyun.iot.ilop.page.message.base.viewcomponent.dialog.SimpleDialogBuilder;
import com.aliyun.iot.ilop.page.message.data.MessageCountData;
import com.aliyun.iot.ilop.page.message.pagecontrol.IMessageActivityOpe;
import com.aliyun.iot.ilop.page.message.pagecontrol.MessageActivityBusiness;
import com.aliyun.iot.ilop.page.message.pagecontrol.adapter.IndicatorTabAdapter;
import com.aliyun.iot.ilop.page.message.utils.MToast;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.network.MessageCountApi;

/**
 * 消息主页面，包含3个消息tab（设备消息，共享消息，通知消息）
 */

public class MessageActivity extends BaseActivity implements IMessageActivityOpe, PageIndicator.OnTabClickListener, LifecycleObserver {

    public static final String TAG = "MessageActivity";
    public static final String PAGE_TYPE_KEY = "msgtype";
    public static final String PAGE_TYPE_DEVICE = "device";
    public static final String PAGE_TYPE_SHARE = "share";
    public static final String PAGE_TYPE_NOTIFY = "notify";

    // hold page business
    public MessageActivityBusiness mPageBusiness;
    // Indicator adapter
    public IndicatorTabAdapter mIndicatorTabAdapter;


    // third-part ......
    public SimpleAlertDialog mSimpleDialog;
    public SimpleDialogBuilder mSimpleDialogBuilder;

    // init top bar
    public UINavigationBar mTopBar;
    public UINavigationBar.UIBarButtonItem mUiBarButtonItem;

    // 标识当前展示的fragment
    public int mCurrentPosition = 0;
    // 标识页面是否可以刷新Tab状态
    public boolean mRefreshTabState = true;

    // draw View
    public PageIndicator mPageIndicator;

    /**
     * 解析页面传递参数
     */
    private void initPageArgument() {
        try {
            if (getIntent() != null) {
                Uri uri = getIntent().getData();
                // With no Uri, or an empty parameter, mCurrentPosition stays at its default of 0.
                if (uri == null) {
                    return;
                }
                String tabType = uri.getQueryParameter(PAGE_TYPE_KEY);
                if (TextUtils.isEmpty(tabType)) {
                    return;
                }
                // Maps the tab type to the position that onTabClick switches on: device 0, share
                // 1, notify 2. Any other value keeps the default 0.
                if (TextUtils.equals(PAGE_TYPE_DEVICE, tabType)) {
                    mCurrentPosition = 0;
                } else if (TextUtils.equals(PAGE_TYPE_SHARE, tabType)) {
                    mCurrentPosition = 1;
                } else if (TextUtils.equals(PAGE_TYPE_NOTIFY, tabType)) {
                    mCurrentPosition = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Bussiness业务类，初始化Control Business逻辑操作类
     */
    private void initPageBusiness() {
        mPageBusiness = new MessageActivityBusiness(this);
    }

    /**
     * 加载View
     * initActionBar
     * AppBar中的内容
     */
    private void initView() {
        mPageIndicator = findViewById(R.id.message_page_pageindicator);
        mTopBar = findViewById(R.id.top_bar);

        /***初始化PageIndicator***/
        // 初始化Adapter
        mIndicatorTabAdapter = mPageBusiness.getIndicatorTabAdapter();
        mPageIndicator.setTabAdapter(mIndicatorTabAdapter);
        mIndicatorTabAdapter.setCurrentSelectedTabPos(mCurrentPosition);
        // 设置Click监听
        mPageIndicator.setOnTabClickListener(this);

        /***初始化appBar***/
        // init New arthitecture App bar，appBar本质来说也是一个View
        mUiBarButtonItem = new UINavigationBar.UIBarButtonItem(1, getString(R.string.message_setting_page_clearmsg),
                false, new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Clearing messages asks for confirmation first. The dialog is built on first use
                // and the same instance is reused.
                getSimpleDialog().show();
            }
        });
        // The button is added with id 1. refreshClearBtnStatus redraws it with updateItem(1), so
        // the two ids must stay the same.
        mTopBar.addItem(mUiBarButtonItem);

        // set divider isnot enabled
        mTopBar.setDisplayDividerEnable(false);
        mTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
    }

    /**
     * 延迟检查未读告警，有则弹窗展示
     *
     */
    private void showAlarmPopup() {
        // The popup is shown over this activity, so nothing is posted once it is finishing or
        // destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // The unread alarm check runs 350 ms later through the main-thread handler.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Alarm alarm = Alarm.checkUnreadNotification(getApplication());
                if (alarm != null) {
                    AlarmPopupActivity.show(MessageActivity.this, alarm);
                }
            }
        }, 350);
    }

    /**
     * 设置App Bar为白色
     * 二级目录页
     * 初始化App Bar
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_message_activity);
        initAppBar();
        setAppBarColorWhite();

        // Order matters here. initView reads mCurrentPosition and takes the adapter from
        // mPageBusiness, so parsing and business creation must come first.
        initPageArgument();

        // init PageBussiness
        initPageBusiness();

        // init View
        initView();

        showAlarmPopup();
    }

    /**
     * 请求Tab状态
     *
     */
    @Override
    public void onResume() {
        super.onResume();

        // Without a login, the user is routed to the welcome page and this activity finishes.
        if (!LoginBusiness.isLogin()) {
            Router.getInstance().toUrl(getApplicationContext(), "https://com.aliyun.iot.ilop/page/loginWelcome");
            finish();
        }

        ILog.d(TAG, "onResume()");
        mPageBusiness.onResume(mCurrentPosition);
        // Set just before the request so its reply is applied by refreshIndicator.
        // requestMessageTabState clears the flag again.
        mRefreshTabState = true;
        mPageBusiness.requestMessageTabState();


        // Message count request. Both success and failure are only logged.
        MessageCountApi.RequestDTO dto = new MessageCountApi.RequestDTO();
        MessageCountApi.Request request =new MessageCountApi.Request();
        request.requestDTO =dto;
        BaseApiClient.send("/message/center/record/messagetype/count", "1.0.1",request, new ApiDataCallBack<MessageCountApi.Response>() {
            @Override
            public void onFail(int i, String s) {
                ILog.d("test",s);
            }

            @Override
            public void onSuccess(MessageCountApi.Response response) {
                String data = "null";
                if(null !=response){
                    data =response.toString();
                }
                ILog.d("test",data);
            }
        });



    }

    @Override
    public void onStop() {
        if (mPageBusiness != null) {
            mPageBusiness.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mPageBusiness != null) {
            mPageBusiness.onDestory();
        }
        // A dialog that is still showing is dismissed before the activity is destroyed, so its
        // window does not outlive the activity.
        if (mSimpleDialog != null && mSimpleDialog.isShowing()) {
            mSimpleDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public int getContainerLayoutId() {
        return R.id.message_page_container_framelayout;
    }

    @Override
    public void onPageDataIsEmpty() {

    }

    @Override
    public void showLoadError(String errorMessage) {

    }

    @Override
    public void showLoadingView(String loadingTips) {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * 获取dialog
     *
     * @return
     */
    public SimpleAlertDialog getSimpleDialog() {
        // Builder and dialog are each created once and cached in fields.
        if (mSimpleDialogBuilder == null) {
            mSimpleDialogBuilder = new SimpleDialogBuilder(this);
            mSimpleDialogBuilder.setContent(ResourceUtil.getString(R.string.message_makesure_delete_tip));
        }

        if (mSimpleDialog == null) {
            mSimpleDialog = mSimpleDialogBuilder.buildSimpleAlertDialog(new SimpleAlertDialog.OnButtonClickListener() {
                @Override
                public void onCancleBtnClick(View view) {
                    if (null != mSimpleDialog) {
                        if (mSimpleDialog.isShowing()) {
                            mSimpleDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onConfirmBtnClick(View view) {
                    // Clears the current tab's messages. Success comes back through
                    // onClearCurrentPageMessageSucess.
                    if (mPageBusiness != null) {
                        mPageBusiness.clearCurrentPageMessage();
                    }
                    if (null != mSimpleDialog) {
                        if (mSimpleDialog.isShowing()) {
                            mSimpleDialog.dismiss();
                        }
                    }
                }
            });
        }
        return mSimpleDialog;
    }

    /***--------------------------------------------------------------------------------------------**/

    /**
     * 调整Top Bar中delete按钮状态
     *
     * @param visibility
     * @param enable
     */
    @Override
    public void refreshClearBtnStatus(int visibility, boolean enable) {
        mUiBarButtonItem.setEnable(enable);
        // Redraws item 1 so the new enabled state becomes visible.
        mTopBar.updateItem(1);

    }

    /**
     * return current activity
     *
     * @return
     */
    @Override
    public MessageActivity getActivity() {
        return this;
    }

    @Override
    public void onTabClick(View v, PageIndicator.BaseTabViewHolder holder) {
        // Positions match those chosen in initPageArgument. Any other position does nothing.
        switch (holder.getPosition()) {
            case 0:
                mPageBusiness.pageForward(MessageDeviceFrament.class);
                break;
            case 1:
                mPageBusiness.pageForward(MessageShareFrament.class);
                break;
            case 2:
                mPageBusiness.pageForward(MessageNotifyFrament.class);
                break;
        }
    }

    /**
     * 刷新Indicator Tab
     *
     * @param countData
     */
    @Override
    public void refreshIndicator(MessageCountData countData) {
        // Counts are applied only while the flag set in onResume is still true.
        if (mRefreshTabState) {
            mIndicatorTabAdapter.updateTabState(countData);
        }
    }

    /**
     * 刷新单个tab
     *
     * @param position
     */
    @Override
    public void refreshIndicatorTab(int position) {
        mIndicatorTabAdapter.updateTabState(position);
    }

    /**
     * 请求消息未读Tab
     */
    @Override
    public void requestMessageTabState() {
        // Clearing the flag means refreshIndicator ignores the count reply to this request. The
        // next onResume sets the flag again.
        mRefreshTabState = false;
        mPageBusiness.requestMessageTabState();
    }

    /**
     * 清空消息成功
     */
    @Override
    public void onClearCurrentPageMessageSucess() {
        //重新请求总共的未读消息
        mPageBusiness.refreshCurrentFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 with data is handled; the "barCode" extra is shown as a toast.
        // Any other result is ignored.
        if (requestCode == 1001 && data != null) {
            String barCode = data.getStringExtra("barCode");
            MToast.showToast(barCode);
        }
    }

}

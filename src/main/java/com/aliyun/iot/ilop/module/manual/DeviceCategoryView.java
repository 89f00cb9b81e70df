/*
 * Two-pane device catalogue widget: inflating its layout caches the category list, the product
 * grid, the status view and a filler view under the category list. After initAdapter wires both
 * adapters and their tap handlers, addLeftData fills the categories and addRight fills the
 * products. A category tap records the selection, restyles the filler and forwards to the
 * OnItemClick listener. A product tap is forwarded only when the user is logged in; otherwise a
 * dialog offers login, which leads to the login page or to country selection. The filler is shown
 * only while the category list is shorter than its container.
 */
package com.aliyun.iot.ilop.module.manual;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.module.manual.adapter.DeviceLeftAdapter;
import com.aliyun.iot.ilop.module.manual.adapter.DeviceRightAdapter;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.module.manual.data.ManualRootData;
import com.aliyun.iot.ilop.module.view.CategirtDeviceSpacesItemDecoration;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.aliyun.iot.utils.LoginUtils;
import com.aliyun.iot.utils.SpUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceCategoryView extends LinearLayout {

    /**
     * Each of these three deprecated getters returns null, so callers must handle a null result.
     */
    @Deprecated
    public TextView getTvLoadFail() {
        return null;
    }

    @Deprecated
    public LinearLayout getmLoadFail() {
        return null;
    }

    @Deprecated
    public Button getBtnRetry() {
        return null;
    }

    /**
     * Receives the row data and adapter position of taps from the category list and, for logged-in
     * users, from the product grid.
     */
    public interface OnItemClick {
        void onLeftClick(ManualRootData data, int position);

        void onRightClick(ManualRightData data, int position);
    }

    public DeviceLeftAdapter leftAdapter;
    public DeviceRightAdapter rightBottomAdapter;

    public RecyclerView mDeviceLeft;
    public RecyclerView mDeviceRight;
    public View deviceAddLeftBottomBlankView;

    /**
     * Set through setOnItemClickListener; both tap handlers call it without a null check, so it
     * must be set before the user can tap a row.
     */
    public OnItemClick onItemClick;
    public LinkStatusView statusView;
    /**
     * Used only as the activity reference for the login page; set it with setActivity before a
     * logged-out product tap can lead to login.
     */
    public Activity mActivity;
    public Context mContext;
    public LinearLayout llContentItem;

    /**
     * Cached by getAllHeight as the heights of the content container and the category list,
     * compared to decide whether the filler shows.
     */
    public int contentHeight;
    public int recycleHeight;
    /**
     * Bundle key and value passed to the country list page, and the request code that page is
     * opened with.
     */
    public final String COUNTRY_ENTRANCE_ACTIVITY = "countryList_entrance_activity";
    public final String WELCOME_OALOGIN = "Welcome_OALogin";
    public final int REQUEST_COUNTRY = 0x511;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public LinkStatusView getStatusView() {
        return statusView;
    }

    public RecyclerView getmDeviceRight() {
        return mDeviceRight;
    }

    public DeviceCategoryView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceCategoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor, so the child views exist before initAdapter or any data method
     * is called; the context is kept for dialogs, strings and preferences.
     */
    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.devieadd_view_category, this);
        llContentItem = findViewById(R.id.ll_content_item);
        deviceAddLeftBottomBlankView = findViewById(R.id.device_add_left_bottom_blank);
        statusView = findViewById(R.id.statusView);
        mDeviceLeft = findViewById(R.id.device_add_left);
        mDeviceRight = findViewById(R.id.device_add_right);
        this.mContext = context;

    }

    /**
     * Must run before addLeftData or addRight, because both use the adapters created here; each
     * call adds another spacing decoration to the product grid.
     */
    public void initAdapter() {
        //左侧分类列表
        leftAdapter = new DeviceLeftAdapter();
        mDeviceLeft.setLayoutManager(new LinearLayoutManager(mDeviceLeft.getContext()));
        mDeviceLeft.setAdapter(leftAdapter);

        //右侧产品列表
        rightBottomAdapter = new DeviceRightAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // An 8dp spacing is converted to pixels with the screen density and truncated, e.g. 24 px
        // at density 3.0 or 12 px at 1.5.
        mDeviceRight.addItemDecoration(new CategirtDeviceSpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())));
        mDeviceRight.setLayoutManager(gridLayoutManager);
        mDeviceRight.setAdapter(rightBottomAdapter);
        initListener();
    }

    /**
     * Category count from the last addLeftData call; changeBottomShow compares the selected
     * position against it to detect the last row.
     */
    public int dataListSize = 0;

    /**
     * Stores the size of the passed list, hands the list to the left adapter, then schedules the
     * filler visibility check; a null list throws on size().
     */
    public void addLeftData(List<ManualRootData> manualRootList) {
        dataListSize = manualRootList.size();
        leftAdapter.addCategory(manualRootList);
        getAllHeight();
    }

    public void addRight(String categoryName, List<ManualRightData> productListBeans) {
        rightBottomAdapter.addProduct(productListBeans);
    }

    public void setOnItemClickListener(OnItemClick clickListener) {
        if (clickListener == null) {
            ALog.e("DeviceCategoryView", "OnItemClick listener is empty");
            return;
        }
        onItemClick = clickListener;
    }

    private void initListener() {
        leftAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(Object category, int position) {
                if (!(category instanceof ManualRootData)) {
                    return;
                }
                ManualRootData manualRootData = (ManualRootData) category;
                //记录选中位置
                leftAdapter.setOnItemPosition(position);
                //处理左侧列表最后一项灰色背景不显示的问题
                changeBottomShow(position);
                //选择分类后刷新右侧视图
                onItemClick.onLeftClick(manualRootData, position);
            }
        });

        rightBottomAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(Object category, int position) {
                if (!(category instanceof ManualRightData)) {
                    return;
                }
                // 判断登录，如果没有登录提示登录
                boolean isLogin = LoginBusiness.isLogin();
                if (!isLogin) {
                    showNoLoginDialog();
                    return;
                }
                ManualRightData manualRightData = (ManualRightData) category;
                onItemClick.onRightClick(manualRightData, position);

            }
        });
    }

    /**
     * Picks the filler background from the selected row: e.g. with 5 categories, selecting
     * position 4 gives the filler the shaped drawable, while any other position gives it the flat
     * grey colour.
     */
    private void changeBottomShow(int position) {
        if (position == dataListSize - 1) {
            deviceAddLeftBottomBlankView.setBackground(getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_top));
        } else {
            deviceAddLeftBottomBlankView.setBackgroundColor(getResources().getColor(R.color.deviceadd_title_bg_F6F6F6));
        }
    }

    /**
     * The prompt cannot be cancelled by the user: the positive button dismisses it and starts
     * login, and the negative button only dismisses it, so the product tap is dropped.
     */
    private void showNoLoginDialog() {
        new LinkAlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(mContext.getString(R.string.ims_visitor_alert_bind_device_title))
                .setMessageTextSize(16)
                .setMessageNeedBold(true)
                .setPositiveButton(mContext.getString(R.string.ims_visitor_alert_bind_device_title_login), ContextCompat.getColor(mContext, com.aliyun.iot.ilop.component.R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog popupDialog) {
                        popupDialog.dismiss();
                        goToLoginView();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.ims_visitor_alert_bind_device_title_look),
                        ContextCompat.getColor(mContext, com.aliyun.iot.ilop.component.R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog popupDialog) {
                                popupDialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Goes straight to login if either the mainland or the overseas agreement flag is stored as
     * true. If neither is set, the country list page opens first, carrying the entrance marker and
     * REQUEST_COUNTRY as the request code.
     */
    private void goToLoginView() {
        boolean isChinaMainlandAgreement = SpUtil.getBoolean(mContext, "commit_china_mainland_agreement", false);
        boolean isOverseasAgreement = SpUtil.getBoolean(mContext, "commit_overseas_agreement", false);
        if (isChinaMainlandAgreement || isOverseasAgreement) {
            LoginUtils.OpenLoginActivity(new WeakReference<>(mActivity), "COUNTRY_LIST", null, mContext);
        } else {
            //跳转到国家列表页面
            Bundle bundle = new Bundle();
            bundle.putString(COUNTRY_ENTRANCE_ACTIVITY, WELCOME_OALOGIN);
            Router.getInstance().toUrl(mContext, "https://com.aliyun.iot.ilop/page/countryList",
                    bundle, REQUEST_COUNTRY);
        }
    }

    /**
     * Posted to the UI thread so the views are read there. If the category list is at least as
     * tall as the container, e.g. 900 against 800, the filler is hidden; 600 against 800 shows it.
     */
    private void getAllHeight() {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentHeight = llContentItem.getHeight();
                recycleHeight = mDeviceLeft.getHeight();
                if (recycleHeight >= contentHeight) {
                    deviceAddLeftBottomBlankView.setVisibility(GONE);
                } else {
                    deviceAddLeftBottomBlankView.setVisibility(VISIBLE);
                }
            }
        });
    }
}

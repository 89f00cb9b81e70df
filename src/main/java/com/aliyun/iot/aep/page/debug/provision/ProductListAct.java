/*
 * Shows the products that can go into a control group for the home cached in UserHomeCachHelper,
 * and opens DeviceSuccessActivity for the product tapped. loadData asks IControlGroupModule for
 * pages of 50. Each onSuccess adds the page to the shared list and calls loadData again with the
 * next pageNo until the list reaches the reported total, then hands the list to the adapter. The
 * activity subscribes to EventBus in onCreate and unsubscribes in onDestroy, and it closes itself
 * when a "create" UpdateGroupMessage arrives.
 */
package com.aliyun.iot.aep.page.debug.provision;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.group.data.UpdateGroupMessage;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.modules.api.IControlGroupModule;
import com.aliyun.iot.modules.api.controlgroup.response.ControlGroupPKListQueryResponse;
import com.aliyun.iot.modules.api.model.ProductInfoModel;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.utils.UserHomeCachHelper;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProductListAct extends BaseActivity {

    public UINavigationBar navbar;
    public RecyclerView recyclerView;
    public ProductAdapter productAdapter;
    public RefreshRecycleViewLayout refreshView;
    /**
     * This is a 1-based page index. The retry handler resets it to 1, and it is raised by one
     * before each follow-up request. onSuccess reads it to tell a first page from a later page.
     */
    public int pageNo = 1;
    /**
     * Read once from UserHomeCachHelper in onCreate. It is sent with every page request and passed
     * on when a product is tapped.
     */
    public String homeId;

    /**
     * Collects every page of the current load and is given to the adapter only once the load
     * finishes. It stays null until the first non-empty first page arrives.
     */
    public List<ProductInfoModel> list;
    public boolean isDebug = false;

    /**
     * Registers the method named "updateGroupMessageEvent" as the handler for UpdateGroupMessage.
     * Delivery depends on that string matching the public method name below, so renaming the
     * method breaks it.
     */
    private void initEventBus() {
        EventBus.getDefault().register(this, "updateGroupMessageEvent", UpdateGroupMessage.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_group_pk_list);
        initAppBar();
        // 设置appBar为白色，文字为黑色
        this.setAppBarColorWhite();
        initEventBus();
        homeId = UserHomeCachHelper.homeID;

        refreshView = findViewById(R.id.recycler_view);
        // The pull gesture is turned off, so the spinner is only shown and hidden from code while
        // pages load.
        refreshView.setEnabled(false);
        refreshView.setRefreshing(true);
        recyclerView = refreshView.getRecyclerView();
        refreshView.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this, R.color.color_custom_action));
        refreshView.setColorSchemeColors(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));

        // Retrying sets pageNo back to 1 so that onSuccess takes the first-page branch, which
        // clears the old list before paging again.
        refreshView.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                refreshView.showContentView();
                refreshView.setRefreshing(true);
                pageNo = 1;

                loadData();
            }
        });
        refreshView.setDefaultEmptyView(getString(R.string.device_nogroup));

        navbar = findViewById(R.id.nav);

        String actTitle = getString(R.string.home_group_add);
        navbar.setTitle(actTitle);
        navbar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });

        productAdapter = new ProductAdapter(R.layout.device_group_pk_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(productAdapter);

        // Sends the cached homeId with the tapped product's key as "pk" and its name as "pname".
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductInfoModel model = productAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("homeId", homeId);
                bundle.putString("pk", model.getProductKey());
                bundle.putString("pname", model.getProductName());

                Intent intent = new Intent(ProductListAct.this, DeviceSuccessActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Starts the paging chain. The spinner turned on above stays visible until a terminal
        // branch of onSuccess or onFail turns it off.
        loadData();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this by name. A null message or any type other than "create" is ignored, and
     * the isFinishing check prevents a second finish call.
     */
    public void updateGroupMessageEvent(UpdateGroupMessage message) {
        if (message != null) {
            if ("create".equals(message.type)) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    /**
     * If no IControlGroupModule is registered, no request is sent and the refresh indicator keeps
     * the state it already had.
     */
    private void loadData() {
        IControlGroupModule iControlGroupModule = ModuleManager.getInstance().getModule(IControlGroupModule.class);
        if (null != iControlGroupModule) {
            // Asks for page pageNo with 50 products per page.
            iControlGroupModule.createControlGroupPKListQuery(homeId, pageNo, 50, new ApiCallBack<ControlGroupPKListQueryResponse>() {
                @Override
                public void onFail(int i, String s) {
                    // Any failure ends the whole chain. The toast shows the server message, or a
                    // generic network text if that message is empty, and the error view offers a
                    // retry.
                    if (refreshView != null && !isFinishing()) {

                        if (TextUtils.isEmpty(s)) {
                            LinkToast.makeText(AApplication.getInstance(), AApplication.getInstance().getString(R.string.component_network_exception)).show();
                        } else {
                            LinkToast.makeText(AApplication.getInstance(), s).show();
                        }

                        refreshView.setRefreshing(false);
                        refreshView.showErrorView();
                    }
                }

                @Override
                public void onSuccess(ControlGroupPKListQueryResponse controlGroupPKListQueryResponse) {
                    // A first page that is null or empty shows the empty view. Otherwise it
                    // replaces whatever an earlier load left in the list.
                    if (pageNo == 1) {
                        if (null != controlGroupPKListQueryResponse
                                && null != controlGroupPKListQueryResponse.getProductInfoModelList()
                                && 0 != controlGroupPKListQueryResponse.getProductInfoModelList().size()
                        ) {
                            if (null == list) {
                                list = new ArrayList<>();
                            } else if (list.size() > 0) {
                                list.clear();
                            }
                            list.addAll(controlGroupPKListQueryResponse.getProductInfoModelList());
                            // With a total of 120: page 1 gives 50, which is under 120, so page 2
                            // is fetched; that brings the list to 100, still short, so page 3 is
                            // fetched; that reaches 120, which meets the total, so the list is
                            // shown.
                            if (list.size() >= controlGroupPKListQueryResponse.getTotal()) {
                                refreshView.setRefreshing(false);
                                productAdapter.setNewData(list);
                            } else {
                                pageNo++;
                                loadData();
                            }
                        } else {
                            refreshView.setRefreshing(false);
                            refreshView.showEmptyView();
                        }
                    } else {
                        // A later page only adds to the list built by earlier pages, so the list
                        // is not null on this path.
                        if (null != controlGroupPKListQueryResponse
                                && null != controlGroupPKListQueryResponse.getProductInfoModelList()
                                && 0 != controlGroupPKListQueryResponse.getProductInfoModelList().size()
                        ) {
                            list.addAll(controlGroupPKListQueryResponse.getProductInfoModelList());
                            if (list.size() >= controlGroupPKListQueryResponse.getTotal()) {
                                refreshView.setRefreshing(false);
                                productAdapter.setNewData(list);
                            } else {
                                pageNo++;
                                loadData();
                            }
                        } else {
                            // An empty later page ends the chain and shows what has been gathered,
                            // even if that is below the total.
                            refreshView.setRefreshing(false);
                            productAdapter.setNewData(list);
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds each product's name and its icon, which Glide loads into the image view. The divider
     * is hidden on the last row.
     */
    public static class ProductAdapter extends BaseQuickAdapter<ProductInfoModel, BaseViewHolder> {

        public ProductAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ProductInfoModel model) {
            holder.setText(R.id.name, model.getProductName());
            ImageView iv = ((ImageView) holder.getView(R.id.product_image));

            Glide.with(holder.itemView).load(model.getProductIcon()).into(iv);
            // The divider is set on every bind, not only the last one, so recycled views do not
            // keep a hidden divider from an earlier position.
            if (holder.getAdapterPosition() == getData().size() - 1) {
                holder.getView(R.id.divider).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
    }
}

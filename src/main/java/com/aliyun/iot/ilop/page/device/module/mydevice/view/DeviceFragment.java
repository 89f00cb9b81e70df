/*
 * Builds the device home page: a horizontal row of scenes above a tab strip and pager with one
 * DeviceListFragment per device group, inside a collapsing AppBarLayout with pull-to-refresh. Data
 * flows through MyDevicePresenterImpl: getSceneList fills the scene adapter, and getGroupList
 * rebuilds the page list, reusing pages by group id and restoring the selected tab. The app bar
 * offset listener maps collapse progress to the header's alpha, elevation, tab height and blurred
 * background. onClickLongIsEdit switches between normal and edit mode, and EventBus messages tell
 * subscribers to select all or finish. Scene execution results return through static listeners
 * that hold the fragment weakly.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.data.model.Scene;
import com.aliyun.iot.data.model.SceneWrapper;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.request.ExecuteSceneRequest;
import com.aliyun.iot.ilop.page.device.bean.request.GetSceneListRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ExecuteSceneResponse;
import com.aliyun.iot.ilop.page.device.bean.response.GetSceneListResponse;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.adapter.DeviceSceneItemAdapter;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.devicegroup.view.DeviceGroupActivity;
import com.aliyun.iot.ilop.page.device.module.mydevice.DeviceHomeAdapter;
import com.aliyun.iot.ilop.page.device.module.mydevice.EventAllSelectMsg;
import com.aliyun.iot.ilop.page.device.module.mydevice.EventFinishMsg;
import com.aliyun.iot.ilop.page.device.module.mydevice.presenter.MyDevicePresenterImpl;
import com.aliyun.iot.ilop.page.device.utils.VagueBitmapUtil;
import com.aliyun.iot.ilop.page.device.view.TabViewPager;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.BroadcastHelper;
import com.aliyun.iot.utils.StatusBarUtil;
import com.aliyun.iot.utils.view.VpSwipeRefreshLayout;
import com.aliyun.iot.widget.SceneExecutionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import androidx.core.content.ContextCompat;
import de.greenrobot.event.EventBus;
import androidx.core.view.ViewCompat;

/**
 * 我的设备页面
 */
public class DeviceFragment extends BaseFragment implements DeviceSceneItemAdapter.DeviceSceneActionListener, IMyDeviceView {

    /**
     * Log tag for this page; also the tag passed to showToast-free error logging in setTabVagua.
     */
    public static final String TAG = "[PageDevice]DeviceFragment";
    /**
     * Used both for results coming back from detail pages and as the request code of the
     * device-add route, so either return triggers a reload in onActivityResult whatever the result
     * code.
     */
    public static final int DEVICE_DETAIL_REQUEST_CODE = 1005; // 通过request code返回的
    public static final int REQUEST_CODE_DEVICE_BIND = 1002;
    /**
     * Static, so it is shared by every instance; overwritten from the list response's localControl
     * only when that response carries data.
     */
    public static boolean isLocal;

    public TabViewPager tabViewPager;
    public TabLayout mTab;
    public View dotView;
    public VpSwipeRefreshLayout refrresh;
    public View mRootView = null;
    public LinearLayout llTab;
    public LinearLayout mContentLayout;
    /**
     * Starts at Integer.MAX_VALUE, which no real offset equals, so the first onOffsetChanged call
     * is always processed; later calls with an unchanged offset are skipped.
     */
    public int mLastAppBarOffset = Integer.MAX_VALUE;
    public ImageView mVagua;
    public AppBarLayout appBarLayout;
    public DeviceHomeAdapter mFragmentPagerAdapter;
    /**
     * One page per device group, kept in server group order; getGroupList refills it on each
     * successful load and DeviceHomeAdapter receives this same list instance.
     */
    public List<DeviceListFragment> deviceListFragments = new ArrayList<>();
    public View mAddGroup;     // 添加分组的图标
    public BroadcastReceiver broadcastReceiver;

    // 管理设备
    public RelativeLayout rlTitleDefault;  // 默认状态下的头布局
    public View rlTitleEditor;  // 编辑状态下的头布局
    public TextView mDeviceAll; // 全选
    public TextView mDeviceFinish; // 完成
    public ImageView mAddDevice;   // 添加设备

    public RecyclerView mRecycle;
    public DeviceSceneItemAdapter adapter;
    public AppBarBehavior appBarBehavior;

    public MyDevicePresenterImpl presenter;
    /**
     * Written only by onClickLongIsEdit; read by the offset listener, the scene callback, the
     * add-group click and onBack to suppress normal-mode behaviour while editing.
     */
    public boolean mIsEdit = false; // 是否编辑模式，默认不是，主要在刷新中使用
    public boolean isFrist = true;
    /**
     * Set once in onCreate, while stopTime is set on every successful group load, so timings
     * logged by later reloads still count from fragment creation.
     */
    public long startTime; // 页面进入首次展示时打出的log值
    public long stopTime;

    /**
     * Measured once in initView; sizes the spacer view above the content and caps the tab's top
     * margin when the bar is fully collapsed.
     */
    public int statusBarHeight;
    /**
     * Cached on every offset change and returned by getTotalScrollRange; stays 0 until the first
     * offset callback.
     */
    public int totalScrollRange;

    // 页面打开，开始埋点
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // The presenter must exist before the receiver below fires, because the receiver calls
        // getGroupList, which goes through the presenter.
        presenter = new MyDevicePresenterImpl(getActivity());
        presenter.initPresenter();

        // Registered per fragment instance and released in onDestroy; any broadcast with this
        // action reloads the group list.
        broadcastReceiver = BroadcastHelper.registerBroadcastReceiver(getContext(),
                new String[]{"com.aliyun.iot.ilop.page.device.refresh"}, new BroadcastHelper.OnReceiveBroadcast() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        ILog.d(TAG, "--摄像头设备解绑刷新--");
                        // Reloads groups only, with error toasts allowed; the scene row is left as
                        // it was.
                        getGroupList(true);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, including when the cached root is returned, so the
        // presenter always points back at this view.
        presenter.attachView(this);
        // A retained root view is returned as is, skipping setup so listeners are not added twice
        // and data is not reloaded; onDestroy clears it so the next creation inflates again.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.device_fragment, container, false);

        // Order matters: initListener and initData use the views found in initView and the adapter
        // made in initAdapter.
        initView(mRootView);
        initAdapter();
        initListener();
        initData(true);
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with the detail request code reloads, regardless of resultCode; the bind code
        // reloads only on RESULT_OK. Both reloads pass false, so no spinner and no error toast.
        if (DEVICE_DETAIL_REQUEST_CODE == requestCode) {
            initData(false);
        } else if (requestCode == REQUEST_CODE_DEVICE_BIND && resultCode == Activity.RESULT_OK) {
            initData(false);
        }
    }


    /**
     * Posting to the refresh view delays the loads until the view is attached and laid out.
     * showErrorToast also decides whether the spinner is shown, since pull-to-refresh shows its
     * own.
     */
    private void initData(final boolean showErrorToast) {
        refrresh.post(new Runnable() {
            @Override
            public void run() {
                // 代表不是下拉刷新触发的，所以才需要显示刷新动画
                if (showErrorToast) {
                    refrresh.setRefreshing(true);
                }
                // Both requests start at once; the spinner is stopped only by the group callbacks,
                // so it stays until the group list answers.
                getSceneList(showErrorToast);
                getGroupList(showErrorToast);
            }
        });
    }

    private void initView(View mRootView) {
        refrresh = mRootView.findViewById(R.id.srl_refresh);
        dotView = mRootView.findViewById(R.id.view_dot);
        mVagua = mRootView.findViewById(R.id.iv_vagua);
        appBarLayout = mRootView.findViewById(R.id.app_bar);

        // 默认状态下
        rlTitleDefault = mRootView.findViewById(R.id.rl_title_default);
        // 管理设备状态下
        rlTitleEditor = mRootView.findViewById(R.id.rl_title_editor);
        // 全选
        mDeviceAll = mRootView.findViewById(R.id.device_all_tv);
        // 完成
        mDeviceFinish = mRootView.findViewById(R.id.device_finish_tv);
        // 添加设备
        mAddDevice = mRootView.findViewById(R.id.device_add);

        mRecycle = (RecyclerView) mRootView.findViewById(R.id.rv_device_scene);
        llTab = mRootView.findViewById(R.id.ll_tab);
        mTab = mRootView.findViewById(R.id.tabDeviceGroup);
        mAddGroup = mRootView.findViewById(R.id.device_add_group);
        tabViewPager = mRootView.findViewById(R.id.vp_device_page);
        mContentLayout = mRootView.findViewById(R.id.ll_content);

        // A spacer of status bar height is inserted as the first child so the content starts below
        // the status bar; the same height later drives the tab's top margin.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        View statusBarView = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        mContentLayout.addView(statusBarView, 0);
    }

    private void initAdapter() {
        adapter = new DeviceSceneItemAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal layout gives the single-row scene strip; onDeviceSceneAction and the
        // listeners cast this manager back to LinearLayoutManager.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycle.setLayoutManager(layoutManager);
        mRecycle.setAdapter(adapter);
        // Swiping between group pages starts enabled; onClickLongIsEdit turns it off while
        // editing.
        tabViewPager.setScroll(true);
    }


    private void initListener() {

        setDisplayInSafeInset();

        refrresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.aliyun.iot.ilop.component.R.color.theme_main_color));
        // 下拉刷新
        refrresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ALog.d(TAG, "onRefresh() called");
                // Unlike initData, a manual pull always passes true, so failed loads may show a
                // toast.
                refrresh.setRefreshing(true);

                getSceneList(true);
                getGroupList(true);
            }
        });


        // Replaces the layout's params for the app bar with match-width, wrap-height params
        // carrying our own behavior, so setCanDrag can later swap its drag callback.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appBarBehavior = new AppBarBehavior();
        params.setBehavior(appBarBehavior);

        appBarLayout.setLayoutParams(params);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                // Ignores offset changes once isFragmentGone reports true, so no views are touched
                // after the page is gone.
                if (isFragmentGone()) {
                    return;
                }
                if (mLastAppBarOffset == verticalOffset) {
                    return;
                }
                mLastAppBarOffset = verticalOffset;
                ALog.d(TAG, "addOnOffsetChangedListener onOffsetChanged verticalOffset:" + verticalOffset + " mIsEdit:" + mIsEdit);
                // Pull-to-refresh is allowed only when the bar is fully expanded (offset 0) and
                // not editing, so the pull gesture does not compete with collapsing the header.
                if (verticalOffset == 0 && !mIsEdit) {
                    refrresh.setEnabled(true);
                } else {
                    refrresh.setEnabled(false);
                }

                totalScrollRange = appBarLayout.getTotalScrollRange();
                // Collapse fraction from 0 (expanded) to 1 (collapsed); for example offset -90
                // with a range of 180 gives 0.5.
                float fractionVagua = (float) Math.abs(verticalOffset) / (float) totalScrollRange;

                // With a zero range the division gives NaN or infinity, so the fraction is forced
                // to 0 and the header is treated as expanded.
                if (totalScrollRange == 0) {
                    fractionVagua = 0;
                }

                // Above 0.95 the header snaps to fully collapsed and gets a 6dp shadow; otherwise
                // the shadow is removed. Elevation is set only on Lollipop and above, where the
                // API exists.
                if (fractionVagua > 0.95) {
                    fractionVagua = 1.0f;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        appBarLayout.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                                AApplication.getInstance().getResources().getDisplayMetrics()));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        appBarLayout.setElevation(0f);
                    }
                }
                //  tabLayout 高度变化
                float fromY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                        AApplication.getInstance().getResources().getDisplayMetrics());
                float toY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54,
                        AApplication.getInstance().getResources().getDisplayMetrics());

                // Tab height moves linearly from 30dp to 54dp and the top margin from 0 to the
                // status bar height; at fraction 0.5 the height is 42dp and a 24px status bar
                // gives a 12px margin.
                float tabHeight = fromY + (toY - fromY) * fractionVagua;
                int topMargin = (int) (statusBarHeight * fractionVagua);
                // The new size is applied only when the tab container really is an AppBarLayout
                // child; otherwise the tab area keeps its layout size.
                if (llTab.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) llTab.getLayoutParams();
                    params.height = (int) tabHeight;
                    params.setMargins(0, topMargin, 0, 0);
                    llTab.setLayoutParams(params);
                }

                // White background whose alpha follows the fraction: 0.5 gives 127 after
                // truncation, 1.0 gives a fully opaque 255.
                int alpha = (int) (fractionVagua * 255);
                int unit = 255;
                appBarLayout.setBackgroundColor(Color.argb(alpha, unit, unit, unit));

                // Outside edit mode the blurred tab background is redrawn for every offset, with
                // isOffset true so the judgeModifyVague check is bypassed.
                if (!mIsEdit) {
                    int size = adapter != null ? adapter.getItemCount() : 0;
                    setTabVagua(alpha, size, true);
                }
            }
        });


        // Styling waits for the pager adapter, because setTabStyle reads each tab's title from it.
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mFragmentPagerAdapter != null) {
                    setTabStyle(tab, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (mFragmentPagerAdapter != null) {
                    setTabStyle(tab, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device-add page for a result using the detail request code, so
                // returning from it reloads scenes and groups.
                Router.getInstance().toUrlForResult(getActivity(), "page/deviceAdd", DEVICE_DETAIL_REQUEST_CODE);
            }
        });
        mAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group management is reachable only outside edit mode.
                if (!mIsEdit) {
                    startActivity(new Intent(getActivity(), DeviceGroupActivity.class));
                }
            }
        });
        mDeviceAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts the select-all message; the device pages subscribed to EventBus do
                // the selecting.
                EventAllSelectMsg allSelectMsg = new EventAllSelectMsg();
                allSelectMsg.isAll = true;
                EventBus.getDefault().post(allSelectMsg);
            }
        });
        mDeviceFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the finish message for subscribers to leave edit mode, then clears the tab
                // blur with alpha 0; mIsEdit itself changes only when onClickLongIsEdit is called.
                EventFinishMsg finishMsg = new EventFinishMsg();
                finishMsg.isFinish = true;
                EventBus.getDefault().post(finishMsg);

                int size = adapter != null ? adapter.getItemCount() : 0;
                setTabVagua(0, size, true);
            }
        });
    }

    /**
     * 设置刷新View(refrresh)的进度指示位置
     */
    public void setDisplayInSafeInset() {
        // Positions the refresh spinner: it starts 20dp below the top and settles at 50dp, scaling
        // as it moves, so it clears the header instead of sitting under the status bar.
        int start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
                getResources().getDisplayMetrics());
        int end = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f,
                getResources().getDisplayMetrics());

        refrresh.setProgressViewOffset(true, end, start);
    }

    private void setTabStyle(TabLayout.Tab tab, boolean actived) {
        // The custom tab view is inflated the first time a tab is styled and reused after that.
        if (tab.getCustomView() == null) {
            tab.setCustomView(R.layout.device_fragment_tablayout);
        }
        TextView tv = (TextView) tab.getCustomView().findViewById(R.id.device_tablayout_name);

        // 组装tablayout.
        tv.setTextColor(mTab.getTabTextColors());
        // 15 in the default unit of setTextSize, which is sp.
        tv.setTextSize(15);
        if (actived) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tv.setTypeface(Typeface.DEFAULT);
        }
        // The title always comes from the adapter by tab position, so callers must make sure
        // mFragmentPagerAdapter is set.
        tv.setText(mFragmentPagerAdapter.getPageTitle(tab.getPosition()));
    }

    /**
     * 获取场景列表
     *
     * @param showErrorToast
     */
    private void getSceneList(final boolean showErrorToast) {
        // Always asks for the first page of at most 20 scenes with group id "0"; no further pages
        // are loaded.
        GetSceneListRequest request = new GetSceneListRequest();
        request.groupId = "0";
        request.pageNum = 1;
        request.pageSize = 20;
        presenter.getSceneList(request, new IPresenterListener<GetSceneListRequest, GetSceneListResponse>() {
            @Override
            public void onSuccess(GetSceneListRequest request, GetSceneListResponse response) {
                // Only a 200 code with data updates the row; any other code takes the else branch.
                if (response.code == 200 && response.data != null) {
                    if (mRecycle != null && adapter != null) {
                        SceneWrapper dataDTO = response.data;
                        List<Scene> list = dataDTO.scenes;

                        // In edit mode the row stays hidden even with scenes; onClickLongIsEdit
                        // shows it again on leaving edit mode if the adapter has items.
                        if (mIsEdit) { // 当编辑时，不显示场景list
                            mRecycle.setVisibility(View.GONE);
                        } else {
                            if (null == list || list.size() == 0) {
                                mRecycle.setVisibility(View.GONE);
                            } else {
                                mRecycle.setVisibility(View.VISIBLE);
                            }
                        }

                        // A null list leaves the adapter contents unchanged, an empty one clears
                        // them, and a non-empty one is handed to the adapter.
                        if (list != null) {
                            if (list.isEmpty()) {
                                adapter.clearDeviceSceneList();
                            } else {
                                adapter.addDeviceSceneList(list);
                            }
                        }
                    }
                } else {
                    adapter.addDeviceSceneList(new ArrayList<Scene>());
                }
                // Alpha 0 with isOffset false, so the blur is redrawn only when judgeModifyVague
                // accepts the current scene count.
                int size = adapter != null ? adapter.getItemCount() : 0;
                setTabVagua(0, size, false);
            }

            @Override
            public void onFail(GetSceneListRequest request, AError error) {
                // A failed load hides the row but keeps the adapter contents; the toast appears
                // only for loads that allow error toasts.
                if (mRecycle != null) {
                    mRecycle.setVisibility(View.GONE);
                }

                if (error != null && showErrorToast) {
                    showToast(error.getMsg());
                }
                int size = adapter != null ? adapter.getItemCount() : 0;
                setTabVagua(0, size, false);
            }
        });
    }

    /**
     * 获取分组列表 以及 其内部的设备列表
     *
     * @param showErrorToast
     */
    private void getGroupList(final boolean showErrorToast) {
        presenter.getDeviceAndGroupList(groupListBody(), showErrorToast, new IPresenterListener<ListDevicesRequest, ListDevicesResponse>() {
            @Override
            public void onSuccess(ListDevicesRequest request, ListDevicesResponse response) {
                // 忽略 : 界面不存在的情况下
                if (isFragmentGone() && mFragmentPagerAdapter == null) {
                    return;
                }
                ALog.d(TAG, "getDeviceAndGroupList result:" + response);
                // Empty means no data or no groups; worked out before the pages are rebuilt and
                // used at the end to hide or show the tab area.
                boolean isEmpty = (response.data == null) || CollectionUtils.isEmpty(response.data.groupList);

                if (response.data != null)
                    isLocal = response.data.localControl;
                if (response.data != null && response.data.groupList != null && !CollectionUtils.isEmpty(response.data.groupList)) {
                    List<ListDevicesResponse.DeviceGroup> groupList = response.data.groupList;
                    List<ListDevicesResponse.Device> deviceList = response.data.deviceList;

                    if (tabViewPager != null) {
                        ALog.e(TAG, "tabViewPager is not empty");
                        // The selected page is remembered so the same index can be restored after
                        // the pager is rebuilt.
                        int curItem = tabViewPager.getCurrentItem();

                        // The old pages are copied aside and the live list is refilled in the new
                        // group order; a page whose group id is still present is reused, so its
                        // state survives reloads, while pages of removed groups are dropped.
                        List<DeviceListFragment> deviceListFragmentsTemp = new ArrayList<>(deviceListFragments);
                        deviceListFragments.clear();
                        for (int i = 0; i < groupList.size(); i++) {
                            DeviceListFragment fragment = getDeviceListFragment(deviceListFragmentsTemp, groupList.get(i).groupId);
                            if (fragment == null) {
                                fragment = new DeviceListFragment(DeviceFragment.this, presenter);
                            }
                            // Every page, reused or new, gets its own group plus the full device
                            // list from this response.
                            fragment.setGroupDeviceList(groupList.get(i), deviceList);
                            deviceListFragments.add(fragment);
                        }

                        // Clamps the old index into the new list: on page 3 with only 2 groups
                        // left it becomes 1; with an empty list it becomes -1 and the next check
                        // lifts it to 0.
                        if (curItem >= deviceListFragments.size()) {
                            curItem = deviceListFragments.size() - 1;
                        }
                        // 小于0，则情况下，设置为0，防止出现数组越界
                        if (curItem < 0) {
                            curItem = 0;
                        }
                        ALog.d(TAG, "tabViewPager setCurrentItem curItem:" + curItem);
                        deviceListFragmentsTemp.clear();

                        // The adapter is created once and later loads pass new lists through
                        // updateData; setting it again and calling setupWithViewPager rebuilds the
                        // tabs from its titles, setTabWidth pads the new tab views, and only then
                        // is the page restored.
                        if (deviceListFragments != null && deviceListFragments.size() > 0) {
                            if (mFragmentPagerAdapter == null) {
                                mFragmentPagerAdapter = new DeviceHomeAdapter(getChildFragmentManager(), deviceListFragments, groupList, deviceList);
                            }
                            tabViewPager.setAdapter(mFragmentPagerAdapter);
                            mFragmentPagerAdapter.updateData(deviceListFragments, groupList);
                            mTab.setupWithViewPager(tabViewPager, false);
                            setTabWidth(mTab);
                            tabViewPager.setCurrentItem(curItem);
                        }
                    } else {
                        ALog.e(TAG, "tabViewPager is null");
                    }
                }
                // Runs after the page list is final, so dragging the header is locked whenever no
                // pages exist.
                setCanDrag();

                // Stops the spinner started by initData or by a pull, whichever began this load.
                refrresh.setRefreshing(false);
                hideLoading();
                deviceIsLocal(isLocal);
                updateViewState(isEmpty);
                // 打印log，此处为页面显示完成的时间
                stopTime = System.currentTimeMillis();
                ALog.d("getGroupListTime", String.format("时间: %dms", (stopTime - startTime)));
                AUserTrack.record("pageLoad", "pageHomeDevice", startTime, stopTime);
            }

            @Override
            public void onFail(ListDevicesRequest request, AError error) {
                // 忽略 : 界面不存在的情况下
                if (isFragmentGone()) {
                    return;
                }
                updateViewState(true);
                hideLoading();
                refrresh.setRefreshing(false);
                setCanDrag();
            }

            // With no pages a callback that always refuses dragging stops the header from being
            // dragged; a null callback restores the default dragging.
            private void setCanDrag() {
                if (appBarBehavior == null) {
                    return;
                }

                if (deviceListFragments == null || deviceListFragments.isEmpty()) {
                    appBarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(AppBarLayout appBarLayout) {
                            // 不允许拖动
                            return false;
                        }
                    });
                } else {
                    appBarBehavior.setDragCallback(null);
                }
            }
        });
    }

    /**
     * Linear search ignoring case, so "A1" matches "a1"; pages with a null or empty group id are
     * skipped, and null comes back for a null or empty list or no match.
     */
    public DeviceListFragment getDeviceListFragment(List<DeviceListFragment> list, String groupId) {
        if (list != null && !list.isEmpty()) {
            for (DeviceListFragment fragment : list) {
                if (fragment != null && !TextUtils.isEmpty(fragment.getGroupId())
                        && fragment.getGroupId().equalsIgnoreCase(groupId)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Always the first page of up to 60 devices, asking for three switch properties so switch
     * values can be shown with each device.
     */
    private ListDevicesRequest groupListBody() {
        ListDevicesRequest body = new ListDevicesRequest();
        body.pageNo = 1;
        body.pageSize = 60;

        List<String> items = new ArrayList<>();
        items.add("PowerSwitch");
        items.add("LightSwitch");
        items.add("WorkSwitch");
        body.propertyIdentifiers = items;
        return body;
    }

    /**
     * Without groups both the tab strip and the pager are hidden; the scene row is handled
     * separately.
     */
    private void updateViewState(boolean isEmpty) {
        // 是否有设备，之前的空页面
        if (isEmpty) {
            llTab.setVisibility(View.GONE);
            tabViewPager.setVisibility(View.GONE);
        } else {
            llTab.setVisibility(View.VISIBLE);
            tabViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs the flag; no view changes depend on it.
     */
    private void deviceIsLocal(boolean isLocal) {
        ALog.d(TAG, "deviceIsLocal isLocal:" + isLocal);
    }

    // 设置tab区域的模糊背景
    private void setTabVagua(int alpha, int size, boolean isOffset) {
        try {
            if (isOffset || VagueBitmapUtil.judgeModifyVague(size)) {
                Bitmap bitmap = VagueBitmapUtil.setViewBackground(alpha, size);
                if (null != bitmap) {
                    mVagua.setBackground(new BitmapDrawable(bitmap));
                }
            }
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }
    }

    /**
     * Turns pull-to-refresh on or off; does nothing before initView has found the refresh view.
     */
    public void setCanRefreshing(boolean active) {
        if (refrresh != null) {
            ALog.d(TAG, "setCanRefreshing :" + active);
            refrresh.setEnabled(active);
        }
    }

    /**
     * AppBarLayout 的可滚动总距离
     */
    public int getTotalScrollRange() {
        return totalScrollRange;
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    @Override
    public boolean onBack() {
        // 编辑时，点击返回键，重置状态
        if (mIsEdit) {
            EventFinishMsg finishMsg = new EventFinishMsg();
            finishMsg.isFinish = true;
            EventBus.getDefault().post(finishMsg);
            return true;
        }
        return super.onBack();
    }

    // 设备长按，进入编辑状态，重置UI为编辑后的样式
    public void onClickLongIsEdit(boolean isEdit) {
        ALog.d(TAG, "DeviceFragment onClickLongIsEdit isEdit:" + isEdit);
        mIsEdit = isEdit;
        /**
         * 1. 顶部App区域变化，依赖于AppBarLayout
         * 2. tab区域，设置监听为false
         */
        View child = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) child.getLayoutParams();
        if (isEdit) {
            // In edit mode scroll flags 0 pin the header in place and the blur is cleared with
            // size 0; leaving edit mode restores scroll, exit-until-collapsed and snap and
            // reapplies the params.
            params.setScrollFlags(0);
            setTabVagua(0, 0, true);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            child.setLayoutParams(params);
        }
        // tabLayout的监听
        LinearLayout tabStrip = (LinearLayout) mTab.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(!isEdit);
            }
        }
        // 默认状态下
        rlTitleDefault.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        // 编辑后，隐藏若没有，就不展示，展示若有，就展示
        if (!isEdit || mRecycle == null || mRecycle.getVisibility() != View.VISIBLE) {
            if (!isEdit) {
                if (adapter != null && adapter.getItemCount() > 0) {
                    mRecycle.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mRecycle.setVisibility(View.GONE);
        }
        // 编辑状态下
        rlTitleEditor.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // 替换tab之间可以滑动切换 -- 判断条件为是否是编辑模式，非编辑模式，则可以切换tab
        tabViewPager.setScroll(!isEdit);

        // isEdit 设置刷新为false
        // !isEdit 恢复
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) refrresh.getLayoutParams();
        // While editing the refresh layout gets a 53dp bottom margin and refreshing is disabled;
        // both are cleared on leaving edit mode.
        if (isEdit) { // 设置view的底部margin
            params1.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53,
                    getResources().getDisplayMetrics()));
        } else {
            params1.setMargins(0, 0, 0, 0);
        }
        refrresh.setLayoutParams(params1);
        refrresh.setEnabled(!isEdit);
    }

    @Override
    public void refreshSceneList() {
        // 刷新场景列表
        getSceneList(true);
    }

    @Override
    public void refreshDeviceList() {
        // 刷新tab数据
        ALog.d(TAG, "tab数据刷新");
        getGroupList(true);
    }

    @Override
    public void refreshDeviceStatus(String iotId, int status) {
        // The status change goes to every page; each page looks up the device by its iotId.
        if (!CollectionUtils.isEmpty(deviceListFragments)) {
            for (DeviceListFragment fragment : deviceListFragments) {
                fragment.refreshDeviceStatus(iotId, status);
            }
        }
    }

    @Override
    public void refreshDeviceSwitchValue(String iotId, String param, int value) {
        // Like refreshDeviceStatus, every page receives the property name and value and applies
        // them to its own devices.
        if (!CollectionUtils.isEmpty(deviceListFragments)) {
            for (DeviceListFragment fragment : deviceListFragments) {
                fragment.refreshDeviceSwitchValue(iotId, param, value);
            }
        }
    }

    @Override
    public void refreshRedDot(boolean isShow) {
        // onResume hides the dot again, so it shows only until the page is next resumed.
        dotView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeviceSceneAction(Scene scene, final int position) {
        // The request is built before the null check, but nothing is sent when the scene list view
        // is absent.
        ExecuteSceneRequest request = new ExecuteSceneRequest();
        request.sceneId = scene.id;

        // recyclerView不存在的时候，不调用接口
        if (mRecycle == null) {
            return;
        }
        try {
            // 获取点击项的ViewHolder
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecycle.getLayoutManager();
            // Converts the adapter position into a child index of the visible rows: position 5
            // with first visible 3 gives child 2. Any exception in this block is printed and
            // swallowed, which also skips the executeScene call below.
            RecyclerView.ViewHolder viewHolder = mRecycle.getChildViewHolder(mRecycle.getChildAt(position - linearLayoutManager.findFirstVisibleItemPosition()));
            if (null != viewHolder && viewHolder instanceof DeviceSceneItemAdapter.DeviceItemViewHolder) {
                final DeviceSceneItemAdapter.DeviceItemViewHolder deviceItemViewHolder = (DeviceSceneItemAdapter.DeviceItemViewHolder) viewHolder;
                if (null != deviceItemViewHolder.ivDeviceExceute) {
                    // The item stays unclickable while its animation runs; the callback's onStop
                    // makes it clickable again. This callback has no message, so no toast is shown
                    // when it stops.
                    deviceItemViewHolder.itemView.setClickable(false);
                    deviceItemViewHolder.ivDeviceExceute.setCallback(new ExecuteSceneAnimateCallBack(DeviceFragment.this, position));
                    ALog.d("zxq", "execute");
                    deviceItemViewHolder.ivDeviceExceute.execute();
                }
            }
            // The listener holds the fragment weakly and keeps only the position, so it finds the
            // item again when the answer arrives.
            presenter.executeScene(request, new ExecuteSceneListener(this, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static class holding a WeakReference, so a pending request does not keep the fragment in
     * memory; every callback checks that the fragment is still there.
     */
    public static class ExecuteSceneListener implements IPresenterListener<ExecuteSceneRequest, ExecuteSceneResponse> {

        public WeakReference<DeviceFragment> deviceFragmentWeakReference;
        public int position;  //点击的view在recyclerView中的位置

        public ExecuteSceneListener(DeviceFragment fragment, int position) {
            deviceFragmentWeakReference = new WeakReference<>(fragment);
            this.position = position;
        }

        @Override
        public void onSuccess(ExecuteSceneRequest request, ExecuteSceneResponse response) {
            // Code 200 plays the success animation; any other code is wrapped into an AError with
            // the response's code and localized message and sent to onFail, and a null response
            // reaches onFail with a null error.
            if (null != response && response.code == 200) {
                DeviceSceneItemAdapter.DeviceItemViewHolder viewHolder = getChildVivewHolder();
                if (viewHolder != null && viewHolder.ivDeviceExceute != null) {
                    viewHolder.ivDeviceExceute.sceneExecutionSuccess();
                }
            } else {
                AError error = null;
                if (null != response) {
                    error = new AError();
                    error.setCode(response.code);
                    error.setMsg(response.localizedMsg);
                }
                onFail(request, error);
            }
        }

        @Override
        public void onFail(ExecuteSceneRequest request, AError error) {
            DeviceSceneItemAdapter.DeviceItemViewHolder viewHolder = getChildVivewHolder();
            if (viewHolder != null && viewHolder.ivDeviceExceute != null) {
                if (deviceFragmentWeakReference != null && deviceFragmentWeakReference.get() != null) {
                    // A 429 error with a message swaps in a callback with an empty message, so no
                    // toast is shown, and returns before stop() is called on the view.
                    if (error != null && !TextUtils.isEmpty(error.getMsg()) && error.getCode() == 429) {
                        viewHolder.ivDeviceExceute.setCallback(new ExecuteSceneAnimateCallBack(deviceFragmentWeakReference, position, ""));
                        return;
                    } else {
                        // Other failures attach the scene_execute_fail text, so stopping the
                        // animation below makes onStop show it as a toast.
                        String errorTip = AApplication.getInstance().getResources().getString(R.string.scene_execute_fail);
                        viewHolder.ivDeviceExceute.setCallback(new ExecuteSceneAnimateCallBack(deviceFragmentWeakReference, position, errorTip));
                    }
                }
                viewHolder.ivDeviceExceute.stop();
            }
        }

        /**
         * Looks the item up again at answer time; returns null when the fragment or list is gone,
         * or the item is no longer a visible child of the expected type.
         */
        private DeviceSceneItemAdapter.DeviceItemViewHolder getChildVivewHolder() {
            if (deviceFragmentWeakReference != null && deviceFragmentWeakReference.get() != null && deviceFragmentWeakReference.get().mRecycle != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) deviceFragmentWeakReference.get().mRecycle.getLayoutManager();
                View view = deviceFragmentWeakReference.get().mRecycle.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    RecyclerView.ViewHolder viewHolder = deviceFragmentWeakReference.get().mRecycle.getChildViewHolder(view);
                    if (null != viewHolder && viewHolder instanceof DeviceSceneItemAdapter.DeviceItemViewHolder) {
                        return (DeviceSceneItemAdapter.DeviceItemViewHolder) viewHolder;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Runs when the execution animation stops: it re-enables the item and, on failure, shows a
     * stored message through the fragment, held weakly.
     */
    public static class ExecuteSceneAnimateCallBack implements SceneExecutionView.AnimateCallback {
        public String message;
        public WeakReference<DeviceFragment> deviceFragmentWeakReference;
        public int position;

        public ExecuteSceneAnimateCallBack(DeviceFragment layout, final int position) {
            this.deviceFragmentWeakReference = new WeakReference<>(layout);
            this.position = position;
        }

        public ExecuteSceneAnimateCallBack(DeviceFragment layout, final int position, String message) {
            this.message = message;
            this.deviceFragmentWeakReference = new WeakReference<>(layout);
            this.position = position;
        }

        public ExecuteSceneAnimateCallBack(WeakReference<DeviceFragment> deviceFragmentWeakReference, int position, String message) {
            this.message = message;
            this.deviceFragmentWeakReference = deviceFragmentWeakReference;
            this.position = position;
        }

        @Override
        public void onStop(boolean success) {
            // Re-enables clicks on the item disabled in onDeviceSceneAction, if it is still
            // visible.
            RecyclerView.ViewHolder viewHolder = getChildVivewHolder();
            if (viewHolder != null) {
                View itemView = viewHolder.itemView;
                if (itemView != null) {
                    itemView.setClickable(true);
                }

            }
            // No toast when the fragment is gone or the message is null or empty; on success the
            // message is dropped instead of shown.
            if (deviceFragmentWeakReference != null && deviceFragmentWeakReference.get() != null && !TextUtils.isEmpty(message)) {
                if (success) {
                    message = null;
                    return;
                }
                deviceFragmentWeakReference.get().showToast(message);
            }
        }

        /**
         * get the view holder of the recyclerview child item
         */
        private DeviceSceneItemAdapter.DeviceItemViewHolder getChildVivewHolder() {
            // Same lookup as the listener's: the visible child index is the position minus the
            // first visible position.
            if (deviceFragmentWeakReference != null && deviceFragmentWeakReference.get() != null && deviceFragmentWeakReference.get().mRecycle != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) deviceFragmentWeakReference.get().mRecycle.getLayoutManager();
                View view = deviceFragmentWeakReference.get().mRecycle.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    RecyclerView.ViewHolder viewHolder = deviceFragmentWeakReference.get().mRecycle.getChildViewHolder(view);
                    if (null != viewHolder && viewHolder instanceof DeviceSceneItemAdapter.DeviceItemViewHolder) {
                        return (DeviceSceneItemAdapter.DeviceItemViewHolder) viewHolder;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is told when the page is hidden or shown again.
        presenter.onViewHide();
        ALog.e(TAG, "--onPause--");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The red dot is cleared each time the page resumes, before the presenter is told it is
        // visible.
        dotView.setVisibility(View.GONE);
        presenter.onViewShow();
        ALog.e(TAG, "--onResume--");
    }

    @Override
    public void onDestroy() {
        // Releases the presenter, clears the cached root so a later view creation inflates again,
        // and unregisters the receiver added in onCreate.
        ALog.d(TAG, "onDestroy");
        if (presenter != null)
            presenter.uninitPresenter();
        mRootView = null;
        BroadcastHelper.unRegisterBroadcastReceiver(getContext(), broadcastReceiver);
        super.onDestroy();
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void showErrorView() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String message) {
        // Toasts only while an activity is attached and the fragment is resumed, so answers
        // arriving in the background show nothing.
        if (activity != null && isResumed()) {
            LinkToast.makeText(activity, message).setGravity(Gravity.CENTER).show();
        }
    }

    /**
     * Pads each tab view: the first gets 16dp start and 8dp end, the last 8dp and 10dp, the rest
     * 8dp each. With a single tab the first-tab rule wins because index 0 is checked first.
     */
    public void setTabWidth(TabLayout tabLayout) {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (i == 0) { // 第一个
                ViewCompat.setPaddingRelative(tabView, dp2px(16f), 0, dp2px(8f), 0);
            } else if (i == tabStrip.getChildCount() - 1) { // 最后一个
                ViewCompat.setPaddingRelative(tabView, dp2px(8f), 0, dp2px(10f), 0);
            } else { // 中间
                ViewCompat.setPaddingRelative(tabView, dp2px(8f), 0, dp2px(8f), 0);
            }
            tabView.invalidate();
        }
    }

    /**
     * Converts dp to pixels and truncates; 16dp at a density of 3 gives 48px.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, AApplication.getInstance().getResources().getDisplayMetrics());
    }

    private int px2dp(float pxValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pxValue, AApplication.getInstance().getResources().getDisplayMetrics());
    }
}

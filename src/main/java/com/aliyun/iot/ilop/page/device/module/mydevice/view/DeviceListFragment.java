/*
 * Shows one group's devices in a RecyclerView, with an all-on / all-off bar that slides above it,
 * and handles per-device switching, renaming, unbinding, sharing and paged loading. The parent
 * DeviceFragment, held through a weak reference, passes in the group and its devices through
 * setGroupDeviceList. The presenter sends every device request, and its IPresenterListener
 * callbacks update the adapter, the AppWidgetHelper lists and the parent. Scroll callbacks from
 * DeviceRecycleView move the bar and the list together, either by hand or with a ValueAnimator,
 * and turn the parent's pull-to-refresh on or off. A long press starts an edit mode with a bottom
 * dialog, and mDialogShow gates the EventBus handlers that select all rows or end that mode.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.request.RenameDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOffDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOnDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UnbindDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.bean.response.RenameDeviceResponse;
import com.aliyun.iot.ilop.page.device.bean.response.TurnOffDeviceResponse;
import com.aliyun.iot.ilop.page.device.bean.response.TurnOnDeviceResponse;
import com.aliyun.iot.ilop.page.device.bean.response.UnbindDeviceResponse;
import com.aliyun.iot.ilop.page.device.module.adapter.DeviceDeviceItemAdapter;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.mydevice.EventAllSelectMsg;
import com.aliyun.iot.ilop.page.device.module.mydevice.EventFinishMsg;
import com.aliyun.iot.ilop.page.device.module.mydevice.presenter.MyDevicePresenterImpl;
import com.aliyun.iot.ilop.page.device.utils.VibrateUtil;
import com.aliyun.iot.ilop.page.device.view.DeviceRecycleView;
import com.aliyun.iot.ilop.page.device.view.DialogFromBottom;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.utils.AppWidgetHelper;
import com.aliyun.iot.utils.StatusBarUtil;
import com.aliyun.iot.utils.LoadRNCacheUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import de.greenrobot.event.EventBus;

/**
 * Lint flags fragments that have non-default constructors because Android recreates fragments
 * through the no-argument constructor. That path leaves the parent reference empty and presenter
 * null.
 */
@SuppressLint("ValidFragment")
public class DeviceListFragment extends BaseFragment implements DeviceDeviceItemAdapter.OnClickItemListener, DialogFromBottom.BottomListenr {
    /**
     * Built in both constructors, so setGroupDeviceList and the refresh methods can fill it before
     * any view exists. The same instance is reattached when the view is inflated.
     */
    public DeviceDeviceItemAdapter deviceDeviceItemAdapter;
    public DeviceRecycleView rvDeviceDevice;
    public LinearLayout llDeviceAction;
    public Button btnAllOpen;
    public Button btnAllClose;
    public DialogFromBottom dialogFromBottom;
    public static final String TAG = "DeviceListFragment";
    public View mRootView;
    /**
     * Sends every device request in this class. Only the two-argument constructor sets it.
     */
    public MyDevicePresenterImpl presenter;
    /**
     * True from a long press until onClickFinish. While it is false, both EventBus handlers ignore
     * their messages.
     */
    public boolean mDialogShow = false;
    /**
     * Last page number requested by load-more. It starts at 1, so the first scroll-triggered load
     * asks for page 2. The load callbacks overwrite it with the result.
     */
    public int page = 1;
    /**
     * Group being shown. Its iotIdList filters the incoming devices, defaultGroup hides the action
     * bar, and deviceCount stops load-more.
     */
    public ListDevicesResponse.DeviceGroup deviceGroup;
    /**
     * Every use checks get() for null: the parent may already be collected, or it was never set
     * when the no-argument constructor ran.
     */
    public WeakReference<DeviceFragment> mDeviceFragmentReference;
    public int mLastVisibleItemPosition = 0;
    /**
     * True when the latest onScrolled step had dy > 0. Load-more fires only after such a step.
     */
    public boolean isSlidingToLast = false;
    /**
     * Static, so the localControl value from the latest successful load-more is shared by every
     * instance of this fragment.
     */
    public static boolean isLocal = false;
    public ValueAnimator anim;
    /**
     * Animated value that deviceActionMove has already applied in its current run, so each frame
     * moves the views only by the difference.
     */
    public float prenum = 0;
    /**
     * Milliseconds for the bar to travel its full height. Shorter moves get a proportionally
     * shorter duration.
     */
    public int ANIMA_MAX_TIME = 5000;
    /**
     * Largest number of devices share() forwards. A larger selection shows a toast instead.
     */
    public int SHARE_DEVICE_MAX_NUM = 20;

    /**
     * Used when the framework recreates the fragment. With a null parent reference, every parent
     * callback below is skipped.
     */
    public DeviceListFragment() {
        mDeviceFragmentReference = new WeakReference<>(null);
        if (deviceDeviceItemAdapter == null) {
            deviceDeviceItemAdapter = new DeviceDeviceItemAdapter(mDeviceFragmentReference, this);
        }
    }

    public DeviceListFragment(DeviceFragment deviceFragment, MyDevicePresenterImpl myDevicePresenter) {
        // The presenter and the parent come from the caller and are shared with it. The parent is
        // held weakly, so this fragment does not keep it alive.
        this.mDeviceFragmentReference = new WeakReference<>(deviceFragment);
        this.presenter = myDevicePresenter;
        if (deviceDeviceItemAdapter == null) {
            deviceDeviceItemAdapter = new DeviceDeviceItemAdapter(mDeviceFragmentReference, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in onCreate pairs with unregister in onDestroy, so the handlers stay
        // registered while the view is destroyed and rebuilt.
        super.onCreate(savedInstanceState);
        // handler methods are looked up by name
        EventBus.getDefault().register(this, "onEditTitleFinish", EventFinishMsg.class, new Class[0]);
        EventBus.getDefault().register(this, "onEditTitleAll", EventAllSelectMsg.class, new Class[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // When the view is recreated, the cached tree is returned and no init step runs again, so
        // the scroll and click listeners are not attached twice.
        if (mRootView != null) {
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.device_fragment_list, container, false);

            // Order matters: initView looks up the views the other steps use, initAdapter binds
            // the adapter before statusView counts its devices, and initListener attaches to the
            // bound RecyclerView.
            initView();
            initAdapter();
            statusView();
            initListener();
        }
        return mRootView;
    }

    private void initListener() {
        rvDeviceDevice.setOnScrollListner(new DeviceRecycleView.OnScrolledListener() {
            @Override
            public void onUpListener(int dy) {
                ALog.d(TAG, "上滑--全部视图--" + isCover());
                // Acts only when the bar is shown for this group, part of it is still on screen (Y
                // + height > 0), and the list is not in edit mode.
                if (isShowAllSwitch() && (llDeviceAction.getY() + llDeviceAction.getHeight()) > 0
                        && !deviceDeviceItemAdapter.isEditor()) {
                    removeAnim();
                    if ((llDeviceAction.getY() + llDeviceAction.getHeight()) > 0 && !deviceDeviceItemAdapter.isEditor()) {
                        // Bar Y moves by dy but never past -height. For example, with height 120,
                        // bar at -100 and dy -30, the sum -130 is clamped to -120.
                        float set = llDeviceAction.getY() + dy;
                        if (set < -(llDeviceAction.getHeight())) {
                            set = -(llDeviceAction.getHeight());
                        }
                        llDeviceAction.setY(set);
                        // The list moves by the same dy but its Y never drops below 0, so it
                        // cannot slide above the fragment's top.
                        float rvTop = rvDeviceDevice.getY() + dy;
                        if (rvTop < 0) {
                            rvTop = 0;
                        }
                        rvDeviceDevice.setY(rvTop);
                    }
                    Log.e("log", dy + "::" + (llDeviceAction.getY() + llDeviceAction.getHeight()));
                }
            }

            @Override
            public void onDownListener(int dy) {
                ALog.d(TAG, "下滑--全部视图--" + isCover());
                // Returns -1 (RecyclerView.NO_POSITION) when no row is fully visible, which the
                // second branch below treats as being at the top.
                int firstVisibleItem = ((LinearLayoutManager) rvDeviceDevice.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // Reveals the bar only while it is partly hidden and the first row is fully
                // visible, meaning the list is scrolled to its top.
                if (isShowAllSwitch() && llDeviceAction.getY() < 0 && (firstVisibleItem == 0)
                        && !deviceDeviceItemAdapter.isEditor()) {
                    removeAnim();
                    float set = llDeviceAction.getY() + dy;
                    if (set > 0) {
                        set = 0;
                    }
                    llDeviceAction.setY(set);
                    // When the bar reaches Y 0, the list snaps to the bar's height so its top sits
                    // right under the bar. Before that, it moves by dy like the bar.
                    rvDeviceDevice.setY(set != 0 ? rvDeviceDevice.getY() + dy : llDeviceAction.getHeight());
                    // While the bar is sliding in and still partly off screen, the parent's
                    // pull-to-refresh is turned off so the drag moves the bar instead.
                    if (mDeviceFragmentReference.get() != null && isCover()) {
                        mDeviceFragmentReference.get().setCanRefreshing(false);
                    }
                } else if ((!isShowAllSwitch() && firstVisibleItem <= 0) ||
                        (isShowAllSwitch() && (firstVisibleItem < 0 || llDeviceAction.getY() == 0))) {
                    if (mDeviceFragmentReference.get() != null && isCover()
                            && !deviceDeviceItemAdapter.isEditor()) {
                        mDeviceFragmentReference.get().setCanRefreshing(true);
                    }
                } else {
                    // In every other downward case, refresh is turned off, again only while
                    // isCover() holds.
                    if (mDeviceFragmentReference.get() != null && isCover()) {
                        mDeviceFragmentReference.get().setCanRefreshing(false);
                    }
                }

            }

            @Override
            public void onBottomUpTrend() {
                int firstVisibleItem = ((LinearLayoutManager) rvDeviceDevice.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // After a downward drag, animates the rest of the way open. The distance is -Y, so
                // a bar at -45 animates by +45 to reach 0.
                if (isShowAllSwitch() && llDeviceAction.getY() < 0 && (firstVisibleItem == 0)
                        && !deviceDeviceItemAdapter.isEditor()) {
                    removeAnim();
                    deviceActionMove(0 - llDeviceAction.getY());
                }
            }

            @Override
            public void onTopUpTrend() {
                if (isShowAllSwitch() && (llDeviceAction.getY() + llDeviceAction.getHeight()) > 0
                        && !deviceDeviceItemAdapter.isEditor()) {
                    removeAnim();
                    // After an upward drag, animates the rest of the way shut. The distance is -(Y
                    // + height), so with height 120 a bar at -45 animates by -75 to reach -120.
                    deviceActionMove(-(llDeviceAction.getY() + llDeviceAction.getHeight()));
                }
            }
        });

        rvDeviceDevice.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is off in edit mode, so selected rows are not joined by new,
                // unselected ones.
                if (deviceDeviceItemAdapter.isEditor()) {
                    return;
                }
                //获取最后一个可见view的位置
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLastVisibleItemPosition = manager.findLastVisibleItemPosition();
                // Loads the next page only when scrolling has stopped, the last adapter row is
                // visible, and the last scroll step moved down the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLastVisibleItemPosition + 1 == deviceDeviceItemAdapter.getItemCount() &&
                        isSlidingToLast && deviceDeviceItemAdapter != null) {
                    // Stops once the adapter holds the group's full deviceCount. For example, with
                    // deviceCount 60 and 60 rows, no request is sent.
                    if (deviceGroup != null && deviceGroup.deviceCount <= deviceDeviceItemAdapter.getItemCount()) {
                        return;
                    }
                    // page is incremented before the request. onLoadMore's callbacks then keep it
                    // or roll it back to the previous number.
                    DeviceListFragment.this.onLoadMore(++page);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A step with dy 0 also counts as not sliding toward the end.
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });

        // Both buttons call VibrateUtil with 100 and then send one request per adapter row.
        btnAllOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vibrate(getActivity(), 100);
                deviceTurnOn();
            }
        });

        btnAllClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vibrate(getActivity(), 100);
                deviceTurnOff();
            }
        });
    }

    /**
     * Called before each manual move so that an animator frame does not shift the bar in the same
     * gesture. Cancelling leaves the views where the last frame put them.
     */
    private void removeAnim() {
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
    }

    private void initAdapter() {
        if (deviceDeviceItemAdapter == null) {
            deviceDeviceItemAdapter = new DeviceDeviceItemAdapter(mDeviceFragmentReference, this);
        }
        // A vertical, non-reversed layout, which the scroll callbacks cast to LinearLayoutManager
        // when they query visible positions.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvDeviceDevice.setLayoutManager(layoutManager);
        rvDeviceDevice.setAdapter(deviceDeviceItemAdapter);
        // The runnable goes onto the UI thread's queue and runs after the current pass, clearing
        // any vertical offset left on the list from earlier moves.
        rvDeviceDevice.post(new Runnable() {
            @Override
            public void run() {
                rvDeviceDevice.setY(0);
            }
        });
        deviceDeviceItemAdapter.notifyDataSetChanged();
    }

    /**
     * Slides the bar and list by distance over a time that scales with it. With height 120 and
     * distance 60, the duration is 5000 × 60 / 120 = 2500 ms.
     */
    private void deviceActionMove(float distance) {
        // prenum must restart at 0 because each new animator also counts from 0.
        prenum = 0;
        anim = ValueAnimator.ofFloat(0, distance);
        anim.setDuration((long) (ANIMA_MAX_TIME * (Math.abs(distance) / llDeviceAction.getHeight())));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Applies only the step since the last frame. If frames report 20 and then 45, the
                // views move by 20 and then by 25.
                float animPum = (float) animation.getAnimatedValue();
                float alphaTemp = animPum - prenum;
                float lastYPositionTemp = llDeviceAction.getY() + alphaTemp;
                float deviceTop = rvDeviceDevice.getY() + alphaTemp;
                // When opening would overshoot Y 0, the bar is snapped to 0, the list to the bar's
                // height, and the animator is cancelled.
                if (distance > 0 && lastYPositionTemp > 0) {
                    Float alphaHeight = Float.valueOf(llDeviceAction.getHeight() + "");
                    llDeviceAction.setY(0);
                    rvDeviceDevice.setY(alphaHeight);
                    anim.cancel();
                } else if (distance < 0 && lastYPositionTemp < -llDeviceAction.getHeight()) {
                    Float alphaHeight = Float.valueOf(-llDeviceAction.getHeight() + "");
                    llDeviceAction.setY(alphaHeight);
                    rvDeviceDevice.setY(0);
                    anim.cancel();
                } else {
                    // Otherwise both views move by the step and prenum records the value applied
                    // so far.
                    llDeviceAction.setY(lastYPositionTemp);
                    rvDeviceDevice.setY(deviceTop);
                    prenum = animPum;
                }
            }
        });
        anim.start();
    }

    /**
     * True only for a non-default group whose adapter holds more than one device. This is the same
     * count rule statusView uses to show the bar.
     */
    private boolean isShowAllSwitch() {
        if (deviceGroup != null && deviceDeviceItemAdapter != null
                && !deviceGroup.defaultGroup && deviceDeviceItemAdapter.getAllDevice() != null
                && deviceDeviceItemAdapter.getAllDevice().size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True unless the bar's on-screen rectangle equals its measured size in both width and height.
     * For example, with height 120 and only 45 px visible, 45 < 120 gives true, as does a bar not
     * on screen at all.
     */
    public boolean isCover() {
        Rect rect = new Rect();
        boolean res = llDeviceAction.getGlobalVisibleRect(rect);
        if (!res || (rect.width() < llDeviceAction.getMeasuredWidth())
                || (rect.height() < llDeviceAction.getMeasuredHeight())) {
            return true;
        }
        return !res;
    }

    /**
     * Sends one request per adapter row and skips rows whose getItemData is null. Each callback
     * captures its own device for the parent refresh.
     */
    private void deviceTurnOn() {
        for (int i = 0; i < deviceDeviceItemAdapter.getItemCount(); i++) {
            ListDevicesResponse.Device device = deviceDeviceItemAdapter.getItemData(i);
            if (device != null) {
                TurnOnDeviceRequest turnOnDeviceRequest = new TurnOnDeviceRequest();
                turnOnDeviceRequest.iotId = device.iotId;
                presenter.turnOnDevice(turnOnDeviceRequest, new IPresenterListener<TurnOnDeviceRequest, TurnOnDeviceResponse>() {
                    @Override
                    public void onSuccess(TurnOnDeviceRequest request, TurnOnDeviceResponse response) {
                        // Only code 200 counts. The parent is then told the switch value is 1;
                        // deviceTurnOff passes 0.
                        if (response.code == 200) {
                            AppWidgetHelper.updateSceneWidgetList(getContext());
                            AppWidgetHelper.updateDeviceWidgetList(getContext());
                            if (mDeviceFragmentReference.get() != null) {
                                mDeviceFragmentReference.get().refreshDeviceSwitchValue(device.iotId, null, 1);
                            }
                        }
                    }

                    // Failures here are dropped without a toast, unlike in onClickAction.
                    @Override
                    public void onFail(TurnOnDeviceRequest request, AError aError) {
                    }
                });
            }
        }
    }

    /**
     * Mirror of deviceTurnOn that sends turn-off requests and reports value 0.
     */
    private void deviceTurnOff() {
        for (int i = 0; i < deviceDeviceItemAdapter.getItemCount(); i++) {
            ListDevicesResponse.Device device = deviceDeviceItemAdapter.getItemData(i);
            if (device != null) {
                TurnOffDeviceRequest turnOnDeviceRequest = new TurnOffDeviceRequest();
                turnOnDeviceRequest.iotId = device.iotId;
                presenter.turnOffDevice(turnOnDeviceRequest, new IPresenterListener<TurnOffDeviceRequest, TurnOffDeviceResponse>() {
                    @Override
                    public void onSuccess(TurnOffDeviceRequest request, TurnOffDeviceResponse response) {
                        if (response.code == 200) {
                            AppWidgetHelper.updateSceneWidgetList(getContext());
                            AppWidgetHelper.updateDeviceWidgetList(getContext());
                            if (mDeviceFragmentReference.get() != null) {
                                mDeviceFragmentReference.get().refreshDeviceSwitchValue(device.iotId, null, 0);
                            }
                        }
                    }

                    @Override
                    public void onFail(TurnOffDeviceRequest request, AError aError) {
                    }
                });
            }
        }
    }

    private void initView() {
        rvDeviceDevice = (DeviceRecycleView) mRootView.findViewById(R.id.rv_device_device);
        llDeviceAction = (LinearLayout) mRootView.findViewById(R.id.ll_device_action);
        btnAllOpen = (Button) mRootView.findViewById(R.id.btn_all_open);
        btnAllClose = (Button) mRootView.findViewById(R.id.btn_all_close);
        // One dialog per inflation. Its callbacks, such as delete and share, come back to this
        // fragment.
        dialogFromBottom = new DialogFromBottom(getContext());
        dialogFromBottom.setBottomListener(this);
        // A missing or default group never shows the bar. For other groups, statusView decides
        // from the device count.
        if (deviceGroup == null || deviceGroup.defaultGroup) {
            llDeviceAction.setVisibility(View.GONE);
        }
        // The item animator must be a DefaultItemAnimator. Turning off change animations makes
        // notifyItemChanged redraw a row without a fade.
        DefaultItemAnimator deviceItemAnimator = (DefaultItemAnimator) rvDeviceDevice.getItemAnimator();
        deviceItemAnimator.setSupportsChangeAnimations(false);
    }

    @Override
    public void onClickItem(ListDevicesResponse.Device device, int position) {
        // A tap outside edit mode opens the device's panel through the presenter using its iotId.
        presenter.startDevicePanel(device.iotId);
    }

    public void setGroupDeviceList(ListDevicesResponse.DeviceGroup groupName, List<ListDevicesResponse.Device> dataList) {
        deviceGroup = groupName;
        // With a null group, the adapter keeps its previous rows and only the bar's visibility is
        // rechecked.
        if (deviceGroup == null) {
            statusView();
            return;
        }
        List<String> iotIdLists = deviceGroup.iotIdList;
        // An empty id list or empty device list clears the adapter.
        if (CollectionUtils.isEmpty(iotIdLists) || CollectionUtils.isEmpty(dataList)) {
            ALog.d(TAG, "--dataList-- empty" + "groupname:" + (TextUtils.isEmpty(groupName.groupName) ? "null" : groupName.groupName));
            deviceDeviceItemAdapter.updateDeviceList(null);
            statusView();
            return;
        }
        List<ListDevicesResponse.Device> findDeviceList = new ArrayList<>();
        // Rows follow iotIdList order, and ids match case-insensitively. Every match is added, so
        // an id listed twice yields two rows; ids [a, b] with devices [B, A] give [A, B].
        for (int i = 0; i < iotIdLists.size(); i++) {
            for (int j = 0; j < dataList.size(); j++) {
                if (iotIdLists.get(i).equalsIgnoreCase(dataList.get(j).iotId)) {
                    findDeviceList.add(dataList.get(j));
                }
            }
        }
        // Each matched device's productKey goes to LoadRNCacheUtils before the adapter is
        // refreshed.
        loadListRNCache(findDeviceList);
        deviceDeviceItemAdapter.updateDeviceList(findDeviceList);
        statusView();
    }

    public void refreshDeviceStatus(String iotId, int status) {
        if (deviceDeviceItemAdapter != null) {
            deviceDeviceItemAdapter.setDeviceStatus(iotId, status);
        }
    }

    public void refreshDeviceSwitchValue(String iotId, String status, int value) {
        if (deviceDeviceItemAdapter != null) {
            deviceDeviceItemAdapter.setDeviceSwitchValue(iotId, status, value);
        }
    }

    @Override
    public void onClickAction(boolean isOn, ListDevicesResponse.Device device, int position) {
        ALog.d(TAG, "执行按钮");
        VibrateUtil.vibrate(getActivity(), 100);
        if (!isOn) {
            TurnOnDeviceRequest turnOnDeviceRequest = new TurnOnDeviceRequest();
            turnOnDeviceRequest.iotId = device.iotId;
            presenter.turnOnDevice(turnOnDeviceRequest, new IPresenterListener<TurnOnDeviceRequest, TurnOnDeviceResponse>() {
                @Override
                public void onSuccess(TurnOnDeviceRequest request, TurnOnDeviceResponse response) {
                    // With code 200 the parent gets value 1. Any other code shows the server
                    // message as a toast, if there is one and the activity is still set.
                    if (response.code == 200) {
                        ALog.d(TAG, "开启成功");
                        if (mDeviceFragmentReference.get() != null) {
                            mDeviceFragmentReference.get().refreshDeviceSwitchValue(device.iotId, null, 1);
                        }
                    } else if (activity != null && !TextUtils.isEmpty(response.message)) {
                        LinkToast.makeText(activity, response.message)
                                .setGravity(Gravity.CENTER)
                                .show();
                    }
                }

                @Override
                public void onFail(TurnOnDeviceRequest request, AError aError) {
                    ALog.d(TAG, "开启失败");
                    if (activity != null && aError != null) {
                        LinkToast.makeText(activity, aError.getMsg())
                                .setGravity(Gravity.CENTER)
                                .show();
                    }
                }
            });
        } else {
            // Same flow for turning off, reporting value 0 to the parent on success.
            TurnOffDeviceRequest turnOnDeviceRequest = new TurnOffDeviceRequest();
            turnOnDeviceRequest.iotId = device.iotId;
            presenter.turnOffDevice(turnOnDeviceRequest, new IPresenterListener<TurnOffDeviceRequest, TurnOffDeviceResponse>() {
                @Override
                public void onSuccess(TurnOffDeviceRequest request, TurnOffDeviceResponse response) {
                    if (response.code == 200) {
                        ALog.d(TAG, "关闭成功");
                        if (mDeviceFragmentReference.get() != null) {
                            mDeviceFragmentReference.get().refreshDeviceSwitchValue(device.iotId, null, 0);
                        }
                    } else if (activity != null && !TextUtils.isEmpty(response.message)) {
                        LinkToast.makeText(activity, response.message)
                                .setGravity(Gravity.CENTER)
                                .show();
                    }
                }

                @Override
                public void onFail(TurnOffDeviceRequest request, AError aError) {
                    ALog.d(TAG, "关闭失败");
                    if (activity != null && aError != null) {
                        LinkToast.makeText(activity, aError.getMsg())
                                .setGravity(Gravity.CENTER)
                                .show();
                    }
                }
            });
        }
    }

    @Override
    public void onClickLongItem(ListDevicesResponse.Device device, int position) {
        ALog.d(TAG, "onClickLongItem");
        deviceDeviceItemAdapter.setEditor(true);
        if (mDeviceFragmentReference.get() != null) {
            mDeviceFragmentReference.get().onClickLongIsEdit(true);
        }
        // Checked before hasSelect runs, so the dialog already counts the pressed row.
        device.isCheck = true;
        deviceDeviceItemAdapter.setEditor(true);
        deviceDeviceItemAdapter.notifyDataSetChanged();
        // The bar is hidden and parked at -height and the list moved to the top, so no bar offset
        // remains during editing.
        llDeviceAction.setVisibility(View.GONE);
        removeAnim();
        if (rvDeviceDevice.getY() != 0) {
            rvDeviceDevice.setY(0);
        }
        if (llDeviceAction.getY() != -llDeviceAction.getHeight()) {
            llDeviceAction.setY(-llDeviceAction.getHeight());
        }
        if (dialogFromBottom != null) {
            dialogFromBottom.hasSelect(deviceDeviceItemAdapter);
            dialogFromBottom.show();
        }
        ((BaseActivity) getActivity()).setAppBarColorWhite();
        // From here on, the EventBus handlers act on incoming messages.
        mDialogShow = true;
    }

    @Override
    public void onClickSelect(ListDevicesResponse.Device device, int position) {
        // Flips the row's check, updates the dialog's selection state, and redraws only that row.
        if (!device.isCheck) {
            device.isCheck = true;
        } else {
            device.isCheck = false;
        }
        dialogFromBottom.hasSelect(deviceDeviceItemAdapter);
        deviceDeviceItemAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handlers registered in onCreate and closes the edit dialog if it is
        // still open.
        EventBus.getDefault().unregister(this);
        if (dialogFromBottom != null) {
            dialogFromBottom.dismiss();
        }
    }

    /**
     * Sets every row's check to the given value and skips null rows, then updates the dialog and
     * redraws all rows.
     */
    public void onClickAll(boolean isSelectAll) {
        ALog.e(TAG, "全选");
        if (isSelectAll) {
            for (int i = 0; i < deviceDeviceItemAdapter.getItemCount(); i++) {
                if (deviceDeviceItemAdapter.getItemData(i) != null) {
                    deviceDeviceItemAdapter.getItemData(i).isCheck = true;
                }
            }
        } else {
            for (int i = 0; i < deviceDeviceItemAdapter.getItemCount(); i++) {
                if (deviceDeviceItemAdapter.getItemData(i) != null) {
                    deviceDeviceItemAdapter.getItemData(i).isCheck = false;
                }
            }
        }
        dialogFromBottom.hasSelect(deviceDeviceItemAdapter);
        deviceDeviceItemAdapter.notifyDataSetChanged();
    }

    /**
     * Ends edit mode. It is reached from the EventBus handlers, and from unBindDevice when the
     * list becomes empty.
     */
    public void onClickFinish() {
        ALog.e(TAG, "完成");
        mDialogShow = false;
        // Colour 0 is fully transparent. If the dark-theme call returns false, the bar falls back
        // to 0x55000000, black at alpha 0x55 (85 of 255).
        StatusBarUtil.setStatusBarColor(getActivity(), 0);
        if (!StatusBarUtil.setStatusBarDarkTheme(getActivity(), true)) {
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }
        deviceDeviceItemAdapter.setEditor(false);
        if (mDeviceFragmentReference.get() != null) {
            mDeviceFragmentReference.get().onClickLongIsEdit(false);
        }
        deviceDeviceItemAdapter.quitEditor();
        deviceDeviceItemAdapter.notifyDataSetChanged();
        if (dialogFromBottom != null) {
            dialogFromBottom.dismiss();
        }
        // Rechecks the bar, which the long press had hidden.
        statusView();
    }

    /**
     * The input starts with the given name. Save closes the dialog, then either shows an
     * empty-input toast or sends the rename; Cancel only closes it.
     */
    private void showDialog(String name, String iotId) {
        new LinkAlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.home_group_name))
                .setType(2)
                .setTitle(getResources().getString(R.string.home_remrk_name))
                .setInputHint("")
                .setInput(name)
                .setPositiveButton(getString(R.string.home_save), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        String inputValue = dialog.getInputText();
                        dialog.dismiss();
                        if (activity != null && TextUtils.isEmpty(inputValue)) {
                            LinkToast.makeText(activity, R.string.home_input_is_empty)
                                    .setGravity(Gravity.CENTER)
                                    .show();
                        } else {
                            reName(iotId, inputValue);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.home_cancel), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void remarkName(ListDevicesResponse.Device device) {
        // The field is prefilled with the nickname, or with the product name when the nickname is
        // empty.
        String name = TextUtils.isEmpty(device.nickName) ? device.productName : device.nickName;
        showDialog(name, device.iotId);
    }

    /**
     * On code 200, the device widget list and the adapter row take the new name. Other codes
     * change nothing, and request failures show the error as a toast.
     */
    private void reName(final String iotId, final String name) {
        RenameDeviceRequest renameDeviceRequest = new RenameDeviceRequest();
        renameDeviceRequest.iotId = iotId;
        renameDeviceRequest.nickName = name;
        presenter.renameDevice(renameDeviceRequest, new IPresenterListener<RenameDeviceRequest, RenameDeviceResponse>() {
            @Override
            public void onSuccess(RenameDeviceRequest request, RenameDeviceResponse response) {
                if (response.code == 200) {
                    AppWidgetHelper.updateDeviceWidgetList(getContext());
                    deviceDeviceItemAdapter.reNameSuccess(iotId, name);
                }
            }

            @Override
            public void onFail(RenameDeviceRequest request, AError aError) {
                if (activity != null && aError != null) {
                    LinkToast.makeText(activity, aError.getMsg())
                            .setGravity(Gravity.CENTER)
                            .show();
                }
            }
        });
    }

    @Override
    public void onEmptyAdd() {
        // Opens the add-device page with request code 1005. The result goes to the host activity,
        // since that is what is passed in.
        Router.getInstance().toUrlForResult(getActivity(), "page/deviceAdd", 1005);
    }

    @Override
    public void delete(final List<ListDevicesResponse.Device> deviceList) {
        new LinkBottomDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.home_device_delete_remind))
                .setPositiveButton(getResources().getString(R.string.home_confirm),
                        new LinkBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkBottomDialog dialog) {
                                dialog.dismiss();
                                unBindDevice(deviceList);
                            }
                        }).setNegativeButton(getResources().getString(R.string.home_cancel),
                new LinkBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkBottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void share(List<ListDevicesResponse.Device> devices) {
        // Collects the selected devices' iotIds in order.
        List<String> iotList = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            iotList.add(devices.get(i).iotId);
        }

        // Exactly 20 is still allowed. With 21, a toast with the count 21 is shown and nothing is
        // shared.
        if (iotList.size() > SHARE_DEVICE_MAX_NUM) {
            String tip = String.format(getResources().getString(R.string.device_share_max_tip), iotList.size() + "");
            if (activity != null) {
                LinkToast.makeText(activity, tip)
                        .setGravity(Gravity.CENTER)
                        .show();
            }
            return;
        }

        presenter.startSharePage(iotList, "", null);
    }

    /**
     * Applies the message's select-all flag, then ends edit mode if isFinish is set. It does
     * nothing outside edit mode.
     */
    public void onEditTitleFinish(EventFinishMsg finishMsg) {
        if (finishMsg != null && mDialogShow) {
            onClickAll(finishMsg.isAll);
            if (finishMsg.isFinish) {
                onClickFinish();
            }
        }
    }

    /**
     * Same handling as onEditTitleFinish for the select-all message type.
     */
    public void onEditTitleAll(EventAllSelectMsg allSelectMsg) {
        if (allSelectMsg != null && mDialogShow) {
            onClickAll(allSelectMsg.isAll);
            if (allSelectMsg.isFinish) {
                onClickFinish();
            }
        }
    }

    /**
     * Sends one unbind request per device, and each callback removes its own row.
     */
    private void unBindDevice(final List<ListDevicesResponse.Device> deviceList) {
        // Errors are shown only when exactly one device is unbound. In a batch of 3, failures pass
        // without any toast.
        boolean needErrorToast = deviceList != null && deviceList.size() == 1;
        ALog.d(TAG, "unBindDevice needErrorToast:" + needErrorToast + " deviceList:" + deviceList);
        for (int i = 0; i < deviceList.size(); i++) {
            final UnbindDeviceRequest iotIdPresenterRequest = new UnbindDeviceRequest();
            iotIdPresenterRequest.iotId = deviceList.get(i).iotId;
            final boolean finalNeedErrorToast = needErrorToast;
            presenter.unbindDevice(iotIdPresenterRequest, new IPresenterListener<UnbindDeviceRequest, UnbindDeviceResponse>() {
                @Override
                public void onSuccess(UnbindDeviceRequest request, UnbindDeviceResponse response) {
                    // A success is applied only while the parent is reachable and the code is 200.
                    if (mDeviceFragmentReference.get() != null && response.code == 200) {
                        AppWidgetHelper.updateDeviceWidgetList(getContext());
                        AppWidgetHelper.updateSceneWidgetList(getContext());
                        deleteDevice(iotIdPresenterRequest.iotId);
                        if (dialogFromBottom != null) {
                            dialogFromBottom.hasSelect(deviceDeviceItemAdapter);
                        }
                        // Edit mode ends once the last row is removed.
                        if (deviceDeviceItemAdapter.getAllDevice().isEmpty()) {
                            onClickFinish();
                        }
                    }
                }

                @Override
                public void onFail(UnbindDeviceRequest request, AError aError) {
                    if (activity != null && aError != null && finalNeedErrorToast) {
                        LinkToast.makeText(activity, aError.getMsg())
                                .setGravity(Gravity.CENTER)
                                .show();
                    }
                }
            });
        }
    }

    public String getGroupId() {
        // Null when no group has been set.
        return deviceGroup == null ? null : deviceGroup.groupId;
    }

    public void deleteDevice(String iotId) {
        // deviceCount goes down only when the adapter really removed a row, so the load-more limit
        // stays in step with the rows shown.
        if (deviceDeviceItemAdapter.notifyItemRemoved(iotId)) {
            if (deviceGroup != null) {
                deviceGroup.deviceCount -= 1;
            }
        }
    }

    @Override
    public void onResume() {
        // Bar visibility is rechecked each time the fragment resumes, before the base class runs.
        statusView();
        super.onResume();
    }

    private void statusView() {
        if (deviceDeviceItemAdapter != null && llDeviceAction != null) {
            // With zero or one device the bar is hidden, the same threshold isShowAllSwitch uses.
            // Otherwise it is shown.
            if (deviceDeviceItemAdapter.getAllDevice() == null
                    || deviceDeviceItemAdapter.getAllDevice().isEmpty() ||
                    deviceDeviceItemAdapter.getAllDevice().size() <= 1) {
                if ((llDeviceAction.getY() + llDeviceAction.getHeight()) > 0
                        && !deviceDeviceItemAdapter.isEditor()) {
                    // The list's setY reads the bar's Y after the line below has moved it. With
                    // height 120, the bar goes to -120 and the list to -(-120 + 120) = 0, which
                    // leaves the bar fully hidden and the list at the top.
                    llDeviceAction.setY(-llDeviceAction.getHeight());
                    rvDeviceDevice.setY(-(llDeviceAction.getY() + llDeviceAction.getHeight()));
                }
                llDeviceAction.setVisibility(View.GONE);
            } else {
                llDeviceAction.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadListRNCache(List<ListDevicesResponse.Device> data) {
        // An empty or null list does nothing. Otherwise each device's productKey is passed to
        // LoadRNCacheUtils.
        if (data == null || data.size() <= 0) {
            return;
        }
        for (ListDevicesResponse.Device item : data) {
            LoadRNCacheUtils.loadRNCache(item.productKey);
        }
    }

    private void onLoadMore(int page) {
        // Requests one page of the current group, reading deviceGroup.groupId, with 60 devices per
        // page and the three switch properties.
        ALog.e(TAG, "onLoadMore--page--" + page);
        ListDevicesRequest listDevicesRequest = new ListDevicesRequest();
        listDevicesRequest.groupId = deviceGroup.groupId;
        listDevicesRequest.pageNo = page;
        listDevicesRequest.pageSize = 60;
        List<String> propertyIdentifiers = new ArrayList<>();
        propertyIdentifiers.add("PowerSwitch");
        propertyIdentifiers.add("LightSwitch");
        propertyIdentifiers.add("WorkSwitch");
        listDevicesRequest.propertyIdentifiers = propertyIdentifiers;
        presenter.getDeviceAndGroupList(listDevicesRequest, true, new IPresenterListener<ListDevicesRequest, ListDevicesResponse>() {
            @Override
            public void onSuccess(ListDevicesRequest request, ListDevicesResponse response) {
                if (response.code == 200) {
                    // A page without cache is first reported as a failure, then loaded.
                    DeviceListFragment.this.page = page;
                    // The static isLocal takes the latest response's localControl, even when the
                    // page has no devices.
                    isLocal = response.data.localControl;
                    // An empty page leaves the rows unchanged, but the page number still advances.
                    if (!CollectionUtils.isEmpty(response.data.deviceList)) {
                        ALog.d(TAG, "--current item data--" + GsonUtils.toJson(response.data.deviceList)
                                + "--current item size--" + response.data.deviceList.size());
                        loadListRNCache(response.data.deviceList);
                        deviceDeviceItemAdapter.addDeviceDeviceList(response.data.deviceList);
                    }
                }
            }

            @Override
            public void onFail(ListDevicesRequest request, AError aError) {
                // Rolls page back so the next scroll retries the same number. For example, after 1
                // becomes 2 and fails, page is 1 again and the next try asks for 2.
                DeviceListFragment.this.page = page - 1;
                if (activity != null && aError != null) {
                    LinkToast.makeText(activity, aError.getMsg())
                            .setGravity(Gravity.CENTER)
                            .show();
                }
            }
        });
    }
}

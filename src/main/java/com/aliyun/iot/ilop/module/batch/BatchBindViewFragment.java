/*
 * Drives the screen that binds a batch of found devices and shows each one's progress, in batch,
 * combo or mesh mode as chosen by the factory arguments. onCreate picks a view model shared with
 * the host activity by mode. onViewCreated wires the views, observes the model's status list and
 * hands it the device list, taken from the arguments or, in mesh mode, from an async data center
 * callback. Each status update goes through onChanged, which counts results, refreshes the list
 * and counters, and picks the next UI: success view, retry bar, error page or the deploy guide.
 * setDeviceDeploy routes successfully bound iotIds onward and finishes the activity.
 */
package com.aliyun.iot.ilop.module.batch;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.LanguageUtils;
import com.aliyun.iot.utils.MeshBatchDataCenter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class BatchBindViewFragment extends Fragment {
    public static final String TAG = "BatchBindViewFragment";

    public TextSwitcher statusSwitcher;
    public TextSwitcher countSwitcher;
    public View successView;
    public View switcherContainer;
    public BindingStatusAdapter adapter;
    public View bottomBar;
    public View bottomPlaceholder;
    public AbstractViewModel viewModel;
    /**
     * Starts true in the constructor, so isFinished reports finished before any status has
     * arrived; onChanged sets it false while any entry is pending.
     */
    public boolean finished;
    /**
     * Stays null until onViewCreated sets it, or in mesh mode until the data center callback runs;
     * onChanged ignores updates while it is null.
     */
    public ArrayList<DeviceFindData> dataList = null;
    /**
     * Start timestamp set when the list is handed to the view model, used only to log the elapsed
     * time when binding ends.
     */
    public long time = 0;

    public boolean isMesh;

    public BatchBindViewFragment() {
        finished = true;
    }

    /**
     * 初始化导航栏
     *
     * @param rootView 根View
     */
    private void setupNavigationBar(@NonNull View rootView) {
        UINavigationBar navigationBar = rootView.findViewById(R.id.navigation_bar);
        navigationBar.setDisplayDividerEnable(false);
        navigationBar.setNavigationBackAction(this::onBackClicked);
    }

    /**
     * 初始化列表
     *
     * @param rootView 根View
     */
    private void setupRecyclerView(@NonNull View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new BindingStatusAdapter(rootView.getContext(),null);
        adapter.setOnItemChildClickListener(this::onItemChildClicked);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 控件初始化
     *
     * @param rootView 根View
     */
    private void assignViews(@NonNull View rootView) {
        // Must run before onChanged can fire, because onChanged writes to these switchers and bars
        // without null checks.
        statusSwitcher = rootView.findViewById(R.id.status_switcher);
        countSwitcher = rootView.findViewById(R.id.count_switcher);
        successView = rootView.findViewById(R.id.view_success);
        switcherContainer = rootView.findViewById(R.id.switcher_container);
        rootView.findViewById(R.id.button_finish).setOnClickListener(this::onFinishClicked);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        bottomPlaceholder = rootView.findViewById(R.id.bottom_placeholder);
        TextView tvRetry = rootView.findViewById(R.id.btn_retry_all);
        tvRetry.setOnClickListener(this::onRetryAllClicked);
        TextView tvExit = rootView.findViewById(R.id.btn_exit);
        tvExit.setOnClickListener(this::onExitClicked);
        boolean isCombo = getArguments() == null? false : getArguments().getBoolean("args_is_combo", false);
        boolean isMesh = getArguments() == null? false : getArguments().getBoolean("args_is_mesh", false);
        boolean isZhCN = LanguageUtils.isChineseLanguage();
        // The two buttons get fixed Chinese labels only in combo or mesh mode and only for a
        // Chinese locale; otherwise the layout text stays.
        if ((isCombo || isMesh) && isZhCN) {
            tvRetry.setText("全部重试");
            tvExit.setText("结束配网");
        }

        if (isMesh){
            TextView tips = rootView.findViewById(R.id.add_device_tips);
            if (tips != null){
                tips.setText(R.string.native_devie_mesh_adding_desc);
            }
        }
    }

    /**
     * 完成批量添加
     *
     * @param view 完成按钮
     */
    private void onFinishClicked(View view) {
        setDeviceDeploy();
    }

    /**
     * 重试所有
     *
     * @param view 重试所有按钮
     */
    private void onRetryAllClicked(View view) {
        viewModel.retryAll();
    }

    /**
     * 结束配网
     *
     * @param view 结束配网按钮
     */
    private void onExitClicked(View view) {
        setDeviceDeploy();
    }

    /**
     * 防止误操作退出，弹窗二次确认
     */
    public static void doubleCheckToExit(@NonNull Activity activity) {
        // The button labelled OK is set as the negative button and exits, while the one labelled
        // cancel is the positive button and only dismisses. Exiting posts a sticky refresh event
        // before finishing the activity, so a device list subscribed later still gets it.
        LinkAlertDialog dialog = new LinkAlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(activity.getString(R.string.device_batch_exit))
                .setNegativeButton(activity.getString(R.string.component_ok), ContextCompat.getColor(activity, R.color.color_custom_action), alinkAlertDialog -> {
                    if(null != alinkAlertDialog) {
                        alinkAlertDialog.dismiss();
                    }
                    EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
                    activity.finish();
                })
                .setPositiveButton(activity.getString(R.string.component_cancel),
                        ContextCompat.getColor(activity, R.color.color_custom_action),
                        alinkAlertDialog -> {
                                if(null != alinkAlertDialog) {
                                    alinkAlertDialog.dismiss();
                                }
                        })
                .create();
        dialog.getMessageView().setTextSize(16f);
        dialog.getMessageView().setTypeface(null, Typeface.BOLD);
        dialog.show();
    }

    /**
     * 隐藏底部按钮
     */
    private void hideBottomBar() {
        // The GONE check makes repeated calls from successive pending updates no-ops, so the
        // animation is not restarted on every update.
        if (getView() == null || bottomBar == null || bottomBar.getVisibility() == View.GONE) {
            return;
        }
        FastOutLinearInInterpolator fastOutLinearIn = new FastOutLinearInInterpolator();
        // Fades out and slides down by 100 pixels over 180 ms; visibility becomes GONE only in the
        // end actions, so the bar stays laid out while it animates.
        bottomBar.animate().alpha(0)
                .translationY(100)
                .withEndAction(this::hideBottomBarView)
                .setDuration(180)
                .setInterpolator(fastOutLinearIn).start();
        bottomPlaceholder.animate().alpha(0)
                .withEndAction(this::hideBottomPlaceholder)
                .setDuration(180)
                .setInterpolator(fastOutLinearIn).start();
    }

    /**
     * 根据绑定结果给设备列表插入iotId
     *
     * @param datas
     *            绑定结果
     */
    private void insertNewIodIds(List<BindingStatus> datas) {
        // For each requested device, every status entry is scanned, and a match by device name or
        // by mac copies that entry's iotId. When several entries match, the last one wins.
        // Objects.equals treats two null names as equal, so such entries also match.
        for (DeviceFindData bindDevice : dataList) {
            for (int i = 0; i < datas.size(); i++) {
                BindingStatus item = datas.get(i);
                DeviceFindData device = item.device;
                if (Objects.equals(device.getDeviceName(), bindDevice.getDeviceName()) || Objects.equals(device.getMac(), bindDevice.getMac())) {
                    bindDevice.setIotId(device.getIotId());
                }
            }
        }
    }

    /**
     * 创建一个组合页面实例，方便调用
     *
     * @param args 需要添加的设备列表
     */
    public static BatchBindViewFragment newComboInstance(ArrayList<DeviceFindData> args) {
        // Marks combo mode; the device list goes in under the key onViewCreated reads back.
        Bundle bundle = new Bundle();
        bundle.putBoolean("args_is_combo", true);
        bundle.putParcelableArrayList("args_binding_devices", args);
        BatchBindViewFragment fragment = new BatchBindViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建一个批量添加页面实例，方便调用
     *
     * @param args 需要添加的设备列表
     */
    public static BatchBindViewFragment newInstance(ArrayList<DeviceFindData> args) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("args_is_combo", false);
        bundle.putParcelableArrayList("args_binding_devices", args);
        BatchBindViewFragment fragment = new BatchBindViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建一个mesh批量添加页面实例，方便调用
     *
     */
    public static BatchBindViewFragment newMeshInstance() {
        Bundle bundle = new Bundle();
        // No device list is stored here, because mesh mode loads its devices from
        // MeshBatchDataCenter in onViewCreated.
        bundle.putBoolean("args_is_mesh", true);
        BatchBindViewFragment fragment = new BatchBindViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 批量添加绑定设备的变化
     *
     * @param newList
     *            新的绑定设备
     */
    private void onChanged(@Nullable List<BindingStatus> newList) {
        // An update that arrives before the device list is known is dropped, since the counts
        // below are derived from the list's size.
        if (dataList == null) {
            return;
        }
        if (newList == null) {
            newList = new ArrayList<>();
        }
        boolean isCombo = getArguments() == null? false : getArguments().getBoolean("args_is_combo", false);
        boolean isMesh = getArguments() == null? false : getArguments().getBoolean("args_is_mesh", false);
        // iotIds are copied back to the requested devices outside combo mode only, and
        // setDeviceDeploy later reads them from dataList.
        if (!isCombo) {
            insertNewIodIds(newList);
        }
        int pendingCount = 0;
        int errorCount = 0;
        // Status values below zero count as failed, 0 and 1 as still pending, and any other value
        // as success. Success is not counted directly but derived below as the list size minus
        // failures and pending.
        for (BindingStatus item : newList) {
            if (item.status.get() < 0) {
                errorCount++;
            } else if (item.status.get() == 1 || item.status.get() == 0) {
                pendingCount++;
            }
        }
        finished = pendingCount == 0;
        adapter.setNewData(newList);
        // Example: 5 requested, 1 failed and 2 pending give 2 of 5 succeeded and finished false;
        // once the 2 pending become success, it reads 4 of 5, finished is true and the failed
        // branch shows the retry bar.
        int successCount = dataList.size() - errorCount - pendingCount;
        String countString = getString(R.string.batch_binding_count_format,
                Integer.valueOf(successCount),
                Integer.valueOf(dataList.size()));
        countSwitcher.setText(countString);
        countSwitcher.setContentDescription(countString);
        if (finished) {
            ALog.d(TAG, "结束时间:" + System.currentTimeMillis());
            ALog.d(TAG, "总共耗时:" + (System.currentTimeMillis() - time));
            if (errorCount == 0) {
                String statusString = getString(R.string.device_batch_device_adding);
                statusSwitcher.setText(statusString);
                statusSwitcher.setContentDescription(statusString);
                // 组合或mesh添加全部成功时直接进入部署引导，否则展示成功页
                if (isCombo || isMesh) {
                    setDeviceDeploy();
                } else {
                    bottomBar.setVisibility(View.GONE);
                    bottomPlaceholder.setVisibility(View.GONE);
                    switcherContainer.setVisibility(View.INVISIBLE);
                    successView.setVisibility(View.VISIBLE);
                }
            } else {
                String statusString = getString(R.string.device_batch_failed_add, Integer.valueOf(errorCount));
                statusSwitcher.setText(statusString);
                statusSwitcher.setContentDescription(statusString);
                // 组合添加页，添加全部失败，直接展示“添加失败” 页面
                if (errorCount == dataList.size() && isCombo) {
                    startErrorView();
                } else {
                    switcherContainer.setVisibility(View.VISIBLE);
                    showBottomBar();
                }
            }
        } else {
            String statusString = getString(R.string.device_batch_device_adding);
            statusSwitcher.setText(statusString);
            statusSwitcher.setContentDescription(statusString);
            // While anything is pending the success view and retry bar are hidden, so a retry
            // started from the failure state returns the screen to its progress layout.
            successView.setVisibility(View.GONE);
            switcherContainer.setVisibility(View.VISIBLE);
            hideBottomBar();
        }
    }

    /**
     * 进入设备部署引导页并结束当前页面
     *
     */
    private void setDeviceDeploy() {

        boolean isMesh = false;
        boolean isCombo = false;
        if (getArguments() != null) {
            isMesh = getArguments().getBoolean("args_is_mesh", false);
            isCombo = getArguments().getBoolean("args_is_combo", false);
        }
        // Unique non-null iotIds are collected from the requested devices, which got their ids
        // from insertNewIodIds or from the model.
        ArrayList<String> iotIds = new ArrayList<>();
        for(int i = 0; i < dataList.size(); i++) {
            DeviceFindData data = dataList.get(i);
            String iotId = data.getIotId();
            if (iotId != null) {
                if (!iotIds.contains(iotId)) {
                    iotIds.add(iotId);
                }
            }
        }
        // Every iotId carried by a failed or pending entry in the status list is taken out of the
        // set, so only ids of successfully bound devices are routed on.
        if (!adapter.getData().isEmpty()) {
            // Example: the list holds X, Y and Z, and Y has status -1, so Y is removed; X and Z
            // remain and go to the group guide. Because the ids were made unique, one remove per
            // entry is enough.
            for (int i = 0; i < adapter.getData().size(); i++) {
                BindingStatus item = adapter.getData().get(i);
                int status = item.status.get();
                if (status < 0 || status == 0 || status == 1) {
                    iotIds.remove(item.device.getIotId());
                }
            }
        }
        //如果有绑定成功的
        if (!iotIds.isEmpty()) {
            // 只有一个设备且非组合mesh时进入单设备引导页，否则进入多设备引导页
            if ((!isCombo || !isMesh) && iotIds.size() == 1) {
                Bundle b = new Bundle();
                b.putString("IOTID", iotIds.get(0));
                Router.getInstance().toUrl(getContext(), "https://com.aliyun.iot.ilop/page/device/deploy/guide", b);
            } else {
                Bundle b = new Bundle();
                b.putStringArrayList("DEVICE_BIND_SUCCESS", iotIds);
                Router.getInstance().toUrl(getContext(), "https://com.aliyun.iot.ilop/page/device/group/deploy/guide", b);
            }
        }
        ALog.d(TAG, "结束时间:" + System.currentTimeMillis());
        ALog.d(TAG, "总共耗时:" + (System.currentTimeMillis() - time));
        // The activity is finished with RESULT_OK even when no id was routed, for example when
        // every device failed.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * 显示底部按钮
     */
    private void showBottomBar() {
        // Hidden state is set first (transparent, 100 pixels down), then the views are made
        // visible and animated back to full alpha and zero offset over 220 ms, the reverse of
        // hideBottomBar.
        if (getView() == null || bottomBar == null || bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }
        bottomPlaceholder.setAlpha(0);
        bottomBar.setAlpha(0);
        bottomBar.setTranslationY(100);
        bottomBar.setVisibility(View.VISIBLE);
        bottomPlaceholder.setVisibility(View.VISIBLE);
        FastOutLinearInInterpolator fastOutLinearIn = new FastOutLinearInInterpolator();
        bottomPlaceholder.animate().alpha(1).setDuration(220).setInterpolator(fastOutLinearIn).start();
        bottomBar.animate().alpha(1)
                .translationY(0)
                .setDuration(220).start();
    }

    /**
     * 显示组合添加时的错误页面
     */
    private void startErrorView() {
        String errorCode = null;
        if (adapter != null && !adapter.getData().isEmpty()) {
            // Only the first status entry's error code goes to the error page; on this path every
            // device failed, so any entry carries a failure code.
            errorCode = adapter.getData().get(0).errorCode;
        }
        // The tag lookup keeps repeated finishing updates from adding another error page;
        // commitAllowingStateLoss lets the replace go through even after the state has been saved.
        if (getChildFragmentManager().findFragmentByTag("1592448500") == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.root_view, BatchBindErrorView.newInstance(errorCode), "1592448500")
                    .disallowAddToBackStack()
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity no view model is chosen and viewModel stays null.
        if (getActivity() == null) return;
        // Combo takes priority over mesh when both flags are set. Each model is scoped to the
        // activity, so other fragments of that activity share the same instance and its status
        // list.
        boolean isCombo = getArguments() == null? false : getArguments().getBoolean("args_is_combo", false);
        isMesh = getArguments() == null? false : getArguments().getBoolean("args_is_mesh", false);
        if (isCombo) {
            viewModel = ViewModelProviders.of(getActivity()).get(ComboBindViewModel.class);
        } else {
            if (isMesh){
                viewModel = ViewModelProviders.of(getActivity()).get(MeshBindViewModel.class);
                ((MeshBindViewModel)viewModel).setup("","");
                ALog.d(TAG,"viewModel:"+viewModel);
            } else {
                viewModel = ViewModelProviders.of(getActivity()).get(BatchBindingViewModel.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.batch_binding_view, container, false);
    }

    @Override
    public void onDestroy() {
        // Posting on every destroy lets the device list refresh however the page was left,
        // including by back navigation.
        super.onDestroy();
        //发送刷新事件
        EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the views and the adapter must exist before observing, since an
        // existing value in the live data is delivered to onChanged once the fragment is started.
        assignViews(view);
        setupNavigationBar(view);
        setupRecyclerView(view);
        viewModel.liveData.observe(this, this::onChanged);
        if(!isMesh){
            ArrayList<DeviceFindData> dataList = null;
            if (getArguments() != null) {
                dataList = getArguments().getParcelableArrayList("args_binding_devices");
            }
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            try{
                // 按mac去重
                Set<DeviceFindData> temp = new TreeSet<>((o1, o2) -> o1.getMac().compareTo(o2.getMac()));
                temp.addAll(dataList);
                Log.d(TAG, "onViewCreated: 需要去重");
                this.dataList = new ArrayList<>(temp);
            }catch (Exception e){
                this.dataList = dataList;
            }
            time = System.currentTimeMillis();
            ALog.d(TAG, "开始时间:" + time);
            // The model receives the same list object the fragment keeps, so iotIds written by
            // insertNewIodIds land on the devices the model was given.
            viewModel.onNewIntent(this.dataList);
        } else {
            // The loading indicator is shown and dismissed only when the data center asks for it,
            // and the callback is ignored once the activity is gone or finishing.
            if (MeshBatchDataCenter.getInstance().isNeedShowLoading()){
                LoadingCompact.showLoading(getActivity());
            }
            MeshBatchDataCenter.getInstance().getData(new MeshBatchDataCenter.MeshBatchDataCenterCallBack() {
                @Override
                public void dataCallBack(List<DeviceFindData> dataList) {
                    if(getActivity()!= null && !getActivity().isFinishing()) {
                        if(MeshBatchDataCenter.getInstance().isNeedShowLoading()){
                            LoadingCompact.dismissLoading(getActivity());
                        }
                        if(viewModel!= null){
                            time = System.currentTimeMillis();
                            ALog.d(TAG, "开始时间:" + time);
                            // The callback's list is copied before it is stored and handed to the
                            // model, so later changes here do not reach the data center's list.
                            BatchBindViewFragment.this.dataList = new ArrayList<>(dataList);
                            viewModel.onNewIntent(BatchBindViewFragment.this.dataList);
                        }
                    }
                }
            });
        }
    }

    /**
     * End action of the hide animation; it makes the bar GONE so showBottomBar's visibility guard
     * can reopen it.
     */
    private void hideBottomBarView() {
        bottomBar.setVisibility(View.GONE);
    }

    private void hideBottomPlaceholder() {
        bottomPlaceholder.setVisibility(View.GONE);
    }

    /**
     * Back leaves at once without the confirmation dialog and without routing to the deploy guide.
     */
    private void onBackClicked(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The adapter parameter shadows the field; the retried item is read from the field adapter at
     * the clicked position and passed to the model.
     */
    private void onItemChildClicked(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_retry) {
            viewModel.retry(this.adapter.getItem(position));
        }
    }
}

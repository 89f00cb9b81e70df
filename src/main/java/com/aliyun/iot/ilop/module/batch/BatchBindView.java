/*
 * Shows the live progress of binding a list of found devices, either as a plain batch or as a
 * combo. The device list and the combo flag come in through the fragment arguments. The flag
 * decides which activity-scoped view model runs the binding. Each status list the view model
 * publishes goes through onChanged, which counts failed and pending items, updates the two
 * switchers and picks the success, failure or in-progress layout. setDeviceDeploy then sends the
 * ids of the bound devices to a deploy guide page and closes the activity.
 */
package com.aliyun.iot.ilop.module.batch;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.LanguageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 添加批量绑定之后的状态ui的展示
 * */
public class BatchBindView extends Fragment {
    public static final String TAG = "BatchBinding";
    /**
     * Set in onCreate from the args_is_combo flag. It is scoped to the host activity, so any other
     * fragment of that activity asking for the same class gets this instance.
     */
    public AbstractViewModel viewModel;
    public BindingStatusAdapter adapter;
    public TextSwitcher statusSwitcher, countSwitcher;
    public View successView, switcherContainer, bottomBar, bottomPlaceholder;
    /**
     * Read from the arguments in onViewCreated and never left null after that. Its size is the
     * total in the count text, and in batch mode insertNewIodIds writes iotIds into its items.
     */
    public ArrayList<DeviceFindData> dataList = null;
    /**
     * Starts true and is recomputed on every status update. The back action reads it to choose
     * between closing at once and asking for confirmation.
     */
    public boolean finished = true;
    /**
     * Stores the device list with args_is_combo set to false, so onCreate picks
     * BatchBindingViewModel.
     */
    public static BatchBindView newInstance(ArrayList<DeviceFindData> dataList) {
        Bundle args = new Bundle();
        args.putBoolean("args_is_combo", false);
        args.putParcelableArrayList("args_binding_devices", dataList);
        BatchBindView fragment = new BatchBindView();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as newInstance, but with args_is_combo true, which selects ComboBindViewModel and the
     * combo-only paths in onChanged and setDeviceDeploy.
     */
    public static BatchBindView newComboInstance(ArrayList<DeviceFindData> dataList) {
        Bundle args = new Bundle();
        args.putBoolean("args_is_combo", true);
        args.putParcelableArrayList("args_binding_devices", dataList);
        BatchBindView fragment = new BatchBindView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the activity, so it cannot be obtained until the fragment is
        // attached to one.
        if (getActivity() == null)
            return;

        boolean isCombo = getArguments() != null && getArguments().getBoolean("args_is_combo", false);
        if (isCombo) {
            viewModel = ViewModelProviders.of(getActivity()).get(ComboBindViewModel.class);
        } else {
            viewModel = ViewModelProviders.of(getActivity()).get(BatchBindingViewModel.class);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.batch_binding_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assignViews(view);
        _AppBarLayout(view);
        _RecyclerView(view);

        // Uses the fragment as lifecycle owner, so status lists stop arriving once it is
        // destroyed.
        viewModel.liveData.observe(this, this::onChanged);

        if (getArguments() != null) {
            dataList = getArguments().getParcelableArrayList("args_binding_devices");
        }

        if (dataList == null)
            dataList = new ArrayList<>();

        // Hands the device list to the view model; later status lists for it come back through
        // onChanged.
        viewModel.onNewIntent(dataList);
    }

    private void _AppBarLayout(@NonNull View view) {
        UINavigationBar titleBar = view.findViewById(R.id.navigation_bar);

        titleBar.setDisplayDividerEnable(false);
        titleBar.setNavigationBackAction((v) -> {
            // Once nothing is pending, back posts the refresh event and closes the activity. While
            // binding is still running, it shows the exit confirmation dialog instead.
            if (finished) {
                EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
                if (getActivity() != null)
                    getActivity().finish();
            } else {
                if (getActivity() != null)
                    doubleCheckToExit(getActivity());
            }
        });
    }

    private void _RecyclerView(@NonNull View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new BindingStatusAdapter(view.getContext(), null);
        // The lambda's own adapter parameter hides the field, so the item is read through
        // BatchBindView.this.adapter. Only clicks on the tv_retry child start a retry.
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.tv_retry) {
                BindingStatus bindingStatus = BatchBindView.this.adapter.getItem(position);
                viewModel.retry(bindingStatus);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void assignViews(@NonNull View view) {
        statusSwitcher = view.findViewById(R.id.status_switcher);
        countSwitcher = view.findViewById(R.id.count_switcher);
        successView = view.findViewById(R.id.view_success);
        switcherContainer = view.findViewById(R.id.switcher_container);
        view.findViewById(R.id.button_finish).setOnClickListener(v -> setDeviceDeploy());

        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomPlaceholder = view.findViewById(R.id.bottom_placeholder);

        TextView retry_all = view.findViewById(R.id.btn_retry_all);
        retry_all.setOnClickListener(v -> viewModel.retryAll());

        TextView exit = view.findViewById(R.id.btn_exit);
        exit.setOnClickListener(v -> setDeviceDeploy());

        boolean isCombo = getArguments() != null && getArguments().getBoolean("args_is_combo", false);
        // These fixed Chinese labels replace the layout texts only in combo mode with a Chinese
        // locale.
        if (isCombo && LanguageUtils.isChineseLanguage()) {
            retry_all.setText("全部重试");
            exit.setText("结束配网");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Posted as sticky, so a subscriber that registers after this fragment is gone still
        // receives the refresh.
        EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
    }

    private void onChanged(@Nullable List<BindingStatus> bindingStatuses) {
        if (bindingStatuses == null)
            bindingStatuses = new ArrayList<>();

        boolean isCombo = getArguments() != null && getArguments().getBoolean("args_is_combo", false);

        // In batch mode, iotIds from the status list are copied back into dataList by device name,
        // so setDeviceDeploy can read them from there.
        if (!isCombo)
            insertNewIodIds(bindingStatuses);

        int successCount = 0;
        int errorCount = 0;
        int operatingCount = 0;

        for (BindingStatus bindingStatus : bindingStatuses) {
            // A negative status counts as failed and 0 or 1 counts as pending. Any other value is
            // treated as success, because success is never counted directly.
            if (bindingStatus.status.get() < 0) {
                //绑定失败
                errorCount++;
            } else if (bindingStatus.status.get() == 1 || bindingStatus.status.get() == 0) {
                //正在绑定
                operatingCount++;
            }
        }

        finished = operatingCount == 0;

        adapter.setNewData(bindingStatuses);

        // Success is derived from dataList rather than from the status list. For example, 5
        // devices with 1 failed and 2 pending gives 5 - 1 - 2 = 2.
        successCount = dataList.size() - errorCount - operatingCount;

        String countStr = getString(R.string.batch_binding_count_format, successCount, dataList.size());

        countSwitcher.setText(countStr);
        countSwitcher.setContentDescription(countStr);

        if (finished) {
            if (errorCount == 0) {
                String text = getString(R.string.device_batch_device_adding);
                statusSwitcher.setText(text);
                statusSwitcher.setContentDescription(text);
                if (isCombo) {
                    // A combo with no failures skips the success layout and goes straight to the
                    // deploy guide, which also finishes the activity.
                    setDeviceDeploy();
                    return;
                }
                bottomBar.setVisibility(View.GONE);
                bottomPlaceholder.setVisibility(View.GONE);
                switcherContainer.setVisibility(View.INVISIBLE);
                successView.setVisibility(View.VISIBLE);
            } else {
                String text = getString(R.string.device_batch_failed_add, errorCount);
                statusSwitcher.setText(text);
                statusSwitcher.setContentDescription(text);
                // Only a combo where every device failed replaces the screen with the error view.
                // Partial failures, and any batch failure, show the retry bar instead.
                if (errorCount == dataList.size() && isCombo) {
                    startErrorView();
                } else {
                    switcherContainer.setVisibility(View.VISIBLE);
                    showBottomBar();
                }
            }
        } else {
            String text = getString(R.string.device_batch_device_adding);
            statusSwitcher.setText(text);
            statusSwitcher.setContentDescription(text);
            successView.setVisibility(View.GONE);
            switcherContainer.setVisibility(View.VISIBLE);
            hideBottomBar();
        }
    }

    private void insertNewIodIds(List<BindingStatus> bindingStatuses) {
        // For each device, every status is checked by device name, so a later match overwrites an
        // earlier one. Objects.equals also matches two null names.
        for (DeviceFindData deviceFindData : dataList) {
            for (int i = 0; i < bindingStatuses.size(); i++) {
                DeviceFindData item = bindingStatuses.get(i).device;
                if (Objects.equals(item.getDeviceName(), deviceFindData.getDeviceName())) {
                    deviceFindData.setIotId(item.getIotId());
                }
            }
        }

    }

    private void showBottomBar() {

        // Returns early when the view is gone or the bar is already showing, so repeated status
        // updates do not restart the animation.
        if (getView() == null || bottomBar == null || bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // Sets the start state: both views transparent and the bar shifted 100 pixels down, then
        // made visible so the fade and slide can run.
        bottomPlaceholder.setAlpha(0);
        bottomBar.setAlpha(0);
        bottomBar.setTranslationY(100);

        bottomBar.setVisibility(View.VISIBLE);
        bottomPlaceholder.setVisibility(View.VISIBLE);

        FastOutLinearInInterpolator interpolator = new FastOutLinearInInterpolator();
        bottomPlaceholder.animate()
                .alpha(1)
                .setDuration(220)
                .setInterpolator(interpolator)
                .start();
        bottomBar.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(220)
                .start();
    }

    private void hideBottomBar() {

        // The bar is set to GONE only in the end action, so it stays visible while it fades and
        // slides out over 180 ms.
        if (getView() == null || bottomBar == null || bottomBar.getVisibility() == View.GONE) {
            return;
        }

        FastOutLinearInInterpolator interpolator = new FastOutLinearInInterpolator();
        bottomBar.animate()
                .alpha(0)
                .translationY(100)
                .withEndAction(() -> bottomBar.setVisibility(View.GONE))
                .setDuration(180)
                .setInterpolator(interpolator)
                .start();
        bottomPlaceholder.animate()
                .alpha(0)
                .withEndAction(() -> bottomPlaceholder.setVisibility(View.GONE))
                .setDuration(180)
                .setInterpolator(interpolator)
                .start();
    }

    /**
     * Collects the distinct non-null iotIds from dataList, then drops every id whose status in the
     * adapter's list is failed or in progress. Only what remains goes to the deploy guide. When nothing remains, the
     * screen still closes with RESULT_OK.
     */
    private void setDeviceDeploy() {
        ArrayList<String> devIds = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            String iotId = dataList.get(i).getIotId();
            // The contains check keeps each id once, so the single removal below takes the id out
            // completely.
            if (iotId != null && !devIds.contains(iotId)) {
                devIds.add(iotId);
            }
        }
        if (!adapter.getData().isEmpty()) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                String iotId = adapter.getData().get(i).device.getIotId();
                // A status of 1 or less covers both failed (below 0) and pending (0 or 1), so only
                // successful devices are left in devIds.
                if (adapter.getData().get(i).status.get() <= 1)
                    devIds.remove(iotId);
            }
        }

        boolean isCombo = getArguments() != null && getArguments().getBoolean("args_is_combo", false);
        if (!devIds.isEmpty()) {
            Bundle bundle = new Bundle();
            // A combo, or more than one device, opens the group guide with the whole id list. A
            // single batch device opens the single-device guide keyed by IOTID.
            if (isCombo || devIds.size() > 1) {
                bundle.putStringArrayList("DEVICE_BIND_SUCCESS", devIds);
                Router.getInstance().toUrl(getContext(), "https://com.aliyun.iot.ilop/page/device/group/deploy/guide", bundle);
            } else {
                bundle.putString("IOTID", devIds.get(0));
                Router.getInstance().toUrl(getContext(), "https://com.aliyun.iot.ilop/page/device/deploy/guide", bundle);
            }
        }
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void startErrorView() {
        String errorCode = null;
        // Only the first item's error code is passed on, and it is null when there are no items.
        if (adapter != null && !adapter.getData().isEmpty()) {
            errorCode = adapter.getData().get(0).errorCode;
        }

        // The tag lookup keeps a second error fragment from being added on later updates.
        // commitAllowingStateLoss lets the replace run even after the state has been saved.
        if (getChildFragmentManager().findFragmentByTag("1592448500") == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.root_view, BatchBindErrorView.newInstance(errorCode), "1592448500")
                    .disallowAddToBackStack()
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The negative button, labelled OK, posts the refresh event and finishes the activity. The
     * positive button, labelled Cancel, only dismisses the dialog.
     */
    public static void doubleCheckToExit(@NonNull Activity activity) {
        LinkAlertDialog exitConfirmDialog = new LinkAlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(activity.getString(R.string.device_batch_exit))
                .setNegativeButton(activity.getString(R.string.component_ok), ContextCompat.getColor(activity, R.color.color_custom_action), dialog -> {
                    if (dialog != null)
                        dialog.dismiss();

                    EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
                    activity.finish();
                })
                .setPositiveButton(activity.getString(R.string.component_cancel), ContextCompat.getColor(activity, R.color.color_custom_action), dialog -> {
                    if (dialog != null)
                        dialog.dismiss();
                })
                .create();
        // The message view exists only after create, so the larger bold text is applied between
        // create and show.
        exitConfirmDialog.getMessageView().setTextSize(16);
        exitConfirmDialog.getMessageView().setTypeface(null, Typeface.BOLD);
        exitConfirmDialog.show();
    }
}

/*
 * Shows a device's storage card: status, total and remaining capacity, and record mode, plus a
 * format button. It polls device properties while formatting. initProperties adds only the items
 * whose Func entries exist. Values are read from AppPreferences and redrawn through refreshItems
 * and handleKeyChanged. Status 3 is the formatting state: a 5-second fixed-rate task calls
 * fetchProperties and stops itself once the stored status leaves 3. Pause, hide, destroy and
 * statuses 0, 1 and 2 stop the poll, while resume and show restart it only if the status is still
 * 3. A successful format stores status 3 locally and starts polling.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.page.ipc.bean.PropertySettingBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.FuncInfo;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.TSLManager;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StorageSettingFragment extends BaseSettingFragment {
    /**
     * Static, so these titles are shared by all instances and rewritten by each initProperties;
     * items are looked up by them.
     */
    public static String storageStatusTitle;
    public static String storageTotalTitle;
    public static String storageRemainTitle;
    public static String recordModeTitle;

    /**
     * Pattern "0.00" with minimum fraction digits set to 0 gives at most two decimals and drops
     * trailing zeros: 1.5 becomes "1.5", 2.0 becomes "2".
     */
    public NumberFormat numberFormat;

    public Func func;

    public TextView formatButton;

    //轮询任务
    public Runnable pollTask;
    /**
     * One single-thread executor, built lazily and reused. pollFuture is the current schedule, or
     * null when none. startPolling, stopPolling and onDestroy touch them under this fragment's
     * lock.
     */
    public ScheduledExecutorService pollExecutor;
    public ScheduledFuture<?> pollFuture;

    public static StorageSettingFragment newInstance(String iotId, String productKey) {
        Bundle bundle = new Bundle();
        bundle.putString("iotId", iotId);
        bundle.putString("productKey", productKey);
        StorageSettingFragment fragment = new StorageSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initProperties() {
        storageStatusTitle = getString(R.string.ipc_setting_storage_status);
        storageTotalTitle = getString(R.string.ipc_setting_storage_total);
        storageRemainTitle = getString(R.string.ipc_setting_storage_remain);
        recordModeTitle = getString(R.string.ipc_setting_storage_record_mode);
        numberFormat = new DecimalFormat("0.00");
        numberFormat.setMinimumFractionDigits(0);

        this.func = TSLManager.getInstance().getTsl(iotId, productKey);
        if (null == func) {
            return;
        }
        // Items are added in order status, total, remaining and record mode, each only when Func
        // has it.
        if (hasFunc(func.getStorageStatus())) {
            addProperty(new PropertySettingBean("StorageStatus", storageStatusTitle, 3));
        }
        if (hasFunc(func.getStorageTotalCapacity())) {
            addProperty(new PropertySettingBean("StorageTotalCapacity", storageTotalTitle, 3));
        }
        if (hasFunc(func.getStorageRemainCapacity())) {
            addProperty(new PropertySettingBean("StorageRemainCapacity", storageRemainTitle, 3));
        }
        // 录像计划
        FuncInfo storageRecordMode = func.getStorageRecordMode();
        // Record mode needs params as well as the entry, since the params become the wheel
        // options.
        if (hasParams(storageRecordMode)) {
            PropertySettingBean recordModeBean = new PropertySettingBean("StorageRecordMode", recordModeTitle, 1);
            setWheelOptions(recordModeBean, storageRecordMode.getParams());
            addProperty(recordModeBean);
        }
        // Whichever item was added first gets margin 20, even when the status item is absent.
        if (properties != null && properties.size() > 0) {
            PropertySettingBean storageStateBean = properties.get(0);
            storageStateBean.setMargin(20);
        }
    }

    @Override
    public Object getLocalState(String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        // Only the record-mode item has local state; every other title yields null.
        if (title.equals(recordModeTitle)) {
            return AppPreferences.getInstance().getStorageRecordMode();
        }
        return null;
    }

    @Override
    public int getBottomLayoutRes() {
        return R.layout.ipc_vs_setting_clear_btn;
    }

    @Override
    public void setLocalState(String title, Object state) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (title.equals(recordModeTitle)) {
            // state must be an Integer here; anything else fails the cast with ClassCastException.
            AppPreferences.getInstance().setStorageRecordMode((int) state);
        }
    }

    @Override
    public void onPlainItem(NItemView itemView) {
        // Total and remaining capacity are filled from AppPreferences when their plain items are
        // bound.
        if (storageTotalTitle.equals(itemView.getTitle())) {
            setStorageValue(itemView, AppPreferences.getInstance().getStorageTotalCapacity());
        } else if (storageRemainTitle.equals(itemView.getTitle())) {
            setStorageValue(itemView, AppPreferences.getInstance().getStorageRemainCapacity());
        }
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        View customView = getCustomView();
        if (customView != null) {
            formatButton = customView.findViewById(R.id.tv_format_tf_card);
        }
        updateFormatVisibility(customView, func);
    }

    private void updateFormatVisibility(View customView, Func func) {
        // The whole custom bottom view is hidden unless Func has a format entry with isHasFunc()
        // true.
        if (func == null || func.getFormatStorageMedium() == null || !func.getFormatStorageMedium().isHasFunc()) {
            ViewVisibilityUtils.hide(customView);
        } else {
            ViewVisibilityUtils.show(customView);
        }
    }

    @Override
    public boolean shouldRefresh(Func func) {
        if (null == func) {
            return false;
        }
        if (null == this.func) {
            return true;
        }

        // A change in any of the five storage-related entries forces a refresh; only when all
        // match does the base class decide.
        if (isSameFunc(func.getStorageStatus(), this.func.getStorageStatus())
                && isSameFunc(func.getStorageTotalCapacity(), this.func.getStorageTotalCapacity())
                && isSameFunc(func.getStorageRemainCapacity(), this.func.getStorageRemainCapacity())
                && isSameFunc(func.getStorageRecordMode(), this.func.getStorageRecordMode())
                && isSameFunc(func.getFormatStorageMedium(), this.func.getFormatStorageMedium())
        ) {
            return super.shouldRefresh(func);
        }

        return true;
    }

    @Override
    public void refreshItems() {
        // After the base refresh, status text and format-button state are redrawn from the stored
        // status.
        super.refreshItems();
        updateStorageStatus();
    }

    @Override
    public void handleKeyChanged(String identifier) {
        // identifier must not be null, since equals is called on it. Unknown keys change nothing.
        if (identifier.equals(getString(R.string.storage_total_capacity_key))) {
            setStorageValue(totalItem(), AppPreferences.getInstance().getStorageTotalCapacity());
        } else if (identifier.equals(getString(R.string.storage_remain_capacity_key))) {
            setStorageValue(remainItem(), AppPreferences.getInstance().getStorageRemainCapacity());
        } else if (identifier.equals(getString(R.string.storage_status_key))) {
            updateStorageStatus();
        } else if (identifier.equals(getString(R.string.storage_record_mode_key))) {
            updateItemIndex(recordModeItem());
        }
    }

    private void updateStorageStatus() {
        String value = "";
        int status = AppPreferences.getInstance().getStorageStatus();
        // An unknown status returns before anything changes, leaving text, button and polling as
        // they were.
        switch (status) {
            case 0:
                value = getString(R.string.ipc_setting_storage_no_sdcard);
                break;
            case 1:
                value = getString(R.string.ipc_setting_storage_normal);
                break;
            case 2:
                value = getString(R.string.ipc_setting_storage_not_format);
                break;
            case 3:
                value = getString(R.string.ipc_setting_storage_formatting);
                break;
            default:
                return;
        }
        NItemView itemView = statusItem();
        if (itemView != null) {
            itemView.setSubInfoVal(value);
            itemView.setDotVisiable(false);
        }
        // Statuses 1 and 2 enable the red format button and end polling. Status 3 disables the
        // button but leaves any poll running; status 0 disables it and stops polling.
        if (1 == status || 2 == status) {
            setFormatButtonState(R.color.ipc_txt_red, true);
            stopPolling();
        } else {
            setFormatButtonState(R.color.ipc_txt_light, false);
            if (status == 0) {
                stopPolling();
            }
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        if (formatButton != null) {
            formatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFormatDialog();
                }
            });
        }
    }

    private void checkPolling(){
        int status = AppPreferences.getInstance().getStorageStatus();
        // Polling restarts only while the stored status is still 3 (formatting).
        if (3 == status) {
            startPolling();
        }
    }

    private synchronized void startPolling() {
        // The task and executor are created once and reused across restarts.
        if (pollTask == null) {
            pollTask = new Runnable() {
                @Override
                public void run() {
                    int status = AppPreferences.getInstance().getStorageStatus();
                    // The task ends its own schedule as soon as another path changes the stored
                    // status away from 3.
                    if (3 != status) {
                        stopPolling();
                        return;
                    }
                    DevicePropertyManager.getInstance().fetchProperties(iotId);
                }
            };
        }
        if (pollExecutor == null) {
            pollExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                public AtomicInteger counter = new AtomicInteger();

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "storage-thread: " + counter.incrementAndGet());
                }
            });
        }
        // Cancelling first keeps at most one schedule active. The first fetch runs after 5000 ms,
        // then every 5000 ms.
        stopPolling();
        pollFuture = pollExecutor.scheduleAtFixedRate(pollTask, 5000, 5000, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopPolling() {
        if (pollFuture != null) {
            // cancel(true) also interrupts a run in progress. Clearing the field lets the next
            // startPolling schedule afresh.
            pollFuture.cancel(true);
            pollFuture = null;
        }
    }

    private NItemView statusItem() {
        return findItemByTitle(storageStatusTitle);
    }

    private NItemView totalItem() {
        return findItemByTitle(storageTotalTitle);
    }

    private NItemView remainItem() {
        return findItemByTitle(storageRemainTitle);
    }

    private NItemView recordModeItem() {
        return findItemByTitle(recordModeTitle);
    }

    private void setFormatButtonState(int color, boolean enable) {
        // This does nothing when the bottom view had no format button.
        if (formatButton == null) {
            return;
        }
        formatButton.setTextColor(getResources().getColor(color));
        formatButton.setEnabled(enable);
    }

    private void setStorageValue(NItemView itemView, float value) {
        if (itemView != null) {
            itemView.setSubInfoVal(formatStorageSize(value));
        }
    }

    private String formatStorageSize(float value) {
        // The input is treated as megabytes. 0.5 gives "0MB", 512 gives "512MB", 1536 gives 1.5
        // after the first step and "1.5GB", and 2097152 gives 2048, then 2 and "2TB".
        if (value < 1) {
            return "0MB";
        }
        float temp = value / 1024;
        if (temp < 1) {
            return numberFormat.format(value) + "MB";
        }
        temp = temp / 1024;
        if (temp < 1) {
            return numberFormat.format(value / 1024) + "GB";
        }
        return numberFormat.format(temp) + "TB";
    }

    public void showFormatDialog() {
        // Choosing an item starts the format. On success, status 3 is stored before the isInvalid
        // check, so the stored state shows formatting even if the fragment is gone. Only a live
        // fragment starts polling and disables the button.
        new ConfirmDialog2.ConfirmDialogBuilder()
                .setItems(getResources().getStringArray(R.array.StorageFormat))
                .setCancelable(false)
                .setItemColor(0, R.color.ipc_txt_light)
                .setItemColor(1, R.color.ipc_txt_red)
                .setCanceledOnTouchOutside(true)
                .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onItemSelected(String item) {
                        RecordPlanApi.formatStorage(iotId, new RecordPlanApi.SimpleCallback() {
                            @Override
                            public void onError(int code, String message) {
                                if (isInvalid()) return;
                                showToastRes(R.string.ipc_setting_storage_clear_fail);
                            }

                            @Override
                            public void handleSuccess() {
                                AppPreferences.getInstance().setStorageStatus(3);
                                if (isInvalid()) return;
                                startPolling();
                                setFormatButtonState(R.color.ipc_txt_light, false);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getFragmentManager(), ConfirmDialog2.class.getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the poll, and showing resumes it only if still formatting.
        if (hidden) {
            stopPolling();
        }else {
            checkPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same lock as startPolling and stopPolling, so no schedule can be added between
        // the cancel and the shutdown. Nulling the executor makes any later start build a new one.
        synchronized (this) {
            stopPolling();
            if (pollExecutor != null) {
                pollExecutor.shutdownNow();
                pollExecutor = null;
            }
        }
    }
}

/*
 * Edits one countdown of a device. loadData runs on a pool thread and reads the target countdown
 * and the device's full list from the intent. It keeps an untouched copy and a working copy of
 * that countdown. When the view model reports back, onDataLoaded is posted to the main thread and
 * wires the hour, minute and second wheels, the run switch and the property list to the working
 * copy. Each edit calls updateActionViewSelector to decide whether Save is enabled. Saving sends
 * the working copy's content string through the view model, replaces the matching entry in the
 * list, then returns the list or opens the list screen.
 */
package com.aliyun.iot.ilop.page.device.countdown.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.countdown.CountDown;
import com.aliyun.iot.ilop.page.device.countdown.CountDownList;
import com.aliyun.iot.ilop.page.device.countdown.adapter.PropertyAdapter;
import com.aliyun.iot.link.ui.component.LinkBottomDialog;
import com.aliyun.iot.link.ui.component.LinkSwitchButton;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelLayer;
import com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer;
import com.aliyun.iot.utils.InsetDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class CountdownActivity extends BaseActivity {
    public final static String TAG = "CountdownActivity";
    public static final String ARGS_IOT_ID = "ARGS_IOT_ID";

    public static final String ARGS_GROUP_ID = "ARGS_GROUP_ID";
    public static final String ARGS_TARGET = "ARGS_TARGET";
    public static final String ARGS_COUNTDOWN_LIST = "ARGS_COUNTDOWN_LIST";
    /**
     * Number of values on each wheel: seconds and minutes show 0..59 and hours 0..23, so the
     * longest countdown that can be picked is 23:59:59.
     */
    public static final int SEC_MAX_VALUE = 60;
    public static final int MIN_MAX_VALUE = 60;
    public static final int HOUR_MAX_VALUE = 24;

    /**
     * 初始值
     */
    public CountDown mIdleCountdown = null;
    /**
     * 当前页面操作值
     */
    public CountDown mNewCountdown = null;

    /**
     * Current wheel values. setNewTimeLeft folds them back into mNewCountdown.timeLeft whenever
     * one of them changes.
     */
    public @IntRange(from = 0, to = 23) int mHour = 0;
    public @IntRange(from = 0, to = 59) int mMinute = 0;
    public @IntRange(from = 0, to = 59) int mSecond = 0;

    public UINavigationBar.UIBarButtonItem saveItem;
    public UINavigationBar navigationBar;
    public LinkSwitchButton switchButton;
    public ILopWheelView<String> mHourWv;
    public ILopWheelView<String> mMinuteWv;
    public ILopWheelView<String> mSecondWv;
    public TextView propertyName;
    public RecyclerView propertyList;
    public View interceptorView;
    public View wheelContainer;
    public String controlGroupId;
    public String iotId;
    /**
     * Built at the end of loadData. Its result callback is what triggers onDataLoaded.
     */
    public CountdownViewModel viewModel;
    /**
     * Every countdown of the device, read from the intent. saveToList replaces the edited entry in
     * place, and showSaved sends the whole list back.
     */
    public CountDownList countDownList;

    /**
     * 获取资源View
     */
    private void assignViews() {
        navigationBar = findViewById(R.id.navigation_bar);
        switchButton = findViewById(R.id.button_switch);
        mHourWv = findViewById(R.id.wheel_view_hour);
        mMinuteWv = findViewById(R.id.wheel_view_minute);
        mSecondWv = findViewById(R.id.wheel_view_second);
        propertyName = findViewById(R.id.tv_property_name);
        propertyList = findViewById(R.id.property_list);
        interceptorView = findViewById(R.id.layout_interceptor);
        wheelContainer = findViewById(com.aliyun.iot.ilop.page.device.R.id.wheel_container);
    }

    /**
     * 顶部导航栏返回点击事件
     *
     * @param view
     */
    private void onBackClick(View view) {
        backPressImpl();
    }

    /**
     * Shared by the toolbar back action and the system back key. It leaves at once when neither
     * copy is running or when the copies match under attributeEquals; otherwise it asks whether to
     * save.
     */
    private void backPressImpl() {
        // Wheels are stopped before the copies are compared, the same way onSave does.
        stopWheelScroll();
        //新旧倒计时都未运行则直接退出
        if (mNewCountdown.isRunning == 0 && mIdleCountdown.isRunning == 0) {
            finish();
        } else {
            //判断原始属性和新属性是否相等，相等则结束，不相等则判断意见
            if (mIdleCountdown.attributeEquals(mNewCountdown)) {
                finish();
            } else {
                //弹窗选择
                showRational();
            }
        }
    }

    /**
     * 保存按钮点击事件
     *
     * @param view
     */
    private void onSaveClick(View view) {
        onSave();
    }

    /**
     * 弹窗询问是否保存后返回
     */
    private void showRational() {
        // Captured so the dialog lambdas can call the private handlers below.
        final CountdownActivity context = this;
        // Three choices: save-and-return runs onSave, which finishes only after a successful save;
        // discard finishes at once; cancel or a touch outside just closes the sheet.
        new LinkBottomDialog.Builder(this)
                .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                .addItem(getString(R.string.scene_create_scene_back_save_back),
                        AApplication.getInstance().getResources()
                                .getColor(com.aliyun.iot.ilop.component.R.color.color_custom_action),
                        (dialog, value, index) -> context.onSaveDialogConfirmed(dialog, value, index)
                )
                .addItem(getString(R.string.scene_create_scene_back_back),
                        AApplication.getInstance().getResources()
                                .getColor(com.aliyun.iot.ilop.component.R.color.color_custom_action),
                        (dialog, value, index) -> {
                            context.onDiscardDialogConfirmed(dialog, value, index);
                        }
                )
                .setNegativeButton(getString(R.string.component_cancel), LinkBottomDialog::dismiss)
                .setNegativeButtonColor(AApplication.getInstance().getResources()
                        .getColor(com.aliyun.iot.ilop.component.R.color.color_custom_action))
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }

    /**
     * 弹窗结束当前页面
     *
     * @param dialog
     * @param name
     * @param index
     */
    private void onDiscardDialogConfirmed(LinkBottomDialog dialog,
                                          String name, int index) {
        dialog.dismiss();
        finish();
    }


    /**
     * 弹窗保存并 返回
     *
     * @param dialog
     * @param name
     * @param index
     */
    private void onSaveDialogConfirmed(LinkBottomDialog dialog,
                                       String name, int index) {
        dialog.dismiss();
        // If the working time is zero, onSave only shows a toast, so the page stays open.
        onSave();
    }



    /**
     * Opens the editor without ARGS_TARGET. loadData then edits the first entry of the list, and
     * showSaved starts CountdownListActivity itself after saving. A blank group id is left out of
     * the intent.
     */
    public static void create(Context context, String iotId, @Nullable String groupId, CountDownList countDownList) {
        Intent intent = new Intent(context, CountdownActivity.class);
        intent.putExtra(ARGS_IOT_ID, iotId);
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra(ARGS_GROUP_ID, groupId);
        }
        intent.putExtra(ARGS_COUNTDOWN_LIST, countDownList);
        context.startActivity(intent);
    }

    /**
     * Opens the editor for a given countdown with request code 0x1234, the same value as
     * CountdownListActivity.REQUEST_SET_COUNTDOWN, so the saved list comes back through that
     * activity's onActivityResult. context must be an Activity or the cast throws.
     */
    public static void edit(Context context, String iotId, @Nullable String groupId, CountDownList countDownList,
                            CountDown target) {
        Intent intent = new Intent(context, CountdownActivity.class);
        intent.putExtra(ARGS_IOT_ID, iotId);
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra(ARGS_GROUP_ID, groupId);
        }
        intent.putExtra(ARGS_COUNTDOWN_LIST, countDownList);
        intent.putExtra(ARGS_TARGET, target);
        ((Activity) context).startActivityForResult(intent, 0x1234);
    }

    /**
     * Builds the unit label layer for a wheel from a string resource. maxValue is passed straight
     * to MyWheelSuffixLayer together with the fixed grey color.
     */
    private WheelLayer getWheelLayer(@StringRes int res, String maxValue) {
        MyWheelSuffixLayer hourLayer = new MyWheelSuffixLayer(
                getString(res),
                12,
                ContextCompat.getColor(this, R.color.component_color_666666),
                4, maxValue
        );
        return hourLayer;
    }

    /**
     * Each wheel item's text equals its position, so "7" sits at index 7. This must run after
     * loadData has set mHour, mMinute and mSecond, because setDefault uses them.
     */
    private void initWheelView() {
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < HOUR_MAX_VALUE; i++) {
            hourList.add(String.valueOf(i));
        }
        mHourWv.setData(hourList);

        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < MIN_MAX_VALUE; i++) {
            minuteList.add(String.valueOf(i));
        }
        mMinuteWv.setData(minuteList);

        List<String> secondList = new ArrayList<>();
        for (int i = 0; i < SEC_MAX_VALUE; i++) {
            secondList.add(String.valueOf(i));
        }
        mSecondWv.setData(secondList);

        mHourWv.setDefault(mHour);
        mMinuteWv.setDefault(mMinute);
        mSecondWv.setDefault(mSecond);

        mHourWv.addWheelLayer(getWheelLayer(R.string.device_hour, "24"));
        mMinuteWv.addWheelLayer(getWheelLayer(R.string.scene_minute, "60"));
        mSecondWv.addWheelLayer(getWheelLayer(R.string.device_second, "60"));

        // Adds a mask layer to each wheel with three color stops at the top, middle and bottom.
        mHourWv.addWheelLayer(new WheelMaskLayer(new int[]{-1, 0xFFFFFF, -1}, new float[]{0f, .5f, 1f}));
        mMinuteWv.addWheelLayer(new WheelMaskLayer(new int[]{-1, 0xFFFFFF, -1}, new float[]{0f, .5f, 1f}));
        mSecondWv.addWheelLayer(new WheelMaskLayer(new int[]{-1, 0xFFFFFF, -1}, new float[]{0f, .5f, 1f}));

        mHourWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String item, int position) {
                // Only a changed value rewrites timeLeft, but the Save state is refreshed on every
                // settled selection. The minute and second wheels below follow the same pattern.
                if (mHour != Integer.parseInt(item)) {
                    mHour = Integer.parseInt(item);
                    setNewTimeLeft();
                }
                updateActionViewSelector();
            }

            @Override
            public void onWheelSelecting(String item, int position) {

            }
        });

        mMinuteWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String item, int position) {
                if (mMinute != Integer.parseInt(item)) {
                    mMinute = Integer.parseInt(item);
                    setNewTimeLeft();
                }
                updateActionViewSelector();
            }

            @Override
            public void onWheelSelecting(String item, int position) {

            }
        });

        mSecondWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String item, int position) {
                if (mSecond != Integer.parseInt(item)) {
                    mSecond = Integer.parseInt(item);
                    setNewTimeLeft();
                }
                updateActionViewSelector();

            }

            @Override
            public void onWheelSelecting(String item, int position) {
            }
        });
    }

    /**
     * Runs on the default thread pool, started from onCreate. No views are touched here.
     */
    @WorkerThread
    private void loadData() {
        countDownList = getIntent().getParcelableExtra(ARGS_COUNTDOWN_LIST);
        CountDown target;
        if (getIntent().hasExtra(ARGS_TARGET)) {
            target = getIntent().getParcelableExtra(ARGS_TARGET);
        } else {
            // Without ARGS_TARGET (the create path), the first countdown in the list is the one
            // edited.
            target = countDownList.list.get(0);
        }

        //原始值
        mIdleCountdown = target.copy();
        //操作值
        mNewCountdown = target.copy();
        //未设置过倒计时则默认开启并设为5分钟
        if (target.timeLeft == 0) {
            // A countdown that has never been set (timeLeft 0) starts out running with 300 s, i.e.
            // 0 h 5 min 0 s, and a fresh timestamp. Only the working copy gets these values, so it
            // differs from the untouched copy.
            mNewCountdown.isRunning = 1;
            mNewCountdown.timeLeft = 300;
            mNewCountdown.timestamp = String.valueOf(System.currentTimeMillis());
        } else if (target.currentTimeLeft() == 0) {
            // A countdown whose remaining time has already run out is marked not running in both
            // copies, so this reset does not count as an unsaved change.
            mNewCountdown.isRunning = 0;
            mIdleCountdown.isRunning = 0;
        }
        //初始化倒计时时分秒
        int timeLeft = mNewCountdown.timeLeft;
        // Split into wheel values. For timeLeft 3725: hour = 3725 / 3600 = 1, minute = 125 / 60 =
        // 2, second = 3725 - 3600 - 120 = 5.
        mHour = timeLeft / 3600;
        mMinute = timeLeft % 3600 / 60;
        mSecond = timeLeft - mHour * 3600 - mMinute * 60;

        viewModel = new CountdownViewModel(this,
                iotId,
                controlGroupId,
                countDownList,
                this::onViewModelResult);

    }

    private void onViewModelResult(boolean result, Object obj) {
        // Whatever result and obj are, the UI setup is moved to the main thread.
        ThreadPool.MainThreadHandler.getInstance().post(this::onDataLoaded);
    }

    /**
     * The loading spinner shown in onCreate is dismissed here.
     */
    private void onDataLoaded() {
        LoadingCompact.dismissLoading(this, true);
        updateActionViewSelector();
        // The switch gets its state before its listener is attached, so setting the initial value
        // does not call onRunningChanged.
        switchButton.setChecked(mNewCountdown.isRunning == 1, true, false);
        switchButton.setOnCheckedChangeListener((button, isChecked) -> {
            onRunningChanged(button, isChecked);
        });

        initWheelView();

        propertyName.setText(mIdleCountdown.name);
        // The adapter starts from the untouched copy's specs and powerSwitch. On each change
        // notification, its checkedPosition is copied into the working copy.
        PropertyAdapter adapter = new PropertyAdapter(mIdleCountdown.specs, mIdleCountdown.powerSwitch);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mNewCountdown.powerSwitch = adapter.checkedPosition;
                updateActionViewSelector();
            }
        });
        propertyList.setAdapter(adapter);

        // A stopped countdown opens with the wheels and list dimmed.
        setViewsEnable(mNewCountdown.isRunning == 1);
    }

    /**
     * 修改是否执行倒计时
     *
     * @param button
     * @param isChecked
     */
    private void onRunningChanged(CompoundButton button, boolean isChecked) {
        // Turning the switch only changes isRunning. The chosen time and power setting stay in the
        // working copy.
        mNewCountdown.isRunning = isChecked ? 1 : 0;
        setViewsEnable(isChecked);
        updateActionViewSelector();
    }

    @MainThread
    private void onPropertiesUpdated(String errorMessage) {
        // A null or empty message means success and shows the saved toast. Any other text is shown
        // as the error.
        LoadingCompact.dismissLoading(this, true);
        boolean success = TextUtils.isEmpty(errorMessage);
        LinkToast.makeText(this, success ? getString(R.string.home_save_success) : errorMessage)
                .setGravity(Gravity.CENTER)
                .show();
    }

    private void onSave() {
        stopWheelScroll();
        // A zero time is rejected with a toast and nothing is sent.
        if (mNewCountdown.timeLeft == 0) {
            LinkToast.makeText(this, R.string.device_countdown_zerotip)
                    .setGravity(Gravity.CENTER)
                    .show();
        } else {

            LoadingCompact.showLoading(this, AApplication.getInstance().getResources()
                    .getColor(R.color.color_custom_action));

            // Running: the timestamp is now. Stopped: the timestamp is placed timeLeft seconds in
            // the past, so with timeLeft 300 it becomes now minus 300000 ms.
            if (mNewCountdown.isRunning == 1) {
                mNewCountdown.timestamp = String.valueOf(System.currentTimeMillis());
            } else {
                mNewCountdown.timestamp = String.valueOf(System.currentTimeMillis() - mNewCountdown.timeLeft * 1000L);
            }
            // Save is disabled while the request is in flight. On failure, showFailed calls
            // updateActionViewSelector to restore it.
            saveItem.setEnable(false);
            navigationBar.updateItem(R.string.component_save);
            setProperties(mNewCountdown.toContentStr());
        }
    }

    private void setNavigationBar() {

        navigationBar.setTitle(getString(R.string.device_countdown));

        final CountdownActivity context = this;

        // The item is keyed by R.string.component_save, the same id that updateItem uses to redraw
        // it after setEnable.
        saveItem = new UINavigationBar.UIBarButtonItem(
                R.string.component_save,
                getString(R.string.component_save),
                false,
                view -> {
                    context.onSaveClick(view);
                }
        );
        navigationBar.addItem(saveItem);

        // Set up the back action
        navigationBar.setNavigationBackAction(view -> context.onBackClick(view));
    }

    private void setNewTimeLeft() {
        // Example: 1 h 2 min 5 s gives 5 + 120 + 3600 = 3725 seconds.
        mNewCountdown.timeLeft = mSecond + mMinute * 60 + mHour * 3600;
    }

    /**
     * 入口：设置属性
     */
    private void setProperties(@NonNull String contents) {

        // The change is sent under the untouched copy's identifier. On success, the list is
        // updated on a pool thread; on failure, the error is shown on the main thread.
        viewModel.updateCountDownList(this.mIdleCountdown.identifier,
                contents, new CountdownViewModel.Callback() {
                    @Override
                    public void onCompleted(String contents, String target) {
                        ThreadPool.DefaultThreadPool.getInstance().submit(() -> saveToList(target, contents));
                    }

                    @Override
                    public void onFailed(String msg) {
                        ThreadPool.MainThreadHandler.getInstance().post(
                                () -> showFailed()
                        );
                    }

                    private void showFailed() {
                        updateActionViewSelector();
                        onPropertiesUpdated(getString(R.string.home_save_fail));
                    }

                    // Finds the entry with the same identifier as the untouched copy and puts the
                    // working copy there. If no entry matches, the list is left as it was. The
                    // untouched copy is then refreshed so that a later back press sees no
                    // difference.
                    private void saveToList(String target, String contents) {
                        int entry = -1;
                        for (int i = 0; i < countDownList.list.size(); i++) {
                            CountDown countDown = countDownList.list.get(i);
                            if (mIdleCountdown.identifier.equals(countDown.identifier)) {
                                entry = i;
                                break;
                            }
                        }
                        if (-1 != entry) {
                            countDownList.list.set(entry, mNewCountdown);
                        }
                        mIdleCountdown = mNewCountdown.copy();
                        ThreadPool.MainThreadHandler.getInstance().post(() -> showSaved(target, contents));
                    }

                    // The result intent carries the list, plus the target and contents reported by
                    // the view model. On the create path there is no ARGS_TARGET, so the list
                    // screen is started directly. The editor finishes on both paths.
                    private void showSaved(String target, String contents) {
                        onPropertiesUpdated(null);

                        Intent intent = new Intent(CountdownActivity.this, CountdownListActivity.class);
                        intent.putExtra(ARGS_IOT_ID, iotId);
                        countDownList.target = target;
                        countDownList.contents = contents;
                        intent.putExtra(ARGS_COUNTDOWN_LIST, countDownList);
                        setResult(RESULT_OK, intent);
                        if (!getIntent().hasExtra(ARGS_TARGET)) {
                            startActivity(intent);
                        }
                        finish();
                    }
                });
    }

    /**
     * Save is enabled only when at least one copy is running and attributeEquals reports a
     * difference. Turning off a countdown that was on enables it. Changing the time while the
     * switch was off and still is off keeps it disabled.
     */
    private void updateActionViewSelector() {
        if (mNewCountdown.isRunning == 0 && mIdleCountdown.isRunning == 0) {
            saveItem.setEnable(false);
        } else {
            if (mNewCountdown.attributeEquals(mIdleCountdown)) {
                saveItem.setEnable(false);
            } else {
                saveItem.setEnable(true);
            }
        }
        navigationBar.updateItem(R.string.component_save);
    }

    /**
     * 列表样式
     */
    private void setPropertyList() {
        // Sets up only the layout and dividers. The adapter is attached later, in onDataLoaded.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false);
        propertyList.setLayoutManager(layoutManager);
        propertyList.setHasFixedSize(true);
        InsetDividerDecoration decoration
                = new InsetDividerDecoration(this,
                getResources().getDimensionPixelOffset(R.dimen.count_down_list_item_start_inset));
        propertyList.addItemDecoration(decoration);
    }


    /**
     * When disabled, interceptorView is shown and the list and wheels fade to 40% opacity over the
     * platform's short animation time. When enabled, the view is hidden and full opacity is
     * restored.
     */
    private void setViewsEnable(boolean enable) {
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        if (enable) {
            interceptorView.setVisibility(View.GONE);
            propertyList.animate().alpha(1.0f).setInterpolator(interpolator).setDuration(duration).start();
            wheelContainer.animate().alpha(1.0f).setInterpolator(interpolator).setDuration(duration).start();
        } else {
            interceptorView.setVisibility(View.VISIBLE);
            propertyList.animate().alpha(.4f).setInterpolator(interpolator).setDuration(duration).start();
            wheelContainer.animate().alpha(.4f).setInterpolator(interpolator).setDuration(duration).start();
        }
    }


    /**
     * 停止滚动
     */
    private void stopWheelScroll() {
        // The null checks let this run from onPause or a back press even if a wheel view was not
        // found.
        if (null != mHourWv) {
            mHourWv.stopScroll();
        }
        if (null != mMinuteWv) {
            mMinuteWv.stopScroll();
        }
        if (null != mSecondWv) {
            mSecondWv.stopScroll();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same unsaved-change check as the toolbar back
        // action.
        backPressImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iotId = getIntent().getStringExtra(ARGS_IOT_ID);
        controlGroupId = getIntent().getStringExtra(ARGS_GROUP_ID);
        // An empty id or the literal text "null" (in any case) is treated as no group.
        if (TextUtils.isEmpty(controlGroupId) || "null".equalsIgnoreCase(controlGroupId)) {
            controlGroupId = null;
        }
        setContentView(R.layout.ilop_device_activity_countdown);
        setAppBarColorWhite();
        assignViews();
        setNavigationBar();
        setPropertyList();
        // The spinner stays up until onDataLoaded dismisses it after the view model reports back.
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources()
                .getColor(R.color.color_custom_action));
        ThreadPool.DefaultThreadPool.getInstance().submit(this::loadData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any wheel that is still scrolling when the page loses focus.
        stopWheelScroll();
    }
}

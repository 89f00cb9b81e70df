/*
 * Builds a settings page as a vertical list of NItemView rows, one per PropertySettingBean that a
 * subclass adds in initProperties, keeps the rows in step with locally stored state, and sends the
 * user's changes to the device. initViews clears the container, rebuilds the properties and the
 * rows, and may inflate a bottom area. initListeners then fills every row through refreshItems. A
 * click on a switch row, or a pick in the wheel dialog, goes to updateRemoteValue, which updates
 * the row at once and rolls it back if the device reports no change. Preference changes are
 * observed only between onResume and onPause and are routed to handleKeyChanged. Thing-model
 * changes are observed between onStart and onStop and can prompt a full rebuild.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.page.ipc.bean.PropertySettingBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.FuncInfo;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.base.InterParam;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.ITSLChangeListener;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.TSLManager;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：提供一个结合wheel输入相关组件的布局
 */
public abstract class BaseSettingFragment extends BaseIpcFragment {
    public static final String TAG = BaseSettingFragment.class.getSimpleName();
    /**
     * View tag keys shared by every instance; they stay 0 until handleArguments assigns resource
     * ids, so rows must only be tagged after that call.
     */
    public static int keysTagId;
    public static int namesTagId;
    public static int keyTagId;
    public LinearLayout container;
    /**
     * 底部区域的ViewStub
     */
    public ViewStub bottomStub;
    /**
     * 自定义的底部view ，只会被创建一次
     */
    public View customView;
    /**
     * wheel 输入组件
     */
    public WheelPickerDialog optionPicker;
    public String iotId;
    public String productKey;
    /**
     * 当前成员的item 列表
     */
    public List<PropertySettingBean> properties;
    /**
     * setting item 的初始化显示
     */
    public NItemView[] itemViews;
    /**
     * 单击事件监听
     */
    public ItemClickListener itemListener;
    public SettingListener settingListener;
    /**
     * 是否为自己的设备
     */
    public Boolean owned;
    /**
     * 工具Handler
     */
    public Handler handler;

    /**
     * 当前页面是否对用户可见
     */
    public boolean visible;

    /**
     * 应用偏好对象监听
     */
    public AppPreferences.PreferenceChangeListener localStateListener = new AppPreferences.PreferenceChangeListener() {
        // The callback is posted to the main-looper handler made in handleArguments, so
        // handleKeyChanged always runs on the UI thread; empty keys are dropped there.
        @Override
        public void onPreferenceChanged(final String key) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    handleKeyChanged(key);
                }
            });
        }
    };
    /**
     * 非开关item 的单击事件（防抖）
     */
    public View.OnClickListener itemClickListener;
    /**
     * 开关item 的单击事件
     */
    public View.OnClickListener wheelClickListener;
    /**
     * 物模型监听
     */
    public ITSLChangeListener tslChangeListener;

    /**
     * Only a picker whose dialog is showing is dismissed and cleared; otherwise the old reference
     * is kept and is replaced by the next showOptionPicker.
     */
    private void dismissDialog() {
        if (optionPicker != null) {
            Dialog dialog = optionPicker.getDialog();
            if (dialog != null && dialog.isShowing()) {
                optionPicker.dismiss();
                optionPicker = null;
            }
        }
    }

    //注册function变化
    private void registerTslListener() {
        // The listener is created once and reused, so onStop unregisters the same instance that
        // onStart registered under productKey.
        if (tslChangeListener == null) {
            tslChangeListener = new ITSLChangeListener() {
                @Override
                public void onChanged(Func func) {
                    if (!shouldRefresh(func)) {
                        return;
                    }

                    // No prompt is shown while isInvalid() is true. Pressing update rebuilds the
                    // page from the new model.
                    if (!isInvalid()) {
                        new CommonDialog.CommonDialogBuilder(hostActivity)
                                .setMessage(getString(R.string.ipc_setting_hint_refresh))
                                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)  // 内容居左居中
                                .setSuccessText(getString(R.string.ipc_setting_update))
                                .setSuccessListener(new CommonDialog.OnDialogClickListener2() {
                                    @Override
                                    public void onClick() {
                                        refreshOnMainThread();
                                    }
                                })
                                .show();
                    }
                }
            };
        }
        TSLManager.getInstance().registerTSLChangedListener(productKey, tslChangeListener);
    }

    private void unregisterTslListener() {
        TSLManager.getInstance().unregisterTSLChangedListener(productKey, tslChangeListener);
    }

    /**
     * Calls from other threads re-post themselves to the main handler. It then closes any picker,
     * rebuilds rows (which reruns initProperties) and reloads their values.
     */
    private void refreshOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshOnMainThread();
                }
            });
            return;
        }
        dismissDialog();
        initViews(rootView);
        refreshItems();
    }

    private void buildItemViews() {
        // With no properties no rows are built and itemViews stays null, which every later row
        // method treats as "nothing to do".
        if (properties == null || properties.size() == 0) {
            return;
        }
        createClickListeners();
        itemViews = new NItemView[properties.size()];
        // Rows are 55dp tall and the divider inset is 24dp; both are converted to pixels once for
        // the whole loop.
        int aliMedium = 55;
        int itemHeight = (int) ScreenHelper.dpToPx(getContext(), aliMedium);
        int controlMargin = 24;
        int lineMargin = (int) ScreenHelper.dpToPx(getContext(), controlMargin);
        int subInfoColor = getResources().getColor(R.color.ipc_txt_light);
        for (int index = 0; index < properties.size(); index++) {
            PropertySettingBean bean = properties.get(index);
            NItemView itemView = new NItemView(getContext());
            itemView.setTitle(bean.getTitle());
            itemView.setType(bean.getLayoutType());
            itemView.setSubInfoColor(subInfoColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            int topMargin = bean.getMargin();
            // A positive margin starts a new group: it becomes a top margin in dp and the divider
            // is hidden. Other rows keep a divider inset from the left.
            if (topMargin > 0) {
                params.topMargin = (int) ScreenHelper.dpToPx(getContext(), topMargin);
                itemView.setShowTopLine(false);
            } else {
                itemView.setTopLineMarginLeft(lineMargin);
            }
            // handleItemClick, refreshItems and the picker read these three tags back to decide
            // how each row behaves.
            itemView.setTag(keyTagId, bean.getKey());
            itemView.setTag(namesTagId, bean.getWheelNames());
            itemView.setTag(keysTagId, bean.getWheelKeys());
            itemView.setLayoutParams(params);
            itemView.applyAttributes();
            // Layout type 4 rows get the plain listener, so toggles are not debounced; all other
            // rows get the debounced one.
            itemView.setOnClickListener(4 == bean.getLayoutType() ? wheelClickListener : itemClickListener);
            itemViews[index] = itemView;
            container.addView(itemView);
        }
    }

    private void createClickListeners() {
        // Both listeners end in handleItemClick; they differ only in debouncing.
        itemClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                handleItemClick(view);
            }
        };
        wheelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick(view);
            }
        };
    }

    //初始化监听
    @Override
    public void initListeners() {
        super.initListeners();
        // Runs after the views exist, so each row shows its stored value as soon as listeners are
        // set up.
        refreshItems();
    }

    /**
     * Zero means no bottom area; subclasses return a layout resource to have it inflated into
     * bottomStub.
     */
    public int getBottomLayoutRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_base_setting;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity receives the SettingListener calls only if it implements the
        // interface; otherwise the field stays null.
        if (context instanceof SettingListener) {
            settingListener = (SettingListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        properties = new ArrayList<>();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        settingListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ALog.e(TAG, "onHiddenChanged: " + hidden);
        // While hidden, the preference listener is removed, so updates only reach shown pages.
        visible = !hidden;
        if (visible) {
            AppPreferences.getInstance().addListener(localStateListener);
        } else {
            AppPreferences.getInstance().removeListener(localStateListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.visible = false;
        AppPreferences.getInstance().removeListener(localStateListener);
        // The picker is closed here so it does not outlive the paused page.
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.e(TAG, "onResume: " + getClass().getSimpleName());
        this.visible = true;
        AppPreferences.getInstance().addListener(localStateListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerTslListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterTslListener();
    }

    private void handleItemClick(View view) {
        if (itemViews == null || itemViews.length == 0) {
            return;
        }
        // The row is matched by identity, and its position is passed to itemListener.
        for (int index = 0; index < itemViews.length; index++) {
            if (view == itemViews[index]) {
                NItemView itemView = (NItemView) view;
                Object tagValue = itemView.getTag(keyTagId);
                if (tagValue != null) {
                    // Switch rows send the opposite of their current state, as 1 for on and 0 for
                    // off. For example, a checked switch sends 0 with a null title.
                    if (itemView.getStubType() == 4) {
                        boolean value = !itemView.isSwitchChecked();
                        updateRemoteValue(itemView, value ? 1 : 0, null);
                    } else if (itemView.getTag(namesTagId) != null && itemView.getTag(keysTagId) != null) {
                        showOptionPicker(itemView);
                    }
                }
                if (itemListener != null) {
                    itemListener.onItemClick(index, itemView.getTitle(), itemView);
                }
                break;
            }
        }
    }

    public void showOptionPicker(final NItemView itemView) {
        if (itemView == null || itemView.getTag(namesTagId) == null || itemView.getTag(keysTagId) == null) {
            return;
        }
        // The starting selection is the position of the stored value in the wheel keys, or -1 when
        // the state is unknown or not listed.
        optionPicker = new WheelPickerDialog.Builder()
                .setWheelItem((List<String>) itemView.getTag(namesTagId))
                .setSelectedIndex(indexOfValue(itemView.getTitle(), (int[]) itemView.getTag(keysTagId)))
                .setTitle(itemView.getTitle())
                .setListener(new WheelPickerDialog.OnSelectListener() {
                    @Override
                    public void onSelected(WheelPickerDialog dialog, int... indexes) {
                        Object state = getLocalState(itemView.getTitle());
                        if (state instanceof Integer) {
                            // The wheel position is turned back into a key. For example, with keys
                            // {0,1,5}, stored state 0 and position 2 chosen, newValue is 5 and the
                            // name at position 2 is shown.
                            int newValue = valueAt((int[]) itemView.getTag(keysTagId), indexes[0]);
                            int oldValue = (Integer) state;
                            // A stored -1 or an unchanged value sends nothing.
                            if (oldValue != -1 && oldValue != newValue) {
                                updateRemoteValue(itemView, newValue, ((List<String>) itemView.getTag(namesTagId)).get
                                        (indexes[0]));
                            }
                        } else {
                            ALog.e(TAG, "getLocalStateByName() require int type,but get:" + (state != null ?
                                    state.getClass().getSimpleName() : "null"));
                        }
                    }
                })
                .show(getFragmentManager(), itemView.getTitle());
    }

    /**
     * Returns the first row whose title matches, or null for an empty title or before rows exist.
     */
    public NItemView findItemByTitle(String title) {
        if (!TextUtils.isEmpty(title) && itemViews != null) {
            for (NItemView itemView : itemViews) {
                if (title.equals(itemView.getTitle())) {
                    return itemView;
                }
            }
        }
        return null;
    }

    //获取自定义的布局
    public View getCustomView() {
        return customView;
    }

    public void addProperty(PropertySettingBean bean) {
        this.properties.add(bean);
    }

    public abstract void initProperties();

    public abstract void handleKeyChanged(String key);

    @Override
    public void handleArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey("iotId")) {
                iotId = arguments.getString("iotId");
            }
            if (arguments.containsKey("productKey")) {
                productKey = arguments.getString("productKey");
            }
            // isOwned defaults to true only when a bundle is present without that key; a null
            // bundle leaves owned null.
            if (arguments.containsKey("isOwned")) {
                owned = arguments.getBoolean("isOwned");
            } else {
                owned = true;
            }
        }
        keyTagId = R.id.ipc_setting_key;
        keysTagId = R.id.ipc_setting_keys;
        namesTagId = R.id.ipc_setting_names;
        // Tag ids and the handler are set before super.handleArguments, so everything that follows
        // can rely on them.
        handler = new Handler(Looper.getMainLooper());
        super.handleArguments(arguments);
    }

    /**
     * 刷新显示的item
     */
    public void refreshItems() {
        if (itemViews == null || itemViews.length == 0) {
            return;
        }
        for (NItemView itemView : itemViews) {
            // Switch rows take a Boolean state, rows with wheel tags show an option name, and the
            // rest go to the onPlainItem hook.
            if (itemView.getStubType() == 4) {
                syncSwitchState(itemView);
            } else if (itemView.getTag(namesTagId) != null && itemView.getTag(keysTagId) != null) {
                updateItemIndex(itemView);
            } else {
                onPlainItem(itemView);
            }
        }
    }

    public void updateItemIndex(NItemView itemView) {
        if (itemView == null || itemView.getTag(keysTagId) == null) {
            return;
        }
        int index = indexOfValue(itemView.getTitle(), (int[]) itemView.getTag(keysTagId));
        // An unknown or unlisted state falls back to position 0, so the first option name is
        // shown.
        if (index < 0) {
            index = 0;
        }
        setSubInfoByIndex(itemView, index);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        container = (LinearLayout) findView(R.id.ll_container);
        bottomStub = (ViewStub) findView(R.id.vs_bottom);
        // initViews can run again through refreshOnMainThread, so old rows, the itemViews array
        // and the properties are cleared before initProperties refills them.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        //itemViews 需要重新创建
        if (itemViews != null && itemViews.length > 0) {
            itemViews = null;
        }
        if (properties != null && properties.size() > 0) {
            properties.clear();
        }
        initProperties();
        buildItemViews();
        // A ViewStub can inflate only once, so the custom bottom view is created on the first
        // build and kept afterwards.
        if (getBottomLayoutRes() > 0 && customView == null) {
            bottomStub.setLayoutResource(getBottomLayoutRes());
            customView = bottomStub.inflate();
        }
        // A page with no settable properties closes its activity.
        if (properties == null || properties.size() == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public boolean hasParams(@Nullable FuncInfo funcInfo) {
        if (funcInfo != null && funcInfo.isHasFunc()) {
            List<InterParam> params = funcInfo.getParams();
            // True only for a function the model marks as present that has at least one parameter.
            return params != null && params.size() > 0;
        }
        return false;
    }

    /**
     * 同步switch 的状态
     */
    public void syncSwitchState(final NItemView itemView) {
        if (itemView == null) {
            return;
        }
        final Object state = getLocalState(itemView.getTitle());
        // Non-Boolean states, including null, leave the switch as it is.
        if (state instanceof Boolean) {
            setSwitchState(itemView, (Boolean) state);
        }
    }

    public void setSwitchState(NItemView itemView, boolean value) {
        if (itemView != null && itemView.isSwitchChecked() != value) {
            itemView.setSwitchChecked(value);
        }
    }

    /**
     * 设置右侧自定义标签
     *
     * @param itemView 组件
     * @param index    设置的内容position
     */
    public void setSubInfoByIndex(NItemView itemView, int index) {
        // Only rows of stub type 1 show a sub-info label; an index at or past the end of the names
        // list is ignored.
        if (itemView != null && itemView.getStubType() == 1 && itemView.getTag(namesTagId) != null) {
            List<String> names = (List<String>) itemView.getTag(namesTagId);
            if (names != null && index < names.size()) {
                itemView.setSubInfoVal(names.get(index));
            }
        }
    }

    public void updateRemoteValue(final NItemView itemView, final int value, final String
            title) {
        // With no network a toast is shown and nothing changes, not even the row.
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            showToastRes(R.string.error_view_network_error_click_to_refresh);
            return;
        }
        if (itemView == null) {
            return;
        }
        final String key = (String) itemView.getTag(keyTagId);

        if (TextUtils.isEmpty(key)) {
            return;
        }
        boolean isSwitch = itemView.getStubType() == 4;

        final String currentTitle;
        // The row is updated before the request is sent. The previous label is kept so that it can
        // be restored on failure.
        if (isSwitch) {
            itemView.setSwitchChecked(value == 1);
            currentTitle = null;
        } else {
            currentTitle = itemView.getSubInfo();
            itemView.setSubInfoVal(title);
        }
        onItemValueSet(itemView, value);
        // The request holds the single property key mapped to the int value.
        Map<String, Object> request = new HashMap<>(1);
        request.put(key, value);
        final boolean switchFlag = isSwitch;
        final String subInfo = currentTitle;
        DevicePropertyManager.getInstance().setProperties(iotId, request, new DevicePropertyManager.Callback2() {
            @Override
            public void onChanged(String domain, Object result) {
                // On success the local state is stored as a Boolean for switches and an Integer
                // otherwise, matching what getLocalState returns for that row.
                setLocalState(itemView.getTitle(), switchFlag ? (Object) (value == 1) : (Object) value);
            }

            @Override
            public void onUnchanged(String domain) {
                // Rollback is skipped while isInvalid() is true.
                if (isInvalid()) {
                    return;
                }
                // Rollback puts the switch back to the opposite of the sent value and restores the
                // saved label for option rows, then calls the error hook with the restored value.
                if (switchFlag) {
                    itemView.setSwitchChecked(value != 1);
                    onItemValueError(itemView, value != 1);
                } else {
                    itemView.setSubInfoVal(subInfo);
                    onItemValueError(itemView, subInfo);
                }
            }
        });
    }

    /**
     * Hook for rows that are neither switches nor wheel options; it does nothing by default.
     */
    public void onPlainItem(NItemView itemView) {
    }

    /**
     * Decides whether a thing-model change prompts a rebuild. The base always says yes.
     */
    public boolean shouldRefresh(Func func) {
        return true;
    }

    public boolean hasFunc(@Nullable FuncInfo funcInfo) {
        return funcInfo != null && funcInfo.isHasFunc();
    }

    public boolean isSameFunc(FuncInfo func, FuncInfo temp) {
        // Two nulls count as the same function and one null as different; otherwise equals
        // decides.
        if ((func == null) ^ (temp == null)) {
            return false;
        }
        if (func == null) {
            return true;
        }
        return func.equals(temp);
    }

    public void setWheelOptions(PropertySettingBean bean, List<InterParam> params) {
        if (bean == null || params == null || params.size() == 0) {
            return;
        }
        ArrayList<String> names = new ArrayList<>(params.size());
        int[] keys = new int[params.size()];
        for (int index = 0; index < params.size(); index++) {
            InterParam param = params.get(index);
            names.add(param.getDesc());
            // Keys come from the parameter values, and a position is used where the value is not
            // an integer. For example, values "0", "auto", "3" give keys {0,1,3}.
            keys[index] = StringUtils2.isInteger(param.getValue()) ? Integer.parseInt(param.getValue()) : index;
        }
        bean.setWheelKeys(keys);
        bean.setWheelNames(names);
    }

    /**
     * Looks up the stored Integer state in values. For example, state 5 in {0,1,5} gives 2; a
     * non-Integer state, an empty array or no match gives -1.
     */
    public int indexOfValue(String title, int[] values) {
        Object state = getLocalState(title);
        if (!(state instanceof Integer)) {
            return -1;
        }
        int temp = (Integer) state;
        if (values == null || values.length == 0) {
            return -1;
        }
        for (int index = 0; index < values.length; index++) {
            if (values[index] == temp) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Out-of-range positions or empty arrays give -1 instead of throwing.
     */
    public int valueAt(int[] values, int index) {
        if (values == null || values.length == 0 || index < 0 || index >= values.length) {
            return -1;
        }
        return values[index];
    }

    public abstract Object getLocalState(String key);

    public abstract void setLocalState(String title, Object value);

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void onItemValueError(NItemView itemView, Object currentTitle) {
    }

    public void onItemValueSet(NItemView itemView, Object value) {
    }

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface SettingListener {
        void openGraphicSettings();

        void openAlarmSettings();

        void openAlarmPlan();

        void openStorageSettings();
    }

    /**
     * Called after the built-in switch or picker handling, with the row's position in itemViews.
     */
    public interface ItemClickListener {
        void onItemClick(int position, String title, NItemView view);
    }
}

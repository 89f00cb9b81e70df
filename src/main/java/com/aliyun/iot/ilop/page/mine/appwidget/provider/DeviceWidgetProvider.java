/*
 * Drives a home-screen widget that shows the user's devices as numbered tiles and lets one tile
 * expand into a row of on/off switches. Device lists arrive through a manual-update broadcast and
 * are stored in the shared static dataList. Taps come back as broadcasts to handleIntent, which
 * either moves the expansion or flips a switch locally and hands the change to DeviceJobScheduler.
 * Each updateAppWidget call redraws through the base class, with onInit, onLayout and onDraw
 * filling the RemoteViews. It then keeps one PanelDevice per listed device subscribed on a worker
 * thread, so pushed status and property changes edit the list and redraw again. onEnabled
 * registers for EventBus unbind messages, and onDisabled releases the panels and that
 * registration.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.event.DeviceStatusMessage;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.activity.DeviceWidgetActivity;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.aliyun.iot.ilop.page.mine.appwidget.scheduler.DeviceJobScheduler;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.AppWidgetStarter;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.DeviceUtils;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设备开关桌面卡片, 数据源 {dataList} 通过 [synchronizedList()] 方法获取
 */
public class DeviceWidgetProvider extends BaseWidgetProvider<AppWidgetDevice> {

    /**
     * Devices currently shown, shared by every provider object. The manual-update broadcast
     * replaces its contents as a whole, while switch and status updates edit entries in place;
     * copy-on-write keeps reads consistent while other threads change it.
     */
    public final static CopyOnWriteArrayList<AppWidgetDevice> dataList = new CopyOnWriteArrayList<>();
    /**
     * iotId of the one tile whose switches are expanded, or null when none is. A tile tap toggles
     * it, and onLayout resets it when that device's status is 0, 3 or 8.
     */
    public static String expandItemIotId = null;

    /**
     * 每次调用 {@code synchronizedList()} 时生成的只读快照
     */
    public static List<AppWidgetDevice> snapshot = null;

    /**
     * 每个设备只对应一个 {@link PanelDevice}, 不再显示在卡片中的设备会在 {@code registerAllPanelDevices()} 中被移除
     */
    public final static ConcurrentHashMap<String, PanelDevice> panelDeviceMap = new ConcurrentHashMap<>();


    /**
     * 最近一次收到属性推送的时间, 用于拦截紧随其后的手动刷新
     */
    public static long lastClickTime;

    /**
     * The object that onEnabled registered with EventBus. It is kept statically because onDisabled
     * may run on a different provider object, and unregistering must use the same one.
     */
    private static DeviceWidgetProvider registeredInstance;

    @Override
    public void appInBackground() {
        DeviceJobScheduler.enqueueWork(AApplication.getInstance());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.device_app_widget_layout;
    }

    @Override
    public int getEmptyViewRes() {
        return R.id.empty_view;
    }

    @Override
    public int getContentViewRes() {
        return R.id.content_view;
    }

    @Override
    public void handleIntent(Context context, @NonNull Intent intent) {
        // A manual update carries a full replacement device list in EXTRA_WIDGET_DATA. If that
        // extra is missing, the list is left as is but the redraw check below still runs.
        if (context.getString(R.string.ACTION_WIDGET_MANUAL_UPDATE).equalsIgnoreCase(intent.getAction())) {
            // A ClassCastException while reading the extra is swallowed and ends the call without
            // a redraw.
            try {
                ArrayList<AppWidgetDevice> newList = intent.getParcelableArrayListExtra(
                        context.getString(R.string.EXTRA_WIDGET_DATA)
                );
                if (null != newList) {
                    // An equal list skips both the replacement and the redraw. The check is
                    // skipped while the current list is empty, so the first load always goes
                    // through.
                    if (!synchronizedList().isEmpty()) {
                        if (Objects.equals(synchronizedList(), newList)) {
                            ALog.w("AppWidget", "onReceive: same data, just bailed!");
                            return;
                        }
                    }
                    // 过滤出用户订制的快捷开关
                    for (AppWidgetDevice var : newList) {
                        // Each switch list is narrowed to the switches marked as added components;
                        // a null or empty list is left untouched. Example: A (added), B (not
                        // added), C (added) becomes [A, C].
                        List<PropertyBean> selectedList = new ArrayList<>();
                        if (var.getSwitchList() != null && var.getSwitchList().size() > 0) {
                            for (PropertyBean p : var.getSwitchList()) {
                                if (p.isAddedComponent()) {
                                    selectedList.add(p);
                                }
                            }
                            var.setSwitchList(selectedList);
                        }
                    }
                    // clear then addAll swaps the contents, not the object, so holders of dataList
                    // or snapshot see the new devices. Between the two calls the list is briefly
                    // empty.
                    synchronizedList().clear();
                    synchronizedList().addAll(newList);
                }
                // A property push sets lastClickTime, and a manual update within 800 ms of it
                // stores the data but does not redraw. Example: a push at 10 000 ms and an update
                // at 10 500 ms gives 500 < 800, so no redraw; an update at 10 900 ms redraws.
                if ((System.currentTimeMillis() - lastClickTime) < 800) {
                    ALog.w("AppWidget", "DeviceWidget intercept lastClickTime");
                    return;
                }
                updateAppWidget(context);
            } catch (ClassCastException ignore) {
            }
            return;
        }

        // Every other action first goes through the base handling and then through the branches
        // below.
        super.handleIntent(context, intent);
        String action = intent.getAction();

        // A broadcast with no action only queues a background refresh.
        if (TextUtils.isEmpty(action)) {
            DeviceJobScheduler.enqueueWork(context);
            return;
        }
        // The settings tap wired in onInit opens DeviceWidgetActivity through AppWidgetStarter; if
        // that returns a null intent, nothing is launched.
        if (Objects.equals(action, context.getString(R.string.ACTION_SETTINGS))) {
            Intent startEat = AppWidgetStarter.getInstance().applicationStarter(
                    context, DeviceWidgetActivity.class.getName()
            );
            if (null != startEat) {
                context.startActivity(startEat);
            }
            return;
        }
        // Only actions in this namespace reach the click and switch-update branches, and both end
        // with a redraw unless they return early. requireNonNull cannot fail here because an empty
        // action has already returned.
        if (Objects.requireNonNull(action).startsWith("com.aliyun.iot")) {
            // Tile taps and switch taps share ACTION_WIDGET_CLICK: getSwitchClickIntent adds
            // identifier and value, while getItemClickIntent sends only iotId.
            if (action.equals(context.getString(R.string.ACTION_WIDGET_CLICK))) {
                if (!intent.hasExtra("iotId")) return;

                String iotId = intent.getStringExtra("iotId");
                if (intent.hasExtra("identifier")) {
                    String identifier = intent.getStringExtra("identifier");
                    boolean value = intent.getBooleanExtra("value", false);

                    // The presence of value is checked because getBooleanExtra falls back to
                    // false, and a missing extra would otherwise be read as off.
                    if (!intent.hasExtra("value") || TextUtils.isEmpty(identifier)) return;
                    // The switch is flipped in the shared list first, so the redraw shows it at
                    // once. The original intent goes to the job scheduler only when something
                    // actually changed.
                    if (updateProperties(iotId, identifier, value)) {
                        DeviceJobScheduler.enqueueWork(context, intent);
                    }
                } else {
                    // Tapping with nothing expanded expands the tile, tapping the expanded tile
                    // collapses it, and tapping another tile moves the expansion. Example: A is
                    // expanded; tap B gives B, then tap B again gives null.
                    if (null == expandItemIotId) {
                        expandItemIotId = iotId;
                    } else {
                        if (Objects.equals(iotId, expandItemIotId)) {
                            expandItemIotId = null;
                        } else {
                            expandItemIotId = iotId;
                        }
                    }
                }
            } else if (Objects.equals(action, context.getString(R.string.ACTION_DEVICE_WIDGET_SWITCH_UPDATE))) {
                // A switch-update broadcast writes the given value into the shared list; unlike a
                // tap, it queues no further work.
                String iotId = intent.getStringExtra("iotId");
                String identifier = intent.getStringExtra("identifier");
                boolean value = intent.getBooleanExtra("value", false);

                if (!intent.hasExtra("value")) return;
                if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(iotId)) return;

                updateProperties(iotId, identifier, value);
                // An optional localizedMsg is shown as a short toast, prefixed with the widget's
                // app name.
                if (intent.hasExtra("localizedMsg")) {
                    String localizedMsg = intent.getStringExtra("localizedMsg");
                    String title = context.getString(R.string.appExtension_device_app_name);
                    if (!TextUtils.isEmpty(localizedMsg)) {
                        Toast.makeText(
                                context, String.format("%s: %s", title, localizedMsg), Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            }
            // Both branches above reach this redraw, including a tile tap that only changed
            // expandItemIotId.
            updateAppWidget(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // When the last widget is removed, every PanelDevice is uninitialised and the map cleared,
        // then the EventBus registration from onEnabled is released.
        super.onDisabled(context);
        unregisterAllPanelDevices();
        if (null != registeredInstance) {
            EventBus.getDefault().unregister(registeredInstance);
            registeredInstance = null;
        }
    }

    @Override
    public void onDraw(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        // All ten switch cells, five per row, start invisible on each draw. setupSwitchers then
        // reveals only the expanded tile's cells, so cells from an earlier expansion do not
        // linger.
        for (int i = 1; i <= 10; i++) {
            views.setViewVisibility(resourceUtils.idRes("switch_%d", i), View.INVISIBLE);
        }

        // Tiles are bound by list position: entry i fills the views numbered i + 1.
        List<AppWidgetDevice> list = unmodifiableList();
        for (int i = 0; i < list.size(); i++) {
            AppWidgetDevice bean = list.get(i);

            onBindItemView(context, views, bean, i, appWidgetId);

            if (Objects.equals(bean.getIotId(), expandItemIotId)) {
                setupSwitchers(context, views, appWidgetId, bean, i);
            } else {
                timber("onDraw", "iotId: " + bean.getIotId() + "; expand: " + expandItemIotId);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The static reference lets onDisabled unregister exactly this object.
        registeredInstance = this;
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(DeviceStatusMessage message) {
        try {
            // Only unbind messages matter here: they trigger a background reload of the list. Any
            // exception, including one from logging, is swallowed.
            if (message != null && "unbind".equalsIgnoreCase(message.bindType)) {
                timber("onEvent", "DeviceStatusMessage: " + JSON.toJSONString(message));
                DeviceJobScheduler.enqueueWork(AApplication.getInstance());
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onInit(Context context, RemoteViews views, AppWidgetManager customView, int appWidgetId) {
        // The text before the first separator (-, |, : or –) is replaced by the launcher app name,
        // keeping the spaces, the separator and the tail. Example: "Devices - Switch" becomes
        // "<launcher name> - Switch"; a title with no separator stays unchanged.
        String title = context.getString(R.string.appExtension_device_app_name).replaceAll(
                "^(.*?)(\\s*?)([-|:|–])(.*)$", context.getString(R.string.ilop_laucher_app_name) + "$2$3$4"
        );
        views.setTextViewText(R.id.tv_widget_title, title);
        views.setTextViewText(R.id.tv_tips, context.getString(R.string.appExtension_device_remind_desc));
        views.setTextViewText(R.id.tv_setting, context.getString(R.string.component_set_up));

        // The settings tap is a broadcast back to this provider, handled by the ACTION_SETTINGS
        // branch of handleIntent.
        Intent intent = new Intent(context, DeviceWidgetProvider.class);
        intent.setAction(context.getString(R.string.ACTION_SETTINGS));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent pi;
        // FLAG_IMMUTABLE exists only from API 23, so older releases use the plain flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            pi = PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        // Both the settings text and the whole top bar open settings.
        views.setOnClickPendingIntent(R.id.tv_setting, pi);
        views.setOnClickPendingIntent(R.id.top_bar, pi);
    }

    @Override
    public void onLayout(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.onLayout(context, views, appWidgetManager, appWidgetId);

        List<AppWidgetDevice> list = unmodifiableList();

        int count = list.size();
        // Tiles item_1 to item_count are shown and the rest up to item_8 are hidden. Example: five
        // devices leave item_1 to item_5 visible and item_6 to item_8 invisible.
        for (int i = 1; i <= count; i++) {
            views.setViewVisibility(resourceUtils.idRes("item_%d", i), View.VISIBLE);
        }
        for (int i = count + 1; i <= 8; i++) {
            views.setViewVisibility(resourceUtils.idRes("item_%d", i), View.INVISIBLE);
        }

        // The index is -1 when nothing is expanded or the expanded device has left the list.
        int index = findIndexByIotId(expandItemIotId);
        if ((index >= 0) && (index < count)) {
            // 设备状态为 0、3、8 时不展示开关控制，折叠展开的item
            int status = list.get(index).getStatus();
            // These are the same statuses that onBindItemView greys out. Clearing expandItemIotId
            // also keeps the tile collapsed on later draws.
            if ((status == 0) || (status == 3) || (status == 8)) {
                timber("onLayout", "iotId: " + expandItemIotId + " collapsed because its status => " + status);
                expandItemIotId = null;
                index = -1;
            }
        }

        // Without a valid expansion, both switch rows and both indicator rows are removed from the
        // layout (GONE).
        if (!((index < count) && (index >= 0))) {
            timber("onLayout", "hide all switchers");
            views.setViewVisibility(R.id.switch_row_1, View.GONE);
            views.setViewVisibility(R.id.switch_row_2, View.GONE);
            views.setViewVisibility(R.id.indicator_row_1, View.GONE);
            views.setViewVisibility(R.id.indicator_row_2, View.GONE);
        } else {
            // Tiles 0 to 3 expand into the first switch row and tiles 4 and up into the second,
            // matching the offset in setupSwitchers.
            if (index < 4) {
                timber("onLayout", "display line row.1 switchers");
                views.setViewVisibility(R.id.switch_row_1, View.VISIBLE);
                views.setViewVisibility(R.id.indicator_row_1, View.VISIBLE);
                views.setViewVisibility(R.id.switch_row_2, View.GONE);
                views.setViewVisibility(R.id.indicator_row_2, View.GONE);
            } else {
                timber("onLayout", "display line row.2 switchers");
                views.setViewVisibility(R.id.switch_row_1, View.GONE);
                views.setViewVisibility(R.id.switch_row_2, View.VISIBLE);
                views.setViewVisibility(R.id.indicator_row_1, View.GONE);
                views.setViewVisibility(R.id.indicator_row_2, View.VISIBLE);
            }

            // 只显示展开的item对应的指示线
            for (int i = 1; i <= 8; i++) {
                // Only the indicator under the expanded tile is visible. Example: index 5 shows
                // indicator_6 and hides the other seven.
                int visibility = (i == (index + 1)) ? View.VISIBLE : View.INVISIBLE;
                views.setViewVisibility(resourceUtils.idRes("indicator_%d", i), visibility);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every system update also queues a background data refresh.
        DeviceJobScheduler.enqueueWork(context);
    }

    @Override
    public List<AppWidgetDevice> synchronizedList() {
        try {
            // snapshot becomes a read-only view over dataList and is refreshed on each call;
            // callers get the mutable list itself and can edit it.
            snapshot = Collections.unmodifiableList(dataList);
        } catch (Exception ignore) {
        }
        return dataList;
    }

    @Override
    public void updateAppWidget(Context context) {
        super.updateAppWidget(context);
        // This runs after the redraw on a worker thread. Each device that is not yet initialised
        // may wait up to 5 seconds there.
        new Thread(() -> {
            // Locking the map serialises overlapping registration passes, since each redraw starts
            // its own thread. A slow pass holds back later ones until its devices finish or time
            // out.
            synchronized (panelDeviceMap) {
                registerAllPanelDevices(context);
            }
        }).start();
    }

    private void onBindItemView(Context context, RemoteViews views, @NonNull AppWidgetDevice bean, int index, int appWidgetId) {
        // Tile index i uses the views numbered i + 1 for item, mask, name, state and icon.
        int order = (index + 1);
        int itemKey = resourceUtils.idRes("item_%d", order);
        int maskKey = resourceUtils.idRes("mask_%d", order);
        int nameKey = resourceUtils.idRes("dn_%d", order);
        int stateKey = resourceUtils.idRes("state_%d", order);
        int iconKey = resourceUtils.idRes("icon_%d", order);

        String nickName = bean.getNickName();
        // Falls back to the product name when the nickname is empty.
        views.setTextViewText(nameKey, TextUtils.isEmpty(nickName) ? bean.getProductName() : nickName);

        boolean status;
        int subState = bean.getStatus();
        int iconRes;
        // Status 0, 3 or 8 shows a mask and a lighter name and forces the state icon to off. Any
        // other status takes the on/off state from DeviceUtils.isPowerOn.
        if ((subState == 3) || (subState == 0) || (subState == 8)) {
            views.setViewVisibility(maskKey, View.VISIBLE);
            views.setTextColor(nameKey, ContextCompat.getColor(context, R.color.mine_color_80000000));
            views.setOnClickPendingIntent(itemKey, null);
            status = false;
        } else {
            views.setViewVisibility(maskKey, View.GONE);
            views.setTextColor(nameKey, ContextCompat.getColor(context, R.color.mine_color_000000));
            status = DeviceUtils.isPowerOn(bean);
        }
        // The switch list must be non-null here. More than one switch selects the multiple icon.
        // Example: on with three switches gives open_multiple; off with one gives close_one.
        int size = bean.getSwitchList().size();
        if (status) {
            iconRes = R.drawable.device_switch_open_one_app_widget;
            if (size > 1) {
                iconRes = R.drawable.device_switch_open_multiple_app_widget;
            }
        } else {
            iconRes = R.drawable.device_switch_close_one_app_widget;
            if (size > 1) {
                iconRes = R.drawable.device_switch_close_multiple_app_widget;
            }
        }
        loadDrawable(context, views, appWidgetId, iconRes, stateKey);

        // A tile tap sends only its iotId, which handleIntent treats as an expansion toggle.
        PendingIntent intent = getItemClickIntent(context, bean.getIotId());
        views.setOnClickPendingIntent(itemKey, intent);

        RequestOptions options = new RequestOptions().centerInside();
        loadImage(context, views, appWidgetId, bean.getProductImage(), iconKey, options);
    }

    private void setupSwitchers(Context context, RemoteViews views, int appWidgetId, AppWidgetDevice device, int index) {
        timber("setupSwitchers", "getSwitchList: " + device.getSwitchList().size() + "; arrayIndex: " + index);

        // Row 1 uses switch cells 1 to 5 and row 2 uses cells 6 to 10, hence an offset of 0 or 5.
        // Example: index 5, third switch (i = 2) gives 1 + 2 + 5 = switch_8.
        int offset = index < 4 ? 0 : 5;// 展开的item依次与开关一一对应
        for (int i = 0; i < device.getSwitchList().size(); i++) {
            PropertyBean bean = device.getSwitchList().get(i);
            int viewOffset = (1 + i) + offset;
            int switchKey = resourceUtils.idRes("switch_%d", viewOffset);
            timber("setupSwitchers", "display " + ("switch_" + viewOffset));
            views.setViewVisibility(switchKey, View.VISIBLE);

            int iconKey = resourceUtils.idRes("switch_icon_%d", viewOffset);
            int switchIcon = bean.isCheck() ? R.drawable.desktop_device_switch_open : R.drawable.desktop_device_switch_close;
            loadDrawable(context, views, appWidgetId, switchIcon, iconKey);

            // The tile's product image is loaded into icon_(index + 1) again on each pass of this
            // loop.
            int imageKey = resourceUtils.idRes("icon_%d", index + 1);
            RequestOptions options = new RequestOptions().centerInside();

            loadImage(context, views, appWidgetId, device.getProductImage(), imageKey, options);

            int nameKey = resourceUtils.idRes("switch_name_%d", viewOffset);
            int maskKey = resourceUtils.idRes("switch_mask_%d", viewOffset);
            views.setTextViewText(nameKey, bean.getPropertyName());

            // A clickable switch gets a toggle intent. Any other switch is masked, greyed and
            // loses its earlier click intent.
            if (DeviceUtils.isSwitchClickable(bean, device)) {
                views.setViewVisibility(maskKey, View.GONE);
                views.setTextColor(nameKey, ContextCompat.getColor(context, R.color.mine_color_000000));

                timber("setupSwitchers", "set click intent: " + bean.getPropertyIdentifier() + "; viewIndex: " + viewOffset);
                PendingIntent click = getSwitchClickIntent(context, device, bean);
                views.setOnClickPendingIntent(iconKey, click);
            } else {
                views.setViewVisibility(maskKey, View.VISIBLE);
                views.setTextColor(nameKey, ContextCompat.getColor(context, R.color.mine_color_80000000));

                timber("setupSwitchers", "remove switch intent: " + bean.getPropertyIdentifier() + "; viewIndex: " + viewOffset);
                views.setOnClickPendingIntent(iconKey, null);
            }
        }
    }

    private PendingIntent getSwitchClickIntent(Context context, @NonNull AppWidgetDevice appWidgetDevice, @NonNull PropertyBean bean) {
        String iotId = appWidgetDevice.getIotId();
        // With no iotId this returns null, which leaves the switch without a click action.
        if (null == iotId) return null;
        Intent intent = new Intent(context, DeviceWidgetProvider.class);
        intent.setAction(context.getString(R.string.ACTION_WIDGET_CLICK));
        intent.putExtra("iotId", appWidgetDevice.getIotId());
        intent.putExtra("identifier", bean.getPropertyIdentifier());
        // The broadcast carries the opposite of the drawn state, so a tap flips the switch; the
        // next redraw renews the value.
        intent.putExtra("value", !bean.isCheck());
        // Putting the intent's own URI into its data makes each iotId, identifier and value
        // combination a distinct PendingIntent. Without this, all switches share request code 19,
        // and FLAG_UPDATE_CURRENT would give every switch the extras of the last one drawn.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(
                context, 19, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private PendingIntent getItemClickIntent(Context context, @Nullable String iotId) {
        if (null == iotId) return null;
        Intent intent = new Intent(context, DeviceWidgetProvider.class);
        intent.setAction(context.getString(R.string.ACTION_WIDGET_CLICK));
        intent.putExtra("iotId", iotId);
        // The same data trick under request code 20 keeps each tile's PendingIntent apart, with
        // its own iotId.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(
                context, 20, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Updates every switch of the device whose identifier matches and skips those already at the
     * value. It returns true only when at least one switch changed and the entry was written back.
     * Example: two switches X, one already true, value true gives one touch and true.
     */
    private boolean updateProperties(@NonNull String iotId, @NonNull String identifier, boolean value) {
        int index = findIndexByIotId(iotId);
        // For a device not in the list, the requested value itself is returned.
        if (-1 == index) {
            return value;
        }
        AppWidgetDevice bean = unmodifiableList().get(index);
        int touches = 0;

        // 遍历找出所有对应的开关
        for (int i = 0; i < bean.getSwitchList().size(); i++) {
            PropertyBean p = bean.getSwitchList().get(i);
            if (identifier.equals(p.getPropertyIdentifier())) {
                if (p.isCheck() == value) continue;
                p.setCheck(value);
                bean.getSwitchList().set(i, p);
                touches++;
            }
        }
        if (0 == touches) return false;
        try {
            // The index may be stale if the list was replaced in the meantime, so the entry is
            // written back only if the same device still sits there. A shorter list ends in the
            // caught IndexOutOfBoundsException and false.
            if (!Objects.equals(
                    synchronizedList().get(index).getIotId(), iotId
            )) return false;
            synchronizedList().set(index, bean);
            return true;
        } catch (IndexOutOfBoundsException ex) {
            ALog.e("AppWidget", "updateProperties: " + ex.getLocalizedMessage());
            return false;
        }
    }

    private int findIndexByIotId(@Nullable String iotId) {
        // Returns the first matching position, or -1 for a null or empty id or when there is no
        // match.
        if (TextUtils.isEmpty(iotId)) return -1;
        int index = -1;
        List<AppWidgetDevice> list = unmodifiableList();
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(iotId, list.get(i).getIotId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    // 注册所有 [panelDevice],并订阅其数据流向; 移除不再显示的设备
    private void registerAllPanelDevices(@NonNull Context context) {
        // The ids are collected first, so the blocking registration loop works on a fixed list.
        List<String> newIotIdList = new ArrayList<>();

        List<AppWidgetDevice> bean = unmodifiableList();
        for (AppWidgetDevice var : bean)
            newIotIdList.add(var.getIotId());

        // Each new device can block for up to 5 seconds; three uninitialised devices can take up
        // to 15 s.
        for (String var : newIotIdList) {
            addPanelDevice(context, var);
        }

        // The key set is a live view of the concurrent map, so removing entries while iterating is
        // allowed. remove(key, device) drops an entry only if it still maps to the device just
        // uninitialised.
        Set<String> registeredSet = panelDeviceMap.keySet();
        for (String registeredItem : registeredSet) {
            if (!newIotIdList.contains(registeredItem)) {
                timber("registerAllPanelDevices", "removed PanelDevice");
                PanelDevice device = panelDeviceMap.get(registeredItem);
                if ((null != device) && device.isInit()) {
                    device.uninit();
                }
                panelDeviceMap.remove(registeredItem, device);
            }
        }
    }

    private void unregisterAllPanelDevices() {
        for (PanelDevice device : panelDeviceMap.values()) {
            if ((null != device) && device.isInit()) {
                device.uninit();
            }
        }
        // After clearing, the next registration pass creates fresh PanelDevice objects.
        panelDeviceMap.clear();
    }

    private void addPanelDevice(@NonNull Context context, @NonNull String iotId) {
        // 等待 init 与 subAllEvents 两个回调, 最多 5 秒, 之后再放入 map
        PanelDevice panelDevice;
        // An existing PanelDevice is reused, so each iotId keeps a single instance.
        if (panelDeviceMap.containsKey(iotId)) {
            panelDevice = panelDeviceMap.get(iotId);
        } else {
            panelDevice = null;
        }
        if (null == panelDevice) {
            panelDevice = new PanelDevice(iotId);
        }
        // An already initialised device is not subscribed again.
        if (panelDevice.isInit()) {
            ALog.w("AppWidget", "panelDevice has init,just bailed");
        } else {
            // One count is for init and one for subAllEvents. Failures count down too, so the wait
            // ends once both callbacks have answered, whatever the outcome.
            CountDownLatch latch = new CountDownLatch(2);
            panelDevice.init(context, (success, error) -> {
                if (!success) {
                    ALog.e("AppWidget", "init panelDevice failed: " + ((null == error) ? null : error.toString()));
                }
                latch.countDown();
            });
            panelDevice.subAllEvents(getEventCallback(context), (success, error) -> {
                if (!success) {
                    ALog.e("AppWidget", "subAllEvents failed: " + ((null == error) ? null : error.toString()));
                }
                latch.countDown();
            });
            try {
                // The result of await is not checked, so after 5 seconds the device is stored
                // whether or not both callbacks arrived; only an interruption is logged.
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                ALog.e("AppWidget", "registerPanelDevice: timeout!\nmessage: " + ex.getMessage());
            }
        }
        // putIfAbsent leaves an existing mapping in place.
        panelDeviceMap.putIfAbsent(iotId, panelDevice);
    }

    @NonNull
    private IPanelEventCallback getEventCallback(Context context) {
        // The list is captured once per subscription and used by the properties branch; the status
        // branch looks the device up in the current list instead.
        List<AppWidgetDevice> devices = unmodifiableList();
        return (iotId, path, body) -> handlePanelEvent(context, devices, iotId, path, body);
    }

    private void handlePanelEvent(Context context, List devices, String iotId, String path, Object body) {
        // The iotId parameter is overwritten: the device is identified by the iotId inside the
        // body, and a null or empty object ends the call here.
        JSONObject object = JSON.parseObject(body.toString());
        if ((null == object) || object.isEmpty()) return;

        iotId = object.containsKey("iotId") ? object.getString("iotId") : null;
        if (null == iotId) return;

        switch (path) {
            // A status push stores status.value as the device status and redraws, so onLayout and
            // onBindItemView react to 0, 3 or 8.
            case "/app/down/thing/status": {
                JSONObject status;
                timber(path, "");
                status = object.containsKey("status") ? object.getJSONObject("status") : null;
                if (null == status) return;
                timber(path, status.toJSONString());

                Integer newValue = null;
                newValue = status.containsKey("value") ? status.getIntValue("value") : null;
                if (null == newValue) return;

                int index = findIndexByIotId(iotId);
                if (-1 != index) {
                    AppWidgetDevice bean = synchronizedList().get(index);
                    bean.setStatus(newValue);
                    updateAppWidget(context);
                    timber(path, "device's status: " + bean.getStatus() + " => " + newValue);
                } else {
                    ALog.e("AppWidget", "iotId can't be found in app widget,BUT the related [DevicePanel] haven't unregistered!");
                }

                timber(path, "");
            }
            break;
            // A property push maps identifiers to objects with a value field. Example: items
            // {PowerSwitch: {value: 1}} turns on an unchecked PowerSwitch and redraws; a value
            // equal to the current 0/1 state changes nothing.
            case "/app/down/thing/properties":
                timber("AppWidget", path);

                JSONObject items;// 开关的数值: 非 0 为开启, 0 为关闭
                items = object.containsKey("items") ? object.getJSONObject("items") : null;
                if ((null == items) || items.isEmpty()) return;
                boolean refreshed = false;
                for (int i = 0; i < devices.size(); i++) {
                    AppWidgetDevice bean = (AppWidgetDevice) devices.get(i);
                    if (!Objects.equals(bean.getIotId(), iotId)) continue;

                    timber("AppWidget", "device's status: " + bean.getStatus());
                    ArrayList<PropertyBean> properties = bean.getSwitchList();
                    for (int x = 0; x < properties.size(); x++) {
                        PropertyBean p = properties.get(x);
                        // 更新开关属性
                        String identifier = p.getPropertyIdentifier();
                        if (items.containsKey(identifier)) {
                            JSONObject item = items.getJSONObject(p.getPropertyIdentifier());
                            if ((null == item) || item.isEmpty()) continue;
                            Integer newValue = item.containsKey("value") ? item.getInteger("value") : null;
                            // The state is compared as 0/1, so a value of 2 counts as a change and
                            // still turns the switch on.
                            int oldValue = p.isCheck() ? 1 : 0;
                            boolean hasChanged = false;
                            if (null != newValue) {
                                if (newValue == oldValue) {
                                    // 已经是这个 value, 就直接 bail
                                    timber("AppWidget", identifier + "'s status is " + oldValue + ", just bailed");
                                } else {
                                    p.setCheck(newValue != 0);
                                    hasChanged = true;
                                }
                            }
                            if (hasChanged) {
                                refreshed = true;
                            }
                        }
                    }
                    // Any push for a listed device stamps lastClickTime, even without a change,
                    // which holds off manual-update redraws in handleIntent for 800 ms.
                    lastClickTime = System.currentTimeMillis();
                    if (refreshed) {
                        updateAppWidget(context);
                    }
                }
                break;
            default:
                break;
        }
    }
}

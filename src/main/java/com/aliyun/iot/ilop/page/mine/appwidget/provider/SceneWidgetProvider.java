/*
 * Drives a home-screen widget that shows a grid of scenes and runs one when its slot is tapped.
 * Scene data lives in a static copy-on-write list; when that list is empty, updateAppWidget fills
 * it from a server request before the base class redraws. Each slot's click broadcast comes back
 * to handleIntent. That call enqueues the execution job and starts a timed, static state machine
 * (idle, executing, result, idle). Each step calls updateAppWidget, so onDraw can repaint the
 * tapped slot for the current state. View ids are looked up from name patterns plus a 1-based slot
 * number.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.activity.SceneWidgetActivity;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.JSONConverter;
import com.aliyun.iot.ilop.page.mine.appwidget.scheduler.SceneJobScheduler;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.AppWidgetStarter;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.ColorDiagram;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.ColorFilterTransformation;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type parameter ties the base class to AppWidgetScene items; every piece of shared state
 * below is static, so all instances and all placed widgets see the same values.
 */
public class SceneWidgetProvider extends BaseWidgetProvider<AppWidgetScene> {

    public static final String TAG = "SceneWidgetProvider";

    /**
     * Zero means the color is not resolved yet; onDraw fills both colors lazily from resources on
     * the first draw.
     */
    public static int textEnableColor;
    public static int textDisableColor;
    public static final ColorDiagram COLOR_DIAGRAM = new ColorDiagram();
    /**
     * Zero-based slot of the tap in progress, or -1 when none; set from the click intent and set
     * back to -1 by resetState.
     */
    public static int clickLocation = -1;

    /**
     * Written by the fired-result broadcast (true only for code 200) and read when
     * prepareToExecute is 2.
     */
    public static boolean isSuccess = false;

    /**
     * Scene carried by the latest click intent; onDraw repaints only this scene while
     * clickLocation is set.
     */
    public static AppWidgetScene mAppWidgetScene = null;
    /**
     * Raised for 200 ms after a vibration starts, so taps inside that window do not vibrate again.
     */
    public static AtomicBoolean isVibrating = new AtomicBoolean(false);
    /**
     * 0:未执行
     * 1：正在执行
     * 2: 执行成功或失败
     */
    public static AtomicInteger prepareToExecute = new AtomicInteger(0);
    /**
     * Delay in milliseconds between showing "executing" and switching to the result state.
     */
    public static final long SCENE_PROCESSING_ANIMATION_DURATION = 1500L;
    /**
     * Copy-on-write, so a draw loop iterates a stable snapshot even while the server callback
     * clears and refills the list.
     */
    public static final CopyOnWriteArrayList<AppWidgetScene> dataList = new CopyOnWriteArrayList<>();

    @Override
    public List<AppWidgetScene> synchronizedList() {
        return dataList;
    }

    /**
     * Falls back to the ColorDiagram value when iconColor is empty or Color.parseColor rejects it,
     * for example a string with a bad hex length; the exception is only printed.
     */
    public static int getColor(@NonNull AppWidgetScene data) {
        int defaultColor = COLOR_DIAGRAM.getColor();
        if (!TextUtils.isEmpty(data.iconColor)) {
            try {
                defaultColor = Color.parseColor(data.iconColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultColor;
    }

    @Override
    public void onDraw(Context context, RemoteViews rv, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A resource color that resolves to 0 (fully transparent) would be resolved again on every
        // draw, because 0 doubles as the unset marker.
        if (textEnableColor == 0) {
            textEnableColor = ContextCompat.getColor(context, R.color.mine_color_000000);
        }
        if (textDisableColor == 0) {
            textDisableColor = ContextCompat.getColor(context, R.color.mine_color_66666666);
        }
        // prepareToExecute is a single global value, so binding every item while it is 1 or 2
        // would show all valid scenes as executing. This branch limits the animation to the tapped
        // slot.
        if (clickLocation > -1 && mAppWidgetScene != null) {
            onBindItemView(context, rv, appWidgetId, mAppWidgetScene, clickLocation);
            return;
        }
        // Positions here are zero-based; onBindItemView shifts them to the one-based slot names.
        List<AppWidgetScene> data = unmodifiableList();
        for (int i = 0; i < data.size(); i++) {
            onBindItemView(context, rv, appWidgetId, data.get(i), i);
        }
    }

    /**
     * Builds the broadcast fired by one slot; it carries the scene id, its zero-based position and
     * the parcelable scene, and handleIntent reads all three back.
     */
    private PendingIntent getItemClickIntent(Context context, AppWidgetScene data, int position) {
        Intent intent = new Intent(context, SceneWidgetProvider.class);
        intent.setAction(context.getString(R.string.ACTION_WIDGET_CLICK));
        intent.putExtra("id", data.id);
        intent.putExtra("location", position);
        intent.putExtra("appWidgetScene", data);
        // Putting the intent's own URI into its data makes each slot's intent unequal under
        // Intent.filterEquals. Without it, all slots share request code 0x11, and
        // FLAG_UPDATE_CURRENT would make them reuse one PendingIntent holding the last slot's
        // extras.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0x11, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private void onBindItemView(Context context, RemoteViews rv, int appWidgetId, AppWidgetScene data, int position) {
        // Slot views are numbered from 1, so position 0 binds scene_widget_item_1, iv_scene_1,
        // tv_scene_1 and so on.
        int index = position + 1;

        rv.setOnClickPendingIntent(resourceUtils.idRes("scene_widget_item_%d", index), getItemClickIntent(context, data, position));


        @IdRes final int iv_scene = resourceUtils.idRes("iv_scene_%d", index);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ilop_mine_ic_default_scene)
                .centerInside()
                .transform(new ColorFilterTransformation(getColor(data)));
        loadImage(context, rv, appWidgetId, data.icon, iv_scene, options);
        // Valid scenes get the enabled text color and a hidden mask; invalid ones get the grey
        // color and a visible mask.
        int tv_scene_color = data.valid ? textEnableColor : textDisableColor;
        final int iv_mask = data.valid ? View.INVISIBLE : View.VISIBLE;
        rv.setTextColor(resourceUtils.idRes("tv_scene_%d", index), tv_scene_color);
        rv.setViewVisibility(resourceUtils.idRes("iv_mask_%d", index), iv_mask);
        if (data.valid) {
            // 0 shows the name, 1 the spinner, and 2 the success or failure text chosen by
            // isSuccess.
            int execute = prepareToExecute.get();
            switch (execute) {
                case 1://executing
                    onExecuting(context, rv, index);
                    break;
                case 2://执行成功或失败
                    if (isSuccess) {
                        onSucceed(context, rv, index);
                    } else {
                        onFail(context, rv, index);
                    }
                    break;
                default://idle
                    onIdle(rv, data, index);
                    break;
            }
        } else {
            onInvalid(rv, data, index);
        }
    }

    /**
     * 初始状态
     *
     * @param rv    RemoteViews
     * @param data  AppWidgetScene
     * @param index 操作是第几个场景
     */
    private void onIdle(@NonNull RemoteViews rv, @NonNull AppWidgetScene data, int index) {
        // Restores the resting look: default background and scene icon shown, check mark and
        // spinner hidden, scene name as text.
        @IdRes final int iv_default = resourceUtils.idRes("iv_default_%d", index);
        @IdRes final int progress_bar = resourceUtils.idRes("progress_bar_%d", index);
        @IdRes final int tv_scene = resourceUtils.idRes("tv_scene_%d", index);
        @IdRes final int iv_scene = resourceUtils.idRes("iv_scene_%d", index);
        @IdRes final int iv_check = resourceUtils.idRes("iv_check_%d", index);
        rv.setViewVisibility(iv_default, View.VISIBLE);
        rv.setViewVisibility(iv_scene, View.VISIBLE);
        rv.setViewVisibility(iv_check, View.INVISIBLE);
        rv.setTextViewText(tv_scene, data.name);
        rv.setViewVisibility(progress_bar, View.INVISIBLE);
    }

    /**
     * 场景执行中
     *
     * @param context Context
     * @param rv      RemoteViews
     * @param index   操作是第几个场景
     */
    private void onExecuting(@NonNull Context context, @NonNull RemoteViews rv, int index) {
        // Swaps the icon for the progress spinner and replaces the name with the "executing"
        // string.
        @IdRes final int iv_default = resourceUtils.idRes("iv_default_%d", index);
        @IdRes final int progress_bar = resourceUtils.idRes("progress_bar_%d", index);
        @IdRes final int tv_scene = resourceUtils.idRes("tv_scene_%d", index);
        @IdRes final int iv_scene = resourceUtils.idRes("iv_scene_%d", index);
        //文案换成"执行中"
        String text = context.getString(R.string.appExtension_device_execute);
        //显示执行场景的转圈
        rv.setViewVisibility(iv_default, View.INVISIBLE);
        rv.setViewVisibility(iv_scene, View.INVISIBLE);
        rv.setTextViewText(tv_scene, text);
        rv.setViewVisibility(progress_bar, View.VISIBLE);
    }

    /**
     * 场景执行成功
     *
     * @param context Context
     * @param rv      RemoteViews
     * @param index   操作是第几个场景
     */
    private void onSucceed(@NonNull Context context, @NonNull RemoteViews rv, int index) {
        // Hides the icon and the spinner and shows the check mark with the success text;
        // iv_default is left as the previous state set it.
        @IdRes final int progress_bar = resourceUtils.idRes("progress_bar_%d", index);
        @IdRes final int tv_scene = resourceUtils.idRes("tv_scene_%d", index);
        @IdRes final int iv_check = resourceUtils.idRes("iv_check_%d", index);
        //把文字设置为“执行成功”
        @IdRes final int iv_scene = resourceUtils.idRes("iv_scene_%d", index);
        String success = context.getString(R.string.appExtension_device_execute_success);
        rv.setTextViewText(tv_scene, success);
        //显示成功的icon
        rv.setViewVisibility(iv_scene, View.INVISIBLE);
        rv.setViewVisibility(iv_check, View.VISIBLE);
        rv.setViewVisibility(progress_bar, View.INVISIBLE);
    }

    /**
     * 场景执行失败
     *
     * @param context Context
     * @param rv      RemoteViews
     * @param index   操作是第几个场景
     */
    private void onFail(@NonNull Context context, @NonNull RemoteViews rv, int index) {
        // Keeps the resting icons visible but shows the failure string in place of the name; the
        // name comes back when resetState redraws in the idle state.
        @IdRes final int iv_default = resourceUtils.idRes("iv_default_%d", index);
        @IdRes final int progress_bar = resourceUtils.idRes("progress_bar_%d", index);
        @IdRes final int tv_scene = resourceUtils.idRes("tv_scene_%d", index);
        @IdRes final int iv_scene = resourceUtils.idRes("iv_scene_%d", index);
        @IdRes final int iv_check = resourceUtils.idRes("iv_check_%d", index);
        rv.setViewVisibility(iv_default, View.VISIBLE);
        rv.setViewVisibility(iv_scene, View.VISIBLE);
        rv.setViewVisibility(iv_check, View.INVISIBLE);
        String fail = context.getString(R.string.appExtension_device_execute_fail);
        rv.setTextViewText(tv_scene, fail);
        //隐藏进度条
        rv.setViewVisibility(progress_bar, View.INVISIBLE);
    }

    /**
     * 场景不可用
     *
     * @param rv       RemoteViews
     * @param data     AppWidgetScene
     * @param position 操作是第几个场景
     */
    private void onInvalid(@NonNull RemoteViews rv, @NonNull AppWidgetScene data, int position) {
        // position here is the already one-based slot number passed from onBindItemView, not a
        // list index.
        @IdRes final int iv_default = resourceUtils.idRes("iv_default_%d", position);
        @IdRes final int progress_bar = resourceUtils.idRes("progress_bar_%d", position);
        @IdRes final int tv_scene = resourceUtils.idRes("tv_scene_%d", position);
        @IdRes final int iv_mask = resourceUtils.idRes("iv_mask_%d", position);
        @IdRes final int iv_scene = resourceUtils.idRes("iv_scene_%d", position);
        rv.setViewVisibility(iv_default, View.VISIBLE);
        //隐藏进度条
        rv.setViewVisibility(progress_bar, View.INVISIBLE);
        //文字变灰色
        rv.setTextColor(tv_scene, textDisableColor);
        //显示一个半透明的蒙层
        rv.setViewVisibility(iv_mask, View.VISIBLE);
        rv.setTextViewText(tv_scene, data.name);
        rv.setViewVisibility(iv_scene, View.VISIBLE);
        rv.setViewVisibility(iv_scene, View.INVISIBLE);
    }

    /**
     * Lets the base class do its normal update, then queues a background data sync.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ALog.d(TAG, "onUpdate() called with: context = [" + context + "], appWidgetManager = [" + appWidgetManager + "], appWidgetIds = [" + appWidgetIds + "]");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        //数据同步
        SceneJobScheduler.enqueueWork(context);
    }

    /**
     * Sorts broadcasts by action. An empty action only triggers a sync; the click action records
     * the tap and runs the scene. The fired action stores the result, settings opens the settings
     * screen, and the enable broadcast triggers a first draw.
     */
    @Override
    public void handleIntent(Context context, @NonNull Intent intent) {
        ALog.d(TAG, "handleIntent() called with: context = [" + context + "], intent = [" + intent + "]");
        super.handleIntent(context, intent);
        String scene_widget_item_click = context.getString(R.string.ACTION_WIDGET_CLICK);
        if (TextUtils.isEmpty(intent.getAction())) {
            //数据同步
            SceneJobScheduler.enqueueWork(context);
        } else if (Objects.requireNonNull(intent.getAction()).startsWith(scene_widget_item_click)) {
            if (intent.hasExtra("id")) {
                String id = intent.getStringExtra("id");
                // A missing location extra falls back to slot 0.
                clickLocation = intent.getIntExtra("location", 0);
                mAppWidgetScene =  intent.getParcelableExtra("appWidgetScene");
                onItemClick(context, id, clickLocation);
            }
        }
        // 动作群回调处理
         else if (Objects.equals(intent.getAction(), context.getString(R.string.ACTION_SCENE_WIDGET_FIRED))) {
            //触发动作群(终端执行的场景)结果回调
            int code = intent.getIntExtra("code", -1);
            // A missing code defaults to -1 and counts as failure. The result shown is whatever
            // isSuccess holds when showResult runs, 1500 ms after the tap.
            isSuccess = code == 200;
            String msg = intent.getStringExtra("msg");
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }else if (Objects.equals(intent.getAction(),
                context.getString(R.string.ACTION_SETTINGS))) {//设置点击
            // startActivity from a broadcast context can throw; the error is only logged, so a tap
            // on the settings bar may do nothing.
            Intent settingsIntent = AppWidgetStarter.getInstance().applicationStarter(context, SceneWidgetActivity.class.getName());
            try {
                context.startActivity(settingsIntent);
            } catch (Exception e) {
                ALog.e(TAG, "startActivity settings: " + e.getMessage());
            }
        }else if (Objects.equals(intent.getAction(),//第一次放置到屏幕上
                "android.appwidget.action.APPWIDGET_ENABLED")) {
            updateAppWidget(context);
        }
    }

    /**
     * Gives a 200 ms haptic pulse at most once per 200 ms window; the flag is cleared by a delayed
     * main-thread post of the same length.
     */
    private void vibrate(Context context) {

        if (!isVibrating.get()) {
            isVibrating.set(true);
            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                isVibrating.set(false);
            }, 200L);
        } else {
            return;
        }

        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Devices without a vibrator service or hardware skip the pulse silently.
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            final long milliseconds = 200L;
            // VibrationEffect exists from API 26; older releases use the deprecated millisecond
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        } catch (Exception e) {
            ALog.e(TAG, "vibrate(): " + e.getMessage());
        }
    }

    /**
     * Runs the visual sequence for a tap. The state changes to executing at 0 ms, to the result at
     * 1500 ms and back to idle at 2200 ms (1500 plus the 700 ms in showResult), with a redraw at
     * each step.
     */
    private void onFired(Context context, int position) {
        //震动反馈
        vibrate(context);
        //改变状态为"正在执行"
        prepareToExecute.set(1);
        //更新UI，显示"正在执行"
        updateAppWidget(context);
        //正在执行动画，接下来显示成功和失败
        ThreadPool.MainThreadHandler handler = ThreadPool.MainThreadHandler.getInstance();
        handler.post(() -> showResult(context, handler), SCENE_PROCESSING_ANIMATION_DURATION);
    }

    /**
     * Moves to state 2 so onDraw shows success or failure, then schedules the return to idle 700
     * ms later.
     */
    private void showResult(Context context, ThreadPool.MainThreadHandler handler) {
        //改变状态，准备显示结果
        prepareToExecute.set(2);
        //更新UI,显示"执行结果"
        updateAppWidget(context);
        //显示结果一段时间，然后重置状态
        handler.post(() -> resetState(context), 700L);
    }

    /**
     * Clearing clickLocation makes the next onDraw bind every scene again instead of only the
     * tapped one.
     */
    private void resetState(Context context) {
        //改变状态，准备接下来的操作
        prepareToExecute.set(0);
        clickLocation=-1;
        //操作都完成了，单纯的刷新UI就好，无需有其他动作
        updateAppWidget(context);
    }

    /**
     * Taps are ignored until the previous sequence has returned to state 0, so quick repeat taps
     * cannot run a scene twice.
     */
    private void onItemClick(Context context, String id, int position) {
        if (prepareToExecute.get() != 0) {
            timber("onClick", "executing prepareToExecute.get() != 0");
        } else {
            //判断当前正在执行情况，避免造成连续快速点击
            onFired(context, position);
            // The job gets the click action and the scene id, and performs the actual execution
            // request off the UI path.
            Intent intent = new Intent(context, SceneJobScheduler.class);
            intent.setAction(context.getString(R.string.ACTION_WIDGET_CLICK));
            intent.putExtra("id", id);
            SceneJobScheduler.enqueueWork(context, intent);
        }
    }

    @Override
    public void appInBackground() {
        // Uses the application context because this callback receives no context of its own.
        SceneJobScheduler.enqueueWork(AApplication.getInstance());
    }

    @Override
    public int getContentViewRes() {
        return R.id.content_view;
    }

    @Override
    public int getEmptyViewRes() {
        return R.id.empty_view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.scene_app_widget_layout;
    }

    /**
     * Sets the title, hint and settings label once per widget, and routes taps on both the
     * settings text and the top bar to the settings broadcast.
     */
    @Override
    public void onInit(Context context, RemoteViews rv, AppWidgetManager appWidgetManager, int appWidgetId) {
        //标题和设置更新
        String appName = context.getString(R.string.appExtension_scene_app_name);
        // Matches a name made of a prefix, optional spaces, one separator ('-', '|', ':' or '–')
        // and the rest. For "Foo - Scenes", the lazy first group takes "Foo", so the result is the
        // launcher name followed by " - Scenes".
        String regex = "^(.*?)(\\s*?)([-|:|–])(.*)$";
        if (appName != null && appName.matches(regex)) {
            String star = context.getString(R.string.ilop_laucher_app_name);
            appName = appName.replaceAll(regex, star + "$2$3$4");
        }
        rv.setTextViewText(R.id.tv_widget_title, appName);

        //标题下方说明更新
        String tips = context.getString(R.string.appExtension_scene_remind_desc);
        rv.setTextViewText(R.id.tv_tips, tips);
        //设置标识更新
        String setting = context.getString(R.string.component_set_up);
        rv.setTextViewText(R.id.tv_setting, setting);

        //设置跳转
        Intent setting_intent = new Intent(context, SceneWidgetProvider.class);
        setting_intent.setAction(context.getString(R.string.ACTION_SETTINGS));
        setting_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent setting_pit = null;
        // FLAG_IMMUTABLE is only passed from API 23, where the constant first exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setting_pit = PendingIntent.getBroadcast(context, 0, setting_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            setting_pit = PendingIntent.getBroadcast(context, 0, setting_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rv.setOnClickPendingIntent(R.id.tv_setting, setting_pit);
        rv.setOnClickPendingIntent(R.id.top_bar, setting_pit);
    }

    @Override
    public void onLayout(Context context, RemoteViews rv, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.onLayout(context, rv, appWidgetManager, appWidgetId);
        List<AppWidgetScene> data = unmodifiableList();
        // Shows slots 1 through data.size(); slots past the list length keep whatever visibility
        // the base layout gave them.
        for (int i = 1; i <= data.size(); i++)
            rv.setViewVisibility(resourceUtils.idRes("scene_widget_item_%d", i), View.VISIBLE);
    }

    @Override
    public void onRestored(Context context, int[] appWidgetIds, int[] oldWidgetIds) {
        super.onRestored(context, appWidgetIds, oldWidgetIds);
    }

    /**
     * Redraws from the cached list when it has items. When it is empty, it first asks the server
     * for the widget scene list and redraws when the answer arrives. Any exception thrown while
     * building or sending the request is swallowed.
     */
    @Override
    public void updateAppWidget(Context context) {
        try {
            if (synchronizedList().size() == 0) {//获取服务器最新数据
                IoTRequest request = new IoTRequestBuilder()
                        .setApiVersion("1.0.0")
                        .setPath("/living/appwidget/list")
                        .setScheme(Scheme.HTTPS)
                        .setAuthType("iotAuth")
                        .build();

                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        // On a network failure the base redraw still runs, with the list still
                        // empty.
                        SceneWidgetProvider.super.updateAppWidget(context);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        // A non-200 response neither changes the list nor redraws.
                        if (200 == ioTResponse.getCode()) {
                            // This local list shadows the static dataList; the server items are
                            // parsed into it before the shared list is cleared, then copied
                            // across.
                            List<AppWidgetScene> dataList = new ArrayList<>();
                            if (ioTResponse.getData() != null) {
                                dataList.addAll(JSONConverter.getAppWidgetScene(ioTResponse.getData().toString()));
                                synchronizedList().clear();
                                synchronizedList().addAll(dataList);
                            }
                            SceneWidgetProvider.super.updateAppWidget(context);
                        }
                    }
                });
            } else {
                super.updateAppWidget(context);
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Draws a home-screen widget of up to eight scene buttons and runs a short animation when one is
 * clicked. All work comes in through onReceive. UPDATE broadcasts replace the shared static scene
 * list, the login and standard update actions start SceneAppWidgetService, and per-slot CLICK
 * broadcasts reach onClick, which skips busy or invalid scenes, calls onFired and asks the service
 * to fire the scene by id. onFired steps the scene's prepareToExecute counter from 0 to 1, to 2
 * after 1500 ms and back to 0 700 ms later, and redraws every widget instance at each step. Each
 * redraw builds fresh RemoteViews and chooses onIdle, onExecuting, onSucceed, onFail or onInvalid
 * for each slot, from the scene's valid flag, its counter and the shared isSuccess flag that FIRED
 * broadcasts set.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ao;
import unnamed.f5;
import unnamed.iv;
import unnamed.jn;
import unnamed.jv;
import unnamed.nv;
import unnamed.pn;
import unnamed.sp;
import unnamed.vv;

/**
 * 场景小组件
 */
public class SceneAppWidgetProvider extends AppWidgetProvider {
    public static final String TAG = "SceneAppWidgetProvider";
    /**
     * Number of slots per row. onDataSetChanged shows the second row only when there are more
     * scenes than this.
     */
    public static final int WIDGET_ROW_COUNT = 4;
    /**
     * Milliseconds that onFired keeps a slot in the executing state before it shows the result.
     * The result then stays on screen for a further 700 ms.
     */
    public static final long SCENE_PROCESSING_ANIMATION_DURATION = 1500;
    /**
     * Clickable container of each slot, indexed 0 to 7. This array, TV_SCENE_IDS, MASK_IDS and
     * IV_SCENE_IDS must keep the same order, so that one index names the same slot in all four.
     * Their length of eight is the most slots the widget can show.
     */
    public static final int[] ITEM_IDS = {
            R.id.scene_widget_item_1,
            R.id.scene_widget_item_2,
            R.id.scene_widget_item_3,
            R.id.scene_widget_item_4,
            R.id.scene_widget_item_5,
            R.id.scene_widget_item_6,
            R.id.scene_widget_item_7,
            R.id.scene_widget_item_8
    };
    /**
     * Single shared palette used by getColor when a scene has no usable iconColor. Each call picks
     * a random entry.
     */
    public static final ColorDiagram COLOR_DIAGRAM = new ColorDiagram();
    /**
     * Name text view of each slot, in the same slot order as ITEM_IDS.
     */
    public static final int[] TV_SCENE_IDS = {
            R.id.tv_scene_1,
            R.id.tv_scene_2,
            R.id.tv_scene_3,
            R.id.tv_scene_4,
            R.id.tv_scene_5,
            R.id.tv_scene_6,
            R.id.tv_scene_7,
            R.id.tv_scene_8
    };
    /**
     * Overlay of each slot. It is shown for invalid scenes and hidden for valid ones.
     */
    public static final int[] MASK_IDS = {
            R.id.iv_mask_1,
            R.id.iv_mask_2,
            R.id.iv_mask_3,
            R.id.iv_mask_4,
            R.id.iv_mask_5,
            R.id.iv_mask_6,
            R.id.iv_mask_7,
            R.id.iv_mask_8
    };
    /**
     * Icon view of each slot. onBindItemView passes it to the icon load, and the state methods
     * hide or show it.
     */
    public static final int[] IV_SCENE_IDS = {
            R.id.iv_scene_1,
            R.id.iv_scene_2,
            R.id.iv_scene_3,
            R.id.iv_scene_4,
            R.id.iv_scene_5,
            R.id.iv_scene_6,
            R.id.iv_scene_7,
            R.id.iv_scene_8
    };

    /**
     * Slot of the most recent click. It stays -1 until a click arrives, and is -1 again when a
     * click intent lacks the slot extra. onReceive writes it and passes it straight to onClick.
     */
    public static int viewIndex = -1;
    /**
     * One result flag shared by all slots. FIRED broadcasts write it, and every slot in state 2
     * reads it, so two scenes showing results at the same time both show the latest outcome.
     */
    public static boolean isSuccess = false;
    /**
     * Zero means not yet loaded. updateAppWidgets fills both text colors before any slot is bound.
     */
    public static int textEnableColor;
    public static int textDisableColor;
    /**
     * True while a 200 ms vibration window is open, so clicks that overlap produce one vibration.
     */
    public static AtomicBoolean isVibrating = new AtomicBoolean(false);
    /**
     * Copy-on-write so the list can be replaced by broadcasts while posted callbacks hold scenes
     * taken from it.
     */
    public static CopyOnWriteArrayList<AppWidgetScene> appWidgetScenes = new CopyOnWriteArrayList<>();

    /**
     * Returns the scene's own iconColor when it parses, otherwise a random palette color. A random
     * color is drawn on every call, even when it is then replaced. A scene with an empty or
     * unparsable iconColor therefore gets a new pick on each redraw, so its tint can change
     * between the three redraws of one click cycle.
     */
    public static int getColor(AppWidgetScene scene) {
        int mColor = COLOR_DIAGRAM.getColor();
        if (!TextUtils.isEmpty(scene.iconColor)) {
            try {
                // Color.parseColor throws IllegalArgumentException for strings it cannot read. The
                // catch keeps the random color chosen above.
                mColor = Color.parseColor(scene.iconColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mColor;
    }

    /**
     * Fills the slot at viewIndex (0 to 7) of a freshly built RemoteViews. It wires the slot's
     * click broadcast, queues the icon load, sets the mask and name color from scene.valid, and
     * then applies the state view for the scene's counter. Because updateAppWidget creates new
     * views on every update, each slot must be fully bound every time. An index of 8 or more fails
     * on the id arrays.
     */
    public static void onBindItemView(final Context context, final RemoteViews remoteViews, final int appWidgetId, final AppWidgetScene scene, final int viewIndex) {
        ILog.d(TAG, "prepareToExecute = " + scene.prepareToExecute.get() + " viewIndex#" + viewIndex);

        // The switch below uses this single snapshot of the atomic counter instead of reading it
        // again.
        final int prepareToExecute = scene.prepareToExecute.get();

        Intent intent = new Intent(context, SceneAppWidgetProvider.class);
        // viewIndex is passed as a format argument when the action string is built. onReceive
        // matches the action only by its CLICK prefix and reads the slot back from the extra.
        intent.setAction(context.getString(R.string.ACTION_SCENE_WIDGET_CLICK, viewIndex));
        intent.putExtra(context.getString(R.string.ARGS_SCENE_CLICK_AT), viewIndex);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Every slot uses request code 0, and a PendingIntent is told apart by action, data, type,
        // component and categories, not by extras. If the slots' actions were identical,
        // FLAG_UPDATE_CURRENT would make all of them carry the last slot's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickIntent(remoteViews, viewIndex, pendingIntent);

        // Built on the calling thread from the slot's icon view id, these views and the widget id,
        // then handed to the posted icon request.
        final nv target = new nv(context, IV_SCENE_IDS[viewIndex], remoteViews, appWidgetId);
        // The icon request runs later on the main thread, after this method and the whole widget
        // update have returned.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The request takes scene.icon as its source, the default scene drawable, and a
                // ColorFilterTransformation built from getColor(scene) at the moment the request
                // runs.
                pn<Bitmap> requestBuilder = jn.e(context.getApplicationContext()).b();
                requestBuilder.a(scene.icon);
                requestBuilder.a(new jv()
                        .c(R.drawable.ilop_mine_ic_default_scene)
                        .b()
                        .a(new ColorFilterTransformation(getColor(scene))));
                // The listener only logs load failures; both callbacks return false.
                requestBuilder.a(new iv<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(sp e, Object model, vv<Bitmap> target, boolean isFirstResource) {
                        ILog.e(TAG, "onLoadFailed()", e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, vv<Bitmap> target, ao dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                // Starts the request with the target built before posting.
                requestBuilder.a(target);
            }
        });

        // Valid scenes use the enabled text color and invalid ones the disabled color. Both come
        // from the fields loaded in updateAppWidgets.
        int textColor = scene.valid ? textEnableColor : textDisableColor;
        setMaskVisibility(remoteViews, viewIndex, scene.valid ? View.INVISIBLE : View.VISIBLE);
        setSceneNameColor(remoteViews, viewIndex, textColor);

        // Examples: a valid scene with counter 1 gets onExecuting. A valid scene with counter 2
        // gets onSucceed when isSuccess is true and onFail otherwise. Counter 0, or any other
        // value, gets onIdle. An invalid scene gets onInvalid whatever its counter.
        if (scene.valid) {
            switch (prepareToExecute) {
                default:
                    onIdle(remoteViews, scene, viewIndex);
                    break;

                case 1:
                    onExecuting(context, remoteViews, viewIndex);
                    break;

                case 2:
                    if (isSuccess) {
                        onSucceed(context, remoteViews, viewIndex);
                    } else {
                        onFail(context, remoteViews, scene, viewIndex);
                    }
                    break;
            }
        } else {
            ILog.d(TAG, "invalid");
            onInvalid(remoteViews, scene, viewIndex);
        }
    }

    /**
     * 点击
     */
    private void onClick(Context context, int viewIndex) {
        // Rejects -1 and any slot past the end of the current list, which can happen when the list
        // shrank after the widget was last drawn. In both cases only a log line results.
        if (-1 == viewIndex || viewIndex >= appWidgetScenes.size()) {
            ILog.e(TAG, "ArrayIndexOutOfBoundsException: length=" + appWidgetScenes.size() + "; index=" + viewIndex);
        } else {
            AppWidgetScene scene = appWidgetScenes.get(viewIndex);
            // A nonzero counter means the slot is still in its roughly 2.2 second cycle from an
            // earlier click, so taps during that time are dropped.
            if (scene.prepareToExecute.get() != 0) {
                ILog.d(TAG, "executing scene#" + scene.id);
                return;
            }
            // Invalid scenes ignore clicks completely: no vibration, no animation and no service
            // call.
            if (!scene.valid) {
                ILog.d(TAG, "invalid scene#" + scene.id);
                return;
            }
            // Every instance of this widget is redrawn, not only the one that was tapped.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SceneAppWidgetProvider.class));

            // The animation starts before the service is asked to fire, so the executing state
            // appears at once. The result shown 1500 ms later depends on whether a FIRED broadcast
            // has set isSuccess by then.
            onFired(context, viewIndex, appWidgetIds, appWidgetManager);

            // The service receives only the scene id, under the extra "id". If startService
            // throws, the error is logged and the animation started above still runs to the end.
            Intent intent = new Intent(context, SceneAppWidgetService.class);
            intent.setAction(context.getString(R.string.ACTION_SCENE_WIDGET_FIRING));
            intent.putExtra("id", scene.id);
            try {
                context.startService(intent);
            } catch (Exception e) {
                ALog.e(TAG, "onFiring()", e);
            }
        }
    }

    public static void onClickSettings(Context context) {
        // Builds the settings-screen intent by class name through AppWidgetStarter. A null result
        // means nothing is opened.
        Intent intent = AppWidgetStarter.getInstance().applicationStarter(context, "com.aliyun.iot.ilop.page.mine.appwidget.activity.SceneWidgetActivity");
        if (intent != null) {
            if (!appWidgetScenes.isEmpty()) {
                // putParcelableArrayListExtra requires an ArrayList, so the copy-on-write list is
                // copied into one. No extra is added when the list is empty.
                intent.putParcelableArrayListExtra("ARGS_SCENES", new ArrayList<>(appWidgetScenes));
            }
            context.startActivity(intent);
        }
    }

    /**
     * 一行最多展示4个，超过4个时展示两行
     */
    public static void onDataSetChanged(RemoteViews views, int count) {
        // Example: with 6 scenes both rows are shown, slots 0 to 5 are visible and slots 6 and 7
        // are invisible. With 3 scenes row 2 is GONE and slots 3 to 7 are invisible.
        if (count > WIDGET_ROW_COUNT) {
            views.setViewVisibility(R.id.scene_widget_row_1, View.VISIBLE);
            views.setViewVisibility(R.id.scene_widget_row_2, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.scene_widget_row_1, View.VISIBLE);
            views.setViewVisibility(R.id.scene_widget_row_2, View.GONE);
        }

        // Unused slots are made INVISIBLE rather than GONE, so they keep their space and the used
        // slots stay in their grid positions.
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (i < count) {
                views.setViewVisibility(ITEM_IDS[i], View.VISIBLE);
            } else {
                views.setViewVisibility(ITEM_IDS[i], View.INVISIBLE);
            }
        }
    }

    /**
     * Executing state: hides the default and scene icons, shows the progress bar and replaces the
     * name with the execute text. iv_check is left as the layout declares it, because the views
     * are rebuilt on each update. An index outside 0 to 7 matches no case and changes nothing.
     */
    public static void onExecuting(Context context, RemoteViews views, int viewIndex) {
        switch (viewIndex) {
            case 0:
                views.setViewVisibility(R.id.iv_default_1, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_1, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_1, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_1, View.VISIBLE);
                break;

            case 1:
                views.setViewVisibility(R.id.iv_default_2, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_2, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_2, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_2, View.VISIBLE);
                break;

            case 2:
                views.setViewVisibility(R.id.iv_default_3, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_3, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_3, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_3, View.VISIBLE);
                break;

            case 3:
                views.setViewVisibility(R.id.iv_default_4, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_4, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_4, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_4, View.VISIBLE);
                break;

            case 4:
                views.setViewVisibility(R.id.iv_default_5, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_5, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_5, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_5, View.VISIBLE);
                break;

            case 5:
                views.setViewVisibility(R.id.iv_default_6, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_6, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_6, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_6, View.VISIBLE);
                break;

            case 6:
                views.setViewVisibility(R.id.iv_default_7, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_7, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_7, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_7, View.VISIBLE);
                break;

            case 7:
                views.setViewVisibility(R.id.iv_default_8, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_scene_8, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_8, context.getString(R.string.appExtension_device_execute));
                views.setViewVisibility(R.id.progress_bar_8, View.VISIBLE);
                break;
        }
    }

    /**
     * Failure state: the icons are restored and the check mark and progress bar are hidden, the
     * same as idle, but the name shows the fail text until the counter returns to 0.
     */
    public static void onFail(Context context, RemoteViews views, AppWidgetScene scene, int viewIndex) {
        switch (viewIndex) {
            case 0:
                views.setViewVisibility(R.id.iv_default_1, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_1, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_1, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_1, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                break;

            case 1:
                views.setViewVisibility(R.id.iv_default_2, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_2, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_2, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_2, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                break;

            case 2:
                views.setViewVisibility(R.id.iv_default_3, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_3, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_3, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_3, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                break;

            case 3:
                views.setViewVisibility(R.id.iv_default_4, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_4, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_4, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_4, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                break;

            case 4:
                views.setViewVisibility(R.id.iv_default_5, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_5, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_5, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_5, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                break;

            case 5:
                views.setViewVisibility(R.id.iv_default_6, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_6, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_6, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_6, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                break;

            case 6:
                views.setViewVisibility(R.id.iv_default_7, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_7, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_7, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_7, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                break;

            case 7:
                views.setViewVisibility(R.id.iv_default_8, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_8, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_8, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_8, context.getString(R.string.appExtension_device_execute_fail));
                views.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * Plays the click cycle for the scene at viewIndex, which must be a valid index into
     * appWidgetScenes. Example, for a click at t=0: the counter becomes 1 and the widgets show
     * executing. At t=1500 ms it becomes 2 and the result shows. At t=2200 ms it becomes 0 and the
     * slot is idle again. Each step redraws every id in appWidgetIds. The posted steps change the
     * scene object captured here.
     */
    public static void onFired(final Context context, final int viewIndex, final int[] appWidgetIds, final AppWidgetManager appWidgetManager) {
        vibrate(context);

        // 状态置为1：正在执行
        final AppWidgetScene scene = appWidgetScenes.get(viewIndex);
        // Set before the redraw so that the first redraw already shows the executing state.
        scene.prepareToExecute.set(1);
        ILog.d(TAG, "prepareToExecute -> 2 at viewIndex#" + viewIndex);
        // Redraws straight away on the calling thread.
        updateAppWidgets(context, appWidgetManager, appWidgetIds);

        final ThreadPool.MainThreadHandler mainThread = ThreadPool.MainThreadHandler.getInstance();
        // Moves to the result state after SCENE_PROCESSING_ANIMATION_DURATION.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // 状态置为2：展示执行结果
                ILog.d(TAG, "prepareToExecute -> 2 at viewIndex#" + viewIndex);
                scene.prepareToExecute.set(2);
                updateAppWidgets(context, appWidgetManager, appWidgetIds);

                // Posted from inside the first step, so the 700 ms is counted from the moment the
                // result appears, not from the click.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // 状态重置为0
                        scene.prepareToExecute.set(0);
                        updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    }
                }, 700);
            }
        }, SCENE_PROCESSING_ANIMATION_DURATION);
    }

    /**
     * Idle state: both icons shown, check mark and progress bar hidden, and the scene name shown.
     * It also clears anything left from the executing, success or fail states.
     */
    public static void onIdle(RemoteViews views, AppWidgetScene scene, int viewIndex) {
        switch (viewIndex) {
            case 0:
                views.setViewVisibility(R.id.iv_default_1, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_1, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_1, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_1, scene.name);
                views.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                break;

            case 1:
                views.setViewVisibility(R.id.iv_default_2, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_2, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_2, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_2, scene.name);
                views.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                break;

            case 2:
                views.setViewVisibility(R.id.iv_default_3, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_3, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_3, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_3, scene.name);
                views.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                break;

            case 3:
                views.setViewVisibility(R.id.iv_default_4, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_4, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_4, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_4, scene.name);
                views.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                break;

            case 4:
                views.setViewVisibility(R.id.iv_default_5, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_5, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_5, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_5, scene.name);
                views.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                break;

            case 5:
                views.setViewVisibility(R.id.iv_default_6, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_6, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_6, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_6, scene.name);
                views.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                break;

            case 6:
                views.setViewVisibility(R.id.iv_default_7, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_7, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_7, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_7, scene.name);
                views.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                break;

            case 7:
                views.setViewVisibility(R.id.iv_default_8, View.VISIBLE);
                views.setViewVisibility(R.id.iv_scene_8, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_8, View.INVISIBLE);
                views.setTextViewText(R.id.tv_scene_8, scene.name);
                views.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * Invalid state: the icons and the name are shown with the overlay and the disabled text
     * color. It sets the mask and the color again after onBindItemView already did, so it also
     * works when called on its own.
     */
    public static void onInvalid(RemoteViews views, AppWidgetScene scene, int viewIndex) {
        switch (viewIndex) {
            case 0:
                views.setViewVisibility(R.id.iv_default_1, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_1, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_1, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_1, scene.name);
                views.setViewVisibility(R.id.iv_scene_1, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_1, View.INVISIBLE);
                break;

            case 1:
                views.setViewVisibility(R.id.iv_default_2, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_2, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_2, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_2, scene.name);
                views.setViewVisibility(R.id.iv_scene_2, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_2, View.INVISIBLE);
                break;

            case 2:
                views.setViewVisibility(R.id.iv_default_3, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_3, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_3, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_3, scene.name);
                views.setViewVisibility(R.id.iv_scene_3, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_3, View.INVISIBLE);
                break;

            case 3:
                views.setViewVisibility(R.id.iv_default_4, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_4, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_4, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_4, scene.name);
                views.setViewVisibility(R.id.iv_scene_4, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_4, View.INVISIBLE);
                break;

            case 4:
                views.setViewVisibility(R.id.iv_default_5, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_5, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_5, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_5, scene.name);
                views.setViewVisibility(R.id.iv_scene_5, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_5, View.INVISIBLE);
                break;

            case 5:
                views.setViewVisibility(R.id.iv_default_6, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_6, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_6, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_6, scene.name);
                views.setViewVisibility(R.id.iv_scene_6, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_6, View.INVISIBLE);
                break;

            case 6:
                views.setViewVisibility(R.id.iv_default_7, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_7, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_7, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_7, scene.name);
                views.setViewVisibility(R.id.iv_scene_7, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_7, View.INVISIBLE);
                break;

            case 7:
                views.setViewVisibility(R.id.iv_default_8, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                views.setTextColor(R.id.tv_scene_8, textDisableColor);
                views.setViewVisibility(R.id.iv_mask_8, View.VISIBLE);
                views.setTextViewText(R.id.tv_scene_8, scene.name);
                views.setViewVisibility(R.id.iv_scene_8, View.VISIBLE);
                views.setViewVisibility(R.id.iv_check_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * Success state: the scene icon is replaced by the check mark and the name by the success
     * text. iv_default is left as the layout declares it.
     */
    public static void onSucceed(Context context, RemoteViews views, int viewIndex) {
        switch (viewIndex) {
            case 0:
                views.setTextViewText(R.id.tv_scene_1, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_1, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_1, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                break;

            case 1:
                views.setTextViewText(R.id.tv_scene_2, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_2, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_2, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                break;

            case 2:
                views.setTextViewText(R.id.tv_scene_3, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_3, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_3, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                break;

            case 3:
                views.setTextViewText(R.id.tv_scene_4, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_4, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_4, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                break;

            case 4:
                views.setTextViewText(R.id.tv_scene_5, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_5, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_5, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                break;

            case 5:
                views.setTextViewText(R.id.tv_scene_6, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_6, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_6, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                break;

            case 6:
                views.setTextViewText(R.id.tv_scene_7, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_7, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_7, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                break;

            case 7:
                views.setTextViewText(R.id.tv_scene_8, context.getString(R.string.appExtension_device_execute_success));
                views.setViewVisibility(R.id.iv_scene_8, View.INVISIBLE);
                views.setViewVisibility(R.id.iv_check_8, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * viewIndex must be 0 to 7, or the array lookup throws ArrayIndexOutOfBoundsException. The
     * same holds for the two helpers below.
     */
    public static void setMaskVisibility(RemoteViews views, int viewIndex, int visibility) {
        views.setViewVisibility(MASK_IDS[viewIndex], visibility);
    }

    public static void setOnClickIntent(RemoteViews views, int viewIndex, PendingIntent pendingIntent) {
        views.setOnClickPendingIntent(ITEM_IDS[viewIndex], pendingIntent);
    }

    public static void setSceneNameColor(RemoteViews views, int viewIndex, int color) {
        views.setTextColor(TV_SCENE_IDS[viewIndex], color);
    }

    /**
     * Rebuilds one widget instance from the layout and pushes it in a single updateAppWidget call.
     * Scene slots are bound only when isLogin is true. The title texts and the settings click are
     * set in every case.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLogin) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.scene_app_widget_layout);
        if (isLogin) {
            // Row and slot visibility is set first, so that the later per-slot binding only deals
            // with the visible slots.
            onDataSetChanged(views, appWidgetScenes.size());

            // A logged-in user with no scenes sees the empty view instead of the grid.
            if (appWidgetScenes.isEmpty()) {
                views.setViewVisibility(R.id.empty_view, View.VISIBLE);
                views.setViewVisibility(R.id.content_view, View.GONE);
            } else {
                views.setViewVisibility(R.id.empty_view, View.GONE);
                views.setViewVisibility(R.id.content_view, View.VISIBLE);
                for (int i = 0; i < appWidgetScenes.size(); i++) {
                    onBindItemView(context, views, appWidgetId, appWidgetScenes.get(i), i);
                }
            }
        } else {
            // Logged-out users always see the empty view, whatever the list holds.
            views.setViewVisibility(R.id.empty_view, View.VISIBLE);
            views.setViewVisibility(R.id.content_view, View.GONE);
        }

        views.setTextViewText(R.id.tv_widget_title, context.getString(R.string.appExtension_scene_app_name));
        views.setTextViewText(R.id.tv_tips, context.getString(R.string.appExtension_scene_remind_desc));
        views.setTextViewText(R.id.tv_setting, context.getString(R.string.appExtension_go_settings));

        // The settings action differs from every per-slot CLICK action, so this PendingIntent with
        // request code 0 does not replace theirs.
        Intent intent = new Intent(context, SceneAppWidgetProvider.class);
        intent.setAction(context.getString(R.string.ACTION_SETTINGS));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tv_setting, pendingIntent);
        // The top bar and the settings text share this one PendingIntent.
        views.setOnClickPendingIntent(R.id.scene_app_widget_top_bar, pendingIntent);
        // Replaces the whole previous view state of this instance with these views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Redraws every given widget id. It also ensures both text colors are loaded before
     * onBindItemView reads them.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The login state is read once per call and shared by every instance in the loop.
        boolean isLogin = LoginBusiness.isLogin();
        if (textEnableColor == 0) {
            textEnableColor = f5.getColor(context, R.color.mine_color_000000);
        }
        if (textDisableColor == 0) {
            textDisableColor = f5.getColor(context, R.color.mine_color_66666666);
        }
        // An empty id array means nothing is drawn.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, isLogin);
        }
    }

    /**
     * Vibrates for 200 ms unless a vibration started less than 200 ms ago.
     */
    public static void vibrate(Context context) {
        // getAndSet lets only the first caller in a window through. Later calls see true and
        // return without doing anything.
        if (!isVibrating.getAndSet(true)) {
            // The reset is posted before the vibration is attempted, so the flag is cleared even
            // if the vibrator call throws or the device has no vibrator.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    isVibrating.set(false);
                }
            }, 200);

            try {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    // VibrationEffect exists from API 26. Older releases use the deprecated
                    // vibrate that takes a duration in milliseconds.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //noinspection deprecation
                        vibrator.vibrate(200);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Runs when the last instance of the widget is removed. It stops the service and drops the
     * cached scenes, so a widget added later starts from an empty list.
     */
    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, SceneAppWidgetService.class));
        appWidgetScenes.clear();
    }

    /**
     * Routes every broadcast sent to this provider. CLICK actions are matched by prefix because
     * each slot has its own suffixed action. The others are matched exactly, and unknown actions
     * go to the base class.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is passed straight to the base class without any lookup.
        if (intent == null) {
            super.onReceive(context, intent);
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Ids of all instances, used by the redrawing cases below.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SceneAppWidgetProvider.class));
        Log.d(TAG, "onReceive() -> Intent#Action: " + intent.getAction());
        // Intents without an action are ignored and not passed to the base class.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if (intent.getAction().startsWith("com.aliyun.iot.ilop.appwidget.scene.action.CLICK")) {
            // A missing slot extra gives -1, which onClick rejects.
            viewIndex = intent.getIntExtra(context.getString(R.string.ARGS_SCENE_CLICK_AT), -1);
            onClick(context, viewIndex);

        } else {
            switch (intent.getAction()) {
                case "com.aliyun.iot.ilop.appwidget.scene.action.FIRED":
                    // Code 200 sets isSuccess true, and codes 100 and 101 set it false. Each shows
                    // the optional msg as a toast. Any other code leaves isSuccess and the widget
                    // unchanged. No redraw happens here, so the result only appears at onFired's
                    // 1500 ms step.
                    int code = intent.getIntExtra("code", -1);
                    if (code == 200) {
                        isSuccess = true;
                        String msg = intent.getStringExtra("msg");
                        if (msg != null) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 100) {
                        isSuccess = false;
                        String msg = intent.getStringExtra("msg");
                        if (msg != null) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 101) {
                        isSuccess = false;
                        String msg = intent.getStringExtra("msg");
                        if (msg != null) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // The standard update action is handled here and never reaches super.onReceive, so
                // onUpdate is not called for it. Both paths start the same service.
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                case "com.aliyun.iot.ilop.appwidget.action.LOGIN":
                    //登录
                    try {
                        context.startService(new Intent(context, SceneAppWidgetService.class));
                    } catch (Exception e) {
                        ALog.e(TAG, "onLogin()", e);
                    }
                    break;

                // Clearing the list before the redraw empties the grid even if the login state has
                // not changed yet.
                case "com.aliyun.iot.ilop.appwidget.action.LOGOUT":
                    //退出登录
                    appWidgetScenes.clear();
                    updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    break;

                // Replaces the whole scene list with the parcelable list in the extra, then
                // redraws.
                case "com.aliyun.iot.ilop.appwidget.scene.action.UPDATE":
                    String args = context.getString(R.string.ARGS_SCENE_COLLECTION);
                    // An intent without the extra is ignored and keeps the current list. An extra
                    // holding null clears the list.
                    if (!intent.hasExtra(args)) {
                        return;
                    }

                    ArrayList<AppWidgetScene> scenes = intent.getParcelableArrayListExtra(args);
                    appWidgetScenes.clear();
                    if (scenes != null) {
                        // addAllAbsent into the list that was just cleared removes duplicates by
                        // equals. For example, scenes A, B, A become A, B, and the first
                        // occurrence keeps its slot.
                        appWidgetScenes.addAllAbsent(scenes);
                    }
                    updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    break;

                case "com.aliyun.iot.ilop.appwidget.action.CONFIG_CHANGED":
                    // Redraws from the current list without changing it.
                    updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    break;

                case "com.aliyun.iot.ilop.appwidget.action.SETTINGS":
                    // Sent by the settings text and the top bar that updateAppWidget wires up.
                    onClickSettings(context);
                    break;

                default:
                    // Any other action, including the base class's own widget actions, goes to the
                    // base class.
                    super.onReceive(context, intent);
                    break;
            }
        }
    }

    /**
     * Starts the service on the update callback. If the service cannot start, the error is logged
     * and the widget keeps its previous views.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ILog.d(TAG, "onUpdate()");
        try {
            context.startService(new Intent(context, SceneAppWidgetService.class));
        } catch (Exception e) {
            ALog.e(TAG, "onUpdate()", e);
        }
    }

    /**
     * Fixed palette of 13 colors used when a scene has no usable iconColor.
     */
    public static class ColorDiagram {
        public String[] mColors = new String[]{
                "#39add1", // light blue
                "#3079ab", // dark blue
                "#c25975", // mauve
                "#e15258", // red
                "#f9845b", // orange
                "#838cc7", // lavender
                "#7d669e", // purple
                "#53bbb4", // aqua
                "#51b46d", // green
                "#e0ab18", // mustard
                "#637a91", // dark gray
                "#f092b0", // pink
                "#b7c0c7"  // light gray
        };

        /**
         * A new Random is created on each call, and nextInt(13) gives an index from 0 to 12, so
         * every entry can be returned.
         */
        public int getColor() {
            int index = (new Random()).nextInt(mColors.length);
            return Color.parseColor(mColors[index]);
        }
    }
}

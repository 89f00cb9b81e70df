/*
 * Abstract base for home-screen app widgets whose content is a list of Parcelable items held by
 * the subclass. Broadcasts arrive in onReceive and pass through a per-instance Debouncer to
 * handleIntent. For the manual-update action, handleIntent replaces the list with the intent's
 * data and redraws every placed widget of the subclass. Each redraw builds fresh RemoteViews and
 * runs onInit, onLayout and onDraw in that order before pushing them to AppWidgetManager. onUpdate
 * registers the instance with the process lifecycle, using a static map keyed by subclass to keep
 * one observer each, so ON_STOP reaches appInBackground; onDisabled undoes this and empties the
 * list.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.Debouncer;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.target.Target;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * T is the item type kept in the subclass's list; it must be Parcelable because items travel as a
 * ParcelableArrayList extra in the manual-update broadcast.
 */
public abstract class BaseWidgetProvider<T extends Parcelable>
        extends AppWidgetProvider implements LifecycleObserver {
    /*
     * 初始化: onInit
     */

    /*
     * 布局: onLayout
     * 包括内容和空的视图的显示与隐藏
     */
    /*
     * 绘制: onDraw
     */

    public static final boolean IS_DEBUG = false;

    public static final String TAG = "AppWidget";
    public static final DateFormat formatter = DateFormat.getDateTimeInstance();

    /**
     * Returns false for a null context or for a device without the app-widget system feature;
     * pinningAppWidgets checks it before touching AppWidgetManager.
     */
    public static boolean checkPermission(@Nullable Context context) {
        return context != null
                && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS);
    }

    /**
     * Asks the launcher to pin a widget of entry's class; it silently does nothing on a null
     * context, on unsupported API levels or launchers, and when any exception is thrown.
     */
    public static void pinningAppWidgets(@Nullable Context context, @NonNull AppWidgetProvider entry) {
        if (context == null) return;
        if (!checkPermission(context)) return;

        try {
            AppWidgetManager awm = null;
            // getSystemService(Class) needs API 23, so on older devices awm stays null and the
            // method returns before building the ComponentName.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                awm = context.getSystemService(AppWidgetManager.class);
            }
            if (awm == null)
                return;
            ComponentName cn = new ComponentName(context, entry.getClass());
            // Pin requests need API 26 plus launcher support; the null extras and null callback
            // mean no configuration bundle and no success notification.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && awm.isRequestPinAppWidgetSupported()) {
                awm.requestPinAppWidget(cn, null, null);
            }
        } catch (Exception e) {
        }
    }

    public static void timber(String tag, String s) {
    }

    /**
     * Sends the manual-update action with d as the data extra to the given provider class, which
     * lands in that provider's onReceive. A null d still triggers a redraw with the current list
     * unchanged, because handleIntent skips the replace step but still calls updateAppWidget.
     */
    public static void updateManually(Context context,
                                      Class<? extends AppWidgetProvider> cls,
                                      @Nullable ArrayList<? extends Parcelable> d) {
        timber("updateManually", "data's size = " + (d != null ? d.size() : 0));
        try {
            final Intent intent = new Intent(context, cls);
            intent.setAction(context.getString(R.string.ACTION_WIDGET_MANUAL_UPDATE));
            intent.putExtra(context.getString(R.string.EXTRA_WIDGET_DATA),
                    d);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Created lazily on the first onReceive of this instance and terminated in onDisabled.
     */
    public Debouncer<Intent> debouncer = null;
    private static final Map<Class<?>, LifecycleObserver> sObservers = new HashMap<>();
    /**
     * The callback captures the context from the first onReceive, so later intents on this
     * instance are handled with that same context.
     */
    private Debouncer<Intent> createDebouncer(Context context) {
        return new Debouncer<>(intent -> dispatchIntent(context, intent), 500);
    }

    /**
     * Runs once this instance is registered in onUpdate, when the app's process reaches the
     * stopped state, and forwards to the subclass hook.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void ON_STOP() {
        appInBackground();
    }

    /**
     * Subclass-owned backing list; handleIntent clears and refills it, onDisabled clears it, and
     * onLayout reads it through unmodifiableList.
     */
    public abstract List<T> synchronizedList();

    // 对结果集(list)进行了不可变性封装
    public List<T> unmodifiableList() {
        return Collections.unmodifiableList(synchronizedList());
    }

    /**
     * Redraws every widget instance of the concrete subclass from the current list. resourceUtils
     * is created before onInit runs, so subclass phases can rely on it.
     */
    public void updateAppWidget(Context context) {
        timber("updateAppWidget", "dataList's size = " + unmodifiableList().size());
        if (resourceUtils == null) {
            resourceUtils = new ResourceUtils(context);
        }
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        final int[] appWidgetIds = manager.getAppWidgetIds(
                new ComponentName(context, getClass()));
        // Loop through them and update each one.
        for (int appWidgetId : appWidgetIds) {
            // A new RemoteViews per widget id keeps one widget's settings from carrying into the
            // next.
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    getLayoutRes());
            onInit(context, remoteViews, manager, appWidgetId);
            onLayout(context, remoteViews, manager, appWidgetId);
            onDraw(context, remoteViews, manager, appWidgetId);
            // Pushed only after all three phases, so each widget receives one complete update.
            manager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private void dispatchIntent(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    /**
     * Returns true when the action's last dot-separated chunk is a number that differs from
     * appWidgetId. For example, action "a.CLICK.42" with appWidgetId 7 gives true, while "a.CLICK"
     * parses to -1 and gives false.
     */
    public boolean checkPendingIntent(Intent intent, int appWidgetId) {
        int realId = -1;
        // A null action makes requireNonNull throw, so callers must pass an intent with an action.
        String[] chunks = Objects.requireNonNull(intent.getAction())
                .split("\\.");
        try {
            realId = Integer.parseInt(chunks[chunks.length - 1]);
        } catch (Exception e) {
            ALog.w(TAG, "checkPendingIntent: " + e.getLocalizedMessage());
            realId = -1;
        }
        if (realId != -1 && appWidgetId != realId) {
            ALog.w(TAG, "index not equal, just bailed!");
            return true;
        }
        return false;
    }

    public void handleIntent(Context context, @NonNull Intent intent) {
        try {
            ALog.d(TAG, "handleIntent: action: " + intent.getAction());
            if (intent.getData() != null)
                ALog.d(TAG, "data: " + intent.getData().toString());
        } catch (Exception e) {
        }
        final String action = intent.getAction();
        // Only the manual-update action changes anything; any other action is just logged here.
        if (context.getString(R.string.ACTION_WIDGET_MANUAL_UPDATE).equalsIgnoreCase(action)) {
            ArrayList<? extends Parcelable> d = null;
            try {
                // An extra of the wrong type is treated like a missing extra.
                d = intent.getParcelableArrayListExtra(context.getString(R.string.EXTRA_WIDGET_DATA));
            } catch (ClassCastException e) {
                d = null;
            }
            if (d != null) {
                // Skips the redraw when the stored list is non-empty and equal to the incoming
                // one. An empty stored list is always replaced and redrawn, even by an empty
                // incoming list.
                if (!synchronizedList().isEmpty()
                        && Objects.equals(synchronizedList(), d)) {
                    ALog.w(TAG, "onReceive: same data, just bailed!");
                    return;
                }
                // Clear and addAll are two separate calls, so another reader can briefly see the
                // list empty.
                synchronizedList().clear();
                //noinspection unchecked
                synchronizedList().addAll((Collection<? extends T>) d);
            }
            // Reached also when d is null, so a broadcast without data still repaints from the
            // existing list.
            try {
                updateAppWidget(context);
            } catch (Exception e) {
                e.printStackTrace();
                ALog.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    public abstract void onInit(@NonNull Context context, @NonNull RemoteViews remoteViews,
                                @NonNull AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Shows the empty view for an empty list, otherwise the content view. Row 1 is always visible
     * with content, and row 2 appears only above four items: five items show both rows, four show
     * row 1 alone.
     */
    public void onLayout(@NonNull Context context, @NonNull RemoteViews remoteViews,
                         @NonNull AppWidgetManager appWidgetManager, int appWidgetId) {
        List<T> dataList = unmodifiableList();
        if (dataList.isEmpty()) { // empty view
            remoteViews.setViewVisibility(getEmptyViewRes(), View.VISIBLE);
            remoteViews.setViewVisibility(getContentViewRes(), View.GONE);
        } else {
            remoteViews.setViewVisibility(getEmptyViewRes(), View.GONE);
            remoteViews.setViewVisibility(getContentViewRes(), View.VISIBLE);
            // 第一行显示
            remoteViews.setViewVisibility(R.id.row_1, View.VISIBLE);
            // 第二行判断
            if (dataList.size() > 4) {
                remoteViews.setViewVisibility(R.id.row_2, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.row_2, View.GONE);
            }
        }
    }

    public abstract void onDraw(@NonNull Context context, @NonNull RemoteViews remoteViews,
                                @NonNull AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Posts the Glide load to the main-thread handler, so it runs after the current call returns
     * even when called on the main thread.
     */
    @MainThread
    public void loadImage(@NonNull Context context, @NonNull RemoteViews rv,
                          int id, @NonNull String url, @IdRes int appWidgetId,
                          RequestOptions options) {
        ThreadPool.MainThreadHandler.getInstance().post(() ->
                loadBitmapIntoWidget(context, appWidgetId, rv, id, url, options));
    }

    @MainThread
    public void loadDrawable(@NonNull Context context, @NonNull RemoteViews rv,
                             int id, @DrawableRes int resId,
                             @IdRes int appWidgetId) {
        ThreadPool.MainThreadHandler.getInstance().post(() ->
                rv.setImageViewResource(appWidgetId, resId));
    }

    /*
     * Loads the image url into the given view of the widget via Glide.
     */
    private void loadBitmapIntoWidget(@NonNull Context context, @IdRes int imageId,
                                      @NonNull RemoteViews remoteViews,
                                      int appWidgetId, String url, RequestOptions options) {
        // AppWidgetTarget sets the finished bitmap on the view and pushes the RemoteViews through
        // AppWidgetManager for the given widget id.
        AppWidgetTarget expandAwt = new AppWidgetTarget(context, imageId,
                remoteViews, appWidgetId);
        try {
            // The application context keeps the request from being tied to an Activity or Fragment
            // lifecycle.
            final RequestBuilder<Bitmap> requestBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Bitmap> target,
                                                    boolean isFirstResource) {
                            ALog.e(TAG, e != null ? e.getMessage() : "");
                            // Returning false lets Glide continue its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model,
                                                       Target<Bitmap> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // Returning false lets Glide deliver the bitmap to the
                            // AppWidgetTarget.
                            return false;
                        }
                    });
            requestBuilder.into(expandAwt);
        } catch (Exception e) {
            ALog.e(TAG, "Glide: " + e.getMessage());
        }
    }

    @Override
    public void onEnabled(Context context) {
        // This is called when the first widget of this type is instantiated
        super.onEnabled(context);
    }

    /**
     * Called when the last widget of this class is removed. It undoes the lifecycle registration,
     * stops the debouncer and drops the cached items.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // removes the process lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        // The stored observer may be an earlier instance than this one, so it is removed
        // separately.
        LifecycleObserver previous = sObservers.remove(getClass());
        if (previous != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(previous);
        }
        if (debouncer != null) {
            debouncer.terminate();
        }
        if (synchronizedList() != null) {
            synchronizedList().clear();
        }
    }

    /**
     * super first dispatches the standard widget callbacks such as onUpdate and onDisabled. Then
     * every non-null intent, those included, is also handed to the debouncer, which reaches
     * handleIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (debouncer == null) {
            debouncer = createDebouncer(context);
        }
        if (intent != null) {
            debouncer.call(intent);
        }
    }

    // called when the widgets need to be updated
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // replaces the process lifecycle observer
        LifecycleObserver previous = sObservers.put(getClass(), this);
        if (previous != null && previous != this) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(previous);
        }
        // Re-adding an observer that is already registered has no further effect in the lifecycle
        // registry.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Hook run from the ON_STOP callback; it executes on the lifecycle's dispatch thread.
     */
    public abstract void appInBackground();

    // layout res
    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * View that onLayout shows when the list has items and hides when it is empty.
     */
    @IdRes
    public abstract int getContentViewRes();

    /**
     * View that onLayout shows only when the list is empty.
     */
    @IdRes
    public abstract int getEmptyViewRes();

    /**
     * Filled lazily by updateAppWidget with the context of the first redraw and reused afterwards.
     */
    public ResourceUtils resourceUtils = null;
}

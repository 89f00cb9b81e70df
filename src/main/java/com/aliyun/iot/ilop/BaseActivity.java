/*
 * Base activity for the app's screens that runs the context through LanguageManager, can throttle
 * rapid taps, and recreates itself when a RefreshUIBean arrives on the EventBus. Lifecycle
 * callbacks drive the shared state: onCreate registers with EventBus and onDestroy unregisters and
 * resets channelID to 0. onPause blocks the bus channel and onResume unblocks it. Page appear and
 * disappear events go to ATMPageTracker only when that class exists and the app is not customized.
 * getDelegate supplies one cached FontAppCompatDelegateImpl for all AppCompat work.
 */
package com.aliyun.iot.ilop;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.FontAppCompatDelegateImpl;
import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.atm.analytics.ATMPageTracker;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.bean.RefreshUIBean;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.component.base.R;
import com.aliyun.iot.utils.ReflectUtils;
import com.aliyun.iot.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一般继承自AppCompatActivity
 * 包含
 * 1. 默认app栏样式.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";

    /**
     * Checked once per instance by looking up the tracker class by name, so the tracker calls in
     * onPause and onResume are skipped when it is absent.
     */
    public final AtomicBoolean hasATMDep = new AtomicBoolean(ReflectUtils.hasClass("com.aliyun.atm.analytics.ATMPageTracker"));
    public static final long TIME_OF_PREVENT_FAST_CLICK = 500;
    /**
     * Time in ms of the last accepted ACTION_DOWN; it starts at 0, so the first tap always passes.
     */
    public long mLastClickTime;


    public int getChannelID() {
        return channelID;
    }

    /**
     * Id handed to the bus in blockChannel and cancelChannel; it starts at 0 and is set back to 0
     * in onDestroy.
     */
    public int channelID = 0;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.replaceLanguage(newBase));
    }

    /**
     * 阻塞或非阻塞 channel
     */
    public void blockChannel(boolean isContinued) {
        AApplication.getInstance().getBus().blockChannel(channelID, isContinued);
    }

    /**
     * 销毁channel
     */
    public void cancelChannel() {
        AApplication.getInstance().getBus().cancelChannel(channelID);
    }

    /**
     * A swallowed tap does not move mLastClickTime. With a 500 ms window and the last accepted tap
     * at 1000, a tap at 1400 (diff 400) is rejected and one at 1600 (diff 600) is accepted and
     * stored.
     */
    private boolean isFastClick() {
        long timeOfFastClick = getTimeOfFastClick();
        if (timeOfFastClick <= 0) {
            return false;
        }
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (timeD <= timeOfFastClick) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果小于 或等于 0 则跳过
        if (getTimeOfFastClick() > 0) {
            // Only ACTION_DOWN is filtered, so MOVE and UP events of a swallowed gesture still
            // reach super.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (isFastClick()) {
                    // Returning true marks the event consumed, so no view receives the down event.
                    return true;
                }
            }
        }
        boolean isDispatch = false;
        // Any exception thrown while dispatching is dropped, and the event is then reported as not
        // handled (false).
        try {
            isDispatch = super.dispatchTouchEvent(ev);
        } catch (Exception exception) {
            exception.toString();
        }
        return isDispatch;
    }

    /**
     * 点击间隔时间, 小于或等于 0 时不拦截
     */
    public long getTimeOfFastClick() {
        // Interval in ms compared against System.currentTimeMillis differences; subclasses
        // override this to return a positive value, such as TIME_OF_PREVENT_FAST_CLICK, to turn
        // throttling on.
        return 0;
    }

    public AppCompatDelegate mDelegate;

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // No window yet (AppCompat asks from attachBaseContext): the delegate takes the activity's own at onCreate.
            mDelegate = new FontAppCompatDelegateImpl(this, null, this);
        }
        return mDelegate;
    }

    /**
     * 白色状态栏
     */
    public void setAppBarColorWhite() {
        int color = ContextCompat.getColor(this, R.color.component_color_FFFFFF);
        //设置背景颜色
        StatusBarUtil.setStatusBarColor(this, color);
        //设置按钮颜色,失败时使用半透明黑色背景
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    public void initAppBar() {
        initAppBar(true);
    }

    /**
     * 初始化标题栏背景
     *
     * @param darkTheme true:设置StatusBar深色字体
     */
    public void initAppBar(boolean darkTheme) {
        Activity activity = this;
        // The root view reserves space for the system bars, so content does not sit under the
        // status bar once it becomes transparent.
        StatusBarUtil.setRootViewFitsSystemWindows(activity, true);

        //全透明状态栏
        StatusBarUtil.setTranslucentStatus(activity);
        //设置按钮颜色,失败时使用半透明黑色背景
        if (darkTheme) {
            boolean isDarkColor = StatusBarUtil.setStatusBarDarkTheme(activity, true);
            if (!isDarkColor) {
                StatusBarUtil.setStatusBarColor(activity, 0x55000000);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a restore from saved state catches IllegalStateException; it is logged, and the
        // EventBus registration still runs.
        if (savedInstanceState != null) {
            try {
                super.onCreate(savedInstanceState);
            } catch (IllegalStateException e) {
                ALog.e(TAG, "onCreate: ", e);
            }
        } else {
            super.onCreate(null);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁后归位
        channelID = 0;
        EventBus.getDefault().unregister(this);

    }


    public void postSubThread(Runnable runnable) {
        ThreadPool.DefaultThreadPool.getInstance().submit(runnable);
    }

    public void postMainThread(Runnable runnable) {
        ThreadPool.MainThreadHandler.getInstance().post(runnable);

    }

    // 收到 RefreshUIBean 时重建页面
    public void onEventMainThread(RefreshUIBean data) {
        // Activity.recreate exists only from API 11, so on older versions the event does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        }
    }

    @Override
    public void onPause() {
        try {
            // Tracking runs before super.onPause, and any exception it throws is ignored so the
            // pause still completes.
            if (!Customize.getInstance().isCustomized() && hasATMDep.get()) {
                ATMPageTracker.getInstance().pageDisAppear(getClass().getSimpleName());
            }
        } catch (Exception ignore) {
        }
        super.onPause();
        blockChannel(true);
        ILog.initUploaLog(AApplication.getInstance());
    }

    @Override
    public void onResume() {
        try {
            // An exception from super.onResume or from the tracker is ignored, and the channel is
            // still unblocked afterwards.
            super.onResume();
            if (!Customize.getInstance().isCustomized() && hasATMDep.get()) {
                ATMPageTracker.getInstance().pageAppear(getClass().getSimpleName());
            }
        } catch (Exception ignore) {
        }
        blockChannel(false);
    }
}

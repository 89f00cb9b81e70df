package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paints the area under a translucent status bar: a view of the status bar's height at the top of
 * the window's decor view, shown while the tint is enabled (hidden in full screen).
 */
public class StatusBarTintManager {

    public View statusBarTintView;
    public boolean statusBarTintEnabled;

    public StatusBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int resId) {
        statusBarTintView.setBackgroundResource(resId);
    }

    public void setEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }
}

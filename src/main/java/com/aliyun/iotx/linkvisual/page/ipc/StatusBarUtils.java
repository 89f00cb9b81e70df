package com.aliyun.iotx.linkvisual.page.ipc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * contentView is static and refers to the view padded by the last applyTint call.
 */
public class StatusBarUtils {

    public static View contentView;

    /**
     *
     * @return true for 4.4 or higher version
     */
    public static boolean supportsStatusBarTint() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @param translucentStatus pass true when using translucent status bar (status bar occupy content)
     * @param activity activity whose content view gets the status bar padding
     * @param window window
     * @return StatusBarTintManager or null when ver android version lower than 4.4
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static StatusBarTintManager applyTint(boolean translucentStatus, Activity activity, Window window) {
        // Below KitKat it returns null without touching the window.
        if(!supportsStatusBarTint()) return null ;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only the translucent status flag is toggled; all other window flags are kept.
        if(translucentStatus){
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }else{
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(layoutParams);

        StatusBarTintManager statusBarTintManager = new StatusBarTintManager(activity);
        statusBarTintManager.setStatusBarTintEnabled(true);
        statusBarTintManager.setStatusBarTintResource(R.color.ipc_bg_video_dark);
        // The first child of the content frame must exist, so the content view has to be set
        // first. With a translucent status bar it is padded down by the status bar height; its other padding is kept.
        contentView = ((FrameLayout)activity.findViewById(android.R.id.content)).getChildAt(0) ;
        int topPadding = translucentStatus ? getStatusBarHeight(activity) : contentView.getPaddingTop();
        contentView.setPadding(contentView.getPaddingLeft(), topPadding, contentView.getPaddingRight(), contentView.getPaddingBottom());
        return statusBarTintManager ;
    }


    /**
     * 获取状态栏高度
     * @param context 调用者上下文
     * @return 状态栏高度或0
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name. An id of 0 means not found, and the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}

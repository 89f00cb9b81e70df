/*
 * Wraps a PopupWindow that shows a full-width, 340 dp panel at the bottom of the screen, using the
 * DialogFromBottom animation style. The panel has an animated GIF background loaded by Glide and a
 * close button that hides it. show posts the placement to the anchor view, and
 * fitPopupWindowOverStatusBar uses reflection to set the PopupWindow's private mLayoutInScreen
 * flag. dismiss discards the window, so afterwards show does nothing and isShowing reports false.
 */
package com.aliyun.iot.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.utils.DensityUtil;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;

public class DialogFromBottom {
    public PopupWindow popupWindow;
    public View contentView;

    //close消失
    public ImageView ivClose;

    public ImageView ivBg;
    public Context mContext;

    public DialogFromBottom(Context mContext) {
        this.mContext = mContext;

        contentView = LayoutInflater.from(mContext).inflate(R.layout.ilop_bottom_view,null,false);

        // Full width and a fixed height of 340 dp, converted to pixels.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext,340));
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ilop_add_bottom_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setAnimationStyle(R.style.DialogFromBottom);  //动画

        initView();
    }

    private void initView() {
        ivClose = contentView.findViewById(R.id.iv_close);
        ivBg = contentView.findViewById(R.id.iv_bg);
        Glide.with(mContext).asGif().load(R.drawable.deviceadd_open_ble_bg).into(ivBg);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the window; unlike dismiss(), it keeps the instance, so the panel can
                // be shown again.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Nulls the window after hiding it, so this object cannot be shown again and later calls do
     * nothing.
     */
    public void dismiss(){
        if (popupWindow!=null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    // 通过反射设置 PopupWindow 的 mLayoutInScreen
    public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
        // Below API 21 nothing changes; a missing or inaccessible field is printed and ignored,
        // which leaves the default placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, needFullScreen);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing(){
        if (popupWindow!=null){
            return popupWindow.isShowing();
        }else
            return false;
    }

    public void show(final View view) {
        if (view != null){
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because dismiss may have cleared the window
                    // between the post and the run.
                    if (popupWindow == null) {
                        return;
                    }
                    // Resets the flag to false before each show, so an earlier full-screen setting
                    // does not carry over.
                    fitPopupWindowOverStatusBar(false);
                    popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
            });
        }
    }

}

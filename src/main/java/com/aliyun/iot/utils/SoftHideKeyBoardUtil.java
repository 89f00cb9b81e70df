/*
 * Makes an activity's content shrink to sit above the soft keyboard and grow back when the
 * keyboard hides, by reacting to every global layout of the content's first child. On each pass it
 * compares the window's visible bottom with the root view height. A gap of more than a quarter of
 * the root height counts as the keyboard being shown, and the child's layout height is set to the
 * visible part; otherwise it is restored to the height captured on the first layout. Optional
 * callbacks report show and hide, and also every layout pass.
 */
package com.aliyun.iot.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 该工具类可以保证在键盘弹出后，既可以全屏显示，又可以像在Manifest里设置的Adjustresize一样，
 * 键盘的高度会将Activity内容高度推起。
 * 这样既美观大方，又不会导致活动界面内的布局被遮挡，造成交互困难，特别是在包含输入框的情形下。
 * 在需要使用功能界面的onCreate()中调用该类的assistActivity()方法，传入该activity即可
 */

public class SoftHideKeyBoardUtil {

    /**
     * Stays true until the first layout pass has recorded contentHeight.
     */
    public boolean isfirst=true;
    public OnUpdateGlobalLayoutListener mOnUpdateGlobalLayoutListener;

    public void setOnUpdatekeyBoardListener(
            OnUpdatekeyBoardListener onUpdatekeyBoardListener) {
        this.onUpdatekeyBoardListener = onUpdatekeyBoardListener;
    }

    public OnUpdatekeyBoardListener getOnUpdatekeyBoardListener() {
        return onUpdatekeyBoardListener;
    }
    public OnUpdatekeyBoardListener onUpdatekeyBoardListener;

    public OnUpdateGlobalLayoutListener getmOnUpdateGlobalLayoutListener() {
        return mOnUpdateGlobalLayoutListener;
    }

    public void setmOnUpdateGlobalLayoutListener(
            OnUpdateGlobalLayoutListener mOnUpdateGlobalLayoutListener) {
        this.mOnUpdateGlobalLayoutListener = mOnUpdateGlobalLayoutListener;
    }

    /**
     * First child of android.R.id.content; its layout params must be FrameLayout.LayoutParams, or
     * the cast in the constructor fails.
     */
    public View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass almost always runs the resize logic.
     */
    public int usableHeightPrevious;
    public FrameLayout.LayoutParams frameLayoutParams;
    public int contentHeight;
    public int statusBarHeight;
    /**
     * Extra height in dp added to the visible frame bottom; for example, 10 dp at density 3 adds
     * 30 px.
     */
    public int otherComputeUsableHeight =10;

    public int getOtherComputeUsableHeight() {
        return otherComputeUsableHeight;
    }

    /**
     * 设置计算可用高度时的补偿高度（dp）
     * 在遇到键盘弹出样式异常的页面进行微调
     */
    public void setOtherComputeUsableHeight(int otherComputeUsableHeight) {
        this.otherComputeUsableHeight = otherComputeUsableHeight;
    }

    /**
     * 封装回调
     */
    public interface OnUpdatekeyBoardListener {
        //键盘弹出操作
        void show();
        //隐藏键盘操作
        void hide();
    }

    public interface OnUpdateGlobalLayoutListener{
        void update();
    }

    /**
     *
     * @param activity 需要设置的activity
     * @param onUpdatekeyBoardListener 回调键盘事件
     */
    public static SoftHideKeyBoardUtil assistActivity (Activity activity,OnUpdatekeyBoardListener onUpdatekeyBoardListener) {
        return new SoftHideKeyBoardUtil(activity,onUpdatekeyBoardListener);
    }

    public static SoftHideKeyBoardUtil assistActivity(Activity activity) {
        return new SoftHideKeyBoardUtil(activity,null);
    }

    public SoftHideKeyBoardUtil(final Activity activity, OnUpdatekeyBoardListener onUpdatekeyBoardListener1) {

        onUpdatekeyBoardListener=onUpdatekeyBoardListener1;

        // If the content view has no child, mChildOfContent is null and the next call throws.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);

        // The listener fires on later layout passes, by which time the constructor has set
        // frameLayoutParams below.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isfirst){
                    // 首次布局时记录内容原始高度
                    contentHeight = mChildOfContent.getHeight();
                    isfirst=false;
                }
                if(mOnUpdateGlobalLayoutListener!=null){
                    mOnUpdateGlobalLayoutListener.update();
                }
                // Called after contentHeight is captured, so even the first pass has a height to
                // restore in the hide branch.
                possiblyResizeChildOfContent(activity.getApplicationContext());
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();


    }


    private void possiblyResizeChildOfContent(Context context) {
        int usableHeightNow = computeUsableHeight(context);
        // Work happens only when the usable height changes, which keeps the requestLayout below
        // from starting endless layout passes.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // Example: root 2000 px, visible bottom 1170 px plus 30 px gives usable 1200 and a
            // difference of 800, which is more than 500, so the keyboard counts as shown and the
            // height becomes 1200, plus statusBarHeight on KitKat and later.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                // 键盘弹出，高度差大于四分之一则认为键盘显示
                if (onUpdatekeyBoardListener!=null){
                    onUpdatekeyBoardListener.show();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // 4.4及以上系统加上状态栏高度
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;
                }else{
                    // 可用高度-（屏幕高度-可用高度）= 布局高度
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                }
            } else {
                if (onUpdatekeyBoardListener!=null){
                    onUpdatekeyBoardListener.hide();
                }
                // keyboard probably just became hidden
                frameLayoutParams.height = contentHeight;
            }

            mChildOfContent.requestLayout();
            // Remembered so that the next pass with the same visible frame does nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight(Context context) {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);//获取屏幕的可用高度
        // getWindowVisibleDisplayFrame leaves out the area the keyboard covers, so r.bottom drops
        // while the keyboard is open.
        return r.bottom + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,otherComputeUsableHeight , context.getResources().getDisplayMetrics());

    }
}

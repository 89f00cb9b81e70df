/*
 * Shows a draggable overlay window with a stopwatch. A singleton built from the Application
 * inflates the layout, computes the overlay layout params, and wires a start/stop button and a
 * drag listener. On API 23+ showFloatWindow asks for the overlay permission when it is missing,
 * and onActivityResult with request code 35 shows the window once that permission is granted. The
 * isInit and isAddWindow flags gate every UI change, so start and stop do nothing until the view
 * is attached. The timer keeps only a start timestamp, and elapsed seconds are written to the text
 * view only when the button is pressed, not continuously.
 */
package com.aliyun.iot.aep.sdk.performance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;

public class FloatWindowHelper {

    public Application application;

    public WindowManager windowManager;
    public View windowView;
    public WindowManager.LayoutParams params;
    public volatile boolean isInit = false;
    /**
     * True from addView in showWindow until removeFloatWindow; showWindow checks it so the same
     * view is never added twice.
     */
    public volatile boolean isAddWindow = false;
    public TextView timeView;

    public float mTouchStartX;
    public float mTouchStartY;
    /**
     * -1 means no drag is in progress; ACTION_DOWN sets DOWN and ACTION_UP resets it, and only
     * DOWN lets ACTION_MOVE reposition the window.
     */
    public int mode = -1;
    public static final int DOWN = 0;

    public DecimalFormat df;
    /**
     * Millisecond timestamp from System.currentTimeMillis, taken when timing starts and taken
     * again after each stop.
     */
    public volatile long start;

    /**
     * Request code for the overlay-permission screen; onActivityResult ignores results carrying
     * any other code.
     */
    public final int RESULT_CODE = 35;

    public static FloatWindowHelper floatWindowHelper;

    public FloatWindowHelper(Application application) {
        this.application = application;
        initWindow();
    }

    /**
     * Only the first call's Application is used; once the instance exists, later arguments are
     * ignored.
     */
    public static FloatWindowHelper getInstance(Application application) {
        if (null == floatWindowHelper) {
            synchronized (FloatWindowHelper.class) {
                if (null == floatWindowHelper) {
                    floatWindowHelper = new FloatWindowHelper(application);
                }
            }
        }
        return floatWindowHelper;
    }

    private WindowManager.LayoutParams getWindowParams() {

        WindowManager.LayoutParams wParams = new WindowManager.LayoutParams();
        wParams.format = PixelFormat.RGBA_8888;

        // Window size is 140 x 50 dp converted to pixels with the display density, e.g. 420 x 150
        // px at density 3.
        wParams.width = (int) convertDp2Px(application, 140);
        wParams.height = (int) convertDp2Px(application, 50);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Window type by API level: 26+ uses TYPE_APPLICATION_OVERLAY, 25 uses TYPE_PHONE (the
            // "> N" branch can only be 25 here), 19 to 24 use TYPE_SYSTEM_ALERT, and below 19 uses
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0 +
                wParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                //7.1
                wParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {

                wParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

        } else {

            wParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // NOT_FOCUSABLE keeps input focus with the windows below, and NOT_TOUCH_MODAL passes
        // touches outside the overlay through to them.
        wParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置背景色为透明
        wParams.format = PixelFormat.TRANSLUCENT;
        // 设置悬浮窗的开始位置
        wParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The start position leaves 18 dp to the right and 27 dp below the window. Example at
        // density 3 on 1080 x 1920 px: x = 1080 - 158*3 = 606 and y = 1920 - 77*3 = 1689.
        wParams.x = (int) (getScreenWidth(application) - convertDp2Px(application, 140 + 18));
        wParams.y = (int) (getScreenHeight(application) - convertDp2Px(application, 50 + 27));
        return wParams;
    }

    private void initWindow() {

        windowManager = (WindowManager) application.getSystemService(application.WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(application);
        //获取浮动窗口视图所在布局

        params = getWindowParams();
        // Inflated with no parent because the WindowManager, not a view group, hosts this view.
        windowView = inflater.inflate(R.layout.rn_per_float_window, null);
        windowView.setOnTouchListener(new WindowTouchListener());
        timeView = windowView.findViewById(R.id.tv_time);
        // Pattern pads to two integer digits and three decimals, e.g. 3.5f becomes "03.500".
        df = new DecimalFormat("00.000");

        View stop = windowView.findViewById(R.id.btn_stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state serves as the running flag: start() sets it and
                // stop() clears it, so each click toggles.
                if (v.isSelected()) {
                    stop();
                } else {
                    start();
                }
            }
        });
        isInit = true;
    }

    private void showWindow() {

        // The constructor already calls initWindow, so this branch only runs if isInit is false.
        if (!isInit) {

            initWindow();
        }

        if (!isAddWindow) {
            isAddWindow = true;
            // Resets the display to zero each time the view is attached.
            TextView timeView = windowView.findViewById(R.id.tv_time);
            timeView.setText("00.000");
            windowManager.addView(windowView, params);
        }

    }

    /**
     * The host activity must forward its onActivityResult here. If the permission was denied,
     * nothing happens and no window is shown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RESULT_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(application)) {
                    showWindow();
                }
            }
        }
    }

    public void removeFloatWindow() {

        if (isAddWindow) {

            //停止计时
            stop();
            // stop() has to run before removal, because it checks isAddWindow and would otherwise
            // skip resetting the button and hint.
            windowManager.removeView(windowView);
        }
        isAddWindow = false;
    }

    public void showFloatWindow(Activity activity) {

        // Below API 23 there is no runtime overlay check and the window is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(application)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + application.getPackageName()));
                activity.startActivityForResult(intent, RESULT_CODE);
            } else {
                showWindow();
            }
        } else {
            showWindow();
        }
    }

    /**
     * The time shown right after starting is about 00.000, since it is computed immediately after
     * start is set.
     */
    public void start() {

        if (isInit && isAddWindow) {

            windowView.findViewById(R.id.btn_stop).setSelected(true);
            TextView txtHint = windowView.findViewById(R.id.tv_hint);
            txtHint.setText(R.string.rn_per_stop);
            start = System.currentTimeMillis();
            timeView.setText(df.format((System.currentTimeMillis() - start) / 1000f));
        }
    }

    public void stop() {
        if (isInit && isAddWindow) {

            windowView.findViewById(R.id.btn_stop).setSelected(false);
            TextView txtHint = windowView.findViewById(R.id.tv_hint);
            txtHint.setText(R.string.rn_per_start);
            // Float division gives seconds, e.g. 12345 ms becomes 12.345f and shows "12.345".
            // After that, start is reset.
            timeView.setText(df.format((System.currentTimeMillis() - start) / 1000f));
            start = System.currentTimeMillis();
        }
    }

    private double getScreenWidth(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private double getScreenHeight(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    private double convertDp2Px(Context context, float dp) {
        // applyDimension multiplies dp by the display density.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public class WindowTouchListener implements View.OnTouchListener {
        private WindowTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Uses getAction rather than getActionMasked, so secondary-pointer events fall to the
            // default branch.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mode = DOWN;
                    //当手指按下的时候  手指的起始位置
                    mTouchStartX = event.getRawX();
                    mTouchStartY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == DOWN) {
                        float mMoveStartX = event.getRawX();
                        float mMoveStartY = event.getRawY();
                        float mMoveX = mMoveStartX - mTouchStartX;// 移动的距离
                        float mMoveY = mMoveStartY - mTouchStartY;// 移动的距离

                        // Moves by the delta since the last event, e.g. rawX going from 300 to 320
                        // adds 20 to params.x. The compound assignment truncates the float to int.
                        params.x += mMoveX;
                        params.y += mMoveY;
                        windowManager.updateViewLayout(windowView, params);
                        // Storing the current point makes the next MOVE measure only the new delta
                        // rather than adding the total again.
                        mTouchStartX = mMoveStartX;
                        mTouchStartY = mMoveStartY;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mode = -1;
                    break;
                default:
                    break;
            }
            // Returns false so the view's own touch handling, including the button click, still
            // runs.
            return false;
        }
    }
}

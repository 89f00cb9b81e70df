/*
 * Collapsible hour-and-minute picker: a header row shows a name and the chosen time as HH:mm, and
 * tapping it expands or collapses a panel with two wheels. Wheel callbacks write mHour and mMinute
 * and then call updateTime. updateTime redraws the header and passes the pair to the registered
 * OnTimeSelectorListener, and setHour and setMinute take the same path from code. The click
 * handler and toggleTimePicker share isToggling, so a tap during the expand or collapse animation
 * is dropped.
 */
package com.aliyun.iot.ilop.page.scene.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.scene.utils.DimensionUtil;
import com.aliyun.iot.ilop.page.scene.utils.animation.Anim;
import com.aliyun.iot.ilop.page.scene.utils.animation.AnimationListener;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;

import java.util.ArrayList;
import java.util.Locale;

public class TimeSelector extends LinearLayout {

    public TextView mNameTv;
    public TextView mTimeTv;
    public ImageView mTriangleIv;
    public View mMask;
    public LinearLayout mTimeSelectorLl;
    public RelativeLayout mRl;
    public ILopWheelView<String> mHourWv;
    public ILopWheelView<String> mMinuteWv;
    public View mDivider;

    /**
     * Both start at 0, so the header reads 00:00 until a wheel moves or a setter is called; the
     * setters store whatever value they are given.
     */
    public int mHour;
    public int mMinute;
    //动画是否在进行
    public boolean isToggling;


    /**
     * Called from updateTime on every change, including each position a wheel reports while it is
     * still moving.
     */
    public OnTimeSelectorListener mOnTimeSelectorListener;


    public TimeSelector(Context context) {
        this(context, null);
    }

    public TimeSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Views must be bound before initData runs, because initData ends in updateTime, which writes
     * into mTimeTv.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.scene_view_time_selector, this);
        mNameTv = findViewById(R.id.time_selector_name_tv);
        mTimeTv = findViewById(R.id.time_selector_time_tv);
        mTriangleIv = findViewById(R.id.time_selector_iv);
        mMask = findViewById(R.id.time_selector_mask);
        mTimeSelectorLl = findViewById(R.id.time_selector_ll);
        mRl = findViewById(R.id.time_selector_rl);
        mHourWv = findViewById(R.id.time_selector_hour);
        mMinuteWv = findViewById(R.id.time_selector_minute);
        mDivider = findViewById(R.id.divider);

        // Each wheel gets a suffix layer with the localized hour or minute label and a mask layer
        // with colour stops at 0, 0.5 and 1.
        mHourWv.addWheelLayer(new WheelSuffixLayer(getResources().getString(R.string.scene_hour), 12, ContextCompat.getColor(context, R.color.component_color_666666), 3));
        mHourWv.addWheelLayer(new WheelMaskLayer(new int[]{0xFFFFFFFF, 0x00FFFFFF, 0xFFFFFFFF}, new float[]{0f, 0.5f, 1f}));
        mMinuteWv.addWheelLayer(new WheelSuffixLayer(getResources().getString(R.string.scene_minute), 12, ContextCompat.getColor(context, R.color.component_color_666666), 3));
        mMinuteWv.addWheelLayer(new WheelMaskLayer(new int[]{0xFFFFFFFF, 0x00FFFFFF, 0xFFFFFFFF}, new float[]{0f, 0.5f, 1f}));
        initEvent();
        initData();
    }

    /**
     * The hour wheel gets "0" to "23" and the minute wheel "0" to "59", so each item's index
     * equals its numeric value; this is what lets setHour and setMinute pass the value itself to
     * setDefault.
     */
    private void initData() {
        ArrayList<String> hourData = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourData.add(String.valueOf(i));
        }
        mHourWv.setData(hourData);

        ArrayList<String> minuteData = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteData.add(String.valueOf(i));
        }
        mMinuteWv.setData(minuteData);
        // During construction no listener is registered yet, so this call only draws the initial
        // 00:00.
        updateTime();

    }

    private void initEvent() {
        mRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps while an expand or collapse animation runs; the animation's stop
                // callback clears the flag.
                if (isToggling) {
                    return;
                }
                toggleTimePicker();
            }
        });
        mHourWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String item, int position) {
                // Items are the strings built in initData, so parsing cannot fail; the final
                // selection and every position passed while scrolling both update the time.
                mHour = Integer.parseInt(item);
                updateTime();
            }

            @Override
            public void onWheelSelecting(String item, int position) {
                mHour = Integer.parseInt(item);
                updateTime();
            }
        });
        mMinuteWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String item, int position) {
                mMinute = Integer.parseInt(item);
                updateTime();
            }

            @Override
            public void onWheelSelecting(String item, int position) {
                mMinute = Integer.parseInt(item);
                updateTime();
            }
        });
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        mHourWv.stopScroll();
        mMinuteWv.stopScroll();
    }

    /**
     * 切换状态
     */
    private void toggleTimePicker() {
        // Set before either branch so that further taps are ignored until onStop clears it.
        isToggling = true;
        // An open panel collapses. Both wheels are stopped first, then the panel's height shrinks
        // to 0 while it fades out, the triangle turns from -180 back to 0 degrees, and the
        // divider's left margin moves to 16dp.
        if (mTimeSelectorLl.getVisibility() == View.VISIBLE) {
            mHourWv.stopScroll();
            mMinuteWv.stopScroll();
            Anim.animate(mTimeSelectorLl)
                    .height(mTimeSelectorLl.getHeight(), 0)
                    .alpha(1f, 0)
                    .withAnim(mTriangleIv)
                    .rotation(-180, 0)
                    .withAnim(mDivider)
                    .leftMargin(mDivider.getLeft(), DimensionUtil.dip2px(16))
                    .onStop(new AnimationListener.OnStopListener() {
                        @Override
                        public void onStop() {
                            // GONE is applied only after the collapse ends; hiding the panel
                            // earlier would cut the height animation short.
                            mTimeSelectorLl.setVisibility(View.GONE);
                            isToggling = false;
                        }
                    })
                    .start();
        } else {
            // Made VISIBLE before animating so its height can grow from 0 to 200dp on screen,
            // while the triangle turns to -180 and the divider margin goes to 0.
            mTimeSelectorLl.setVisibility(View.VISIBLE);
            Anim.animate(mTimeSelectorLl)
                    .height(0, DimensionUtil.dip2px(200))
                    .alpha(0f, 1)
                    .withAnim(mTriangleIv)
                    .rotation(0, -180)
                    .withAnim(mDivider)
                    .leftMargin(mDivider.getLeft(), 0)
                    .onStop(new AnimationListener.OnStopListener() {
                        @Override
                        public void onStop() {

                            isToggling = false;
                        }
                    })
                    .start();

        }
    }


    private void updateTime() {
        // Two digits each, for example hour 9 and minute 5 give 09:05.
        mTimeTv.setText(String.format(Locale.getDefault(), "%02d:%02d", mHour, mMinute));
        if (mOnTimeSelectorListener != null) {
            mOnTimeSelectorListener.onTimeSelect(mHour, mMinute);
        }
    }


    /**
     * 获取当前小时
     *
     * @return 当前小时
     */
    public int getHour() {
        return mHour;
    }

    /**
     * 获取当前分钟
     *
     * @return 当前分钟
     */
    public int getMinute() {
        return mMinute;
    }

    /**
     * 是否可点击
     *
     * @param enabled 是否可点击
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling shows mMask and collapses the wheel panel if it is open; enabling only hides
        // the mask and leaves the panel as it is.
        if (enabled) {
            mMask.setVisibility(View.GONE);
        } else {
            mMask.setVisibility(View.VISIBLE);
            if (mTimeSelectorLl.getVisibility() == View.VISIBLE) {
                toggleTimePicker();
            }
        }
    }

    /**
     * 设置小时
     *
     * @param hour 小时
     */
    public void setHour(int hour) {
        // Stores the value, moves the hour wheel to that index, then redraws the header and
        // notifies the listener even when the value is unchanged.
        mHour = hour;
        if (mHourWv != null) {
            mHourWv.setDefault(hour);
        }
        updateTime();
    }

    /**
     * 设置分钟
     *
     * @param minute 分钟
     */
    public void setMinute(int minute) {
        // Same sequence as setHour, applied to the minute wheel.
        mMinute = minute;
        if (mMinuteWv != null) {
            mMinuteWv.setDefault(minute);
        }
        updateTime();
    }

    /**
     * 设置名字
     *
     * @param name time selector name text
     */
    public void setName(String name) {
        mNameTv.setText(name);
    }

    /**
     * 监听器
     *
     * @param onTimeSelectorListener 时间选择监听
     */
    public void setOnTimeSelectorListener(OnTimeSelectorListener onTimeSelectorListener) {
        this.mOnTimeSelectorListener = onTimeSelectorListener;
    }

    /**
     * 是否显示底部分割线
     *
     * @param isShow 是否显示
     */
    public void showBottomLine(boolean isShow) {
        if (mDivider != null) {
            mDivider.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    /**
     * 时间选择监听
     */
    public interface OnTimeSelectorListener {

        void onTimeSelect(int hour, int minute);
    }

}
